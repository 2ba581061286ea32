/*
 * Keeps one process-wide card-id updater slot. Each register call overwrites it, so the last
 * registration wins.
 */
package com.dornemex.bos.qing.preset.domain;

public class PresetManageDomain {

	public interface IPresetCardIdUpdater {
	}

	public static class PresetCardIdUpdaterFactory {

		private static IPresetCardIdUpdater updater;

		public static void register(IPresetCardIdUpdater cardIdUpdater) {
			updater = cardIdUpdater;
		}
	}
}
