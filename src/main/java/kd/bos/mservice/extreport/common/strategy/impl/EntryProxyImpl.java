/*
 * Runs an OQL query through the ORM layer and converts the returned DataSet into a ResultSet of
 * DesignerVO rows: one metadata row of type -1, then one type-4 row per record. The query text is
 * parsed first so its row cap can be lowered to the caller's limit, then executed with a fresh
 * random UUID as the first argument. Parse, execution and conversion failures are each rethrown as
 * a SQLException with a distinct message.
 */
package kd.bos.mservice.extreport.common.strategy.impl;

import com.dornemex.bos.corelayer.proxy.IEntryProxy;
import com.dornemex.bos.extreport.common.resultset.ResultSetFactory;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.report.ds.vo.DesignerVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.oql.q.expr.QInfo;

@SuppressWarnings("deprecation")
public class EntryProxyImpl implements IEntryProxy {
	
	private QingContext qingContext;
	
	public EntryProxyImpl(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	@Override
	public ResultSet executeQuery(String oql, int rows) throws Exception {
		try {
			QInfo qInfo = QInfo.parse(oql, false);
			// 报表已经设置了top单独覆盖
			if (qInfo.getTop() == -1 || qInfo.getTop() > rows) {
				qInfo.setTop(rows);
			}
			oql = qInfo.toString();
		} catch (Exception e) {
			throw new SQLException("解析OQL失败", e);
		}
		
		DataSet dataset = null;
		try {
			ORMImpl ormImpl = new ORMImpl();
			// 第一个参数 是程序事务UUID
			dataset = ormImpl.queryDataSet(UUID.randomUUID().toString(), oql);
		} catch (Exception e) {
			throw new SQLException("执行OQL失败", e);
		}
		
		try {
			RowMeta rowMeta = dataset.getRowMeta();
			int fieldCount = rowMeta.getFieldCount();
			
			List<DesignerVO> result = new ArrayList<DesignerVO>();
			DesignerVO metaData = new DesignerVO(-1);
			for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
				Field field = rowMeta.getField(fieldIndex);
				DataType dataType = field.getDataType();
				// 将字段别名中的"."替换为"_"
				String alias = field.getAlias();
				alias = alias.replaceAll("\\.", "_");
				// The unchanged alias is the first argument and the underscored one is the second,
				// so alias a.b is recorded as a.b and a_b.
				metaData.addColumn(field.getAlias(), alias, dataType.getSqlType());
			}
			result.add(metaData);

			while (dataset.hasNext()) {
				DesignerVO next = new DesignerVO(4);
				
				Row row = dataset.next();
				
				for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
					// Data columns take their names and types from the metadata row, so each data
					// row lines up with it by index.
					next.addColumn(metaData.fieldNameAt(fieldIndex), row.get(fieldIndex), metaData.typeAt(fieldIndex));
				}
				
				result.add(next);
			}
			
			return ResultSetFactory.createResultSet(result);
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
			throw new SQLException("解析DataSet失败", e);
		} finally {
			// The DataSet is closed after conversion whether it succeeds or fails. If execution
			// threw, dataset is still null and nothing is closed.
			if (dataset != null) {
				dataset.close();
			}
		}
	}

}
