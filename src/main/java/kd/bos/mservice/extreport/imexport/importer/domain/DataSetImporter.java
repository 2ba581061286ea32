/*
 * Imports the data sets chosen from an uploaded package. For each selected entry it finds the
 * matching object in the package metadata, ensures its group exists, creates the data set record
 * and stores the content file. Name clashes are either collected as conflicts on a first import or
 * resolved by the entry's strategy: overwrite, rename or reuse. Old-to-new IDs and names go into
 * updateReferenceMap, and data sets whose parameters have a data-bind value of 0 are re-parsed in
 * a second pass so their parameter sources point at the new IDs. The two domain objects are built
 * lazily and share the context, transaction and executor given to the constructor.
 */
package kd.bos.mservice.extreport.imexport.importer.domain;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.IInputCtrl;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CycleException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignCommonQuery;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignInputStream;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignQueryModel;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignUtil;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.XmlUtil;
import com.dornemex.cosmic.ctrl.common.util.StreamUtil;
import com.dornemex.cosmic.ctrl.data.modal.DefObj;
import com.dornemex.cosmic.ctrl.data.modal.query.IQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.extreport.imexport.importer.exception.ImportExtReportException;
import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.imexport.model.PackageMeta;
import kd.bos.mservice.extreport.imexport.model.extreport.DataSetBookObject;
import kd.bos.mservice.extreport.imexport.model.extreport.DataSetObject;
import kd.bos.mservice.extreport.imexport.util.ImExportUtil;
import kd.bos.mservice.extreport.manage.domain.DataSetManageDomain;
import kd.bos.mservice.extreport.manage.domain.ExtReportManageDomain;
import kd.bos.mservice.extreport.manage.exception.ExtReportGroupNameDuplicateException;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;

import org.jdom.Element;

public class DataSetImporter extends AbstractImporter
{
	private QingContext qingContext;

	private IDBExcuter dbExcuter;

	private ITransactionManagement tx;

	private IScheduleEngine scheduleEngine;

	private DataSetManageDomain dataSetManageDomain;

	private ExtReportManageDomain extReportManageDomain;

	public DataSetImporter(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
	    IScheduleEngine scheduleEngine)
	{
		this.qingContext = qingContext;
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.scheduleEngine = scheduleEngine;
	}

	/**
	 * Builds the domain on the first call and returns the same instance afterwards, with no
	 * locking around the creation.
	 */
	private DataSetManageDomain getDataSetManageDomain()
	{
		if (dataSetManageDomain == null) {
			dataSetManageDomain = new DataSetManageDomain(qingContext, tx, dbExcuter);
		}

		return dataSetManageDomain;
	}

	private ExtReportManageDomain getExtReportManageDomain()
	{
		if (extReportManageDomain == null) {
			extReportManageDomain = new ExtReportManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}

		return extReportManageDomain;
	}

	@Override
	public void doImport(Map<String, String> importFileNameMap, List<ImExportExtReportVO> selectedExportDataSetVOList,
	    PackageMeta packageMeta, boolean isFirstTimeImport, List<ImExportExtReportVO> importConflictExtReportList,
	    Map<String, String> updateReferenceMap)
	    throws AbstractQingIntegratedException, ExtReportManagementException, IOException
	{
		// A null or empty selection returns at once, so the package is not read and neither map is
		// changed.
		if (CollectionUtils.isEmpty(selectedExportDataSetVOList)) { return; }
		// Package data sets are indexed by their exported ID, and a later object with the same ID
		// replaces an earlier one.
		Map<String, DataSetObject> allImportDataSetObjectMap = new HashMap<String, DataSetObject>(16);
		List<DataSetObject> dataSetObjects = packageMeta.getDataSetObjects();
		if (dataSetObjects != null) {
			for (DataSetObject dataSetObject : dataSetObjects) {
				String dataSetID = dataSetObject.getImExportExtReportVO().getExtreportID();
				allImportDataSetObjectMap.put(dataSetID, dataSetObject);
			}
		}
		// Maps the new data set ID to its uploaded file name, for data sets the parameter scan
		// marks; only the second pass below reads it.
		Map<String, String> datasetRefDatasetParamMap = new HashMap<String, String>(16);
		for (ImExportExtReportVO exportVO : selectedExportDataSetVOList) {
			String importDataSetID = exportVO.getExtreportID();
			String importDataSetName = exportVO.getExtreportName();
			DataSetObject importDataSetObject = allImportDataSetObjectMap.get(importDataSetID);
			// Selected entries absent from the package are skipped without adding a conflict or a
			// reference mapping.
			if (importDataSetObject == null) {
				continue;
			}
			exportVO.setDescription(importDataSetObject.getImExportExtReportVO().getDescription());
			String dataSetGroupID = null;
			// 新建标示
			boolean isAddNewGroup = false;
			String dataSetGroupName = exportVO.getExtreportGroupName();
			ExtReportGroupVO dataSetGroupVO = new ExtReportGroupVO();
			dataSetGroupVO.setExtReportGroupName(dataSetGroupName);
			// Saving succeeds only when the group name is new, which marks the group as created by
			// this import. A duplicate-name exception means the group already exists, so its ID is
			// loaded by name instead. Any other management error is logged and rethrown, ending
			// the import.
			try {
				dataSetGroupID =
				    getExtReportManageDomain().saveOrUpdateExtReportGroup(dataSetGroupVO, qingContext.getUserId());
				isAddNewGroup = true;
			}
			catch (ExtReportManagementException e) {
				if (e instanceof ExtReportGroupNameDuplicateException) {
					dataSetGroupID = getExtReportManageDomain()
					    .loadExtReportGroupByName(dataSetGroupName, qingContext.getUserId()).getExtReportGroupID();
				}
				else {
					LogUtil.error("error:" + e);
					throw e;
				}
			}
			boolean isNeedSaveContent = true;
			String dataSetName = exportVO.getExtreportName();
			ExtReportVO dataSetVO = new ExtReportVO();
			dataSetVO.setExtReportName(dataSetName);
			dataSetVO.setExtReportGroupID(dataSetGroupID);
			dataSetVO.setDescription(exportVO.getDescription());
			String dataSetType = exportVO.getDataSetType();
			// The type on the selected entry wins, and the type stored in the package is only a
			// fallback.
			if (dataSetType == null) {
				dataSetType = importDataSetObject.getImExportExtReportVO().getDataSetType();
			}
			dataSetVO.setDataSetType(dataSetType);
			// The ID read further down comes from dataSetVO after this call; the method's return
			// value is not used here.
			try {
				getDataSetManageDomain().saveOrUpdateExtReport(dataSetVO, qingContext.getUserId());
			}
			catch (ExtReportManagementException e) {
				if (e instanceof ExtReportNameDuplicateException) {
					ExtReportVO extreportExistVO = getDataSetManageDomain()
					    .loadDataSetInfoByNameAndGroupID(dataSetName, dataSetGroupID, qingContext.getUserId());
					// On a first import a clash is not resolved here. A group created in this pass
					// is deleted, the entry takes the group ID and the existing data set's type,
					// joins the conflict list for the caller, and its content is skipped.
					if (isFirstTimeImport) {
						if (isAddNewGroup) {
							// 是新加的目录要将其删除，处理冲突 会再创建的
							getExtReportManageDomain().deleteExtReportGroup(dataSetGroupID, qingContext.getUserId());
						}
						exportVO.setExtreportGroupID(dataSetGroupID);

						exportVO.setDataSetType(extreportExistVO.getDataSetType());
						importConflictExtReportList.add(exportVO);
						isNeedSaveContent = false;
					}
					else {
						// On a later import the existing ID is set first and the strategy string
						// picks the path. valueOf throws for a string that is not a constant name.
						// Overwrite keeps the existing ID, rename saves a new record, and any
						// other strategy reuses the existing data set.
						dataSetVO.setExtReportID(extreportExistVO.getExtReportID());
						ImExportExtReportVO.ImportStrategyType strategyType =
						    ImExportExtReportVO.ImportStrategyType.valueOf(exportVO.getStrategy());
						if (strategyType == ImExportExtReportVO.ImportStrategyType.overwrite) {
							overwriteImport(dataSetVO);
						}
						else if (strategyType == ImExportExtReportVO.ImportStrategyType.rename) {
							renameImport(dataSetVO);
						}
						else {
							// Reuse maps only the old ID to the existing ID, and no name mapping
							// is added for this entry.
							updateReferenceMap.put(importDataSetID, extreportExistVO.getExtReportID());
							isNeedSaveContent = false;
						}
					}
				}
				else {
					LogUtil.error("error:" + e);
					throw e;
				}
			}
			if (!isNeedSaveContent) {
				continue;
			}
			// After renameImport, dataSetVO holds the last generated name, so the name mapping
			// below records old name to renamed name.
			String currentDataSetID = dataSetVO.getExtReportID();
			String currentDataSetName = dataSetVO.getExtReportName();
			DataSetBookObject bookObject = importDataSetObject.getBookObject();
			if (bookObject != null) {
				String fileName = bookObject.getBookFileName();
				// The book file name inside the package is translated to the uploaded file name
				// through importFileNameMap.
				String datasetFileName = importFileNameMap.get(fileName);
				// The scan only records this data set for the second pass; the content saved next
				// is the file as uploaded, which the second pass may replace.
				isRefDataSetInParam(datasetFileName, currentDataSetID, datasetRefDatasetParamMap);
				InputStream inputStream = ImExportUtil.getInputStreamByFileName(datasetFileName, QingTempFileType.UPLOAD);
				getDataSetManageDomain().saveDataSetContent(currentDataSetID,
				    ImExportUtil.parseInputStream2Bytes(inputStream));
			}
			// 更新引用
			updateReferenceMap.put(importDataSetID, currentDataSetID);
			updateReferenceMap.put(importDataSetName, currentDataSetName); //老的存在同名的可能  谨慎放在这里
		}
		// Re-reads each recorded file and replaces the data-source name of every DesignParameter
		// found in updateReferenceMap. Then it saves the regenerated XML over the content from the
		// first pass. Any exception ends the pass and fails the import.
		if (datasetRefDatasetParamMap.size() > 0) {
			CtrlDesignInputStream ctrlDesignInputStream = null;
			try {

				Set<Map.Entry<String, String>> datasetRefDatasetParamSet = datasetRefDatasetParamMap.entrySet();
				Iterator<Map.Entry<String, String>> iterator = datasetRefDatasetParamSet.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					String currentDataSetID = entry.getKey();
					String filename = entry.getValue();
					InputStream inputStream = ImExportUtil.getInputStreamByFileName(filename, QingTempFileType.UPLOAD);
					// One reader variable serves every iteration, so the finally block closes only
					// the last one created.
					ctrlDesignInputStream = new CtrlDesignInputStream(qingContext,
					    ImExportUtil.parseInputStream2Bytes(inputStream));
					StreamUtil.closeStream(inputStream);
					CtrlDesignQueryModel model = new CtrlDesignQueryModel();
					// Fills the empty model from the uploaded XML bytes, and the parameter list is
					// read from its common query.
					ctrlDesignInputStream.getInputObject(model, null);
					StreamUtil.closeStream(ctrlDesignInputStream);
					List parameters = model.getCommonQuery().getParameters();

					if ((parameters != null) && (parameters.size() > 0)) {
						for (Object parameter : parameters) {
							if (parameter instanceof DesignParameter) {
								DesignParameter designParameter = (DesignParameter) parameter;
								IInputCtrl inputCtrl = designParameter.getInputCtrl();
								if (inputCtrl == null || inputCtrl.getDefDbsource() == null) {
									continue;
								}
								DefObj defObj = inputCtrl.getDefDbsource();
								String refOldDataSetId = defObj.getName();
								// The data-source name holds an ID from the package. Only names
								// found in updateReferenceMap are replaced, and a reference to a
								// data set outside this import keeps its old value.
								String newDataSetId = updateReferenceMap.get(refOldDataSetId);
								if (newDataSetId != null) {
									defObj.setName(newDataSetId);
								}
							}
						}
					}
					CtrlDesignCommonQuery commonQuery = model.getCommonQuery();
					IQuery query = model.getQuery();
					// The XML is rebuilt from the edited model, so the saved content carries the
					// replaced data-source names.
					Element xml = CtrlDesignUtil.toXml(qingContext, commonQuery, query);
					byte[] byteContent = XmlUtil.toByteArray(xml);
					getDataSetManageDomain().saveDataSetContent(currentDataSetID, byteContent);
				}

			}
			catch (Exception e) {
				// Every exception is wrapped in ImportExtReportException, and content saved before
				// the failure is kept.
				LogUtil.error("error:" + e);
				throw new ImportExtReportException(e);
			} finally {
				StreamUtil.closeStream(ctrlDesignInputStream);
				// Clearing the map in finally leaves it empty whether the pass succeeds or fails.
				datasetRefDatasetParamMap.clear();
			}
		}
	}

	/**
	 * Parses the uploaded file and records the data set at the first DesignParameter whose input
	 * control has a data-bind value of 0, returning true. Parameters without an input control are
	 * skipped. A CycleException is swallowed and yields false, so that data set is not re-parsed;
	 * an IOException propagates to doImport.
	 */
	private boolean isRefDataSetInParam(String filename, String currentNewDataSetID,
	    Map<String, String> datasetRefDatasetParamMap)
	    throws IOException
	{
		CtrlDesignInputStream ctrlDesignInputStream = null;
		try {
			InputStream inputStream = ImExportUtil.getInputStreamByFileName(filename, QingTempFileType.UPLOAD);
			ctrlDesignInputStream = new CtrlDesignInputStream(qingContext, ImExportUtil.parseInputStream2Bytes(inputStream));
			CtrlDesignQueryModel model = new CtrlDesignQueryModel();
			ctrlDesignInputStream.getInputObject(model, null);
			List parameters = model.getCommonQuery().getParameters();
			if ((parameters != null) && (parameters.size() > 0)) {
				for (Object parameter : parameters) {
					if ((parameter instanceof DesignParameter)) {
						DesignParameter designParameter = (DesignParameter) parameter;
						IInputCtrl inputCtrl = designParameter.getInputCtrl();
						if (inputCtrl == null) {
							continue;
						}
						int databind = inputCtrl.getDataBind();
						if (databind == 0) {
							datasetRefDatasetParamMap.put(currentNewDataSetID, filename);
							return true;
						}
					}
				}
			}
			return false;
		}
		catch (CycleException e) {
		}
		finally {
			StreamUtil.closeStream(ctrlDesignInputStream);
		}
		return false;
	}

	// 覆盖
	@Override
	public void overwriteImport(ExtReportVO extreportVO)
	    throws ExtReportManagementException, AbstractQingIntegratedException
	{
		// The old content is deleted before the record is saved under its existing ID, and
		// doImport then stores the imported content for that ID.
		getDataSetManageDomain().deleteExtReportContent(extreportVO.getExtReportID());
		getDataSetManageDomain().saveOrUpdateExtReport(extreportVO, qingContext.getUserId());
	}

	// 重命名
	@Override
	public void renameImport(ExtReportVO extreportVO)
	    throws ExtReportManagementException, AbstractQingIntegratedException
	{
		// The ID is cleared so the save creates a new record instead of updating the existing one.
		// Each try applies ImExportUtil.rename to the name from the previous try, and the loop
		// repeats only on a duplicate-name exception; any other management error propagates to
		// doImport.
		boolean bInsert = false;
		String extreportName = null;
		extreportVO.setExtReportID(null);
		while (!bInsert) {
			extreportName = ImExportUtil.rename(extreportVO.getExtReportName());
			extreportVO.setExtReportName(extreportName);
			try {
				extreportVO = getDataSetManageDomain().saveOrUpdateExtReport(extreportVO, qingContext.getUserId());
				bInsert = true;
			}
			catch (ExtReportNameDuplicateException e) {
				bInsert = false;
			}
		}
	}

}
