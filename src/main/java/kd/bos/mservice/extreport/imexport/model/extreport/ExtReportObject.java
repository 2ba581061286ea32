/*
 * Converts one extended report between an XML element and an in-memory pair: a value object with
 * its id, name, category, template type and description, plus an optional book object. fromXml
 * builds both from the element and toXml writes them back under the same attribute names. Export
 * and cleanup are handed to the book, which also gets the report id. fromXml or
 * setImExportExtReportVO must run before toXml or exportFile, since both read the value object
 * without a null check.
 */
package kd.bos.mservice.extreport.imexport.model.extreport;

import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.XmlUtil;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

import org.jdom.Element;

public class ExtReportObject {
	private ExtReportBookObject bookObject;
	private ImExportExtReportVO imExportExtReportVO;

	public ImExportExtReportVO getImExportExtReportVO() {
		return imExportExtReportVO;
	}

	public void setImExportExtReportVO(ImExportExtReportVO imExportExtReportVO) {
		this.imExportExtReportVO = imExportExtReportVO;
	}

	public ExtReportBookObject getBookObject() {
		return bookObject;
	}

	public void setBookObject(ExtReportBookObject bookObject) {
		this.bookObject = bookObject;
	}

	/**
	 * Always creates a new value object, but replaces the book only when a Book child exists, so
	 * otherwise an earlier book stays in place. The report type is fixed to the extended report
	 * type whatever the element says, and type and version are only passed on to the book.
	 */
	public void fromXml(Element extReportObjElement, String type, String version) {
		imExportExtReportVO = new ImExportExtReportVO();
		imExportExtReportVO.setExtreportGroupName(extReportObjElement.getAttributeValue("category"));
		imExportExtReportVO.setExtreportID(extReportObjElement.getAttributeValue("id"));
		imExportExtReportVO.setExtreportName(extReportObjElement.getAttributeValue("name"));
		imExportExtReportVO.setTemplateType(extReportObjElement.getAttributeValue("type"));
		imExportExtReportVO.setExtRptType(ExtRptTypeEnum.EXT_REPORT.getType());

		// Desc is optional; without it the description is left unset.
		Element descElement = extReportObjElement.getChild("Desc");
		if (descElement != null) {
			imExportExtReportVO.setDescription(descElement.getTextTrim());
		}

		Element bookElement = extReportObjElement.getChild("Book");
		if (bookElement != null) {
			bookObject = new ExtReportBookObject();
			bookObject.fromXml(bookElement, type, version);
		}
	}

	public Element toXml() {
		String extReportID = imExportExtReportVO.getExtreportID();

		Element extReportElement = new Element("ExtReport");
		extReportElement.setAttribute("id", extReportID);
		extReportElement.setAttribute("name", imExportExtReportVO.getExtreportName());
		extReportElement.setAttribute("category", imExportExtReportVO.getExtreportGroupName());
		extReportElement.setAttribute("type", imExportExtReportVO.getTemplateType());

		// A blank description produces no Desc element, so it is not kept across a round trip;
		// non-blank text is written as CDATA.
		if (StringUtils.isNotBlank(imExportExtReportVO.getDescription())) {
			Element descElement = new Element("Desc");
			XmlUtil.addCDATA(descElement, imExportExtReportVO.getDescription());
			extReportElement.addContent(descElement);
		}

		if (bookObject != null) {
			// The book builds its element using the report id read at the start of this method.
			extReportElement.addContent(bookObject.toXml(extReportID));
		}

		return extReportElement;
	}

	/**
	 * Does nothing when there is no book; otherwise the book writes its own entries into the
	 * shared zip stream.
	 */
	public void exportFile(ZipOutputStream zos) throws IOException {
		if (bookObject != null) {
			String extReportID = imExportExtReportVO.getExtreportID();
			this.bookObject.exportFile(extReportID, zos);
		}
	}

	public void endCleanFiles() {
		if (bookObject != null) {
			bookObject.endCleanFiles();
		}
	}

}
