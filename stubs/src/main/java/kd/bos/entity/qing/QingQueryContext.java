package kd.bos.entity.qing;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's QingQueryContext: what a Qing query asks of an entity (its name, the
 * selected fields and the filters).
 */
public class QingQueryContext {

	private final String entityName;
	private final List<String> selectFields;
	private final List<QFilter> qFilters;

	public QingQueryContext(String entityName, List<String> selectFields, List<QFilter> qFilters) {
		this.entityName = entityName;
		this.selectFields = selectFields;
		this.qFilters = qFilters;
	}

	public String getEntityName() {
		return entityName;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public List<QFilter> getqFilters() {
		return qFilters;
	}
}
