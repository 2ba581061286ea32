/*
 * Gives the designer access to macros by choosing a macro domain per MacroType, calling it, and
 * converting its models into Ext* value objects. The context, transaction manager and executor
 * arrive through the constructor or the setters, and must be present before the first call that
 * obtains a domain. Every public method wraps any failure in ExtMacroException, so callers see a
 * single checked exception type.
 */
package kd.bos.mservice.extreport.designer;

import com.dornemex.bos.datawizard.edd.ctrlreport.macro.exception.ExtMacroException;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroListVO;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroType;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroVO;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroValue;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroValueType;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtPreviewData;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.macro.domain.AbstractMacroDomain;
import com.dornemex.bos.qing.macro.domain.MacroDomainFactory;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.model.vo.PreviewData;
import com.dornemex.bos.qing.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtMacroService implements IQingContextable, IDBAccessable {
	private QingContext qingContext;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;
    private Map<MacroType, AbstractMacroDomain> macroDomainMap;
    
    public ExtMacroService() {
    }
    
    /**
     * Sets all three dependencies at once, as an alternative to calling the three setters
     * separately.
     */
    public ExtMacroService(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }
    
    /**
     * Creates the map on first call and otherwise looks the type up in it. When no domain is
     * found, one is requested from MacroDomainFactory. A factory QingMacroException is rethrown as
     * ExtMacroException.
     */
    private AbstractMacroDomain getMacroManageDomain(MacroType macroType) throws ExtMacroException {
        try {
            AbstractMacroDomain manageDomain = null;
            if (macroDomainMap == null) {
                macroDomainMap = new HashMap<MacroType, AbstractMacroDomain>();
            } else {
                manageDomain = macroDomainMap.get(macroType);
            }
            if (manageDomain == null) {
                manageDomain = MacroDomainFactory.getDomain(macroType, dbExcuter, tx, qingContext);
            }
            return manageDomain;
        } catch (QingMacroException e) {
            throw new ExtMacroException(e);
        }
    }
    
    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }
    
    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }
    
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }
	
    /**
     * The catch covers everything in the body, so an ExtMacroException from getMacroManageDomain
     * is wrapped again inside a new one.
     */
    public ExtMacroListVO loadAllMacros(MacroType macroType) throws ExtMacroException {
    	try {
    		AbstractMacroDomain macroDomain = getMacroManageDomain(macroType);
    		List<? extends Macro> macroList = macroDomain.loadAllMacros();
    		ExtMacroListVO extMacroListVO = new ExtMacroListVO();
    		extMacroListVO.setExtMacroList(parseMacroVO(macroList));
    		return extMacroListVO;
    	} catch(Exception e) {
    		throw new ExtMacroException(e);
    	}
    }

    /**
     * The raw preview is fetched by macro id and converted; a null preview becomes an empty
     * ExtPreviewData instead of null.
     */
    public ExtPreviewData loadPreviewMacroValue(String macroId, MacroType macroType) throws ExtMacroException {
        try {
            AbstractMacroDomain macroDomain = getMacroManageDomain(macroType);
            PreviewData previewData = macroDomain.getPreviewDataByID(macroId);
            return parseToMacroPreviewData(previewData);
        } catch (Exception e) {
            throw new ExtMacroException(e);
        }
    }
    
    /**
     * Only the column values are copied. The total row count and the field list are taken from the
     * source preview as given.
     */
    private ExtPreviewData parseToMacroPreviewData(PreviewData previewData) {
    	ExtPreviewData extPreviewData = new ExtPreviewData();
    	if (previewData == null) {
    		return extPreviewData;
    	}
    	List<PreviewData.Row> rows = previewData.getRows();
    	List<ExtPreviewData.Row> extRowList = new ArrayList<ExtPreviewData.Row>(rows.size());
    	ExtPreviewData.Row extRow = null;
    	for (PreviewData.Row row : rows) {
    		extRow = new ExtPreviewData.Row();
    		List<PreviewData.Column> columns = row.getColumns();
    		// Rows whose column list is null are dropped. The converted row list can therefore be
    		// shorter than the source while the total row count stays the same: 5 rows with one
    		// null-column row give 4 rows and a count of 5.
    		if (columns == null) {
    			continue;
    		}
    		List<ExtPreviewData.Column> extColumnList = new ArrayList<ExtPreviewData.Column>(columns.size());
    		ExtPreviewData.Column extColumn = null;
    		for (PreviewData.Column column : columns) {
    			extColumn = new ExtPreviewData.Column();
				extColumn.setValue(column.getValue());
    			extColumnList.add(extColumn);
    		}
    		extRow.setColumns(extColumnList);
    		extRowList.add(extRow);
    	}
    	extPreviewData.setTotalRowCount(previewData.getTotalRowCount());
    	extPreviewData.setRows(extRowList);
    	extPreviewData.setFields(previewData.getFields());
    	return extPreviewData;
    }
    
    private List<ExtMacroVO> parseMacroVO(List<? extends Macro> macroList) {
    	// A null or empty input yields a new empty list, so callers never receive null.
    	if (CollectionUtils.isEmpty(macroList)) {
    		return new ArrayList<ExtMacroVO>();
    	}
    	List<ExtMacroVO> extMacroList = new ArrayList<ExtMacroVO>(macroList.size());
    	ExtMacroVO extMacro = null;
    	for (Macro macro : macroList) {
    		extMacro = new ExtMacroVO();
    		extMacro.setCreateTime(macro.getCreateTime());
    		extMacro.setCreatorId(macro.getCreatorId());
    		extMacro.setName(macro.getName());
    		extMacro.setType(parseMacroType2Ext(macro.getType()));
    		extMacro.setDesc(macro.getDesc());
    		extMacro.setUid(macro.getUid());
    		extMacro.setFid(macro.getFid());
    		// The single boolean from the macro becomes the two-valued Ext enum: true maps to
    		// MULTIPLE, false to SINGLE.
    		ExtMacroValueType valueType = (macro.isMultiValued() ? ExtMacroValueType.MULTIPLE : ExtMacroValueType.SINGLE);
    		extMacro.setValueType(valueType);
    		extMacroList.add(extMacro);
    	}
    	return extMacroList;
    }
    
    /**
     * SQL and FORMULA map to their Ext counterparts; any other type, null included, falls back to
     * ExtMacroType.SQL.
     */
    private ExtMacroType parseMacroType2Ext(MacroType macroType) {
    	if (MacroType.SQL == macroType) {
    		return ExtMacroType.SQL;
    	} else if (MacroType.FORMULA == macroType) {
    		return ExtMacroType.FORMULA;
    	}
    	return ExtMacroType.SQL;
    }
    
    public List<String> getMacroFieldsByUid(String macroUid, MacroType macroType) throws ExtMacroException {
    	try {
    		AbstractMacroDomain macroDomain = getMacroManageDomain(macroType);
    		// Returns the domain's field list for the uid unchanged.
    		return macroDomain.getMacroFieldsByUid(macroUid);
    	} catch(Exception e) {
    		throw new ExtMacroException(e);
    	}
    }
    
    /**
     * The uid comes from the caller, not from the MacroValue. A null MacroValue throws here, and
     * loadMacroValuesByUid wraps that failure in ExtMacroException.
     */
    private ExtMacroValue parseMacroValueToExt(String macroUid, MacroValue macroValue) {
    	ExtMacroValue extMacroValue = new ExtMacroValue();
    	extMacroValue.setMacroUid(macroUid);
    	extMacroValue.setAllColumnNames(macroValue.getColumnNames());
    	extMacroValue.setAllColumnValues(macroValue.getColumnValues());
    	return extMacroValue;
    }

    public ExtMacroValue loadMacroValuesByUid(String macroUid, MacroType macroType) throws ExtMacroException {
        try {
            AbstractMacroDomain macroDomain = getMacroManageDomain(macroType);
            MacroValue macroValue = macroDomain.loadMacroValuesByUid(macroUid);
            return parseMacroValueToExt(macroUid, macroValue);
        } catch (Exception e) {
            throw new ExtMacroException(e);
        }
    }
}
