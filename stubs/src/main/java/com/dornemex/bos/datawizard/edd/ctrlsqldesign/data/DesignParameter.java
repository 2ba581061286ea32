// Stand-in for the report engine's data-set parameter (com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter):
// its definition (name, alias, type, input control, default) and the value of the current run. A multiple value
// joins its parts with "0xx1xx". Suppliers are pairs (parameter of the option data set, parameter of this
// filter that feeds it); related parameters are the ones whose options change with this one.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.data;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CycleException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DesignParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String aliasName;
	private DesignDataType designDataType = DesignDataType.STRING;
	private int dataType;
	private String curentValue;
	private String curentValueAlias;
	private String defaultValue;
	private String defaultAlias;
	private InputState inputState = InputState.NORMAL;
	private InputType inputType = InputType.INPUT;
	private IInputCtrl inputCtrl;
	private boolean allowNull = true;
	private List<String> relatedNames = new ArrayList<String>();
	private List<String[]> suppliers = new ArrayList<String[]>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAliasName() {
		return aliasName == null || aliasName.isEmpty() ? name : aliasName;
	}

	public String getAliasName(Locale locale) {
		return getAliasName();
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public DesignDataType getDesignDataType() {
		return designDataType;
	}

	public void setDesignDataType(DesignDataType designDataType) {
		this.designDataType = designDataType;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getCurentValue() {
		return curentValue;
	}

	public void setCurentValue(String curentValue) {
		this.curentValue = curentValue;
	}

	public String getCurentValueAlias() {
		return curentValueAlias;
	}

	public void setCurentValueAlias(String curentValueAlias) {
		this.curentValueAlias = curentValueAlias;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultAlias() {
		return defaultAlias;
	}

	public void setDefaultAlias(String defaultAlias) {
		this.defaultAlias = defaultAlias;
	}

	public InputState getInputState() {
		return inputState;
	}

	public void setInputState(InputState inputState) {
		this.inputState = inputState;
	}

	public InputType getInputType() {
		return inputType;
	}

	public void setInputType(InputType inputType) {
		this.inputType = inputType;
	}

	public IInputCtrl getInputCtrl() {
		return inputCtrl;
	}

	public void setInputCtrl(IInputCtrl inputCtrl) {
		this.inputCtrl = inputCtrl;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public List<String> getRelatedNames() {
		return relatedNames;
	}

	public List<String[]> getSuppliers() {
		return suppliers;
	}

	public DesignParameter[] getRelatedParams() {
		DesignParameter[] related = new DesignParameter[relatedNames.size()];
		for (int i = 0; i < related.length; i++) {
			related[i] = new DesignParameter();
			related[i].setName(relatedNames.get(i));
		}
		return related;
	}

	public DesignParameter[][] getSupplierParams(Object ctx, Object cache) throws CycleException {
		DesignParameter[][] result = new DesignParameter[suppliers.size()][];
		for (int i = 0; i < result.length; i++) {
			String[] pair = suppliers.get(i);
			if (name != null && name.equals(pair[1])) {
				throw new CycleException("参数[" + name + "]循环引用");
			}
			DesignParameter display = new DesignParameter();
			display.setName(pair[0]);
			DesignParameter source = new DesignParameter();
			source.setName(pair[1]);
			result[i] = new DesignParameter[] { display, source };
		}
		return result;
	}
}
