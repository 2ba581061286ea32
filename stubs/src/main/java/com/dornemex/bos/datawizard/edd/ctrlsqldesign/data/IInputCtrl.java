// Stand-in for the report engine's input control of a parameter (com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.IInputCtrl):
// dataBind 0 takes the options from the data set named by the bound DefObj (its text and value columns).
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.data;

import com.dornemex.cosmic.ctrl.data.modal.DefObj;

public class IInputCtrl implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int dataBind = -1;
	private DefObj defDbsource;
	private String textField;
	private String valueField;
	private String rowLimit;
	private boolean allowMultipleSelected;
	private boolean allowEdit;
	private TreeStructType treeType;

	public int getDataBind() {
		return dataBind;
	}

	public void setDataBind(int dataBind) {
		this.dataBind = dataBind;
	}

	public DefObj getDefDbsource() {
		return defDbsource;
	}

	public void setDefDbsource(DefObj defDbsource) {
		this.defDbsource = defDbsource;
	}

	public String getTextField() {
		return textField;
	}

	public void setTextField(String textField) {
		this.textField = textField;
	}

	public String getValueField() {
		return valueField;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	public String getRowLimit() {
		return rowLimit;
	}

	public void setRowLimit(String rowLimit) {
		this.rowLimit = rowLimit;
	}

	public boolean isAllowMultipleSelected() {
		return allowMultipleSelected;
	}

	public void setAllowMultipleSelected(boolean allowMultipleSelected) {
		this.allowMultipleSelected = allowMultipleSelected;
	}

	public boolean isAllowEdit() {
		return allowEdit;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	public TreeStructType getTreeType() {
		return treeType;
	}

	public void setTreeType(TreeStructType treeType) {
		this.treeType = treeType;
	}
}
