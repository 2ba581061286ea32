/*
 * Holds one cell's column index, text, style, border, link target, tree node and diagonal header,
 * each filled by its own setter; the two link lists stay null until their first add.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet cell as sent to the page.
 */
public class CellModel {
	private int col;
	private String value;
	private StyleModel style;
	private BorderStyle border;
	private String linkTo;
	private CellTree cellTree;
	private Diagonal diagonal;
	private List<HyperLink> hyperLinks;
	private List<String> innerLinks;

	public void setCol(int col) {
		this.col = col;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setStyle(StyleModel style) {
		this.style = style;
	}

	public void setBorder(BorderStyle border) {
		this.border = border;
	}

	public void setLinkTo(String linkTo) {
		this.linkTo = linkTo;
	}

	public void setCellTree(CellTree cellTree) {
		this.cellTree = cellTree;
	}

	public void setDiagonal(Diagonal diagonal) {
		this.diagonal = diagonal;
	}

	/**
	 * Appends the whole list and creates the list on the first call, so a cell without report
	 * links keeps hyperLinks null; a null argument throws from addAll.
	 */
	public void addHyperLink(List<HyperLink> links) {
		if (hyperLinks == null) {
			hyperLinks = new ArrayList<HyperLink>();
		}
		hyperLinks.addAll(links);
	}

	/**
	 * Appends without checking for duplicates.
	 */
	public void addInnerLink(String cellName) {
		if (innerLinks == null) {
			innerLinks = new ArrayList<String>();
		}
		innerLinks.add(cellName);
	}
}
