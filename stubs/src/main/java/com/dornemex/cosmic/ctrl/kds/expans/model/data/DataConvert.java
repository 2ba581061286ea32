// Stand-in for the report engine's JDBC value converters (com.dornemex.cosmic.ctrl.kds.expans.model.data.DataConvert):
// one per column of a data set, turning a JDBC value into a Variant (text, number, date or boolean).
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;

import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

public class DataConvert {

	public interface IDataConvert {

		Variant convertObject(Object value) throws SQLException;
	}

	private static final IDataConvert BY_VALUE = new IDataConvert() {
		@Override
		public Variant convertObject(Object value) throws SQLException {
			if (value == null) {
				return Variant.nullVariant;
			}
			if (value instanceof Number) {
				return new Variant(value, Variant.NUMBER);
			}
			if (value instanceof java.util.Date) {
				return new Variant(value, Variant.DATE);
			}
			if (value instanceof Boolean) {
				return new Variant(value, Variant.BOOLEAN);
			}
			if (value instanceof Clob) {
				Clob clob = (Clob) value;
				return new Variant(clob.getSubString(1, (int) clob.length()), Variant.STRING);
			}
			return new Variant(value.toString(), Variant.STRING);
		}
	};

	private static final IDataConvert TEXT = new IDataConvert() {
		@Override
		public Variant convertObject(Object value) throws SQLException {
			return value == null ? Variant.nullVariant : BY_VALUE.convertObject(value instanceof Clob ? value : value.toString());
		}
	};

	public static IDataConvert[] getConvertArray(ExtDataSet dataSet) {
		IDataConvert[] converts = new IDataConvert[dataSet.getColumnCount()];
		for (int i = 0; i < converts.length; i++) {
			switch (dataSet.getColumn(i).getType()) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				converts[i] = TEXT;
				break;
			default:
				converts[i] = BY_VALUE;
				break;
			}
		}
		return converts;
	}
}
