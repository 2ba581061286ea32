/*
 * Serves the extended-report screens: each endpoint reads string parameters, decodes the JSON ones
 * into VOs, calls a domain object and returns its result wrapped in a success response as bytes,
 * while an exception thrown inside the try becomes an error response instead. Domains are built
 * lazily from the context, transaction, executor and schedule engine set through the setters, so
 * those must be set before the first endpoint call. Single-report operations go through a domain
 * chosen by report type and cached for the last type used. Group, order and listing operations use
 * the shared manage domain. Import reads the uploaded temp file as a zip and picks the package,
 * single-entry or plain-file path from its first entry.
 */
package kd.bos.mservice.extreport.manage;

import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.behavior.BehaviorAssociate;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.XmlUtil;

import java.io.Closeable;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.mservice.extreport.imexport.exporter.domain.ExportExtReportDomain;
import kd.bos.mservice.extreport.imexport.importer.domain.ImportExtReportDomain;
import kd.bos.mservice.extreport.imexport.model.FolderNode;
import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.imexport.model.ImExportListExtReportVO;
import kd.bos.mservice.extreport.imexport.model.PackageMeta;
import kd.bos.mservice.extreport.imexport.util.ImExportUtil;
import kd.bos.mservice.extreport.manage.domain.ExtReportDomainFactory;
import kd.bos.mservice.extreport.manage.domain.ExtReportManageDomain;
import kd.bos.mservice.extreport.manage.domain.IExtReportDomain;
import kd.bos.mservice.extreport.manage.exception.ExtReportDomainNotFoundException;
import kd.bos.mservice.extreport.manage.model.ExtReportGroupListVO;
import kd.bos.mservice.extreport.manage.model.ExtReportListVO;

import org.jdom.Element;

//用户界面查询、保存、删除报表服务

public class ExtReportManageService implements IQingContextable, IDBAccessable {
    /**
     * Supplies the user ID that most endpoints pass to the domain, and is handed to each domain
     * when it is built.
     */
    private QingContext qingContext;
    /**
     * These three are only stored here and handed to each domain constructor and to the domain
     * factory.
     */
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;
    private IScheduleEngine scheduleEngine;
    /**
     * Each cached domain stays null until its getter first runs, then is reused for the life of
     * this service.
     */
    private ExtReportManageDomain extreportManageDomain;
    private ExportExtReportDomain extReportExportDomain;
    private ImportExtReportDomain extReportImportDomain;//导入扩展报表

    /**
     * Holds the one type-specific domain built most recently; extRptDomainType names the type it
     * was built for.
     */
    private IExtReportDomain extRptDomainImpl; //扩展报表业务操作接口
    private String extRptDomainType;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }


    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }


    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * The domains are built lazily from the fields set by the setters, so those setters must run
     * before the first call. A setter called later does not reach a domain that already exists.
     */
    private ExportExtReportDomain getExtReportExportDomain() {
        // Built once on first use; all three domain kinds receive the same four collaborators.
        if (this.extReportExportDomain == null) {
            this.extReportExportDomain = new ExportExtReportDomain(this.qingContext, this.tx, this.dbExcuter, this.scheduleEngine);
        }

        return this.extReportExportDomain;
    }

    private ExtReportManageDomain getExtReportManageDomain() {
        if (this.extreportManageDomain == null) {
            this.extreportManageDomain = new ExtReportManageDomain(this.qingContext, this.tx, this.dbExcuter, this.scheduleEngine);
        }

        return this.extreportManageDomain;
    }

    // 获取扩展报表数据实体
    private IExtReportDomain getExtReportDomainImpl(String extRptType) throws ExtReportDomainNotFoundException {
        // Rebuilds when nothing is cached or the type differs. Calls with types "A", "A", "B", "A"
        // build, reuse, build and build again, since only the last type is kept. A null extRptType
        // never equals the cached type, so it goes to the factory on every call.
        if (this.extRptDomainImpl == null || !this.extRptDomainType.equals(extRptType)) {
            // If the factory throws, neither field is assigned, so the previous domain stays
            // cached under its previous type.
            this.extRptDomainImpl = ExtReportDomainFactory.getExtReportDomain(extRptType, this.qingContext, this.tx, this.dbExcuter, this.scheduleEngine);
            this.extRptDomainType = extRptType;
        }
        return this.extRptDomainImpl;
    }

    private ImportExtReportDomain getExtReportImportDomain() {
        if (this.extReportImportDomain == null) {
            this.extReportImportDomain = new ImportExtReportDomain(this.qingContext, this.tx, this.dbExcuter, this.scheduleEngine);
        }

        return this.extReportImportDomain;
    }

    //保存扩展报表（支持新增和编辑）
    public byte[] saveOrUpdateExtReport(Map<String, String> params) {
        // Decoding runs before the try, so anything thrown while decoding or reading the type
        // reaches the caller and is not output as an error response. The type comes from the
        // decoded model, not from a separate parameter.
        ExtReportVO extreportVO = JsonUtil.decodeFromString(params.get("model"), ExtReportVO.class);
        String extRptType = extreportVO.getExtRptType();
        try {
            // Like the other endpoints, this turns an exception into an error response through
            // ResponseUtil.output(e) and does not throw it.
            return ResponseUtil.output(new ResponseSuccessWrap(this.getExtReportDomainImpl(extRptType).saveOrUpdateExtReport(extreportVO, this.qingContext.getUserId())));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    //根据分类IDS获取扩展报表列表
    public byte[] loadExtReportByGroupIDS(Map<String, String> params) {
        try {
            // The ID list is decoded as a raw List, so its elements are whatever JsonUtil produces
            // for the JSON array.
            List<String> groupIdList = JsonUtil.decodeFromString(params.get("arrExtReportGroupID"), List.class);
            Map<String, Object> result = new HashMap<>();
            List<ExtReportVO> extreportList = this.getExtReportManageDomain().loadExtReports(groupIdList, this.qingContext.getUserId());
            // The reports go back under the key "extreportList" inside a map, not as the bare
            // payload.
            result.put("extreportList", extreportList);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    //删除扩展报表
    public byte[] deleteExtReport(Map<String, String> params) {
        try {
            String extRptType = params.get("extRptType");
            String extreportID = params.get("extreportID");
            // A missing or non-"true" value parses as false; the check ignores case.
            Boolean isDeletePublish = Boolean.parseBoolean(params.get("isDeletePublish"));
            // The type parameter picks the domain, so the same ID sent with a different type
            // reaches a different implementation.
            this.getExtReportDomainImpl(extRptType).deleteExtReport(extreportID, isDeletePublish, this.qingContext.getUserId());
            // On success the payload is always true; a failure shows only as the error response.
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.valueOf(true)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }


    //复制扩展报表
    public byte[] copyExtReport(Map<String, String> params) {
        try {
            String extRptType = params.get("extRptType");
            String dataSetType = params.get("dataSetType");
            String newExtReportGroupID = params.get("extreportGroupID");
            String newExtReportName = params.get("copyName");
            // This key is "extReportID", while deleteExtReport and moveExtReport read
            // "extreportID".
            String extReportID = params.get("extReportID");
            // The response is this VO, built only from the request parameters and passed to
            // copyExtReport.
            ExtReportVO extreportVO = new ExtReportVO();
            extreportVO.setExtReportGroupID(newExtReportGroupID);
            extreportVO.setExtReportName(newExtReportName);
            extreportVO.setExtReportID(extReportID);
            extreportVO.setExtRptType(extRptType);
            extreportVO.setDataSetType(dataSetType);
            this.getExtReportDomainImpl(extRptType).copyExtReport(extreportVO, this.qingContext.getUserId());
            return ResponseUtil.output(new ResponseSuccessWrap(extreportVO));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }


    //移动扩展报表
    public byte[] moveExtReport(Map<String, String> params) {
        try {
            String extRptType = params.get("extRptType");
            String extreportID = params.get("extreportID");
            String extreportName = params.get("extreportName");
            String extreportGroupID = params.get("extreportGroupID");
            ExtReportVO extReportVO = this.getExtReportDomainImpl(extRptType).moveExtReport(extreportID, extreportName, extreportGroupID, this.qingContext.getUserId());
            // The response carries the type sent in the request.
            extReportVO.setExtRptType(extRptType);
            return ResponseUtil.output(new ResponseSuccessWrap(extReportVO));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    //删除扩展报表文件夹
    public byte[] deleteExtReportGroup(Map<String, String> params) {
        try {
            String extreportGroupID = params.get("extreportGroupID");
            // Group deletion goes through the shared manage domain, so it needs no report type.
            this.getExtReportManageDomain().deleteExtReportGroup(extreportGroupID, this.qingContext.getUserId());
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.valueOf(true)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
    //保存扩展报表顺序或扩展报表移动目录的顺序以及归属目录（前者为同目录下扩展报表拖拽排序，后者为拖拽到其他目录顺序）
    public byte[] saveOrderExtReport(Map<String, String> params) {
        // As in saveOrUpdateExtReport, the list is decoded outside the try, so anything thrown
        // here is not caught by this method.
        List<ExtReportVO> extReportVOList = JsonUtil.decodeFromString(params.get("extReportList"), ExtReportListVO.class).getExtReportList();
        try {
            // The payload is whatever the manage domain returns for the reordered list.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(this.getExtReportManageDomain().saveOrderExtReport(extReportVOList, this.qingContext.getUserId()));
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }


    public byte[] saveOrUpdateExtReportGroup(Map<String, String> params) {
        // Decoding sits outside the try, so a failure here is thrown to the caller.
        ExtReportGroupVO extreportGroupVO = JsonUtil.decodeFromString(params.get("model"), ExtReportGroupVO.class);

        try {
            return ResponseUtil.output(new ResponseSuccessWrap(this.getExtReportManageDomain().saveOrUpdateExtReportGroup(extreportGroupVO, this.qingContext.getUserId())));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }


    public byte[] loadExtReportGroups(Map<String, String> params) {
        try {
            Map<String, Object> result = new HashMap<>();
            List<ExtReportGroupVO> extreportGroupList = this.getExtReportManageDomain().loadExtReportGroups(this.qingContext.getUserId());
            // Returned under "extreportGroupList" in a map, in the same shape as
            // loadExtReportByGroupIDS.
            result.put("extreportGroupList", extreportGroupList);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }


    //保存扩展报表文件夹排序
    @BehaviorAssociate(
            behavior = true
    )
    public byte[] saveOrderExtReportGroup(Map<String, String> params) {
        List<ExtReportGroupVO> extReportGroupList = JsonUtil.decodeFromString(params.get("extReportGroupList"), ExtReportGroupListVO.class).getExtReportGroupList();

        try {
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(this.getExtReportManageDomain().saveOrderExtReportGroup(extReportGroupList, this.qingContext.getUserId()));
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    //获取导出扩展报表的目录节点树
	public byte[] getAllExtReportForExport(Map<String, String> params) {
		String userID = this.qingContext.getUserId();
		try {
			// The payload is the folder tree that the export domain builds for this user.
			FolderNode root = this.getExtReportExportDomain().getExportExtReportFolder(userID);

			ResponseSuccessWrap wrap = new ResponseSuccessWrap(root);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

    //执行导出扩展报表
	@BehaviorAssociate(behavior = true)
	public byte[] confirmExportExtReport(Map<String, String> params) {
		// The selected reports are decoded before the try, so anything thrown here is not turned
		// into an error response.
		List<ImExportExtReportVO> extReportList = JsonUtil
				.decodeFromString(params.get("extReportList"), ImExportListExtReportVO.class)
						.getExportExtReports();
		try {
			// The response holds only the file name returned by executeExport.
			String filename = this.getExtReportExportDomain().executeExport(extReportList);

			return ResponseUtil.output(new ResponseSuccessWrap(filename));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
    //获取可供导入选择的扩展报表目录
    public byte[] getSelectableForImportExtReport(Map<String,String> params){
        // fileName locates the uploaded temp file; the other two parameters are used only in the
        // single-report branches.
        String fileName = params.get("fileName");
        String fileOrignalName = params.get("fileOrignalName");
        String currentExtReportGroupName = params.get("currentExtReportGroupName");
        // Each of the three branches below assigns root before it is wrapped.
        FolderNode root = null;
        ZipInputStream zipStream = null;
        try {
            // The upload is read as a zip. getNextEntry returns null for an empty archive and for
            // data that has no zip entry header, so both cases go to the single-file branch.
            IQingFileVisitor zipFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, fileName);
            zipFile.getName();
            InputStream in = zipFile.getInputStream();
            zipStream = new ZipInputStream(in);
            // Reading this first header decides the format; the single-report branches consume
            // nothing further from the stream.
            ZipEntry firstEntry = zipStream.getNextEntry();
            if(firstEntry != null){
                String firstFileName = firstEntry.getName();//获取ZipEntry的名称
                // A first entry named exactly package-meta.xml marks a package. The match is
                // case-sensitive and allows no folder prefix.
                if("package-meta.xml".equals(firstFileName)){
                    PackageMeta packageMeta = new PackageMeta();
                    // Reading the meta entry to its end leaves zipStream positioned after it.
                    Element metaXmlElement = XmlUtil.loadRootElement(ImExportUtil.getInputStreamFromZipInputStream(zipStream));//通过zip的xml获取到根节点
                    packageMeta.fromXml(metaXmlElement);
                    // The package's folder tree is built from the parsed meta alone; the entries
                    // after it are not read here.
                    root = this.getExtReportImportDomain().getImportExtReportFolder(packageMeta);
                }else{//单套扩展报表
                     // Any other first entry means a single report, named from the original upload
                     // name and placed in the current group.
                     root =  this.getExtReportImportDomain().getImportExtReportFolderForSingleFile(fileOrignalName,currentExtReportGroupName);
                }
            }else{
                root =  this.getExtReportImportDomain().getImportExtReportFolderForSingleFile(fileOrignalName,currentExtReportGroupName);
            }

            ResponseSuccessWrap wrap = new ResponseSuccessWrap(root);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }finally {
            // Closing the zip stream also closes the upload stream it wraps.
            CloseUtil.close(new Closeable[]{zipStream});
        }
    }
    //导入执行扩展报表
    public byte[] importSelectedExtReport(Map<String,String> params){
        // Same parameters as getSelectableForImportExtReport, plus the first-import flag and the
        // reports chosen from the offered tree.
        String fileName = params.get("fileName");
        String fileOrignalName = params.get("fileOrignalName");
        String currentExtReportGroupName = params.get("currentExtReportGroupName");
        // Parses as false when the parameter is missing.
        boolean firstTimeImport = Boolean.parseBoolean(params.get("firstTimeImport"));
        // Decoded outside the try, so a failure here is thrown to the caller before any stream is
        // opened.
        List<ImExportExtReportVO> extReportList = JsonUtil
                .decodeFromString(params.get("extReportList"), ImExportListExtReportVO.class)
                .getExportExtReports();
        // Every branch of the format check assigns the domain's result map here.
        Map<String,Object> result = null;
        ZipInputStream zipInputStream = null;
        try{
            IQingFileVisitor zipFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD,fileName);
            // The upload is opened again by name, separately from the stream read during
            // selection.
            InputStream in = zipFile.getInputStream();
            zipInputStream = new ZipInputStream(in);
            // Uses the same format check as getSelectableForImportExtReport, so the tree offered
            // for selection matches what is imported.
            ZipEntry firstEntry = zipInputStream.getNextEntry();
            if(firstEntry != null) {
                String firstFileName = firstEntry.getName();
                if("package-meta.xml".equals(firstFileName)){
                    PackageMeta packageMeta = new PackageMeta();
                    // The meta entry must be read in full before executeImport, which carries on
                    // with the next entries of the same stream.
                    Element metaXmlElement = XmlUtil.loadRootElement(ImExportUtil.getInputStreamFromZipInputStream(zipInputStream));
                    packageMeta.fromXml(metaXmlElement);
                    // Receives the stream positioned after the meta entry, together with the
                    // parsed meta, the selected reports and the first-import flag.
                    result = this.getExtReportImportDomain().executeImport(zipInputStream,packageMeta, extReportList,firstTimeImport);
                }else{//单套扩展报表
                    // firstEntry is passed along because its header has already been read and the
                    // stream sits on its data.
                    result = this.getExtReportImportDomain().executeImportForSingleKdsql(zipInputStream,firstEntry,fileName,fileOrignalName,currentExtReportGroupName,extReportList,firstTimeImport);
                }
            }else{
               // For an empty or non-zip upload, the file is opened again by name instead of
               // through this stream.
               result =  this.getExtReportImportDomain().executeImportForSingleKds(fileName,fileOrignalName,currentExtReportGroupName,extReportList,firstTimeImport);
            }
            // The domain's result map becomes the payload unchanged.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
            return ResponseUtil.output(wrap);
        }catch (Exception e){
            return ResponseUtil.output(e);
        }finally {
            // Closing here also releases the wrapped upload stream, including when an import call
            // throws partway through the archive.
            CloseUtil.close(new Closeable[]{zipInputStream});
        }
    }
}
