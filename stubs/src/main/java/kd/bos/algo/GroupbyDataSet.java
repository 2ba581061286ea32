package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's algo GroupbyDataSet: groups the rows of a DataSet by the group
 * fields, in the order the groups first appear, and gives one row per group with the group fields
 * followed by one column per aggregation (named by its alias, or by the aggregated field when the
 * alias is null).
 */
public class GroupbyDataSet {

	private final DataSet source;
	private final String[] groupFields;
	private final List<CustomAggFunction<Object>> functions = new ArrayList<CustomAggFunction<Object>>();
	private final List<String> aggFields = new ArrayList<String>();
	private final List<String> aliases = new ArrayList<String>();

	public GroupbyDataSet(DataSet source, String[] groupFields) {
		this.source = source;
		this.groupFields = groupFields;
	}

	@SuppressWarnings("unchecked")
	public GroupbyDataSet agg(CustomAggFunction<?> function, String field, String alias) {
		functions.add((CustomAggFunction<Object>) function);
		aggFields.add(field);
		aliases.add(alias == null ? field : alias);
		return this;
	}

	public DataSet finish() {
		RowMeta sourceMeta = source.getRowMeta();
		int[] groupIndexes = indexesOf(sourceMeta, groupFields);
		int[] aggIndexes = indexesOf(sourceMeta, aggFields.toArray(new String[0]));
		Field[] fields = new Field[groupIndexes.length + aggIndexes.length];
		for (int i = 0; i < groupIndexes.length; i++) {
			fields[i] = sourceMeta.getField(groupIndexes[i]);
		}
		for (int i = 0; i < aggIndexes.length; i++) {
			fields[groupIndexes.length + i] = new Field(aliases.get(i), functions.get(i).getDataType());
		}
		Map<List<Object>, Object[]> groups = new LinkedHashMap<List<Object>, Object[]>();
		while (source.hasNext()) {
			Row row = source.next();
			List<Object> key = new ArrayList<Object>(groupIndexes.length);
			for (int index : groupIndexes) {
				key.add(row.get(index));
			}
			Object[] aggValues = groups.get(key);
			if (aggValues == null) {
				aggValues = new Object[aggIndexes.length];
				for (int i = 0; i < aggIndexes.length; i++) {
					aggValues[i] = functions.get(i).newAggValue();
				}
				groups.put(key, aggValues);
			}
			for (int i = 0; i < aggIndexes.length; i++) {
				aggValues[i] = functions.get(i).addValue(aggValues[i], row.get(aggIndexes[i]));
			}
		}
		List<Row> rows = new ArrayList<Row>(groups.size());
		for (Map.Entry<List<Object>, Object[]> group : groups.entrySet()) {
			Object[] values = new Object[fields.length];
			for (int i = 0; i < groupIndexes.length; i++) {
				values[i] = group.getKey().get(i);
			}
			for (int i = 0; i < aggIndexes.length; i++) {
				values[groupIndexes.length + i] = functions.get(i).getResult(group.getValue()[i]);
			}
			rows.add(new Row(values));
		}
		return new MemoryDataSet(new RowMeta(fields), rows);
	}

	private static int[] indexesOf(RowMeta meta, String[] names) {
		int[] indexes = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			indexes[i] = meta.getFieldIndex(names[i]);
			if (indexes[i] < 0) {
				throw new IllegalArgumentException("Field not found: " + names[i]);
			}
		}
		return indexes;
	}
}
