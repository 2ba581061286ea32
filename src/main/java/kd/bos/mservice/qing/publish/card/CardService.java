/*
 * The static regist method has an empty body, so calling it registers nothing.
 */
package kd.bos.mservice.qing.publish.card;

public class CardService {

	public static void regist() {
	}
}
