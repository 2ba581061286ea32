/*
 * Holds the contents of an import/export package: a list of report objects, a list of data set
 * objects, and a type and version tag. On export, toXml builds a Meta element with ExtReports and
 * DataSets sections from the child objects. exportToZip first writes that element as
 * package-meta.xml and then lets each object add its own file entries. endCleanFiles afterwards
 * deletes the temporary files those objects point to. On import, fromXml reads the tag attributes
 * and rebuilds both lists from the same XML layout, passing type and version down to every child.
 */
package kd.bos.mservice.extreport.imexport.model;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.mservice.extreport.imexport.model.extreport.DataSetObject;
import kd.bos.mservice.extreport.imexport.model.extreport.ExtReportObject;

import org.jdom.Element;

public class PackageMeta {
    /**
     * fromXml replaces them with the values read, for this instance only.
     */
    private String version = "20210808";
    private String type = MetaTypeEnum.ext.name();

    /**
     * Both lists start empty and fromXml appends to them; the setters replace them by reference.
     */
    private List<ExtReportObject> extReportObjects = new ArrayList<>(10);

    private List<DataSetObject> dataSetObjects = new ArrayList<>(10);

    public List<DataSetObject> getDataSetObjects() {
        return dataSetObjects;
    }

    public void setDataSetObjects(List<DataSetObject> dataSetObjects) {
        this.dataSetObjects = dataSetObjects;
    }

    public List<ExtReportObject> getExtReportObjects() {
        return extReportObjects;
    }

    public void setExtReportObjects(List<ExtReportObject> extReportObjects) {
        this.extReportObjects = extReportObjects;
    }

    public Element toXml() throws IntegratedRuntimeException {
        Element metaElement = new Element("Meta");
        metaElement.setAttribute("type", type);
        metaElement.setAttribute("version", version);
        extReportObjectsToElement(metaElement);
        dataSetObjectsToElement(metaElement);
        return metaElement;
    }


    /**
     * A null or empty list adds no ExtReports element at all, so a package without reports has no
     * empty section. The same holds for DataSets below, which always follows ExtReports.
     */
    private void extReportObjectsToElement(Element metaElement) {
        if (extReportObjects != null && !extReportObjects.isEmpty()) {
            Element extReportsElement = new Element("ExtReports");
            for (ExtReportObject extReportObject : extReportObjects) {
                Element extReportElement = extReportObject.toXml();
                extReportsElement.addContent(extReportElement);
            }
            metaElement.addContent(extReportsElement);
        }
    }

    private void dataSetObjectsToElement(Element metaElement) {
        if (dataSetObjects != null && !dataSetObjects.isEmpty()) {
            Element dataSetsElement = new Element("DataSets");
            for (DataSetObject dataSetObject : dataSetObjects) {
                Element dataSetElement = dataSetObject.toXml();
                dataSetsElement.addContent(dataSetElement);
            }
            metaElement.addContent(dataSetsElement);
        }
    }

    /**
     * The metadata entry is written before any model file, so package-meta.xml is the first entry
     * this adds to the archive. Unlike toXml, the file loops have no null check, so both lists
     * must be non-null here.
     */
    public void exportToZip(ZipOutputStream zos) throws IOException, IntegratedRuntimeException {
        exportMetaXml(zos);
        exportMetaFile(zos);
    }

    private void exportMetaXml(ZipOutputStream zos) throws IOException, IntegratedRuntimeException {
        zos.putNextEntry(new ZipEntry("package-meta.xml"));
        Element metaElement = toXml();
        XmlUtil.save(metaElement, zos);
        zos.flush();
    }

    private void exportMetaFile(ZipOutputStream zos) throws IOException {
        // export extreport file
        exportExtReportObjsFile(zos);

        // export dataset file
        exportDataSetObjsFile(zos);
    }

    private void exportExtReportObjsFile(ZipOutputStream zos) throws IOException {
        for (ExtReportObject extReportObject : extReportObjects) {
            extReportObject.exportFile(zos);
        }
    }

    private void exportDataSetObjsFile(ZipOutputStream zos) throws IOException {
        for (DataSetObject dataSetObject : dataSetObjects) {
            dataSetObject.exportFile(zos);
        }
    }

    /**
     * A missing attribute leaves type or version null, and that value is passed to each child
     * parser. Parsed objects are added to the existing lists, so reading into an instance that
     * already holds entries, or reading twice, yields duplicates.
     */
    public void fromXml(Element metaElement) {
        type = metaElement.getAttributeValue("type");
        version = metaElement.getAttributeValue("version");
        extReportObjectsFromXml(metaElement);
    }


    /**
     * Reads the DataSets section as well as ExtReports, and either may be absent. Only children
     * named ExtReport and DataSet are parsed; other children are ignored.
     */
    private void extReportObjectsFromXml(Element metaElement) {
        Element extReportsElement = metaElement.getChild("ExtReports");
        if (extReportsElement != null) {
            List<Element> extReportObjElements = extReportsElement.getChildren("ExtReport");
            for (Element extReportElement : extReportObjElements) {
                ExtReportObject extReportObj = new ExtReportObject();
                extReportObj.fromXml(extReportElement, type, version);
                extReportObjects.add(extReportObj);
            }
        }

        Element dataSetsElement = metaElement.getChild("DataSets");
        if (dataSetsElement != null) {
            List<Element> dataSetObjElements = dataSetsElement.getChildren("DataSet");
            for (Element dataSetElement : dataSetObjElements) {
                DataSetObject dataSetObj = new DataSetObject();
                dataSetObj.fromXml(dataSetElement, type, version);
                dataSetObjects.add(dataSetObj);
            }
        }
    }

    /**
     * Null or empty lists are skipped, so this can run after an export that stopped part way.
     */
    public void endCleanFiles() {
        if (CollectionUtils.isNotEmpty(extReportObjects)) {
            for (ExtReportObject extReportObject : extReportObjects) {
                extReportObject.endCleanFiles();
            }
        }
        if (CollectionUtils.isNotEmpty(dataSetObjects)) {
            for (DataSetObject dataSetObject : dataSetObjects) {
                dataSetObject.endCleanFiles();
            }
        }
    }
}
