/*
 * Process-wide singleton that holds the config setting hooked in last; each hook replaces the one
 * before.
 */
package com.dornemex.bos.qing.config;

public class ConfigManager {

	private static final ConfigManager INSTANCE = new ConfigManager();

	private IConfigSetting configSetting;

	public static ConfigManager getInstance() {
		return INSTANCE;
	}

	public void hookConfigSetting(IConfigSetting configSetting) {
		this.configSetting = configSetting;
	}
}
