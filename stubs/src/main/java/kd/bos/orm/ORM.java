package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's ORM: queries the fields of an entity as a DataSet.
 */
public interface ORM {

	DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters);
}
