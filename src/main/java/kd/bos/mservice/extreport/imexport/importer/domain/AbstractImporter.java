package kd.bos.mservice.extreport.imexport.importer.domain;

import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.imexport.importer.exception.ImportExtReportException;
import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.imexport.model.PackageMeta;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;

/**
 * Base for importers that bring items from an uploaded package into the catalogue. doImport
 * handles the selected items and either queues name conflicts in importConflictExtReportList or
 * resolves them. overwriteImport and renameImport are the two strategies for resolving a conflict.
 * updateReferenceMap collects old-to-new mappings so later steps can repoint references.
 */
public abstract class AbstractImporter
{

	/**
	 * 导入文件流到目录书
	 * 
	 * @param importFileNameMap
	 * @param selectedExportVOList
	 * @param packageMeta
	 * @param isFirstTimeImport
	 * @param importConflictExtReportList
	 * @param updateReferenceMap
	 * @throws AbstractQingIntegratedException
	 * @throws ExtReportManagementException
	 * @throws ImportExtReportException
	 * @throws IOException
	 */
	public abstract void doImport(Map<String, String> importFileNameMap, List<ImExportExtReportVO> selectedExportVOList,
	    PackageMeta packageMeta, boolean isFirstTimeImport, List<ImExportExtReportVO> importConflictExtReportList,
	    Map<String, String> updateReferenceMap)
	    throws AbstractQingIntegratedException, ExtReportManagementException, ImportExtReportException, IOException;

	/**
	 * 覆盖导入
	 * 
	 * @param extReportVO
	 * @throws ExtReportManagementException
	 * @throws AbstractQingIntegratedException
	 */
	public abstract void overwriteImport(ExtReportVO extReportVO)
	    throws ExtReportManagementException, AbstractQingIntegratedException;

	/**
	 * 重命名导入
	 * 
	 * @param extReportVO
	 * @throws ExtReportManagementException
	 * @throws AbstractQingIntegratedException
	 */
	public abstract void renameImport(ExtReportVO extReportVO)
	    throws ExtReportManagementException, AbstractQingIntegratedException;
}
