// Stand-in for the report engine's book storage codec. Packed form: GZIP of the Java serialization of the Book.
package com.dornemex.cosmic.ctrl.kds.io;

import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BookIOUtil {
	public static byte[] pack(Book book) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(bos));
		try {
			oos.writeObject(book);
		} finally {
			oos.close();
		}
		return bos.toByteArray();
	}

	public static Book unpack(byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("no book data");
		}
		ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)));
		try {
			return (Book) ois.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException("not a book: " + e.getMessage(), e);
		} finally {
			ois.close();
		}
	}
}
