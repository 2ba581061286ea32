/*
 * Holds column names, and rows as object arrays, in two lists that start empty and are filled
 * through the getters.
 */
package com.dornemex.bos.qing.data.model.vo;

import java.util.ArrayList;
import java.util.List;

public class PreviewDataModel {

	private List<String> columns = new ArrayList<String>();
	private List<Object[]> rows = new ArrayList<Object[]>();

	public List<String> getColumns() {
		return columns;
	}

	public List<Object[]> getRows() {
		return rows;
	}
}
