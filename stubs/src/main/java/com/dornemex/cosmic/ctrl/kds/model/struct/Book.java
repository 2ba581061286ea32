// Stand-in for the report engine's workbook: named sheets, user objects and the data sets of the report.
package com.dornemex.cosmic.ctrl.kds.model.struct;

import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSetManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Book implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String CLOUD_NAME_FLAG = "CloudReportNameFlag";

	private String name;
	private final List<Sheet> sheets = new ArrayList<Sheet>();
	private int activeSheet;
	private final Map<String, Object> userObjects = new HashMap<String, Object>();
	private final ExtDataSetManager dataSetManager = new ExtDataSetManager();
	private transient Deps deps;

	public Book(String name) {
		this.name = name;
	}

	public int getSheetCount() {
		return sheets.size();
	}

	public Sheet getSheet(int index) {
		return index >= 0 && index < sheets.size() ? sheets.get(index) : null;
	}

	/**
	 * A sheet reference may quote the name, as in "'Sheet 1'"; the quotes are not part of it.
	 */
	public Sheet getSheet(String sheetName) {
		if (sheetName == null) {
			return null;
		}
		String plain = sheetName;
		if (plain.length() > 1 && plain.startsWith("'") && plain.endsWith("'")) {
			plain = plain.substring(1, plain.length() - 1);
		}
		for (Sheet sheet : sheets) {
			if (sheet.getSheetName().equals(sheetName) || sheet.getSheetName().equals(plain)) {
				return sheet;
			}
		}
		return null;
	}

	public Sheet addSheet(String sheetName) {
		Sheet sheet = new Sheet(this, sheetName);
		sheets.add(sheet);
		return sheet;
	}

	public Sheet getActiveSheet() {
		return getSheet(activeSheet);
	}

	public Object getUserObjectValue(String key) {
		return userObjects.get(key);
	}

	public ExtDataSetManager getDataSetManager() {
		return dataSetManager;
	}

	/**
	 * Demo rows kept in the data sets at design time are dropped; definitions stay.
	 */
	public void clearCloudDemoData() {
		for (int i = 0; i < dataSetManager.size(); i++) {
			ExtDataSet ds = dataSetManager.getAt(i);
			ds.clearData();
		}
	}

	public synchronized Deps getDeps() {
		if (deps == null) {
			deps = new Deps();
		}
		return deps;
	}

	/**
	 * Run state of the book: a running calculation stops when the user interrupts it.
	 */
	public static class Deps {
		private volatile boolean userInterrupted;

		public boolean isUserInterrupted() {
			return userInterrupted;
		}

		public void setUserInterrupted(boolean userInterrupted) {
			this.userInterrupted = userInterrupted;
		}
	}

	public static class Manager {
		/**
		 * A new book holds one empty sheet, "Sheet1".
		 */
		public static Book getNewBook(String name) {
			Book book = new Book(name);
			book.addSheet("Sheet1");
			return book;
		}
	}
}
