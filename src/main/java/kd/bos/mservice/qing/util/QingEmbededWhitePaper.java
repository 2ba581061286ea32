package kd.bos.mservice.qing.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Forms and control plugins whose embedded Qing control needs no licence. It holds no entries.
 */
public class QingEmbededWhitePaper {

	private static final Map<String, Set<String>> WHITE_PAPER = Collections.emptyMap();

	public static boolean checkExist(String formId, String ctrlPlugin) {
		Set<String> plugins = WHITE_PAPER.get(formId);
		return plugins != null && plugins.contains(ctrlPlugin);
	}
}
