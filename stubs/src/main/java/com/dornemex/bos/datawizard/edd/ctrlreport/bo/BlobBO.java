// Stand-in for the report engine's blob reader (com.dornemex.bos.datawizard.edd.ctrlreport.bo.BlobBO).
package com.dornemex.bos.datawizard.edd.ctrlreport.bo;

import java.sql.Blob;
import java.sql.SQLException;

public class BlobBO {

	public static byte[] readBlob(Blob blob) throws SQLException {
		return blob == null ? null : blob.getBytes(1, (int) blob.length());
	}
}
