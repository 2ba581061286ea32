// Stand-in for the report engine's parameter input control kind (com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputType).
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.data;

public enum InputType {
	INPUT, LIST, F7LIST, ALONE_CHECKBOX, EMPTY, Separator
}
