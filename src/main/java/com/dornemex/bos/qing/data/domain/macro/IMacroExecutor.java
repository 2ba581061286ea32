/*
 * Contract for finding macros in SQL text and resolving their values in a context. Resolving can
 * fail for an unknown macro, missing rights, an unset database or an execution error.
 */
package com.dornemex.bos.qing.data.domain.macro;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.exception.macro.MacroDBUnsetException;
import com.dornemex.bos.qing.data.exception.macro.MacroExecuteException;
import com.dornemex.bos.qing.data.exception.macro.MacroNoAuthorityException;
import com.dornemex.bos.qing.data.exception.macro.MacroNotFoundException;

import java.util.Set;

public interface IMacroExecutor {

	Set<Object> getMacroValues(String sql, QingContext qingContext) throws MacroExecuteException,
			MacroNotFoundException, MacroNoAuthorityException, MacroDBUnsetException;

	Set<String> getMacroKeys(String sql) throws MacroExecuteException;

	boolean containsMacro(String sql);
}
