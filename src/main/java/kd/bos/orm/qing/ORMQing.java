/*
 * Three overloads each return a DataSet: one from a query context, one from a context plus an
 * explicit QingMeta, and one from an entity name, select fields and filters under an algo key.
 */
package kd.bos.orm.qing;

import kd.bos.algo.DataSet;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.QingQueryContext;
import kd.bos.orm.query.QFilter;

/**
 * Qing's queries of entity data through the ORM.
 */
public interface ORMQing {

    DataSet queryDataSet(QingQueryContext qingQueryContext);

    DataSet queryDataSet(QingQueryContext qingQueryContext, QingMeta qingMeta);

    DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters);
}
