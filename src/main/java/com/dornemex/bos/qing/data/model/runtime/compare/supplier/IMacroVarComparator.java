/*
 * Declares an empty marker interface with no methods.
 */
package com.dornemex.bos.qing.data.model.runtime.compare.supplier;

public interface IMacroVarComparator {
}
