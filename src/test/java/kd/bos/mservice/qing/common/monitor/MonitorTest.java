/*
 * Checks two monitor paths. The bucket-group mount check should report one state per group, for a
 * folder that exists and one that does not. The version lookup should take the cosmic_bos row from
 * the industry version table. A small helper builds the BucketGroupInfo inputs with a local server
 * and a client path.
 */
package kd.bos.mservice.qing.common.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.dfs.common.model.BucketGroupInfo;
import com.dornemex.bos.qing.monitor.model.dfs.BucketGroupStateInfo;
import com.dornemex.bos.qing.test.TestDB;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.qing.common.behavior.dao.BehaviorDao;

public class MonitorTest {

	@Test
	public void mountCheckGivesStatePerFolder() throws Exception {
		File existing = new File("target/qing-home/mount-ok");
		existing.mkdirs();
		List<BucketGroupInfo> groups = Arrays.asList(group("ok", existing.getPath()),
				group("missing", "target/qing-home/no-such-mount"));

		Map<String, String> states = new HashMap<String, String>();
		// The batch is re-run until both group names have a state, or for at most 20 rounds; a
		// later state for the same name overwrites the earlier one.
		for (int i = 0; i < 20 && states.size() < 2; i++) {
			List<BucketGroupStateInfo> result = BucketGroupStateChecker.getInstance().batchCheckBucketGroup(groups);
			for (BucketGroupStateInfo info : result) {
				states.put(info.getGroupName(), info.getMountState());
			}
		}

		assertEquals("NORMAL", states.get("ok"));
		assertEquals("UNREADABLE", states.get("missing"));
	}

	@Test
	public void versionComesFromIndustryVersionTable() {
		TestDB.clear("T_BAS_INDUSTRY_VERSION");
		// Two rows are inserted, so the lookup must pick the cosmic_bos key and not simply the
		// first row.
		DB.execute(DBRoute.meta, "INSERT INTO T_BAS_INDUSTRY_VERSION VALUES (?,?),(?,?)",
				new Object[] { "other", "1.0", "cosmic_bos", "5.0.2" });
		assertEquals("5.0.2", BehaviorDao.getQingVersion());
	}

	private static BucketGroupInfo group(String name, String path) {
		BucketGroupInfo info = new BucketGroupInfo();
		info.setName(name);
		info.setServerIp("local");
		info.setClientFilePath(path);
		return info;
	}
}
