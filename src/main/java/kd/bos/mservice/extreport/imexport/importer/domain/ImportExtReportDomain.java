/*
 * Turns an import package, either a zip archive or a single .kds or .kdsql upload, into a
 * group-to-item tree for preview, and then runs the actual import. Each piece of content is copied
 * into an UPLOAD temp file, and a map from entry or report name to temp file name is passed to
 * importers built by ImporterFactory. In the archive import, data sets are imported before
 * reports, and both share one conflict list and one reference-update map. Temp files are deleted
 * whether the import succeeds or throws. Conflicts are returned under the key
 * "conflictExtreportList".
 */
package kd.bos.mservice.extreport.imexport.importer.domain;

import com.dornemex.bos.datawizard.edd.ctrlreport.model.CtrlReportUtil;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.cosmic.ctrl.swing.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.mservice.extreport.imexport.importer.exception.ImportExtReportException;
import kd.bos.mservice.extreport.imexport.model.FolderNode;
import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.imexport.model.PackageMeta;
import kd.bos.mservice.extreport.imexport.model.extreport.DataSetBookObject;
import kd.bos.mservice.extreport.imexport.model.extreport.DataSetObject;
import kd.bos.mservice.extreport.imexport.model.extreport.ExtReportBookObject;
import kd.bos.mservice.extreport.imexport.model.extreport.ExtReportObject;
import kd.bos.mservice.extreport.imexport.util.ImExportUtil;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

import org.jdom.JDOMException;

/**
 * Holds the context and the transaction, database and schedule handles, which are passed unchanged
 * to every importer it creates.
 */
public class ImportExtReportDomain {
    private QingContext qingContext;
    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;
    private IScheduleEngine scheduleEngine;

    //后缀
    private static final String KDS_FILE_SUFFIX = ".kds";
    /**
     * The suffixes are matched with indexOf anywhere in the name, and ".kdsql" also contains
     * ".kds", so code that must tell them apart checks ".kdsql" first.
     */
    private static final String KDSQL_FILE_SUFFIX = ".kdsql";

    //初始化ImportExtReportDomain实例
    public ImportExtReportDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.scheduleEngine = scheduleEngine;
    }

    //获取ExtReportImporter实例
    private AbstractImporter getExtReportImporter() {
        // A new importer instance is built on every call; none is cached here.
        return ImporterFactory.getImporter(ExtRptTypeEnum.EXT_REPORT, qingContext, tx, dbExcuter, scheduleEngine);
    }

    //获取DataSetImporter实例
    private AbstractImporter getDataSetImporter() {
        return ImporterFactory.getImporter(ExtRptTypeEnum.DATA_SET, qingContext, tx, dbExcuter, scheduleEngine);
    }

    //获取导入文件夹节点FolderNode
    public FolderNode getImportExtReportFolder(PackageMeta packageMeta) throws IOException, JDOMException {
        // The root's children are group nodes whose id and name are both the group name, and each
        // group holds item nodes. One groupNodeMap serves both loops, so a report and a data set
        // with the same group name share one group node. Groups appear in the order they are first
        // seen.
        FolderNode root = new FolderNode();
        HashMap<String, FolderNode> groupNodeMap = new HashMap<>();
        List<ExtReportObject> extReportObjects = packageMeta.getExtReportObjects();
        List<DataSetObject> datSetObjects = packageMeta.getDataSetObjects();
        if (CollectionUtils.isNotEmpty(extReportObjects)) {
            for (int i = 0, len = extReportObjects.size(); i < len; i++) {
                ExtReportObject extReportObject = extReportObjects.get(i);
                ImExportExtReportVO imExportExtReportVO = extReportObject.getImExportExtReportVO();
                FolderNode childNode = imExportVOChangeToFolderNode(imExportExtReportVO);
                String groupName = imExportExtReportVO.getExtreportGroupName();
                FolderNode groupNode = groupNodeMap.get(groupName);
                if (groupNode == null) {
                    groupNode = new FolderNode();
                    groupNode.setName(groupName);
                    groupNode.setId(groupName);
                    groupNodeMap.put(groupName, groupNode);
                    root.addChild(groupNode);
                }
                groupNode.addChild(childNode);
            }
        }
        // Data sets are visited after reports, so a group first seen among data sets is appended
        // after all report-only groups.
        if (CollectionUtils.isNotEmpty(datSetObjects)) {
            for (int i = 0, len = datSetObjects.size(); i < len; i++) {
                DataSetObject datSetObject = datSetObjects.get(i);
                ImExportExtReportVO imExportExtReportVO = datSetObject.getImExportExtReportVO();
                FolderNode childNode = imExportVOChangeToFolderNode(imExportExtReportVO);
                String groupName = imExportExtReportVO.getExtreportGroupName();
                FolderNode groupNode = groupNodeMap.get(groupName);
                if (groupNode == null) {
                    groupNode = new FolderNode();
                    groupNode.setName(groupName);
                    groupNode.setId(groupName);
                    groupNodeMap.put(groupName, groupNode);
                    root.addChild(groupNode);
                }
                groupNode.addChild(childNode);
            }
        }
        return root;
    }

    //将ImExportExtReportVO转换为FolderNode
    private FolderNode imExportVOChangeToFolderNode(ImExportExtReportVO imExportExtReportVO) {
        // The item node's id is the VO's report id, not its name, so items with equal names remain
        // distinct.
        FolderNode folderNode = new FolderNode();
        folderNode.setId(imExportExtReportVO.getExtreportID());
        folderNode.setName(imExportExtReportVO.getExtreportName());
        folderNode.setExtRptType(imExportExtReportVO.getExtRptType());
        folderNode.setDesc(imExportExtReportVO.getDescription());
        folderNode.setDataSetType(imExportExtReportVO.getDataSetType());
        return folderNode;
    }

    //把单张kds导入的 组成树节点
    public FolderNode getImportExtReportFolderForSingleFile(String importFileName, String extReportGroupName) {
        // The tree always has exactly one group and one item, and the item's id and name are both
        // the file name without its suffix.
        FolderNode root = new FolderNode();
        FolderNode childNode = new FolderNode();
        //去掉文件后缀
        String extReportName = getExtReportNameFromFileName(importFileName);
        FolderNode groupNode = new FolderNode();
        if (StringUtils.isEmpty(extReportGroupName)) {
            // An empty or null group name falls back to this fixed default group.
            extReportGroupName = "默认分类";
        }
        groupNode.setName(extReportGroupName);
        groupNode.setId(extReportGroupName);
        childNode.setName(extReportName);
        childNode.setId(extReportName);
        // A name containing ".kdsql" becomes a data set with data set type "1". Any other name,
        // including one with no suffix, becomes a report.
        if (importFileName != null && importFileName.indexOf(KDSQL_FILE_SUFFIX) > -1) {
            //数据集 设置数据集分类 且 设置数据集类型
            childNode.setExtRptType(ExtRptTypeEnum.DATA_SET.getType());
            childNode.setDataSetType("1");
        } else {
            //报表 设置报表分类
            childNode.setExtRptType(ExtRptTypeEnum.EXT_REPORT.getType());
        }
        groupNode.addChild(childNode);
        root.addChild(groupNode);
        return root;
    }

    /**
     * The suffix is cut by length from the end of the name. ".kdsql" must be tested before ".kds":
     * "sales.kdsql" (11 chars) minus 6 gives "sales", whereas cutting 4 would leave "sales.k". A
     * null name is returned as null.
     */
    private String getExtReportNameFromFileName(String importFileName) {
        String extReportName = importFileName;
        if (importFileName != null && importFileName.indexOf(KDSQL_FILE_SUFFIX) > -1) {
            extReportName = importFileName.substring(0, importFileName.length() - KDSQL_FILE_SUFFIX.length());
        } else if (importFileName != null && importFileName.indexOf(KDS_FILE_SUFFIX) > -1) {
            extReportName = importFileName.substring(0, importFileName.length() - KDS_FILE_SUFFIX.length());
        }
        return extReportName;
    }

    //开始导入
    public Map <String, Object> executeImport(ZipInputStream zipInputStream, PackageMeta packageMeta, List<ImExportExtReportVO> selectedExportExtReportVOList, boolean isFirstTimeImport) throws ImportExtReportException, IOException {
        // Keys are only the last path segment of each entry, so entries with the same file name in
        // different folders share one key and the later entry replaces the earlier one.
        Map<String, String> importFileNameMap = new HashMap<>(16);
        if (zipInputStream != null) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String[] zipEntryPath = ImExportUtil.parseEntryNameToList(zipEntry.getName());
                String zipEntryFileName = zipEntryPath[zipEntryPath.length - 1];
                // The current entry's bytes are read from the shared stream before getNextEntry
                // moves on, because ZipInputStream exposes only one entry at a time.
                byte[] bytes = ImExportUtil.parseInputStream2Bytes(zipInputStream);
                IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
                tempFile.write(new CopyWriteCall(new ByteArrayInputStream(bytes), false), true);
                importFileNameMap.put(zipEntryFileName, tempFile.getName());
            }
        }
        Map <String, Object> importConfilctResult = new HashMap<>(16);
        List <ImExportExtReportVO> importConflictExtReportList = new ArrayList<>(10);
        // The same map instance goes to both importers, so whatever the data set import records in
        // it is visible to the report import that runs after it.
        Map<String, String> updateReferenceMap = new HashMap<>(16);
        try {
            //导入数据集
            getDataSetImporter().doImport(importFileNameMap, selectedExportExtReportVOList, packageMeta, isFirstTimeImport, importConflictExtReportList, updateReferenceMap);
            getExtReportImporter().doImport(importFileNameMap, selectedExportExtReportVOList, packageMeta, isFirstTimeImport, importConflictExtReportList, updateReferenceMap);
        } catch (Exception e) {
            LogUtil.error("error:" + e);
            clearImportFile(importFileNameMap);
            throw new ImportExtReportException(e);
        }
        importConfilctResult.put("conflictExtreportList", importConflictExtReportList);
        clearImportFile(importFileNameMap);
        return importConfilctResult;
    }

    /**
     * Only the map values, which are temp file names, are deleted. The keys are entry or report
     * names.
     */
    private void clearImportFile(Map<String, String> importFileNameMap) {
        if (importFileNameMap != null) {
            for (String filename : importFileNameMap.values()) {
                ImExportUtil.deleteFile(filename, QingTempFileType.UPLOAD);
            }
        }
    }

    //导入单个kds
    public Map <String, Object> executeImportForSingleKds(String filename, String importFileName, String extreportGroupName, List<ImExportExtReportVO> exportExtReportVOList, boolean isFirstTimeImport) throws ExtReportManagementException, ImportExtReportException, AbstractQingIntegratedException, IOException {
        Map <String, Object> importConfilctResult = new HashMap<>(16);
        // A name without ".kds" returns an empty map with no conflict list key. A ".kdsql" name
        // also passes this check, because it contains ".kds".
        if (importFileName == null || importFileName.indexOf(KDS_FILE_SUFFIX) == -1) {
            return importConfilctResult;
        }
        String extReportName = getExtReportNameFromFileName(importFileName);
        Map<String, String> importFileNameMap = new HashMap<>(1);
        //Qing 获取FileVisitor
        IQingFileVisitor zipFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, filename);
        InputStream in = zipFile.getInputStream();
        byte[] bytes = ImExportUtil.parseInputStream2Bytes(in);
        CloseUtil.close(in);
        IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
        //复制写入流
        tempFile.write(new CopyWriteCall(new ByteArrayInputStream(bytes), false), true);
        //建立索引
        importFileNameMap.put(extReportName, tempFile.getName());

        List <ImExportExtReportVO> importConflictExtReportList = new ArrayList<>(10);

        // A one-report PackageMeta is built by hand so that the same importer used for archives
        // can process a lone .kds.
        ExtReportObject extReportObject = new ExtReportObject();
        ImExportExtReportVO imExportExtReportVO = new ImExportExtReportVO();
        imExportExtReportVO.setExtreportGroupName(extreportGroupName);
        imExportExtReportVO.setExtreportName(extReportName);
        imExportExtReportVO.setExtreportID(extReportName);
        extReportObject.setImExportExtReportVO(imExportExtReportVO);

        ExtReportBookObject bookObject = new ExtReportBookObject();
        bookObject.setBookFileName(extReportName);
        extReportObject.setBookObject(bookObject);

        PackageMeta packageMeta = new PackageMeta();
        List<ExtReportObject> extReportObjects = new ArrayList<>(1);
        extReportObjects.add(extReportObject);
        packageMeta.setExtReportObjects(extReportObjects);

        Map<String, String> updateReferenceMap = new HashMap<>(16);

        try {
            getExtReportImporter().doImport(importFileNameMap, exportExtReportVOList, packageMeta, isFirstTimeImport, importConflictExtReportList, updateReferenceMap);
        } catch (Exception e) {
            clearImportFile(importFileNameMap);
            // Unlike executeImport, the exception is rethrown unchanged, after cleanup, rather
            // than wrapped.
            throw e;
        }

        importConfilctResult.put("conflictExtreportList", importConflictExtReportList);
        clearImportFile(importFileNameMap);
        return importConfilctResult;
    }

    //导入单个kdsql
    public Map <String, Object> executeImportForSingleKdsql(ZipInputStream zipInputStream, ZipEntry entry, String filename, String importFileName, String extreportGroupName, List<ImExportExtReportVO> exportExtReportVOList, boolean isFirstTimeImport) throws ExtReportManagementException, ImportExtReportException, AbstractQingIntegratedException, IOException {
        // The parser consumes and closes the caller's zip stream, so the stream cannot be used
        // after this call.
        Map <String, Object> kdsqlMap = parseKdsqlInputStream(zipInputStream, entry, importFileName);
        String extReportName = (String) kdsqlMap.get("name");
        String dataSetType = (String) kdsqlMap.get("customType");
        // The type string is parsed as an int for the switch. If it is not an integer,
        // Integer.parseInt throws NumberFormatException before any temp file is written.
        int customType = Integer.parseInt(CtrlReportUtil.getObjectString(kdsqlMap.get("customType")));
        // Only custom types 1 and 2 are imported; they share one path. Any other value throws
        // ImportExtReportException.
        switch (customType) {
            case 1:
            case 2: {
                //数据集类型1和2导入
                byte[] content = (byte[]) kdsqlMap.get("data");
                Map<String, String> importFileNameMap = new HashMap<>(1);
                IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
                tempFile.write(new CopyWriteCall(new ByteArrayInputStream(content), false), true);
                // The map key is the name taken from the upload's file name, which is also the
                // book file name set below.
                importFileNameMap.put(extReportName, tempFile.getName());

                Map <String, Object> importConfilctResult = new HashMap<>(16);
                List <ImExportExtReportVO> importConflictExtReportList = new ArrayList<>(10);
                // The data set is imported only when the name contains ".kdsql". Otherwise the
                // temp file is still written and cleared, and an empty conflict list is returned.
                if (importFileName.indexOf(KDSQL_FILE_SUFFIX) > -1) {
                    DataSetObject datSetObject = new DataSetObject();
                    ImExportExtReportVO imExportExtReportVO = new ImExportExtReportVO();
                    imExportExtReportVO.setExtreportGroupName(extreportGroupName);
                    imExportExtReportVO.setExtreportName(extReportName);
                    imExportExtReportVO.setExtreportID(extReportName);
                    imExportExtReportVO.setDataSetType(dataSetType);
                    datSetObject.setImExportExtReportVO(imExportExtReportVO);

                    DataSetBookObject bookObject = new DataSetBookObject();
                    bookObject.setBookFileName(extReportName);
                    datSetObject.setBookObject(bookObject);

                    PackageMeta packageMeta = new PackageMeta();
                    List<DataSetObject> dataSetObjects = new ArrayList<>(1);
                    dataSetObjects.add(datSetObject);
                    packageMeta.setDataSetObjects(dataSetObjects);

                    Map<String, String> updateReferenceMap = new HashMap<>(16);

                    try {
                        getDataSetImporter().doImport(importFileNameMap, exportExtReportVOList, packageMeta, isFirstTimeImport, importConflictExtReportList, updateReferenceMap);
                    } catch (Exception e) {
                        clearImportFile(importFileNameMap);
                        // Temp files are cleared before the exception leaves, and it is rethrown
                        // as is.
                        throw e;
                    }
                }
                importConfilctResult.put("conflictExtreportList", importConflictExtReportList);
                // On success the temp file is cleared after the conflict list has been stored.
                clearImportFile(importFileNameMap);
                return importConfilctResult;
            }
            default:
                throw new ImportExtReportException("暂不支持当前数据集类型导入：" + customType);
        }
    }

    /**
     * Reads entries from the given one onward, until the stream ends or a directory entry is
     * reached. Each non-"field.properties" entry supplies "name" and "data", and
     * "field.properties" supplies "isUseFilterUI" and "customType". Keys not found keep the
     * defaults set below.
     */
    private Map <String, Object> parseKdsqlInputStream(ZipInputStream zipInputStream, ZipEntry entry, String fileName) throws IOException {
        int realSize = 0;
        byte[] realCntent = null;
        // fileName must contain a dot. With none, lastIndexOf returns -1 and substring throws.
        // Example: "orders.kdsql" becomes "orders".
        int dotIndex = fileName.lastIndexOf(".");
        fileName = fileName.substring(0, dotIndex);
        Map <String, Object> map = new HashMap<>(16);
        map.put("name", null);
        map.put("data", null);
        map.put("isUseFilterUI", false);
        // customType is stored as a string and defaults to "1", so an archive with no properties
        // entry is treated as type 1.
        map.put("customType", String.valueOf(1));
        BufferedReader br = null;
        try {
            while (entry != null && !entry.isDirectory()) {
                String currentName = entry.getName();
                // The properties entry is matched by its full entry name ignoring case, so the
                // same file inside a folder is treated as content.
                if (!currentName.equalsIgnoreCase("field.properties")) {
                    byte[] data = new byte[1024];
                    // The buffer is reset per entry, so with several content entries the last one
                    // with bytes supplies "data". An empty later entry leaves the earlier data in
                    // the map, because "data" is only overwritten when realCntent is not null.
                    realCntent = null;

                    // The loop ends through the -1 break at the end of the entry. A read into a
                    // 1024-byte buffer returns at least one byte until then.
                    do {
                        realSize = zipInputStream.read(data, 0, data.length);
                        if (realSize == -1) {
                            break;
                        }

                        byte[] dataTmp = new byte[realSize];
                        if (realCntent == null) {
                            realCntent = new byte[dataTmp.length];
                            System.arraycopy(data, 0, realCntent, 0, realSize);
                        } else {
                            // Each chunk grows the array by its size. For example, a 1024-byte
                            // read followed by a 300-byte read gives 1324 bytes.
                            dataTmp = new byte[realCntent.length + realSize];
                            System.arraycopy(realCntent, 0, dataTmp, 0, realCntent.length);
                            System.arraycopy(data, 0, dataTmp, realCntent.length, realSize);
                            realCntent = dataTmp.clone();
                        }
                    } while (realSize != 0);

                    map.put("name", fileName);
                    if (realCntent != null) {
                        // A clone is stored, so later reuse of realCntent for another entry does
                        // not change the stored data.
                        map.put("data", realCntent.clone());
                    }
                } else {
                    // The reader sees -1 at the end of this entry because ZipInputStream stops
                    // there, so it cannot read into the next entry.
                    br = new BufferedReader(new InputStreamReader(zipInputStream, "utf-8"));
                    boolean isStart = true;
                    String lineStr;
                    while ((lineStr = br.readLine()) != null) {
                        lineStr = lineStr.trim();
                        //跳过首行
                        if (isStart) {
                            isStart = false;
                        } else {
                            // The limit of -1 keeps trailing empty fields, so "customType=" splits
                            // into two elements. Its empty value then falls back to "1".
                            String[] arr = lineStr.split("=", -1);
                            if (arr[0].equals("isUseFilterUI")) {
                                // Boolean.valueOf yields true only for "true" ignoring case. Any
                                // other value gives false.
                                map.put("isUseFilterUI", Boolean.valueOf(arr[1]));
                            } else if (arr[0].equals("customType")) {
                                String customType = CtrlReportUtil.getObjectString(arr[1]);
                                if (customType.equals("")) {
                                    customType = String.valueOf(1);
                                }

                                map.put("customType", customType);
                            }
                        }
                    }
                }

                // Advancing here also moves past whatever part of the current entry was left
                // unread.
                entry = zipInputStream.getNextEntry();
            }
        } finally {
            if (br != null) {
                br.close();
            }

            // The caller's zip stream is closed here in every case, including when parsing throws.
            if (zipInputStream != null) {
                zipInputStream.close();
            }

        }
        return map;
    }
}
