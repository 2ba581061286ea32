package kd.bos.mservice.qing.data.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.domain.source.SourceDomainFactory;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import java.util.HashSet;
import java.util.Set;

/**
 * Domain of the platform's business entities as a source.
 */
public class ERPCloudEntitySourceDomain extends AbstractDataSourceDomain {

	public static final String SOURCE_TYPE = "ERPCloudEntitySource";

	private static final int MYSQL_MAX_JOIN_TABLES = 61;

	public static void regist() {
		SourceDomainFactory.regist(SOURCE_TYPE, ERPCloudEntitySourceDomain.class);
	}

	/**
	 * MySQL joins at most 61 tables in one query. The entity reads its own table and one more for
	 * each distinct reference path its properties go through ("a.b.name" goes through "a" and
	 * "a.b").
	 */
	public boolean isOkForMySQLMoreThan61Tables(QingContext qingContext, Entity entity, AbstractSource source)
			throws AbstractSourceException {
		if (!(source instanceof DBSource) || ((DBSource) source).getDbType() != DBSource.DBType.MYSQL) {
			return true;
		}
		Set<String> refPaths = new HashSet<String>();
		for (Property property : entity.getProperties()) {
			String name = property.getName();
			int index = name == null ? -1 : name.indexOf('.');
			while (index > 0) {
				refPaths.add(name.substring(0, index));
				index = name.indexOf('.', index + 1);
			}
		}
		return refPaths.size() + 1 <= MYSQL_MAX_JOIN_TABLES;
	}
}
