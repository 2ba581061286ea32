// Stand-in for the platform's form view: an open page and its controls.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

	Control getControl(String key);
}
