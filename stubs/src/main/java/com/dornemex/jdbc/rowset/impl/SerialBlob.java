// Stand-in for the report engine's serializable JDBC Blob (com.dornemex.jdbc.rowset.impl.SerialBlob);
// hands on to javax.sql.rowset.serial.SerialBlob.
package com.dornemex.jdbc.rowset.impl;

import java.sql.SQLException;

public class SerialBlob extends javax.sql.rowset.serial.SerialBlob {

	private static final long serialVersionUID = 1L;

	public SerialBlob(byte[] b) throws SQLException {
		super(b);
	}
}
