package kd.bos.mservice.extreport.runtime.model.vo;

/**
 * Export settings sent by the page as JSON: paper size and margins in millimetres, orientation,
 * repeated header and footer rows, scale in percent and print order.
 */
public class SetupModel {

	private float paperWidth;
	private float paperHeight;
	private float marginLeft;
	private float marginRight;
	private float marginTop;
	private float marginBottom;
	private boolean landscape;
	private String listHeaderRow;
	private String listFooterRow;
	private int scaleModel;
	private boolean rowFirst;

	public float getPaperWidth() {
		return paperWidth;
	}

	public float getPaperHeight() {
		return paperHeight;
	}

	public float getMarginLeft() {
		return marginLeft;
	}

	public float getMarginRight() {
		return marginRight;
	}

	public float getMarginTop() {
		return marginTop;
	}

	public float getMarginBottom() {
		return marginBottom;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public String getListHeaderRow() {
		return listHeaderRow;
	}

	public String getListFooterRow() {
		return listFooterRow;
	}

	public int getScaleModel() {
		return scaleModel;
	}

	public boolean isRowFirst() {
		return rowFirst;
	}
}
