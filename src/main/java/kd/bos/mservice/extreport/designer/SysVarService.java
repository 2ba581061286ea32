/*
 * Looks up a variable by name in VarAdapter.systemVars, taking the first match, and reads its
 * value from the context stored by setQingContext. The context must therefore be set before the
 * first lookup.
 */
package kd.bos.mservice.extreport.designer;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;

import java.util.Collection;

import kd.bos.mservice.extreport.designer.var.SystemVar;
import kd.bos.mservice.extreport.designer.var.VarAdapter;

/**
 * Values of the report system variables (Hessian service "sysVarService"). A collection value is one text whose
 * items are joined by '|'.
 */
public class SysVarService implements IQingContextable {

	private QingContext qingContext;

	@Override
	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	/**
	 * Returns null for an unknown name; collection-typed values come back joined into one text.
	 */
	public String getSysVarStringValue(String name) {
		for (SystemVar systemVar : VarAdapter.systemVars) {
			if (systemVar.getName().equals(name)) {
				SystemVarType type = systemVar.getSystemVarType();
				if (type.isCollectionType()) {
					@SuppressWarnings("unchecked")
					Collection<Object> values = (Collection<Object>) qingContext.getSystemVar(type);
					return parseCollectionToString(values);
				}
				return qingContext.getSystemVarStringValue(type);
			}
		}
		return null;
	}

	/**
	 * For the items a, b, c this returns "a|b|c". A null collection gives null, an empty one gives
	 * "", and a null item appears as "null".
	 */
	public static String parseCollectionToString(Collection<Object> values) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Object value : values) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(value);
		}
		return sb.toString();
	}
}
