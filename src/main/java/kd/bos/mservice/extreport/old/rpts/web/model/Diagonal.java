/*
 * Describes a diagonal header: how many columns and rows it spans, the offset arrays it links to,
 * and an ordered list of triangles, each with text, lean flag, style and slash style.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Diagonal header of a cell: the rows and columns it crosses and its text triangles.
 */
public class Diagonal {
	/**
	 * buildCell sets this to end column minus start column, so a header from column 2 to column 4
	 * gives 2.
	 */
	private int crossColSum;
	private int crossRowSum;
	private int[] linkToCols;
	private int[] linkToRows;
	/**
	 * Created with the object, unlike CellModel's lists, so addTriangle never meets null;
	 * triangles keep call order.
	 */
	private List<Triangle> triangles = new ArrayList<Triangle>();

	public void setCrossColSum(int crossColSum) {
		this.crossColSum = crossColSum;
	}

	public void setCrossRowSum(int crossRowSum) {
		this.crossRowSum = crossRowSum;
	}

	/**
	 * The setter stores the array reference it is given.
	 */
	public void setLinkToCols(int[] linkToCols) {
		this.linkToCols = linkToCols;
	}

	public void setLinkToRows(int[] linkToRows) {
		this.linkToRows = linkToRows;
	}

	public void addTriangle(Triangle triangle) {
		triangles.add(triangle);
	}

	public static class Triangle {
		private String text;
		private boolean lean;
		private StyleModel style;
		/**
		 * buildCell fills this from the left border of the triangle's style.
		 */
		private String slashStyle;

		public void setText(String text) {
			this.text = text;
		}

		public void setLean(boolean lean) {
			this.lean = lean;
		}

		public void setStyle(StyleModel style) {
			this.style = style;
		}

		public void setSlashStyle(String slashStyle) {
			this.slashStyle = slashStyle;
		}
	}
}
