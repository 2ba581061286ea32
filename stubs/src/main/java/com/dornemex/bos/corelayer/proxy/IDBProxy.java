// Stand-in for the report engine's database callback (com.dornemex.bos.corelayer.proxy.IDBProxy): the
// engine runs data-set SQL through the product's implementation of it.
package com.dornemex.bos.corelayer.proxy;

import com.dornemex.bos.corelayer.IBOSObjectValue;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IDBProxy {

	Map<String, Object> callProcedure(IBOSObjectValue info);

	Date requestServerDate(String dateValue);

	ResultSet executeQuery(String sql, List<Object> paramValues, int rows, String outDB, boolean isUpdate) throws Exception;
}
