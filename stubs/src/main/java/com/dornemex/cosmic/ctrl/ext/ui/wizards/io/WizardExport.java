// Stand-in for the report engine's export wizard helper.
package com.dornemex.cosmic.ctrl.ext.ui.wizards.io;

import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

public class WizardExport {
	/**
	 * Removes the cloud-report mark (Book.CLOUD_NAME_FLAG user object) from the end of the name.
	 */
	public static String cutCloudReportNameFlag(Book book, String name) {
		Object flag = book.getUserObjectValue(Book.CLOUD_NAME_FLAG);
		if (name != null && flag instanceof String && !((String) flag).isEmpty() && name.endsWith((String) flag)) {
			return name.substring(0, name.length() - ((String) flag).length());
		}
		return name;
	}
}
