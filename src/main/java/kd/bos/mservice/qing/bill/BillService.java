/*
 * Declares a static regist hook whose body is empty.
 */
package kd.bos.mservice.qing.bill;

public class BillService {

	public static void regist() {
	}
}
