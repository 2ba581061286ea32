/*
 * Stand-in for the platform's parsed OQL query (kd.bos.orm.query.oql.q.expr.QInfo). It reads
 * "select [top n] field, ... from entity [where field cp value and ...]"; a value is ?, a quoted
 * string or a number; cp is one of =, <>, !=, <, <=, >, >=, like. toString() writes the query back
 * in the same form.
 */
package kd.bos.orm.query.oql.q.expr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.query.QFilter;

public class QInfo {

	private static final Pattern QUERY = Pattern.compile(
			"(?is)\\s*select\\s+(?:top\\s+(\\d+)\\s+)?(.+?)\\s+from\\s+(\\S+)(?:\\s+where\\s+(.+?))?\\s*");
	private static final Pattern CONDITION = Pattern.compile("(?is)\\s*(\\S+?)\\s*(<=|>=|<>|!=|=|<|>|\\slike\\s)\\s*(.+?)\\s*");

	private int top = -1;
	private String selectFields;
	private String entityName;
	private String where;

	public static QInfo parse(String oql, boolean withPermission) {
		Matcher matcher = QUERY.matcher(oql);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Unsupported OQL: " + oql);
		}
		QInfo qInfo = new QInfo();
		if (matcher.group(1) != null) {
			qInfo.top = Integer.parseInt(matcher.group(1));
		}
		qInfo.selectFields = matcher.group(2).trim();
		qInfo.entityName = matcher.group(3);
		qInfo.where = matcher.group(4);
		return qInfo;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public String getEntityName() {
		return entityName;
	}

	/**
	 * The where conditions; each ? takes the next of the given values.
	 */
	public QFilter[] getFilters(Object[] params) {
		List<QFilter> filters = new ArrayList<QFilter>();
		if (where != null) {
			int paramIndex = 0;
			for (String condition : where.split("(?i)\\s+and\\s+")) {
				Matcher matcher = CONDITION.matcher(condition);
				if (!matcher.matches()) {
					throw new IllegalArgumentException("Unsupported condition: " + condition);
				}
				String text = matcher.group(3);
				Object value;
				if ("?".equals(text)) {
					value = params[paramIndex++];
				} else if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
					value = text.substring(1, text.length() - 1).replace("''", "'");
				} else {
					value = new BigDecimal(text);
				}
				filters.add(new QFilter(matcher.group(1), matcher.group(2).trim(), value));
			}
		}
		return filters.toArray(new QFilter[filters.size()]);
	}

	@Override
	public String toString() {
		StringBuilder oql = new StringBuilder("select ");
		if (top >= 0) {
			oql.append("top ").append(top).append(' ');
		}
		oql.append(selectFields).append(" from ").append(entityName);
		if (where != null) {
			oql.append(" where ").append(where);
		}
		return oql.toString();
	}
}
