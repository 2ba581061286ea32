/*
 * Builds a user's tree of report groups and reports for export, and packs selected reports and
 * data sets into a zip held in an export temp file. getExportExtReportFolder loads the groups,
 * queries reports one group at a time and attaches referenced data-set IDs to plain extended
 * reports. executeExport opens the temp file and zip stream, and doExport calls
 * collectAllExtReport, which turns the selected items into report and data-set objects whose
 * contents are first written to temp files. PackageMeta then writes those into the zip and removes
 * the temp files. Both management domains are built lazily from the context, transaction, executor
 * and scheduler given to the constructor.
 */
package kd.bos.mservice.extreport.imexport.exporter.domain;

import com.dornemex.bos.datawizard.edd.ctrlreport.model.CtrlReportUtil;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.cosmic.ctrl.ext.ui.wizards.io.WizardExport;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

import kd.bos.mservice.extreport.imexport.exporter.exception.ExportExtReportException;
import kd.bos.mservice.extreport.imexport.model.FolderNode;
import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.imexport.model.PackageMeta;
import kd.bos.mservice.extreport.imexport.model.extreport.DataSetBookObject;
import kd.bos.mservice.extreport.imexport.model.extreport.DataSetObject;
import kd.bos.mservice.extreport.imexport.model.extreport.ExtReportBookObject;
import kd.bos.mservice.extreport.imexport.model.extreport.ExtReportObject;
import kd.bos.mservice.extreport.imexport.util.ImExportUtil;
import kd.bos.mservice.extreport.manage.domain.DataSetManageDomain;
import kd.bos.mservice.extreport.manage.domain.ExtReportManageDomain;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

/**
 * 导出报表
 */
public class ExportExtReportDomain {
	private QingContext qingContext;

	private IDBExcuter dbExcuter;
	private ITransactionManagement tx;

	private IScheduleEngine scheduleEngine;

	private ExtReportManageDomain extReportManageDomain;
	private DataSetManageDomain dataSetManageDomain;

	public ExportExtReportDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
			IScheduleEngine scheduleEngine) {
		this.qingContext = qingContext;
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.scheduleEngine = scheduleEngine;
	}

	/**
	 * Built on first use and cached in the field, so later calls share one instance.
	 */
	private ExtReportManageDomain getExtReportManageDomain() {
		if (extReportManageDomain == null) {
			extReportManageDomain = new ExtReportManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		return extReportManageDomain;
	}

	/**
	 * Same lazy pattern; this domain takes no schedule engine.
	 */
	private DataSetManageDomain getDataSetManageDomain() {
		if (dataSetManageDomain == null) {
			dataSetManageDomain = new DataSetManageDomain(qingContext, tx, dbExcuter);
		}
		return dataSetManageDomain;
	}

	/**
	 * 获得扩展报表分组树列表
	 * 
	 * @return
	 * @throws ExtReportManagementException
	 * @throws AbstractQingIntegratedException
	 */
	public FolderNode getExportExtReportFolder(String userID)
			throws ExtReportManagementException, AbstractQingIntegratedException {
		FolderNode root = new FolderNode();
		// Each group costs one further report query below, so the number of queries grows with the
		// number of groups.
		List<ExtReportGroupVO> extReportGroupList = getExtReportManageDomain().loadExtReportGroups(userID); // 拿到所有的分组
		// 复用的分组ID列表，每次只放当前分组
		List<String> extReportGroupIDList = new ArrayList<String>(1);
		for (int i = 0; i < extReportGroupList.size(); i++) {
			// Clearing first keeps each query to the current group alone; without it, later groups
			// would also repeat the reports of earlier ones.
			extReportGroupIDList.clear();
			ExtReportGroupVO extReportGroupVO = extReportGroupList.get(i);
			extReportGroupIDList.add(extReportGroupVO.getExtReportGroupID());
			List<ExtReportVO> extReportVOList = getExtReportManageDomain().loadExtReports(extReportGroupIDList,
					userID);// 根据分组ID查到扩展报表列表
			// A group with no reports for this user gets no node, so empty groups never show in
			// the tree.
			if (CollectionUtils.isNotEmpty(extReportVOList)) {
				FolderNode extReportGroupNode = new FolderNode();
				extReportGroupNode.setName(extReportGroupVO.getExtReportGroupName());
				extReportGroupNode.setId(extReportGroupVO.getExtReportGroupID());
				root.addChild(extReportGroupNode);
				for (int j = 0; j < extReportVOList.size(); j++) {
					ExtReportVO extReportVO = extReportVOList.get(j);
					FolderNode extReportChildNode = new FolderNode();
					extReportChildNode.setName(extReportVO.getExtReportName());
					extReportChildNode.setId(extReportVO.getExtReportID());
					extReportChildNode.setDesc(extReportVO.getDescription());
					// 数据集类型区分
					extReportChildNode.setDataSetType(extReportVO.getDataSetType());
					// sql报表、可视化扩展报表、可视化扩展报表（高级模式）区分
					extReportChildNode.setExtRptType(extReportVO.getExtRptType());
					extReportChildNode.setTemplateType(extReportVO.getTemplateType());
					// Only plain extended reports get the IDs of the data sets they reference;
					// nodes of any other type keep relativeIds unset.
					if (ExtRptTypeEnum.EXT_REPORT.getType().equals(extReportVO.getExtRptType())) {// 普通扩展报表
						List<String> refIds = getExtReportManageDomain()
								.loadExtReportRefIDS(extReportVO.getExtReportID(), userID);// 获取引用的数据集ID
						extReportChildNode.setRelativeIds(refIds);
					}
					extReportGroupNode.addChild(extReportChildNode);
				}
			}
		}
		return root;
	}

	/**
	 * 根据 需要导出的扩展报表列表 ，将导出的扩展报表以及引用到的数据集打包到临时文件中，返回文件名
	 * 
	 * @param extReportList
	 * @throws ExportExtReportException
	 */
	public String executeExport(List<ImExportExtReportVO> extReportList) throws ExportExtReportException {
		// A null or empty selection creates no temp file and returns null.
		if (CollectionUtils.isNotEmpty(extReportList)) {
			IQingFileWriter zipFileWriter = null;
			IQingFile exportFile = null;
			OutputStream fos = null;
			ZipOutputStream zos = null;
			Exception exception = null;
			try {
				exportFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
				zipFileWriter = exportFile.createWriter();
				fos = zipFileWriter.getOutputStream();
				zos = new ZipOutputStream(fos);
				doExport(extReportList, zos);
				// The name is returned before the finally block closes the streams; the caller
				// gets it only when nothing threw.
				return exportFile.getName();
			} catch (Exception e) {
				// On any failure the partly written temp file is removed and the cause is wrapped
				// in ExportExtReportException.
				FileFactory.clearFile(exportFile);
				// Kept so that the writer's close below learns of the failure; it stays null on
				// success.
				exception = e;
				throw new ExportExtReportException(e);
			} finally {
				// The zip stream is closed before the raw stream so that the zip's closing entries
				// reach it while it is still open.
				CloseUtil.close(zos);
				CloseUtil.close(fos);
				if (zipFileWriter != null) {
					zipFileWriter.close(exception);
					zipFileWriter = null;
				}
			}
		}
		return null;
	}

	/**
	 * 从数据库读取 扩展报表/数据集数据，写入到zip输出流中
	 * 
	 * @param extReportList
	 * @param zos
	 * @throws ExportExtReportException
	 */
	private void doExport(List<ImExportExtReportVO> extReportList, ZipOutputStream zos)
			throws ExportExtReportException {
		// Runs outside the try, so a failure while collecting is thrown as is and no cleanup runs,
		// since no PackageMeta exists yet.
		PackageMeta packageMeta = collectAllExtReport(extReportList);
		try {
			packageMeta.exportToZip(zos);
		} catch (Exception e) {
			throw new ExportExtReportException(e);
		} finally {
			// The temp book files are removed whether or not writing the zip succeeded.
			packageMeta.endCleanFiles();
		}
	}

	/**
	 * 要导出的扩展报表
	 * 
	 * @param extReportList
	 * @return
	 * @throws ExportExtReportException
	 */
	private PackageMeta collectAllExtReport(List<ImExportExtReportVO> extReportList) throws ExportExtReportException {
		PackageMeta meta = new PackageMeta();
		try {
			List<ExtReportObject> extReportObjects = collectExtReportObjs(extReportList);
			// Both passes read the same selection and filter it by type, so an item that is
			// neither a plain report nor a data set lands in both lists.
			List<DataSetObject> dataSetObjects = collectDataSetObjs(extReportList);
			meta.setExtReportObjects(extReportObjects);
			meta.setDataSetObjects(dataSetObjects);
			return meta;
		} catch (Exception e) {
			throw new ExportExtReportException(e);
		}

	}

	/**
	 * 收集数据集ExtRpt文件
	 * 
	 * @param dataSetList
	 * @return
	 * @throws ExtReportManagementException
	 * @throws AbstractQingIntegratedException
	 * @throws IOException
	 */
	private List<DataSetObject> collectDataSetObjs(List<ImExportExtReportVO> dataSetList)
			throws ExtReportManagementException, AbstractQingIntegratedException, IOException {
		int dataSetSize = dataSetList.size();
		List<DataSetObject> dataSetObjects = new ArrayList<DataSetObject>(dataSetSize);
		for (int i = 0; i < dataSetSize; i++) {
			DataSetObject dataSetObject = new DataSetObject();
			ImExportExtReportVO imExportExtReportVO = dataSetList.get(i);
			// Plain extended reports are skipped here; collectExtReportObjs handles them.
			if (!ExtRptTypeEnum.EXT_REPORT.getType().equals(imExportExtReportVO.getExtRptType())) {
				String dataSetID = imExportExtReportVO.getExtreportID();
				dataSetObject.setImExportExtReportVO(imExportExtReportVO);
				byte[] content = getDataSetManageDomain().loadExportDataSetContent(dataSetID);
				// When nothing is stored the entry is still exported, only without a book object.
				if (content != null) {
					DataSetBookObject bookObject = new DataSetBookObject();
					// The bytes go to a temp file and only its name is kept, so PackageMeta reads
					// them back when writing the zip.
					String bookTempFileName = ImExportUtil.writeBytesToExportTempFile(content);
					bookObject.setBookFileName(bookTempFileName);
					dataSetObject.setBookObject(bookObject);
				}
				dataSetObjects.add(dataSetObject);
			}
		}
		return dataSetObjects;
	}

	/**
	 * 收集扩展报表extrpt文件
	 * 
	 * @param extReportList
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	private List<ExtReportObject> collectExtReportObjs(List<ImExportExtReportVO> extReportList)
			throws IOException, Exception {
		List<ExtReportObject> extReportObjects = new ArrayList<ExtReportObject>();
		int len = extReportList.size();
		for (int i = 0; i < len; i++) { // 遍历全部扩展报表
			ExtReportObject extReportObject = new ExtReportObject();
			ImExportExtReportVO imExportExtReportVO = extReportList.get(i);
			// Data sets are skipped here; collectDataSetObjs handles them.
			if (!ExtRptTypeEnum.DATA_SET.getType().equals(imExportExtReportVO.getExtRptType())) {
				String extReportID = imExportExtReportVO.getExtreportID();
				extReportObject.setImExportExtReportVO(imExportExtReportVO);
				String extreportName = CtrlReportUtil.getObjectString(imExportExtReportVO.getExtreportName());
				String fileNameTemp = extreportName.toLowerCase(Locale.ENGLISH);
				// The check runs on a lower-cased copy, so any case of the prefix matches, while
				// the cut keeps the original case: "STD_Sales" becomes "Sales".
				if (fileNameTemp.startsWith("std_")) {
					extreportName = extreportName.substring(4);
				}
				byte[] content = getExtReportManageDomain().loadExportExtReportContent(extReportID);// 获取文件内容
				if (content != null) {
					ExtReportBookObject bookObject = new ExtReportBookObject();
					// The stored book is unpacked so the name can lose its cloud-report flag and
					// the cloud demo data can be dropped, then it is packed again before being
					// written out.
					Book book = BookIOUtil.unpack(content);
					extreportName = WizardExport.cutCloudReportNameFlag(book, extreportName);
					book.clearCloudDemoData();
					byte[] bookBytes = BookIOUtil.pack(book);
					String bookTempFileName = ImExportUtil.writeBytesToExportTempFile(bookBytes);// 创建临时文件并返回文件名
					bookObject.setBookFileName(bookTempFileName);
					extReportObject.setBookObject(bookObject);
				}
				// The cleaned name is written back into the caller's VO, also when no content was
				// found, so later writing of the package uses it.
				imExportExtReportVO.setExtreportName(extreportName);
				extReportObjects.add(extReportObject);
			}
		}
		return extReportObjects;
	}

}
