/*
 * Imports extended reports from an uploaded package into the current user's report groups. For
 * each selected report, doImport finds or creates its group and creates the report record. A name
 * clash is either collected for a later decision or settled by the entry's strategy. It then loads
 * the packed workbook, points its datasets and hyperlinks at the current ids and organization,
 * stores the repacked content, and saves one dataset reference per dataset. The two domain objects
 * are built on first use from the shared context, transaction and executor, and are reused for
 * every later call.
 */
package kd.bos.mservice.extreport.imexport.importer.domain;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.cosmic.ctrl.ext.immit.ReportProperties;
import com.dornemex.cosmic.ctrl.kds.expans.model.ExtConst;
import com.dornemex.cosmic.ctrl.kds.expans.model.ExtProps;
import com.dornemex.cosmic.ctrl.kds.expans.model.collection.SortedExtPropFormulasArray;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ETTargets;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSetManager;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtTransitionTarget;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.HyperlinkCalculableProps;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.io.kds.AuthorizationFailedException;
import com.dornemex.cosmic.ctrl.kds.io.kds.HighVersionException;
import com.dornemex.cosmic.ctrl.kds.io.kds.KdsToBook;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.mservice.extreport.imexport.importer.exception.ImportExtReportException;
import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.imexport.model.PackageMeta;
import kd.bos.mservice.extreport.imexport.model.extreport.ExtReportBookObject;
import kd.bos.mservice.extreport.imexport.model.extreport.ExtReportObject;
import kd.bos.mservice.extreport.imexport.util.ImExportUtil;
import kd.bos.mservice.extreport.manage.domain.DataSetManageDomain;
import kd.bos.mservice.extreport.manage.domain.ExtReportManageDomain;
import kd.bos.mservice.extreport.manage.exception.ExtReportGroupNameDuplicateException;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.DataSetVO;
import kd.bos.mservice.extreport.manage.model.ExtReportRefPO;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

/**
 * Holds a report domain and a dataset domain, each built lazily, so the importer should be used
 * through its own methods.
 */
public class ExtReportImporter extends AbstractImporter {

	private QingContext qingContext;

	private IDBExcuter dbExcuter;

	private ITransactionManagement tx;

	private IScheduleEngine scheduleEngine;

	private ExtReportManageDomain extReportManageDomain;

	private DataSetManageDomain dataSetManageDomain;

	public ExtReportImporter(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
			IScheduleEngine scheduleEngine) {
		this.qingContext = qingContext;
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.scheduleEngine = scheduleEngine;
	}

	/**
	 * Created on the first call and cached, so every later call shares one instance with the same
	 * transaction.
	 */
	private DataSetManageDomain getDataSetManageDomain() {
		if (dataSetManageDomain == null) {
			dataSetManageDomain = new DataSetManageDomain(qingContext, tx, dbExcuter);
		}
		return dataSetManageDomain;
	}

	/**
	 * Same lazy pattern as the dataset domain, with the schedule engine also passed in.
	 */
	private ExtReportManageDomain getExtReportManageDomain() {
		if (extReportManageDomain == null) {
			extReportManageDomain = new ExtReportManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		return extReportManageDomain;
	}

	/**
	 * Report ids are matched between the selected entries and the package metadata. A selected
	 * entry with no matching package object is skipped without error.
	 */
	@Override
	public void doImport(Map<String, String> importFileNameMap, List<ImExportExtReportVO> selectedExportExtReportVOList,
			PackageMeta packageMeta, boolean isFirstTimeImport, List<ImExportExtReportVO> importConflictExtReportList,
			Map<String, String> updateReferenceMap) throws AbstractQingIntegratedException, ExtReportManagementException,
			ImportExtReportException, IOException {
		// With no selected reports, neither the package nor the file map is touched.
		if (CollectionUtils.isEmpty(selectedExportExtReportVOList)) {
			return;
		}
		Book book = null;
		// Keyed by report id; if two package objects share an id, the later one wins.
		Map<String, ExtReportObject> allImportExtReportObjectMap = new HashMap<String, ExtReportObject>(16);
		List<ExtReportObject> extReportObjects = packageMeta.getExtReportObjects();
		if (extReportObjects != null) {
			for (ExtReportObject extReportObject : extReportObjects) {
				String extreportID = extReportObject.getImExportExtReportVO().getExtreportID();
				allImportExtReportObjectMap.put(extreportID, extReportObject);
			}
		}
		// Read once for all reports; only the id is used, to retarget hyperlinks in each loaded
		// workbook.
		String currentOrgID = qingContext.getSystemVarStringValue(SystemVarType.ORG_ID);
		String currentOrgName = qingContext.getSystemVarStringValue(SystemVarType.ORG_NAME);
		for (ImExportExtReportVO exportVO : selectedExportExtReportVOList) {
			ExtReportObject importExtReportObject = allImportExtReportObjectMap.get(exportVO.getExtreportID());
			if (importExtReportObject == null) {
				continue;
			}
			// The description comes from the package copy, replacing whatever the selected entry
			// carried.
			exportVO.setDescription(importExtReportObject.getImExportExtReportVO().getDescription());
			String extreportGroupID = null;
			boolean isAddNewGroup = false;
			String extreportGroupName = exportVO.getExtreportGroupName();
			ExtReportGroupVO extreportGroupVO = new ExtReportGroupVO();
			extreportGroupVO.setExtReportGroupName(extreportGroupName);
			// A successful save means this call created the group, which is recorded so a
			// first-time conflict can remove it again.
			try {
				extreportGroupID = getExtReportManageDomain().saveOrUpdateExtReportGroup(extreportGroupVO,
						qingContext.getUserId());
				isAddNewGroup = true;
			} catch (ExtReportManagementException e) {
				if (!(e instanceof ExtReportGroupNameDuplicateException)) {
					LogUtil.error("error:" + e);
					throw e;
				} else {
					extreportGroupID = getExtReportManageDomain()
							.loadExtReportGroupByName(extreportGroupName, qingContext.getUserId())
							.getExtReportGroupID();
				}
			}

			boolean isNeedSaveContent = true;
			String extreportName = exportVO.getExtreportName();
			ExtReportVO extreportVO = new ExtReportVO();
			extreportVO.setExtReportName(extreportName);
			extreportVO.setExtReportGroupID(extreportGroupID);
			extreportVO.setDescription(exportVO.getDescription());
			extreportVO.setExtRptType(ExtRptTypeEnum.EXT_REPORT.getType());
			extreportVO.setTemplateType("0");
			// Any failure other than a duplicate report name is logged and rethrown, which aborts
			// the remaining reports.
			try {
				getExtReportManageDomain().saveOrUpdateExtReport(extreportVO, qingContext.getUserId());
			} catch (ExtReportManagementException e) {
				if (!(e instanceof ExtReportNameDuplicateException)) {
					LogUtil.error("error:" + e);
					throw e;
				} else {
					ExtReportVO extreportExistVO = getExtReportManageDomain()
							.loadExtReportInfoByNameAndGroupID(extreportName, extreportGroupID, qingContext.getUserId());
					// On a first import a name clash saves nothing. A group created just for this
					// report is deleted, and the entry is queued with the group id and the
					// existing template type.
					if (isFirstTimeImport) {
						if (isAddNewGroup) {
							getExtReportManageDomain().deleteExtReportGroup(extreportGroupID, qingContext.getUserId());
						}
						exportVO.setExtreportGroupID(extreportGroupID);
						exportVO.setTemplateType(extreportExistVO.getTemplateType());
						importConflictExtReportList.add(exportVO);
						isNeedSaveContent = false;
					} else {
						// The existing id is copied first so overwrite reuses it. For rename it is
						// cleared before inserting under a new name.
						extreportVO.setExtReportID(extreportExistVO.getExtReportID());
						// valueOf throws if the stored strategy matches no constant. Any constant
						// other than overwrite and rename leaves the existing report as it is and
						// skips its content.
						ImExportExtReportVO.ImportStrategyType strategyType = ImExportExtReportVO.ImportStrategyType
								.valueOf(exportVO.getStrategy());
						if (strategyType == ImExportExtReportVO.ImportStrategyType.overwrite) {
							overwriteImport(extreportVO);
						} else if (strategyType == ImExportExtReportVO.ImportStrategyType.rename) {
							renameImport(extreportVO);
						} else {
							isNeedSaveContent = false;
						}
					}
				}
			}
			if (!isNeedSaveContent) {
				continue;
			}
			// If the saved VO carries no id, the id from the package is used as the key for
			// content and references.
			String extReportID = extreportVO.getExtReportID();
			if (extReportID == null) {
				extReportID = exportVO.getExtreportID();
			}
			// A report without a book object keeps only its record, with no content or references.
			ExtReportBookObject bookObject = importExtReportObject.getBookObject();
			if (bookObject != null) {
				String fileName = bookObject.getBookFileName();
				try {
					book = readReportFile(importFileNameMap.get(fileName), currentOrgID, currentOrgName);
				} catch (AuthorizationFailedException e) {
					throw new ImportExtReportException(e);
				}
				// For each dataset, the id is read from the DbSourceID entry of its define text.
				// If the map has a replacement, every match of the old id in that text is swapped,
				// e.g. old id a1 mapped to b2 turns each a1 into b2.
				if(book != null && updateReferenceMap != null) {
					ExtDataSetManager extDataSetManager = book.getDataSetManager();
					if(extDataSetManager != null && extDataSetManager.size() > 0) {
						for(int i = 0; i < extDataSetManager.size(); i++) {
							ExtDataSet extDataSet = extDataSetManager.getAt(i);
							String define = extDataSet.getDefine();
							String oldDataSetId = RunReportParam.splitDefineToMap(define).get("DbSourceID");
							if(updateReferenceMap.get(oldDataSetId) != null) {
								define = define.replaceAll(oldDataSetId, updateReferenceMap.get(oldDataSetId));
								extDataSet.setDefine(define);
							}
						}
					}
				}
				// Content is packed only after the rewrite, so the stored workbook and the
				// references saved next agree on dataset ids.
				getExtReportManageDomain().saveExtReportContent(extReportID, BookIOUtil.pack(book));
				saveExtReportRef(extReportID, book.getDataSetManager(), updateReferenceMap);
			}
		}
	}

	/**
	 * Writes one reference row per dataset, always typed as a dataset reference and owned by the
	 * current user. The target is resolved in this order: the mapped imported id, an existing
	 * dataset with the same id, then one found by name and group. If none matches, only a
	 * user-namespace path is stored.
	 */
	private void saveExtReportRef(String extReportID, ExtDataSetManager extDataSetManager,
			Map<String, String> updateReferenceMap) throws ExtReportManagementException, AbstractQingIntegratedException {
		if (extDataSetManager == null) {
			return;
		}
		String userID = qingContext.getUserId();
		int dataSetSize = extDataSetManager.size();
		for (int i = 0; i < dataSetSize; i++) {
			ExtDataSet extDataSet = extDataSetManager.getAt(i);
			String define = extDataSet.getDefine();
			Map<String, String> defineMap = RunReportParam.splitDefineToMap(define);
			ExtReportRefPO extReportRefPO = new ExtReportRefPO();
			extReportRefPO.setRefFromID(extReportID);
			extReportRefPO.setRefFromType(ExtRptTypeEnum.EXT_REPORT.getType());
			String dataSetID = defineMap.get("DbSourceID");
			// A null map or a blank mapped value falls through to the lookups below.
			String importedDataSetID = updateReferenceMap == null ? null : updateReferenceMap.get(dataSetID);
			if (StringUtils.isNotBlank(importedDataSetID)) {
				extReportRefPO.setRefToID(importedDataSetID);
			} else {
				try {
					DataSetVO dataSetVo = getDataSetManageDomain().loadDataSet(dataSetID);
					if (dataSetVo != null) {
						extReportRefPO.setRefToID(dataSetVo.getDataSetID());
					} else {
						// The group is the second element of the parsed path when there is more
						// than one; e.g. a path parsing to [root, Sales] gives group Sales, while
						// a single-element path is used whole.
						String pathName = defineMap.get("DSPath");
						String groupName = pathName;
						String[] arrPath = ImExportUtil.parseEntryNameToList(pathName);
						if (arrPath.length > 1) {
							groupName = arrPath[1];
						}
						String dataSetName = defineMap.get("DbSourceName");
						String existDataSetID = getDataSetManageDomain().loadDataSetInfoByNameAndGroupName(dataSetName,
								groupName, userID);
						if (StringUtils.isNotBlank(existDataSetID)) {
							extReportRefPO.setRefToID(existDataSetID);
						} else {
							PathModel pathModel = new PathModel();
							pathModel.setNameSpace(NameSpace.user.toPersistance());
							pathModel.setName(dataSetName);
							pathModel.setGroupName(groupName);
							// With no dataset found, the reference keeps only the JSON path (user
							// namespace, name, group) and no target id.
							extReportRefPO.setRefToFullPath(JsonUtil.encodeToString(pathModel));
						}
					}
				} catch (SQLException e) {
					throw new ExtReportManagementException(e);
				}
			}
			extReportRefPO.setRefToType(ExtRptTypeEnum.DATA_SET.getType());
			extReportRefPO.setUserID(userID);
			getExtReportManageDomain().saveExtReportRef(extReportRefPO);
		}
	}

	/**
	 * The old content is deleted and the record saved under the same id. doImport then writes the
	 * new content for that id.
	 */
	@Override
	public void overwriteImport(ExtReportVO conflictExtReportVO)
			throws ExtReportManagementException, AbstractQingIntegratedException {
		getExtReportManageDomain().deleteExtReportContent(conflictExtReportVO.getExtReportID());
		getExtReportManageDomain().saveOrUpdateExtReport(conflictExtReportVO, qingContext.getUserId());
	}

	/**
	 * The id is cleared so each save inserts a new record. The name is passed through
	 * ImExportUtil.rename again after every duplicate until a save succeeds. Any other exception
	 * ends the loop and propagates.
	 */
	@Override
	public void renameImport(ExtReportVO conflictExtReportVO)
			throws ExtReportManagementException, AbstractQingIntegratedException {
		boolean bInsert = false;
		String extreportName = null;
		conflictExtReportVO.setExtReportID(null);
		while (!bInsert) {
			extreportName = ImExportUtil.rename(conflictExtReportVO.getExtReportName());
			conflictExtReportVO.setExtReportName(extreportName);
			try {
				conflictExtReportVO = getExtReportManageDomain().saveOrUpdateExtReport(conflictExtReportVO,
						qingContext.getUserId());
				bInsert = true;
			} catch (ExtReportNameDuplicateException e) {
				bInsert = false;
			}
		}
	}

	/**
	 * The file name is resolved in the temporary upload area. The stream is closed in finally
	 * whether loading succeeds or fails.
	 */
	private Book readReportFile(String fileName, String currentOrgID, String currentOrgName)
			throws ImportExtReportException, IOException, AuthorizationFailedException {
		InputStream inputStream = ImExportUtil.getInputStreamByFileName(fileName, QingTempFileType.UPLOAD);
		KdsToBook kdsToBook = new KdsToBook();
		Book book = null;
		try {
			book = kdsToBook.load(inputStream);
		} catch (HighVersionException e) {
			// A workbook newer than the reader fails the whole import, with a message naming both
			// the file version and the reader version.
			String errorMsg = "报表导入失败：您选择的报表文件版本(" + e.getTargetVersion() + ")高于当前报表系统读取器版本("
					+ e.getInterpretorVersion() + ")。";
			throw new ImportExtReportException(errorMsg);
		} finally {
			CloseUtil.close(inputStream);
		}
		// Point every extended-report hyperlink target at the current organization
		for (int sh = book.getSheetCount() - 1; sh >= 0; sh--) {
			Sheet sheet = book.getSheet(sh);
			// Walks every cell of the sheet's used range, from the origin to its largest row and
			// column index.
			Sheet.ICellsIterator cellIterator = sheet.getCellsIterator(0, 0, sheet.getMaxRowIndex(),
					sheet.getMaxColIndex(), false, false);
			while (cellIterator.hasNext()) {
				Cell cell = (Cell) cellIterator.next();
				ExtProps extProps = cell.getExtProps(false);
				SortedExtPropFormulasArray formulas;
				// Cells without extended properties or formulas are skipped before any hyperlink
				// lookup.
				if (extProps != null && (formulas = extProps.getFormulas(false)) != null) {
					HyperlinkCalculableProps hyperlinks = (HyperlinkCalculableProps) formulas.get(ExtConst.FORMULA_HYPERLINK);
					if (hyperlinks != null) {
						HashMap<String, Object> targetMap = hyperlinks.getTargets();
						if (targetMap != null) {
							// Only targets stored under the EXTRPT key are retargeted; other
							// hyperlink kinds are left unchanged.
							ETTargets targets = (ETTargets) targetMap.get("EXTRPT");
							if (targets != null) {
								List list = targets.getTargets();
								Iterator iterator = list.iterator();
								while (iterator.hasNext()) {
									ExtTransitionTarget target = (ExtTransitionTarget) iterator.next();
									ReportProperties reportProps = target.getReportProps();
									String oldOrg = reportProps.getDomain();
									// A null domain and a different domain both become the current
									// organization id, and an equal one is left alone, so every
									// such target ends on the current organization.
									if (null == oldOrg) {
										reportProps.setDomain(currentOrgID);
									} else if (!oldOrg.equals(currentOrgID)) {
										reportProps.setDomain(currentOrgID);
									}
								}
							}
						}
					}
				}
			}
		}
		return book;
	}
}
