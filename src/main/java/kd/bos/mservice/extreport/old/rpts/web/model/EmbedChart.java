package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * A chart drawn over the sheet, with its definition xml.
 */
public class EmbedChart extends AbstractEmbedObject {
	private String xml;

	public void setXml(String xml) {
		this.xml = xml;
	}
}
