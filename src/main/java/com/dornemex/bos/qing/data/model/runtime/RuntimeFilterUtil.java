/*
 * Holds Prediction, whose alwaysFalse flag starts false and has only a reader.
 */
package com.dornemex.bos.qing.data.model.runtime;

public class RuntimeFilterUtil {

	public static class Prediction {

		private boolean alwaysFalse;

		public boolean isAlwaysFalse() {
			return alwaysFalse;
		}
	}
}
