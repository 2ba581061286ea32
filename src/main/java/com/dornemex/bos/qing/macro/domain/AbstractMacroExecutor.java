/*
 * Finds macro placeholders in SQL text through MacroFormatHelper and turns them into uids. For
 * value lookup it executes the macro through the domain for its type. Subclasses supply only the
 * database executor. Internal macro exceptions are mapped to the data-layer exceptions that the
 * interface declares.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.data.domain.macro.IMacroExecutor;
import com.dornemex.bos.qing.data.exception.macro.MacroDBUnsetException;
import com.dornemex.bos.qing.data.exception.macro.MacroExecuteException;
import com.dornemex.bos.qing.data.exception.macro.MacroNoAuthorityException;
import com.dornemex.bos.qing.data.exception.macro.MacroNotFoundException;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.util.MacroFormatHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

public abstract class AbstractMacroExecutor implements IMacroExecutor {

    protected abstract IDBExcuter getDbExcuter();

    @Override
    public Set<Object> getMacroValues(String sql, QingContext qingContext) throws MacroExecuteException, MacroNotFoundException, MacroNoAuthorityException, MacroDBUnsetException {
        Matcher matcher = MacroFormatHelper.matcher(sql);
        Set<Object> rsSet = new HashSet<>();
        // Only the first placeholder is evaluated, because find() is called once; later macros in
        // the same SQL are skipped here, unlike getMacroKeys, which loops over all matches.
        if (matcher.find()){
            String macroUid = MacroFormatHelper.format(matcher.group());
            rsSet.addAll(getMacroExeResult(macroUid, qingContext));
        }
        return rsSet;
    }

    @Override
    public Set<String> getMacroKeys(String sql) throws MacroExecuteException {
        Matcher matcher = MacroFormatHelper.matcher(sql);
        Set<String> rsSet = new HashSet<>();
        while (matcher.find()){
            rsSet.add(MacroFormatHelper.format(matcher.group()));
        }
        return rsSet;
    }

    @Override
    public boolean containsMacro(String sql) {
        Matcher matcher = MacroFormatHelper.matcher(sql);
        return matcher.find();
    }

    /**
     * Builds a fresh MacroCommonDomain per call, finds the macro by uid, picks the domain for its
     * type with no transaction manager, and returns the first column's values as a set. A null
     * result, null columns or a null first column give an empty set.
     */
    private Set<Object> getMacroExeResult(String macroUid, QingContext qingContext) throws MacroExecuteException, MacroNotFoundException, MacroNoAuthorityException, MacroDBUnsetException {
        MacroCommonDomain macroCommonDomain = new MacroCommonDomain(getDbExcuter(), qingContext);
        Macro macro = null;
        try {
            macro = macroCommonDomain.loadCommonMacroByUid(macroUid);
            if (macro == null){
                throw new com.dornemex.bos.qing.macro.exception.MacroNotFoundException();
            }
            AbstractMacroDomain macroDomain = MacroDomainFactory.getDomain(macro.getType(), getDbExcuter(), null, qingContext);
            MacroValue macroValue = macroDomain.getMacroExecuteResult(macro.getFid());
            if (macroValue == null || macroValue.getColumnValues() == null || macroValue.getColumnValues().get(0) == null){
                return new HashSet<>();
            } else {
                return new HashSet<>(macroValue.getColumnValues().get(0));
            }
        } catch (com.dornemex.bos.qing.macro.exception.MacroNotFoundException e){
            throw new MacroNotFoundException(macroUid);
        } catch (com.dornemex.bos.qing.macro.exception.MacroDBUnsetException e){
            // macro is still null when loading itself failed, so an empty name is used in that
            // case.
            throw new MacroDBUnsetException(macro != null ? macro.getName() : "");
        } catch (Exception e){
            throw new MacroExecuteException(e);
        }
    }
}
