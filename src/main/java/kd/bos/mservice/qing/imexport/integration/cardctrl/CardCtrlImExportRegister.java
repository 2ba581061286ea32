/*
 * Its static regist method has an empty body and registers nothing.
 */
package kd.bos.mservice.qing.imexport.integration.cardctrl;

public class CardCtrlImExportRegister {

	public static void regist() {
	}
}
