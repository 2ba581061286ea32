/*
 * Maps a macro type to the domain that handles it and builds a new domain instance on every call.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;

public class MacroDomainFactory {

    public static AbstractMacroDomain getDomain(MacroType macroType, IDBExcuter dbExcuter, ITransactionManagement tx,
            QingContext qingContext) throws QingMacroException {
        // Enum constants can be compared by identity. A null type matches neither branch and
        // reaches the exception, whose message then ends in null.
        if (MacroType.SQL == macroType) {
            return new SQLMacroDomain(dbExcuter, tx, qingContext);
        } else if (MacroType.FORMULA == macroType) {
            return new FormulaMacroDomain(dbExcuter, tx, qingContext);
        }
        throw new QingMacroException(new IllegalArgumentException("unsupported macro type: " + macroType));
    }
}
