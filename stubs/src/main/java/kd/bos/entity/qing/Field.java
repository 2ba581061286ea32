package kd.bos.entity.qing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's Qing Field: a column of an entity as Qing sees it, with its ORM key
 * and custom information by name.
 */
public class Field {

	private final String ormKey;
	private final Map<String, Object> customInfo = new HashMap<String, Object>();

	public Field(String ormKey) {
		this.ormKey = ormKey;
	}

	public String getOrmKey() {
		return ormKey;
	}

	public Object getCustomInfo(String key) {
		return customInfo.get(key);
	}

	public void setCustomInfo(String key, Object value) {
		customInfo.put(key, value);
	}
}
