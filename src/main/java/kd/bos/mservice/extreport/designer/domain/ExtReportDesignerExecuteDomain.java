/*
 * Runs an extended report's dataset definition with converted parameters and turns the JDBC result
 * into an ExtDataSet plus output parameters for the designer client. Results under 10000 cells are
 * kept in memory as Variant rows. Larger ones are written page by page into QS temp files, whose
 * names are stored comma-joined in the global Qing session under the client ID. That client ID is
 * also set as the returned model's tag. fetchExtDataSetSegment then returns those files one per
 * call, shortening the stored list and deleting each file it reads, so it only has data after
 * fetchExtDataSetSimpleModel has run for that client and before the entry expires.
 */
package kd.bos.mservice.extreport.designer.domain;

import com.dornemex.bos.datawizard.edd.ctrlreport.bo.BlobBO;
import com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.ExtendReportFactory;
import com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.IExtendReport;
import com.dornemex.bos.datawizard.edd.ctrlreport.model.CtrlReportUtil;
import com.dornemex.bos.datawizard.edd.ctrlreport.model.ExtBizData;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignDataType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InOutputParamVO;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;
import com.dornemex.bos.extreport.utils.CloseUtil;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.report.ext.service.po.ExtDataSetSegment;
import com.dornemex.bos.report.ext.service.po.ExtDataSetTransModel;
import com.dornemex.bos.report.ext.service.po.ExtParameterTransModel;
import com.dornemex.bos.util.backport.Arrays;
import com.dornemex.cosmic.ctrl.common.DataType;
import com.dornemex.cosmic.ctrl.extcommon.util.ObjectArray;
import com.dornemex.cosmic.ctrl.extcommon.variant.SyntaxErrorException;
import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.DataConvert;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtColumn;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSetType;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtQSWriteFactory;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IExtQSWriter;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ParameterImpl;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.FileFactory;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.api.IExtFileVisitor;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtMetaInfo;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtTempFileType;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.api.IExtDataIterator;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.exception.AbstractExtDataException;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.qs.QSDataSourceVisitor;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.jdbc.rowset.impl.SerialBlob;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.extreport.manage.dao.IDataSetContentDao;
import kd.bos.mservice.extreport.manage.dao.impl.DataSetContentDaoImpl;

import oracle.sql.TIMESTAMP;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class ExtReportDesignerExecuteDomain {

	protected static Logger log = Logger.getLogger(ExtReportDesignerExecuteDomain.class);
	private IDBExcuter dbExcuter;
	private IDataSetContentDao dataSetContentDao;
	/**
	 * Created on the first fetch and then reused as the owning Book of every ExtDataSet this
	 * instance builds.
	 */
	private Book _variantCache;
	private QingContext qingContext;
	/**
	 * Lifetime in seconds (passed with TimeUnit.SECONDS) of the session entry that lists pending
	 * QS files; it is renewed each time a segment is taken and files remain.
	 */
	private static final int QSFILE_EXPIRE = 600;

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	private IDataSetContentDao getDataSetContentDao() {
		if (dataSetContentDao == null) {
			dataSetContentDao = new DataSetContentDaoImpl(dbExcuter);
		}
		return dataSetContentDao;
	}

	/**
	 * Converts the transport parameters in two steps (to IParameter, then to DesignParameter),
	 * executes the definition through ExtBizData, maps its output parameters and loads the
	 * ResultSet into a new ExtDataSet before assembling the transport model.
	 */
	public ExtDataSetTransModel fetchExtDataSetSimpleModel(String reportId, int datasetType, String datasetAlias, String define, String meta, Map<String, ExtParameterTransModel> transParams) throws Exception {
		ExtBizData ebd = new ExtBizData();
		Map<String, IParameter> extParameterMap = ExtReportDesignerExecuteDomain.makeExtParameterMap(transParams);
		Map designParameterMap = ExtReportDesignerExecuteDomain.extParam2DesignParma(extParameterMap);
		ebd.setParams(designParameterMap);
		IExtendReport extendReport = ExtendReportFactory.getExtendReport(qingContext, define);
		ebd.execute(extendReport, 0, -1);
		Map<String, IParameter> outputParameterImpl = new HashMap<String, IParameter>(8);
		Map outputParamMap = ebd.getOutputParamMap();
		for (Iterator<Map.Entry<String, InOutputParamVO>> it = outputParamMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, InOutputParamVO> entry = it.next();
			InOutputParamVO iov = entry.getValue();
			IParameter p = new ParameterImpl();
			p.setName(iov.getName());
			p.setValue(RunReportParam.getOutputParamVariant(iov.getValue(), iov.getDataType()));
			// assemble metatype
			int iovType = iov.getDataType();
			if (iovType == 0) {
				iovType = 0;
			} else if (iovType == 1 || iovType == 2) {
				iovType = 1;
			}
			p.setDataType(iovType);
			outputParameterImpl.put(p.getName(), p);
		}
		if (_variantCache == null)
			_variantCache = Book.Manager.getNewBook("$variant_cache");
		ExtDataSet extDataSet = new ExtDataSet(_variantCache, datasetAlias, define, ExtDataSetType.SQL_KSQL);
		// Fills the columns and either the in-memory rows or the QS files, and closes the
		// ResultSet in every case.
		ExtReportDesignerExecuteDomain.dsResult2DataSet(ebd.getRs(), extDataSet);
		ExtDataSetTransModel transModel = ExtDataSetTransModel.assembleExtDataSetTransModel(extDataSet, outputParameterImpl);
		// The tag is the same client ID that dsResult2DataSet used as the session key, so the
		// client passes it back to fetchExtDataSetSegment to page through large results.
		transModel.setTag(ServerRequestInvokeContext.staticGetClientID());
		return transModel;
	}

	@SuppressWarnings("rawtypes")
	public ExtDataSetSegment fetchExtDataSetSegment(String tag) throws AbstractExtDataException, InterruptedException {
		IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();
		String qsFiles = globalQingSession.get(tag);
		ExtDataSetSegment segment = new ExtDataSetSegment();
		if (qsFiles == null) {
			segment.setHasNext(false);
			return segment;
		}

		// Splits the list built by dsResult2DataSet; e.g. "a,b,c" reads file a here and stores
		// "b,c" back for the next call.
		List<String> list = new ArrayList<String>(Arrays.asList(qsFiles.split(",")));
		String curFile = list.remove(0);
		IExtFileVisitor qingFileVisitor = FileFactory.newFileVisitor(ExtTempFileType.TEMP_QS, curFile);
		try {
			QSDataSourceVisitor qsDataSourceVisitor = new QSDataSourceVisitor(qingFileVisitor);
			ExtMetaInfo metaInfo = qsDataSourceVisitor.getMetaInfo();
			List<String> fieldNames = metaInfo.getFieldNames();
			IExtDataIterator iterator = qsDataSourceVisitor.iterator();
			// All field names from the file's own meta info are requested, so each stored column
			// is read.
			iterator.init(new HashSet<String>(fieldNames));
			segment.setRowCount((int) qsDataSourceVisitor.getRowCount());
			while (iterator.hasNextRow()) {
				segment.appendRow(iterator.nextRow());
			}
			iterator.close();
			if (list.isEmpty()) {
				segment.setHasNext(false);
			} else {
				segment.setHasNext(true);
				// The remaining list is written back with a fresh expiry, so a client that keeps
				// paging does not lose the later files.
				globalQingSession.set(tag, StringUtils.join(list.toArray(), ','), QSFILE_EXPIRE, TimeUnit.SECONDS);
			}
		} finally {
			// Runs whether or not reading succeeded, so each QS file is consumed by exactly one
			// call.
			FileFactory.clearTempFile(ExtTempFileType.TEMP_QS, curFile);
		}
		return segment;
	}

	/**
	 * 将参数VO转换成后台需要的格式
	 * 
	 * @param transParams
	 * @return
	 */
	public static Map<String, IParameter> makeExtParameterMap(Map<String, ExtParameterTransModel> transParams) {
		Set<Map.Entry<String, ExtParameterTransModel>> entrySet = transParams.entrySet();
		Map<String, IParameter> extParams = new HashMap<String, IParameter>(transParams.size());
		for (Map.Entry<String, ExtParameterTransModel> entry : entrySet) {
			extParams.put(entry.getKey(), entry.getValue().toExtParameter());
		}
		return extParams;
	}

	/**
	 * 将IParameter对象转换成执行需要的DesignParameter对象 try to support array
	 * 
	 * @param mapParameterImpl
	 * @return
	 * @throws SyntaxErrorException
	 */
	private final static Map<String, DesignParameter> extParam2DesignParma(Map<String, IParameter> mapParameterImpl) throws SyntaxErrorException {
		Map<String, DesignParameter> params = new HashMap<String, DesignParameter>();
		if (null != mapParameterImpl && !mapParameterImpl.isEmpty()) {
			for (Iterator<Map.Entry<String, IParameter>> it = mapParameterImpl.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, IParameter> entry = it.next();
				String name = entry.getKey();
				IParameter p = entry.getValue();
				DesignDataType dataType = DesignDataType.getDataType(p.getDataType());
				String valueString = CtrlReportUtil.getObjectString(p.getValue().toString());
				Object valueObject = p.getValue();
				DesignParameter dp = new DesignParameter();
				// Array case: a null element array leaves valueString as the scalar string
				// computed above.
				if (valueObject instanceof Variant && ((Variant) valueObject).isArray()) {
					Variant[] vts = (Variant[]) ((Variant) valueObject).getValue();
					if (null != vts) {
						valueString = "";
						StringBuilder valueStringBuilder = new StringBuilder();
						for (Variant vt : vts) {
							String vtTemp = "";
							if (dataType == DesignDataType.DATE) {
								Date date = vt.toDate();
								vtTemp = CtrlReportUtil.sdf_yyyy_MM_dd.get().format(date);
								dp.setDataType(DataType.DATETIME);
							} else if (dataType == DesignDataType.DATETIME) {
								Date date = vt.toDate();
								vtTemp = CtrlReportUtil.sdfDateTime.get().format(date);
								dp.setDataType(DataType.DATETIME);
							} else if (dataType == DesignDataType.TIME) {
								Date date = vt.toDate();
								vtTemp = CtrlReportUtil.sdfTime.get().format(date);
								dp.setDataType(DataType.DATETIME);
							} else {
								vtTemp = CtrlReportUtil.getObjectString(vt.toString());
							}
							valueStringBuilder.append(vtTemp).append("0xx1xx");
						}
						valueString = valueStringBuilder.toString();
						// Strips the trailing separator; an empty array leaves "" unchanged.
						if (!valueString.equals("")) {
							valueString = valueString.substring(0, valueString.length() - "0xx1xx".length());
						}
					}
				} else {
					// Scalar case: dates are only reformatted when the value is a Variant with a
					// non-empty string form, otherwise the plain string is kept.
					if (dataType == DesignDataType.DATE) {
						if (valueObject instanceof Variant && !valueString.equals("")) {
							Variant vt = (Variant) valueObject;
							Date date = vt.toDate();
							valueString = CtrlReportUtil.sdf_yyyy_MM_dd.get().format(date);
							dp.setDataType(DataType.DATETIME);
						}
					} else if (dataType == DesignDataType.DATETIME) {
						if (valueObject instanceof Variant && !valueString.equals("")) {
							Variant vt = (Variant) valueObject;
							Date date = vt.toDate();
							valueString = CtrlReportUtil.sdfDateTime.get().format(date);
							dp.setDataType(DataType.DATETIME);
						}
					} else if (dataType == DesignDataType.TIME) {
						if (valueObject instanceof Variant && !valueString.equals("")) {
							Variant vt = (Variant) valueObject;
							Date date = vt.toDate();
							valueString = CtrlReportUtil.sdfTime.get().format(date);
							dp.setDataType(DataType.DATETIME);
						}
					}
				}
				dp.setName(name);
				dp.setCurentValue(valueString);
				dp.setDesignDataType(dataType);
				params.put(name, dp);
			}
		}
		return params;
	}

	/**
	 * 将 ResultSet 转换为 ExtDataSet 的数据，结束后关闭rs
	 * 
	 * @param result
	 * @param ds
	 */
	private final static void dsResult2DataSet(ResultSet result, ExtDataSet ds) throws Exception {
		// A null result only logs the define and returns, leaving ds without columns or data.
		if (result == null) {
			ExtReportDesignerExecuteDomain.log.info("【" + ds.getDefine() + "】数据集执行失败！");
			return;
		}
		try {
			int len = 0;

			/* 记录结果集的元数据 */
			ResultSetMetaData rsmd = null;

			/* 临时文件存储对象 */
			ExtMetaInfo metaInfo = new ExtMetaInfo();

			/* 缓存数据类型 */
			ArrayList<Integer> fieldsType = new ArrayList<Integer>();

			DataConvert.IDataConvert[] convert = null;

			rsmd = result.getMetaData();
			len = rsmd.getColumnCount();
			// JDBC columns are 1-based while ExtColumn indexes are 0-based, hence i + 1.
			for (int i = 0; i < len; i++) {
				String columnName = rsmd.getColumnName(i + 1);
				String columnLabel = rsmd.getColumnLabel(i + 1);
				int columnType = rsmd.getColumnType(i + 1);
				fieldsType.add(columnType);
				ExtColumn column = new ExtColumn(ds, columnName, i, columnType);
				column.setAlias(columnLabel);
				ds.addColumn(column);
				metaInfo.addField(columnName, columnLabel, columnType);
			}
			convert = DataConvert.getConvertArray(ds);

			Variant[] rowData = null;
			
			ObjectArray rowArray = new ObjectArray();
			boolean useQS = false;
			/* 行数乘列数达到10000时启用QS临时文件 */
			result.last();
			int row = result.getRow();
			int pageSize = 0;
			if ((row * len) >= 10000) {
				useQS = true;
				pageSize = (10000 / len);
				ds.setPageSize(pageSize);
			}
			result.beforeFirst();

			int rsSize = 0;
			IExtQSWriter extQSWriter = null;
			IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();
			List<String> qsFiles = new ArrayList<String>(8);
			while (result.next()) {
				rowData = new Variant[convert.length];
				
				int i = 0;
				int size = Math.min(len, rowData.length);

				/* 为获取的值赋值 */
				Object[] rowObj = new Object[rowData.length];
				for (; i < size; i++) {
					Object data;
					int columnIndex = i + 1;
					int jdbcFieldType = fieldsType.get(i);
					switch (jdbcFieldType) {
					case Types.DATE:
						data = result.getDate(columnIndex);
						break;

					case Types.TIMESTAMP: {
						data = result.getTimestamp(columnIndex);
						break;
					}

					default:
						data = result.getObject(columnIndex);
						break;
					}
					// Oracle TIMESTAMP values are converted through RunReportParam, and SerialBlob
					// values are read out through BlobBO before being stored.
					if (data instanceof TIMESTAMP) {
						data = RunReportParam.getOracleDateValue(data);
					}
					else if (data instanceof SerialBlob) {
						SerialBlob sb = (SerialBlob)result.getObject(i + 1);
						data = BlobBO.readBlob(sb);
					}
					// The QS path keeps raw JDBC objects; only the in-memory path converts them
					// with the column's converter.
					if (useQS) {
						rowObj[i] = data;
					} else {
						rowData[i] = convert[i].convertObject(data);
					}
				}
				if (useQS) {
					// Starts a new file on rows 0, pageSize, 2·pageSize, …, after finishing the
					// previous writer. E.g. 1000 rows with pageSize 400 give three files holding
					// 400, 400 and 200 rows.
					if (rsSize++ % pageSize == 0) {
						// 完成之前的qs写入
						if (extQSWriter != null) {
							extQSWriter.finish();
						}
						extQSWriter = ExtQSWriteFactory.getExtQSWrite(metaInfo);
						qsFiles.add(extQSWriter.getQSFileName());
					}
					if (extQSWriter != null) {
						extQSWriter.write(rowObj);
					}

				} else {
					// Pads any converter slots beyond the result's column count with nullVariant
					// so every row has convert.length cells.
					for (; i < rowData.length; i++) {
						rowData[i] = Variant.nullVariant;
					}
					rowArray.append(rowData);
				}
			}

			if (!useQS) {
				rowArray.trimToSize();
				ds.setData(rowArray);
			} else {
				if (extQSWriter != null) {
					extQSWriter.finish();
				}
				// Finishes the last file, then stores the comma-joined names under the client ID
				// that fetchExtDataSetSimpleModel returns as the tag.
				globalQingSession.set(ServerRequestInvokeContext.staticGetClientID(), StringUtils.join(qsFiles.toArray(), ','), QSFILE_EXPIRE, TimeUnit.SECONDS);
			}

		} catch (Exception e) {
			// Logs and rethrows, while the finally block closes the ResultSet on both paths.
			ExtReportDesignerExecuteDomain.log.error("DataSetBaseFactory.putRsToDataSet", e);
			throw e;
		} finally {
			CloseUtil.close(result);
		}
	}
}
