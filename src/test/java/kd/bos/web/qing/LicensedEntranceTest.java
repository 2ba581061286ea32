/*
 * Checks that the licensed analysis entrances refuse with the expected error page and code. Setup
 * stores a publish record, a push configuration pointing at it, and two form designs: one flagged
 * custom, one standard with app id bos. assertRefused reads each refusal from the redirect's
 * targetUrl and errorCode parameters and passes the request path as the failure message.
 */
package kd.bos.web.qing;

import static com.dornemex.bos.qing.test.TestHost.param;
import static com.dornemex.bos.qing.test.TestHost.redirect;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.test.TestDB;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.Control;
import kd.bos.mvc.SessionManager;

public class LicensedEntranceTest {

	@BeforeAll
	public static void storePublishPushAndForm() {
		TestDB.init();
		// Each insert follows a delete on the same key, so setup can run again against a database
		// that already holds these rows.
		DB.execute(DBRoute.meta, "DELETE FROM T_QING_PUBLISH WHERE FID = ?", new Object[] { "pub-sales" });
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_PUBLISH (FID, FNAME, FSOURCE, FTAGID, FTARGETTYPE, FCARRYDATA, "
				+ "FISPRESET, FANONYMOUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "pub-sales", "销售分析", "subject", "t1", "1", "true", "false", "false" });
		DB.execute(DBRoute.meta, "DELETE FROM T_QING_PUSH_CONFIG_INFO WHERE FID = ?", new Object[] { "push-sales" });
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FTAGID, FSOURCETYPE, FCREATORID) "
				+ "VALUES (?, ?, ?, ?)", new Object[] { "push-sales", "pub-sales", "subject", "1" });
		DB.execute(DBRoute.meta, "DELETE FROM t_meta_formdesign WHERE FNUMBER = ?", new Object[] { "bill_custom" });
		// bill_custom carries custom flag 1, while bill_std below carries flag 0 and an app id;
		// the embedded tests use one form of each kind.
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_formdesign (FID, FNUMBER, FISCUSTOM) VALUES (?, ?, ?)",
				new Object[] { "form-custom", "bill_custom", "1" });
		DB.execute(DBRoute.meta, "DELETE FROM t_meta_formdesign WHERE FNUMBER = ?", new Object[] { "bill_std" });
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_formdesign (FID, FNUMBER, FISCUSTOM, FBIZAPPID) VALUES (?, ?, ?, ?)",
				new Object[] { "form-std", "bill_std", "0", "bos" });
	}

	private static void assertRefused(String path, String page, String code) throws Exception {
		String location = redirect(path);
		assertEquals(page, param(location, "targetUrl"), path);
		assertEquals(code, param(location, "errorCode"), path);
	}

	@Test
	public void publishEntrancesEndOnPublishLicenceOrServiceError() throws Exception {
		assertRefused("/qinganalysis/publishEntrance.do?publishId=pub-sales", "error.html", "3010002");
		assertRefused("/qinganalysis/editSquareCardEntrance.do?publishId=pub-sales", "error.html", "3010002");
		assertRefused("/qinganalysis/timedPushContentEditEntrance.do?pushTarget=lapp&configId=push-sales",
				"error.html", "3010002");
		// With a publish id that is not stored, the code changes from 3010002 to 2005001.
		assertRefused("/qinganalysis/editSquareCardEntrance.do?publishId=gone", "error.html", "2005001");
		// An empty ctrlRefId ends on the card error page, with a text code instead of a number.
		assertRefused("/qinganalysis/devCtrlCardEntrance.do?ctrlRefId=", "qing-card-error.html", "unsetCardSource");
	}

	@Test
	public void embeddedEntrancesOfCustomFormEndOnEmbeddedLicenceRefusal() throws Exception {
		assertRefused("/qinganalysis/qingViewEntrance.do?billFormId=bill_custom&pageId=pg1",
				"closeable-error.html", "3010002");
		assertRefused("/qinganalysis/qingControlEntrance.do?billFormId=bill_custom&pageId=pg1&ctrKey=qing1",
				"closeable-error.html", "3010002");
		// Registers view pg2 in the current session with a factory that builds a Control for the
		// requested key. Even with that view present, the standard form is still refused with
		// 3010002.
		SessionManager.getCurrent().addView("pg2", key -> new Control(key));
		assertRefused("/qinganalysis/qingControlEntrance.do?billFormId=bill_std&pageId=pg2&ctrKey=qing1",
				"closeable-error.html", "3010002");
	}

	@Test
	public void qhfImportEndsOnLicenceRefusal() throws Exception {
		// The file a.qhf is never created by this test, and the request is expected to be refused
		// with 3010002.
		assertRefused("/qinganalysis/importQHFEntrance.do?fileName=a.qhf", "error.html", "3010002");
	}
}
