package kd.bos.mservice.extreport.old.analysis.web.solution.filter;

/**
 * Who sees a filter scheme: its owner only, or everyone. The flag the client sends is the ordinal.
 */
public enum ShareStrategy {
	USER_ONLY, ALL;

	public static ShareStrategy toShareStrategy(int flag) {
		return flag == ALL.ordinal() ? ALL : USER_ONLY;
	}

	public static ShareStrategy toShareStrategy(String flag) {
		if (flag == null || flag.trim().isEmpty()) {
			return USER_ONLY;
		}
		return toShareStrategy(Integer.parseInt(flag.trim()));
	}
}
