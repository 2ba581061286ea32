/*
 * The static regist method has an empty body, so calling it registers nothing.
 */
package kd.bos.mservice.qing.publish.email;

public class EmailManageService {

	public static void regist() {
	}
}
