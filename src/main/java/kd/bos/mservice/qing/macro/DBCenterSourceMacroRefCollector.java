/*
 * Declares IBizMetaSourceRefCollector but adds no members of its own.
 */
package kd.bos.mservice.qing.macro;

import com.dornemex.bos.qing.macro.domain.IBizMetaSourceRefCollector;

public class DBCenterSourceMacroRefCollector implements IBizMetaSourceRefCollector {
}
