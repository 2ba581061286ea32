// Stand-in for the platform's business data service (kd.bos.servicehelper.BusinessDataServiceHelper): loads entities
// through the ORM stand-in, keyed by id. A field "ref.id" of a basedata reference is the stored reference.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
		String[] fields = selectFields.split(",");
		StringBuilder select = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
			String column = fields[i].endsWith(".id") ? fields[i].substring(0, fields[i].length() - 3) : fields[i];
			select.append(i == 0 ? "" : ",").append(column);
		}
		Map<Object, DynamicObject> result = new LinkedHashMap<Object, DynamicObject>();
		DataSet dataSet = new ORMImpl().queryDataSet(BusinessDataServiceHelper.class.getName(), entityName, select.toString(), filters);
		try {
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				DynamicObject object = new DynamicObject();
				for (int i = 0; i < fields.length; i++) {
					object.set(fields[i], row.get(i));
				}
				result.put(object.get("id"), object);
			}
		} finally {
			dataSet.close();
		}
		return result;
	}
}
