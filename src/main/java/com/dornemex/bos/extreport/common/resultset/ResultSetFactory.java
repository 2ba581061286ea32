package com.dornemex.bos.extreport.common.resultset;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import com.dornemex.bos.report.ds.vo.DesignerVO;

/**
 * Turns designer rows into a detached ResultSet. Entry 0 is the header: per column the field
 * name, the label (its value) and the SQL type. The other entries are the rows, their values taken
 * by column position.
 */
public class ResultSetFactory {

	public static ResultSet createResultSet(List<DesignerVO> designerVOs) {
		try {
			DesignerVO header = designerVOs.get(0);
			int columnCount = header.getColumnCount();
			RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
			metaData.setColumnCount(columnCount);
			for (int i = 0; i < columnCount; i++) {
				metaData.setColumnName(i + 1, header.fieldNameAt(i));
				metaData.setColumnLabel(i + 1, String.valueOf(header.valueAt(i)));
				metaData.setColumnType(i + 1, header.typeAt(i));
			}
			CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
			rowSet.setMetaData(metaData);
			for (int row = 1; row < designerVOs.size(); row++) {
				DesignerVO designerVO = designerVOs.get(row);
				rowSet.afterLast();
				rowSet.moveToInsertRow();
				for (int i = 0; i < columnCount; i++) {
					Object value = designerVO.valueAt(i);
					if (value == null) {
						rowSet.updateNull(i + 1);
					} else {
						rowSet.updateObject(i + 1, value);
					}
				}
				rowSet.insertRow();
				rowSet.moveToCurrentRow();
			}
			rowSet.beforeFirst();
			return rowSet;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
