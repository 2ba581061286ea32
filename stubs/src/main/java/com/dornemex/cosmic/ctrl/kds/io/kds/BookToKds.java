// Stand-in for the report engine's KDS file writer. A .kds file is: the bytes "#kds", an int format
// version, an int length, then that many bytes of the packed book (BookIOUtil).
package com.dornemex.cosmic.ctrl.kds.io.kds;

import com.dornemex.cosmic.ctrl.kdf.util.file.KDFException;
import com.dornemex.cosmic.ctrl.kdf.util.kdfsax.KDFSAXException;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.util.KDSDataOutputStream;

import java.io.IOException;

public class BookToKds {
	public static final String MAGIC = "#kds";
	public static final int VERSION = 1;

	/**
	 * Writes the book and flushes; the stream stays open, so it can be a zip entry.
	 */
	public void export(Book book, KDSDataOutputStream out) throws KDFException, KDFSAXException, IOException {
		if (book == null) {
			throw new KDFException("no book to export");
		}
		byte[] body = BookIOUtil.pack(book);
		out.writeBytes(MAGIC);
		out.writeInt(VERSION);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}
}
