/*
 * Runs queries through the ORM-to-analysis query implementation against a small order schema.
 * Orders each hold one customer reference, and an entry table holds several tag references per
 * order. Setup creates and fills four tables, then puts matching entity metadata into the metadata
 * cache so that dotted field paths such as customer.name resolve. One test checks plain reference
 * fields. The other two set a system property for the multi-reference split and expect each
 * order's tag values joined with semicolons into one row.
 */
package kd.bos.orm.qing.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.QingQueryContext;
import kd.bos.orm.query.QFilter;

public class ORMQingImplTest {

	@BeforeAll
	public static void createEntities() {
		// Dropping the tables first lets setup run again in the same database. Order 2 has no
		// customer and no tags, order 1 has two tags and order 3 has one. Orders hold customer
		// masterid values (1, 2), not customer id values (11, 12).
		String[] statements = { "DROP TABLE IF EXISTS e11_order, e11_tags, e11_customer, e11_tag",
				"CREATE TABLE e11_customer (id BIGINT, masterid BIGINT, number VARCHAR(20), name VARCHAR(50))",
				"CREATE TABLE e11_tag (id BIGINT, masterid BIGINT, number VARCHAR(20), name VARCHAR(50))",
				"CREATE TABLE e11_order (id BIGINT, billno VARCHAR(20), customer BIGINT)",
				"CREATE TABLE e11_tags (id BIGINT, parentid BIGINT, fbasedataid BIGINT)",
				"INSERT INTO e11_customer VALUES (11, 1, 'C1', 'Acme'), (12, 2, 'C2', 'Globex')",
				"INSERT INTO e11_tag VALUES (21, 21, 'T1', 'red'), (22, 22, 'T2', 'blue')",
				"INSERT INTO e11_order VALUES (1, 'SO-1', 1), (2, 'SO-2', NULL), (3, 'SO-3', 2)",
				"INSERT INTO e11_tags VALUES (1, 1, 21), (2, 1, 22), (3, 3, 22)" };
		for (String sql : statements) {
			DB.execute(DBRoute.meta, sql, null);
		}
		// The third argument names masterid as the key column; the order rows store masterid
		// values, so this is the column that links an order to its customer.
		BasedataEntityType customer = new BasedataEntityType("e11_customer", "e11_customer[name]", "masterid");
		BasedataEntityType tag = new BasedataEntityType("e11_tag", "e11_tag[name]", "masterid");
		MainEntityType order = new MainEntityType("e11_order");
		order.addProperty(new BasedataProp("customer", customer, order));
		// The entry type takes the order as its parent. Its table e11_tags holds the order id in
		// parentid: tag rows 1 and 2 belong to order 1, and row 3 belongs to order 3.
		EntityType tags = new EntityType("e11_tags", order);
		tags.addProperty(new BasedataProp("fbasedataid", tag, tags));
		order.addProperty(new EntryProp(tags));
		// The entry type is not put into the cache itself; it is attached to the order through the
		// EntryProp above.
		EntityMetadataCache.put(customer);
		EntityMetadataCache.put(tag);
		EntityMetadataCache.put(order);
	}

	@Test
	public void fillsBasedataFieldsFromStoredRows() {
		// No filter is given, so all three orders are expected back.
		DataSet rows = new ORMQingImpl().queryDataSet(new QingQueryContext("e11_order",
				Arrays.asList("billno", "customer.name", "customer.number"), null));

		assertArrayEquals(new String[] { "billno", "customer.name", "customer.number" }, rows.getRowMeta().getFieldNames());
		Map<Object, List<Object>> byBillno = byFirstColumn(rows);
		assertEquals(3, byBillno.size());
		assertEquals(Arrays.asList("Acme", "C1"), byBillno.get("SO-1"));
		// SO-2 has a null customer, yet its row is kept and both reference columns come back null.
		assertEquals(Arrays.asList(null, null), byBillno.get("SO-2"));
		assertEquals(Arrays.asList("Globex", "C2"), byBillno.get("SO-3"));
	}

	@Test
	public void joinsMultiBasedataColumnsWhenSwitchedOn() {
		// Each multi-reference column is flagged with MulBaseData in the meta, keyed by the same
		// ORM path that is selected in the query.
		QingMeta qingMeta = new QingMeta();
		for (String ormKey : new String[] { "e11_tags.fbasedataid.name", "e11_tags.fbasedataid.number" }) {
			Field column = new Field(ormKey);
			column.setCustomInfo("MulBaseData", Boolean.TRUE);
			qingMeta.addColumn(column);
		}
		QingQueryContext context = new QingQueryContext("e11_order",
				Arrays.asList("billno", "customer.name", "e11_tags.fbasedataid.name", "e11_tags.fbasedataid.number"),
				Collections.singletonList(new QFilter("id", "<", 3L)));
		DataSet rows = queryWithMulBasedataSplit(context, qingMeta);

		assertArrayEquals(new String[] { "billno", "customer.name", "e11_tags.fbasedataid.name", "e11_tags.fbasedataid.number" },
				rows.getRowMeta().getFieldNames());
		Map<Object, List<Object>> byBillno = byFirstColumn(rows);
		assertEquals(2, byBillno.size());
		List<Object> first = byBillno.get("SO-1");
		assertEquals("Acme", first.get(0));
		// The list holds the columns after billno: index 0 is customer.name, 1 the tag names and 2
		// the tag numbers. Joined values are compared as sets after splitting on ";" because the
		// test does not fix their order.
		assertEquals(new TreeSet<String>(Arrays.asList("blue", "red")), new TreeSet<String>(Arrays.asList(((String) first.get(1)).split(";"))));
		assertEquals(new TreeSet<String>(Arrays.asList("T1", "T2")), new TreeSet<String>(Arrays.asList(((String) first.get(2)).split(";"))));
		// Order 2 has no tag rows, so its joined columns are expected as empty strings, while its
		// missing customer stays null.
		assertEquals(Arrays.asList(null, "", ""), byBillno.get("SO-2"));
	}

	@Test
	public void joinsMultiBasedataColumnsWhenOnlyThoseAreSelected() {
		QingMeta qingMeta = new QingMeta();
		Field column = new Field("e11_tags.fbasedataid.name");
		column.setCustomInfo("MulBaseData", Boolean.TRUE);
		qingMeta.addColumn(column);
		QingQueryContext context = new QingQueryContext("e11_order", Arrays.asList("e11_tags.fbasedataid.name"),
				Collections.singletonList(new QFilter("id", "<", 3L)));
		DataSet rows = queryWithMulBasedataSplit(context, qingMeta);

		// With only the multi-reference column selected, the result still has one row per order:
		// two rows, for orders 1 and 2.
		assertArrayEquals(new String[] { "e11_tags.fbasedataid.name" }, rows.getRowMeta().getFieldNames());
		List<TreeSet<String>> values = new ArrayList<TreeSet<String>>();
		while (rows.hasNext()) {
			// Order 2's value is an empty string, which split turns into a single empty element; a
			// null here would throw.
			values.add(new TreeSet<String>(Arrays.asList(((String) rows.next().get(0)).split(";"))));
		}
		assertEquals(2, values.size());
		// Only order 1's set is checked; the other entry is expected to be order 2's set holding
		// one empty string.
		assertTrue(values.contains(new TreeSet<String>(Arrays.asList("blue", "red"))));
	}

	/**
	 * Sets the switch property only while the query is built and clears it in finally, so other
	 * tests run with the default. The tests read the returned DataSet after the property is
	 * cleared.
	 */
	private static DataSet queryWithMulBasedataSplit(QingQueryContext context, QingMeta qingMeta) {
		System.setProperty("qing.field.mulBasedata", "true");
		try {
			return new ORMQingImpl().queryDataSet(context, qingMeta);
		} finally {
			System.clearProperty("qing.field.mulBasedata");
		}
	}

	/**
	 * Keys each row by its first column and keeps the remaining columns in order. Rows with the
	 * same first value collapse into one entry, and the last one read wins, so the size checks
	 * count distinct billnos.
	 */
	private static Map<Object, List<Object>> byFirstColumn(DataSet rows) {
		int count = rows.getRowMeta().getFieldCount();
		Map<Object, List<Object>> result = new HashMap<Object, List<Object>>();
		while (rows.hasNext()) {
			Row row = rows.next();
			List<Object> values = new ArrayList<Object>();
			for (int i = 1; i < count; i++) {
				values.add(row.get(i));
			}
			result.put(row.get(0), values);
		}
		return result;
	}
}
