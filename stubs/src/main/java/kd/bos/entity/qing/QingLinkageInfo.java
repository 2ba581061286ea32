// Stand-in for the platform's linkage info: a form a control's data can be traced to, by its form
// key, primary key field and display name.
package kd.bos.entity.qing;

public class QingLinkageInfo {

	private String formKey;
	private String formPrimaryKey;
	private String formDisplayName;

	public QingLinkageInfo(String formKey, String formPrimaryKey, String formDisplayName) {
		this.formKey = formKey;
		this.formPrimaryKey = formPrimaryKey;
		this.formDisplayName = formDisplayName;
	}

	public String getFormKey() {
		return formKey;
	}

	public String getFormPrimaryKey() {
		return formPrimaryKey;
	}

	public String getFormDisplayName() {
		return formDisplayName;
	}
}
