// Stand-in for the report engine's run helpers (com.dornemex.cosmic.ctrl.ext.fulfil.ExecutorUtil): the snapshot of an
// executed book is its packed form (BookIOUtil), values, styles and hyperlinks included.
package com.dornemex.cosmic.ctrl.ext.fulfil;

import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.io.IOException;

public class ExecutorUtil {

	public static byte[] generateShapShot(Book book, SnapReportControlModel model) throws IOException {
		return BookIOUtil.pack(book);
	}
}
