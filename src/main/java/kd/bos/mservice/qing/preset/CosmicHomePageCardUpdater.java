/*
 * Implements PresetManageDomain.IPresetCardIdUpdater without adding members of its own.
 */
package kd.bos.mservice.qing.preset;

import com.dornemex.bos.qing.preset.domain.PresetManageDomain;

public class CosmicHomePageCardUpdater implements PresetManageDomain.IPresetCardIdUpdater {
}
