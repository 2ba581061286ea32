/*
 * Static front to the registered integrated-helper strategy. When no strategy is registered, each
 * method gives a neutral answer, null or false, instead of failing.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;

public class IntegratedHelper {

	/**
	 * Looked up on every call rather than cached, so a strategy registered later takes effect at
	 * once.
	 */
	private static IIntegratedHelperStrategy getStrategy() {
		return CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
	}

	/**
	 * Null when no integrated helper strategy is registered.
	 */
	public static String getUserName(String userId) {
		IIntegratedHelperStrategy strategy = getStrategy();
		return strategy == null ? null : strategy.getUserName(userId);
	}

	public static String getPresetUserId() {
		IIntegratedHelperStrategy strategy = getStrategy();
		// Null when no strategy is registered.
		return strategy == null ? null : strategy.getPresetUserId();
	}

	/**
	 * False when no integrated helper strategy is registered.
	 */
	public static boolean checkMacroPermission(QingContext qingContext) {
		IIntegratedHelperStrategy strategy = getStrategy();
		return strategy != null && strategy.checkMacroPermission(qingContext);
	}
}
