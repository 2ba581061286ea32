/*
 * Implements IMacroVarComparator without adding members of its own.
 */
package kd.bos.mservice.qing.macro;

import com.dornemex.bos.qing.data.model.runtime.compare.supplier.IMacroVarComparator;

public class SQLMacroVarCompareProviderImpl implements IMacroVarComparator {
}
