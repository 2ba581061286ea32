package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's DynamicObject: a data entity whose values are read and written by
 * property name.
 */
public class DynamicObject {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	public int getInt(String name) {
		Object value = values.get(name);
		if (value == null) {
			return 0;
		}
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	public Date getDate(String name) {
		return (Date) values.get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		DynamicObjectCollection collection = (DynamicObjectCollection) values.get(name);
		if (collection == null) {
			collection = new DynamicObjectCollection();
			values.put(name, collection);
		}
		return collection;
	}
}
