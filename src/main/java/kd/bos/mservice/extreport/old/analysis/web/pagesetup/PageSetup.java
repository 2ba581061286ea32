/*
 * Holds the paper of an export as integer width, height and four margins, plus an orientation
 * flag. PageSetupBasic extends it, and its setLandScape swaps width and height when the width is
 * the smaller, without touching the flag.
 */
package kd.bos.mservice.extreport.old.analysis.web.pagesetup;

/**
 * Paper of an export: size and margins in the units of the page-setup model, and the orientation.
 */
public class PageSetup {

	/**
	 * Width and height may be swapped by setLandScape; for example, 210 by 297 becomes 297 by 210.
	 */
	private int paperSizeWidth;
	private int paperSizeHeight;
	private int paperMaginLeft;
	private int paperMaginRight;
	private int paperMaginTop;
	private int paperMaginBottom;
	/**
	 * Orientation is set apart from the sizes, so landscape sizes and this flag can disagree.
	 */
	private boolean paperOrientation;

	public int getPaperSizeWidth() {
		return paperSizeWidth;
	}

	public void setPaperSizeWidth(int paperSizeWidth) {
		this.paperSizeWidth = paperSizeWidth;
	}

	public int getPaperSizeHeight() {
		return paperSizeHeight;
	}

	public void setPaperSizeHeight(int paperSizeHeight) {
		this.paperSizeHeight = paperSizeHeight;
	}

	public int getPaperMaginLeft() {
		return paperMaginLeft;
	}

	public void setPaperMaginLeft(int paperMaginLeft) {
		this.paperMaginLeft = paperMaginLeft;
	}

	public int getPaperMaginRight() {
		return paperMaginRight;
	}

	public void setPaperMaginRight(int paperMaginRight) {
		this.paperMaginRight = paperMaginRight;
	}

	public int getPaperMaginTop() {
		return paperMaginTop;
	}

	public void setPaperMaginTop(int paperMaginTop) {
		this.paperMaginTop = paperMaginTop;
	}

	public int getPaperMaginBottom() {
		return paperMaginBottom;
	}

	public void setPaperMaginBottom(int paperMaginBottom) {
		this.paperMaginBottom = paperMaginBottom;
	}

	public void setPaperOrientation(boolean paperOrientation) {
		this.paperOrientation = paperOrientation;
	}
}
