/*
 * The static regist method has an empty body, so calling it registers nothing.
 */
package kd.bos.mservice.qing.publish.lapp;

public class IERPLappServcie {

	public static void regist() {
	}
}
