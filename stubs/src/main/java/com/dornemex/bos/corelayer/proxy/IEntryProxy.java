// Stand-in for the report engine's OQL callback (com.dornemex.bos.corelayer.proxy.IEntryProxy).
package com.dornemex.bos.corelayer.proxy;

import java.sql.ResultSet;

public interface IEntryProxy {

	ResultSet executeQuery(String oql, int rows) throws Exception;
}
