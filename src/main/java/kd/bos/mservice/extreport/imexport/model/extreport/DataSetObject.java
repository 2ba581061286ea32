/*
 * Pairs one data set's metadata with its optional model file and converts both to and from a
 * DataSet XML element. fromXml fills a new metadata object from the element's attributes and Desc
 * text, and builds the model object from the Book child. toXml writes the same layout back.
 * exportFile and endCleanFiles forward to the model object when there is one.
 */
package kd.bos.mservice.extreport.imexport.model.extreport;

import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.XmlUtil;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

import org.jdom.Element;

public class DataSetObject {

    private ImExportExtReportVO imExportExtReportVO;
    private DataSetBookObject bookObject;

    public DataSetBookObject getBookObject() {
        return bookObject;
    }

    public void setBookObject(DataSetBookObject bookObject) {
        this.bookObject = bookObject;
    }

    public ImExportExtReportVO getImExportExtReportVO() {
        return imExportExtReportVO;
    }

    public void setImExportExtReportVO(ImExportExtReportVO imExportExtReportVO) {
        this.imExportExtReportVO = imExportExtReportVO;
    }

    /**
     * The result type is always set to the data set type, whatever the element holds; the
     * element's type attribute goes to dataSetType instead. The description is trimmed, so
     * surrounding whitespace written by toXml is not restored.
     */
    public void fromXml(Element extReportObjElement, String type, String version) {
        imExportExtReportVO = new ImExportExtReportVO();
        imExportExtReportVO.setExtreportGroupName(extReportObjElement.getAttributeValue("category"));
        imExportExtReportVO.setExtreportID(extReportObjElement.getAttributeValue("id"));
        imExportExtReportVO.setExtreportName(extReportObjElement.getAttributeValue("name"));
        imExportExtReportVO.setExtRptType(ExtRptTypeEnum.DATA_SET.getType());
        String dataSetType = extReportObjElement.getAttributeValue("type");
        if (dataSetType != null) {
            imExportExtReportVO.setDataSetType(dataSetType);
        }
        Element descElement = extReportObjElement.getChild("Desc");
        if (descElement != null) {
            imExportExtReportVO.setDescription(descElement.getTextTrim());
        }
        Element bookElement = extReportObjElement.getChild("Book");
        if (bookElement != null) {
            bookObject = new DataSetBookObject();
            bookObject.fromXml(bookElement, type, version);
        }
    }

    /**
     * Requires a metadata object, set by fromXml or the setter, or this throws on null. The
     * description is written as CDATA only when it is not blank. The Book child is named after the
     * id, so it matches the entry exportFile writes.
     */
    public Element toXml() {
        String extReportID = imExportExtReportVO.getExtreportID();
        Element extReportElement = new Element("DataSet");
        extReportElement.setAttribute("id", extReportID);
        extReportElement.setAttribute("name", imExportExtReportVO.getExtreportName());
        extReportElement.setAttribute("category", imExportExtReportVO.getExtreportGroupName());
        if (imExportExtReportVO.getDataSetType() != null) {
            extReportElement.setAttribute("type", imExportExtReportVO.getDataSetType());
        }

        if (StringUtils.isNotBlank(imExportExtReportVO.getDescription())) {
            Element descElement = new Element("Desc");
            XmlUtil.addCDATA(descElement, imExportExtReportVO.getDescription());
            extReportElement.addContent(descElement);
        }

        if (bookObject != null) {
            extReportElement.addContent(bookObject.toXml(extReportID));
        }
        return extReportElement;
    }

    /**
     * Without a model object there is nothing to export, and no entry is written.
     */
    public void exportFile(ZipOutputStream zos) throws IOException {
        if (bookObject != null) {
            String extReportID = imExportExtReportVO.getExtreportID();
            bookObject.exportFile(extReportID, zos);
        }
    }


    public void endCleanFiles() {
        if (bookObject != null) {
            bookObject.endCleanFiles();
        }
    }

}
