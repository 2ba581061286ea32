// Stand-in for the platform's form service of an app: the plugin of a control, read from the form
// view open under a page id in the caller's session.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class FormService {

	public String getQingCtrlPlugin(String pageId, String ctrlKey) {
		IFormView view = SessionManager.getCurrent().getView(pageId);
		Control control = view == null ? null : view.getControl(ctrlKey);
		return control == null ? null : control.getClass().getName();
	}
}
