/*
 * Hands out five behaviour instances created once when the class loads, and gives each thread its
 * own StyleMap of StyleModel and BorderStyle entries keyed by integer id. getStyleMap creates a
 * thread's map on first use and clearStyles drops it. Pooled threads keep thread-locals, so
 * without clearStyles a thread's entries remain for its next output.
 */
package kd.bos.mservice.extreport.old.rpts.web.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.extreport.old.rpts.web.bhv.MakeupReportModelBhv;
import kd.bos.mservice.extreport.old.rpts.web.bhv.OutputReportBhv;
import kd.bos.mservice.extreport.old.rpts.web.bhv.OutputSheetBhv;
import kd.bos.mservice.extreport.old.rpts.web.bhv.OutputTableBhv;
import kd.bos.mservice.extreport.old.rpts.web.bhv.OutputTableTreeBhv;
import kd.bos.mservice.extreport.old.rpts.web.model.BorderStyle;
import kd.bos.mservice.extreport.old.rpts.web.model.StyleModel;

/**
 * Hands out the report output behaviours, and keeps the styles collected while one output is built
 * (one style map per thread, emptied by clearStyles).
 */
public class BeanFactory {
	/**
	 * Static finals are built once per class loader, so every caller shares these instances, and
	 * any state they hold is shared across threads.
	 */
	private static final MakeupReportModelBhv MAKEUP_REPORT_MODEL_BHV = new MakeupReportModelBhv();
	private static final OutputReportBhv OUTPUT_REPORT_BHV = new OutputReportBhv();
	private static final OutputSheetBhv OUTPUT_SHEET_BHV = new OutputSheetBhv();
	private static final OutputTableBhv OUTPUT_TABLE_BHV = new OutputTableBhv();
	private static final OutputTableTreeBhv OUTPUT_TABLE_TREE_BHV = new OutputTableTreeBhv();

	/**
	 * initialValue runs on a thread's first get and again after remove, so getStyleMap never
	 * returns null.
	 */
	private static final ThreadLocal<StyleMap> STYLE_MAP = new ThreadLocal<StyleMap>() {
		@Override
		protected StyleMap initialValue() {
			return new StyleMap();
		}
	};

	/**
	 * Private so the class is used only through its static methods.
	 */
	private BeanFactory() {
	}

	public static MakeupReportModelBhv makeupReportModelBhv() {
		return MAKEUP_REPORT_MODEL_BHV;
	}

	public static OutputReportBhv outputReportBhv() {
		return OUTPUT_REPORT_BHV;
	}

	public static OutputSheetBhv outputSheetBhv() {
		return OUTPUT_SHEET_BHV;
	}

	public static OutputTableBhv outputTableBhv() {
		return OUTPUT_TABLE_BHV;
	}

	public static OutputTableTreeBhv outputTableTreeBhv() {
		return OUTPUT_TABLE_TREE_BHV;
	}

	public static StyleMap getStyleMap() {
		return STYLE_MAP.get();
	}

	public static void clearStyles() {
		// remove drops the map instead of emptying it, so a caller still holding the old StyleMap
		// keeps its entries.
		STYLE_MAP.remove();
	}

	public static class StyleMap {
		private final Map<Integer, StyleModel> styleMap = new HashMap<Integer, StyleModel>();
		private final Map<Integer, BorderStyle> borderStyleMap = new HashMap<Integer, BorderStyle>();

		public StyleModel getStyle(int id) {
			return styleMap.get(id);
		}

		/**
		 * put replaces any style already under that id; putBorderStyle does the same for borders.
		 */
		public void putStyle(int id, StyleModel style) {
			styleMap.put(id, style);
		}

		public BorderStyle getBorderStyle(int id) {
			return borderStyleMap.get(id);
		}

		public void putBorderStyle(int id, BorderStyle style) {
			borderStyleMap.put(id, style);
		}

		/**
		 * Returns the live map, so changes made through it show in getStyle.
		 */
		public Map<Integer, StyleModel> getStyleMap() {
			return styleMap;
		}

		public Map<Integer, BorderStyle> getBorderStyleMap() {
			return borderStyleMap;
		}
	}
}
