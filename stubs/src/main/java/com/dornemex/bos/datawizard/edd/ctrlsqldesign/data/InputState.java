// Stand-in for the report engine's parameter input state (com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputState).
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.data;

public enum InputState {
	NORMAL, READONLY, HIDDEN
}
