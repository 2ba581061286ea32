// Stand-in for the hosting platform's form configuration (kd.bos.form.FormConfig): the settings of
// one form as its metadata holds them.
package kd.bos.form;

public class FormConfig {

	private final boolean customForm;

	public FormConfig(boolean customForm) {
		this.customForm = customForm;
	}

	public boolean isCustomForm() {
		return customForm;
	}
}
