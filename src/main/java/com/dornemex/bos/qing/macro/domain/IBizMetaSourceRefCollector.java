/*
 * Empty interface whose implementations DesignTimeMacroRegister stores via
 * registBizMetaSourceRefCollector.
 */
package com.dornemex.bos.qing.macro.domain;

public interface IBizMetaSourceRefCollector {
}
