package kd.bos.mservice.extreport.old.analysis.web.pagesetup;

/**
 * Page setup as built from the export settings: the paper of PageSetup plus caption, slicer,
 * repeated header and footer rows, scale and print order.
 */
public class PageSetupBasic extends PageSetup {

	private String caption;
	private boolean showSlicer;
	private String paperSize;
	private String listHeaderRow;
	private String listFooterRow;
	private int scaleModel;
	private boolean rowFirst;

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setShowSlicer(boolean showSlicer) {
		this.showSlicer = showSlicer;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}

	/**
	 * Turns the paper so that its longer side is the width.
	 */
	public void setLandScape() {
		int width = getPaperSizeWidth();
		int height = getPaperSizeHeight();
		if (width < height) {
			setPaperSizeWidth(height);
			setPaperSizeHeight(width);
		}
	}

	public void setListHeaderRow(String listHeaderRow) {
		this.listHeaderRow = listHeaderRow;
	}

	public void setListFooterRow(String listFooterRow) {
		this.listFooterRow = listFooterRow;
	}

	public void setScaleModel(int scaleModel) {
		this.scaleModel = scaleModel;
	}

	public void setRowFirst(boolean rowFirst) {
		this.rowFirst = rowFirst;
	}
}
