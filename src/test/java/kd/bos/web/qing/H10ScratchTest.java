package kd.bos.web.qing;

import java.net.HttpURLConnection;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.bos.qing.test.TestHost;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class H10ScratchTest {

	private static void show(String path) throws Exception {
		HttpURLConnection c = TestHost.call("GET", path, null);
		int code = c.getResponseCode();
		System.out.println("### " + path + " -> " + code + " " + c.getHeaderField("Location"));
		if (code != 302) {
			try {
				System.out.println(new String(TestHost.bytes(c), "UTF-8"));
			} catch (Exception e) {
				System.out.println("ERR " + e);
			}
		}
	}

	@Test
	public void explore() throws Exception {
		TestHost.root();
		TestDB.clear("T_QING_PUBLISH", "T_QING_PUSH_CONFIG_INFO", "t_meta_formdesign");
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_PUBLISH (FID, FNAME, FSOURCE, FTAGID, FTARGETTYPE, FCARRYDATA, "
				+ "FISPRESET, FANONYMOUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "p1", "销售看板", "dashboard", "t1", "1", "true", "false", "true" });
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FTAGID, FSOURCETYPE, FCREATORID) VALUES (?, ?, ?, ?)",
				new Object[] { "c1", "p1", "dashboard", "1" });
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_formdesign (FID, FNUMBER, FISCUSTOM) VALUES (?, ?, ?)",
				new Object[] { "f1", "bill_a", "1" });
		show("/qinganalysis/publishEntrance.do?publishId=p1");
		show("/qinganalysis/publishEntrance.do?publishId=gone");
		show("/qinganalysis/editSquareCardEntrance.do?publishId=p1");
		show("/qinganalysis/editSquareCardEntrance.do?publishId=gone");
		show("/qinganalysis/timedPushContentEditEntrance.do?pushTarget=lapp&configId=c1");
		show("/qinganalysis/timedPushContentEditEntrance.do?pushTarget=lapp&configId=gone");
		show("/qinganalysis/devCtrlCardEntrance.do?ctrlRefId=");
		show("/qinganalysis/qingViewEntrance.do?billFormId=bill_a&pageId=pg1");
		show("/qinganalysis/qingControlEntrance.do?billFormId=bill_a&pageId=pg1&ctrKey=k1");
		show("/qinganalysis/importQHFEntrance.do?fileName=a.qhf");
		show("/qinganalysis/lappEntrance.do?qingLightAppHomePage=true&appType=x");
		show("/qinganalysis/lappEntrance.do?li=abc&analysisId=a1&publishId=p1");
		show("/qinganalysis/lappPreviewEntrance.do?appID=qing");
		show("/qinganalysis/lappPreviewEntrance.do");
	}
}
