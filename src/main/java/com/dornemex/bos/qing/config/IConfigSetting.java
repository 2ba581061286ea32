/*
 * Marker type, with no members, for the settings hooked into ConfigManager.
 */
package com.dornemex.bos.qing.config;

public interface IConfigSetting {
}
