// Stand-in for the report engine's KDS file reader (format: see BookToKds).
package com.dornemex.cosmic.ctrl.kds.io.kds;

import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KdsToBook {
	public Book load(InputStream in) throws IOException, HighVersionException, AuthorizationFailedException {
		if (in == null) {
			throw new IOException("no kds input");
		}
		DataInputStream dis = new DataInputStream(in);
		byte[] magic = new byte[BookToKds.MAGIC.length()];
		dis.readFully(magic);
		if (!BookToKds.MAGIC.equals(new String(magic, "ISO-8859-1"))) {
			throw new IOException("not a kds file");
		}
		int version = dis.readInt();
		if (version > BookToKds.VERSION) {
			throw new HighVersionException(String.valueOf(version), String.valueOf(BookToKds.VERSION));
		}
		int len = dis.readInt();
		if (len < 0) {
			throw new IOException("bad kds length " + len);
		}
		byte[] body = new byte[len];
		dis.readFully(body);
		return BookIOUtil.unpack(body);
	}
}
