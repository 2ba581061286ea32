/*
 * Builds one SQL SELECT for each call, left-joining entry tables as the field paths need them, and
 * reads every row into a MemoryDataSet. This stub always queries the meta route, whatever the
 * entity, whereas the platform's ORM reads each entity from the database route its metadata names.
 */
package kd.bos.orm.impl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MemoryDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.oql.q.expr.QInfo;

/**
 * Stand-in for the platform's ORM: reads an entity that EntityMetadataCache holds from the
 * repository database (tables as EntityType describes them). A field is a column of the entity's
 * table, or entry.column (entry.subentry.column, ...) of an entry's table; entries are left-joined,
 * so a header row comes once per entry row. A basedata field gives the stored reference. A filter
 * compares a field with a value (=, <>, !=, <, <=, >, >=, like) or a collection of values (in). Rows come in no fixed order.
 */
public class ORMImpl implements ORM {

	/**
	 * Only these compare operators pass in this stub; any other, such as not in or is null, which
	 * the platform's QFilter also offers, throws IllegalArgumentException.
	 */
	private static final Set<String> COMPARES = new HashSet<String>(Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=", "like", "in"));

	@Override
	public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
		EntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
		Map<String, String> aliases = new HashMap<String, String>();
		StringBuilder from = new StringBuilder(quote(entityName)).append(" t0");
		final String[] fieldNames = selectFields.split(",");
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < fieldNames.length; i++) {
			fieldNames[i] = fieldNames[i].trim();
			sql.append(i == 0 ? "" : ", ").append(column(entityType, fieldNames[i], aliases, from));
		}
		StringBuilder where = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		if (filters != null) {
			for (QFilter filter : filters) {
				String cp = filter.getCP().trim().toLowerCase();
				if (!COMPARES.contains(cp)) {
					throw new IllegalArgumentException("Unsupported compare: " + filter.getCP());
				}
				where.append(where.length() == 0 ? " WHERE " : " AND ")
						.append(column(entityType, filter.getProperty(), aliases, from)).append(' ').append(cp);
				if ("in".equals(cp)) {
					StringBuilder marks = new StringBuilder();
					for (Object value : (java.util.Collection<?>) filter.getValue()) {
						marks.append(marks.length() == 0 ? "?" : ", ?");
						params.add(value);
					}
					where.append(" (").append(marks.length() == 0 ? "NULL" : marks.toString()).append(')');
					continue;
				}
				where.append(" ?");
				params.add(filter.getValue());
			}
		}
		sql.append(" FROM ").append(from).append(where);
		return DB.query(DBRoute.meta, sql.toString(), params.toArray(), new ResultSetHandler<DataSet>() {
			@Override
			public DataSet handle(ResultSet rs) throws SQLException {
				ResultSetMetaData metaData = rs.getMetaData();
				Field[] fields = new Field[fieldNames.length];
				for (int i = 0; i < fields.length; i++) {
					fields[i] = new Field(fieldNames[i], dataType(metaData.getColumnType(i + 1)));
				}
				List<Row> rows = new ArrayList<Row>();
				while (rs.next()) {
					Object[] values = new Object[fields.length];
					for (int i = 0; i < values.length; i++) {
						values[i] = rs.getObject(i + 1);
					}
					rows.add(new Row(values));
				}
				return new MemoryDataSet(new RowMeta(fields), rows);
			}
		});
	}

	public DataSet queryDataSet(String algoKey, String oql) {
		return queryDataSet(algoKey, oql, null);
	}

	/**
	 * Runs an OQL query (see QInfo); its ? take the given values and its top limits the rows.
	 */
	public DataSet queryDataSet(String algoKey, String oql, Object[] params) {
		QInfo qInfo = QInfo.parse(oql, false);
		DataSet dataSet = queryDataSet(algoKey, qInfo.getEntityName(), qInfo.getSelectFields(), qInfo.getFilters(params));
		if (qInfo.getTop() < 0) {
			return dataSet;
		}
		List<Row> rows = new ArrayList<Row>();
		while (rows.size() < qInfo.getTop() && dataSet.hasNext()) {
			rows.add(dataSet.next());
		}
		return new MemoryDataSet(dataSet.getRowMeta(), rows);
	}

	private static String column(EntityType entityType, String field, Map<String, String> aliases, StringBuilder from) {
		String[] names = field.split("\\.");
		EntityType current = entityType;
		String alias = "t0";
		String path = "";
		for (int i = 0; i < names.length - 1; i++) {
			IDataEntityProperty property = current.getProperty(names[i]);
			if (!(property instanceof EntryProp)) {
				throw new IllegalArgumentException("Unsupported field: " + field);
			}
			current = ((EntryProp) property).getDynamicCollectionItemPropertyType();
			path = path + '.' + names[i];
			String entryAlias = aliases.get(path);
			if (entryAlias == null) {
				entryAlias = "t" + (aliases.size() + 1);
				aliases.put(path, entryAlias);
				from.append(" LEFT JOIN ").append(quote(current.getName())).append(' ').append(entryAlias).append(" ON ")
						.append(entryAlias).append(".parentid = ").append(alias).append(".id");
			}
			alias = entryAlias;
		}
		return alias + '.' + quote(names[names.length - 1]);
	}

	private static String quote(String name) {
		if (name.isEmpty() || name.indexOf('"') >= 0) {
			throw new IllegalArgumentException("Unsupported name: " + name);
		}
		return '"' + name + '"';
	}

	private static DataType dataType(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.CLOB:
			return DataType.StringType;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return DataType.IntegerType;
		case Types.BIGINT:
			return DataType.LongType;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return DataType.BigDecimalType;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return DataType.DoubleType;
		case Types.BIT:
		case Types.BOOLEAN:
			return DataType.BooleanType;
		case Types.DATE:
			return DataType.DateType;
		case Types.TIMESTAMP:
			return DataType.TimestampType;
		default:
			return DataType.UnknownType;
		}
	}
}
