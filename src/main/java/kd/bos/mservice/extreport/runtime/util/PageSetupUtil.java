package kd.bos.mservice.extreport.runtime.util;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named paper sizes offered for export, in millimetres (width x height, portrait).
 */
public class PageSetupUtil {

	private static final Map<String, Dimension> PAPER_SIZES = new LinkedHashMap<String, Dimension>();

	static {
		PAPER_SIZES.put("A3", new Dimension(297, 420));
		PAPER_SIZES.put("A4", new Dimension(210, 297));
		PAPER_SIZES.put("A5", new Dimension(148, 210));
		PAPER_SIZES.put("B4", new Dimension(250, 353));
		PAPER_SIZES.put("B5", new Dimension(176, 250));
		PAPER_SIZES.put("Letter", new Dimension(216, 279));
		PAPER_SIZES.put("Legal", new Dimension(216, 356));
	}

	/**
	 * Null for an unknown name. The match ignores case.
	 */
	public static Dimension getPaperSize(String name) {
		for (Map.Entry<String, Dimension> entry : PAPER_SIZES.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return new Dimension(entry.getValue());
			}
		}
		return null;
	}

	/**
	 * The names joined by ",", e.g. "A3,A4,...".
	 */
	public static String getAllPaperSizeName() {
		StringBuilder sb = new StringBuilder();
		for (String name : PAPER_SIZES.keySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(name);
		}
		return sb.toString();
	}
}
