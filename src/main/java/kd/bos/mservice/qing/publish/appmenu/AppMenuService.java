/*
 * The static regist method has an empty body, so calling it registers nothing.
 */
package kd.bos.mservice.qing.publish.appmenu;

public class AppMenuService {

	public static void regist() {
	}
}
