/*
 * Implements IConfigSetting and declares no members of its own.
 */
package kd.bos.mservice.qing.config;

import com.dornemex.bos.qing.config.IConfigSetting;

public class ConfigSettingZkImpl implements IConfigSetting {
}
