/*
 * Prepares the monitor broker on disk. It makes sure the temporary and deploy directories exist,
 * then writes the whole config as UTF-8 JSON to broker-deploy.json in the deploy directory.
 * Directory and IO failures are logged as warnings rather than thrown.
 */
package com.dornemex.bos.qing.monitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

public class MonitorBrokerAutoDeployer {

	private static final String DEPLOY_CONFIG_FILE = "broker-deploy.json";

	public static void deployAndStartMonitorBroker(BrokerDeployConfig deployConfig) {
		File tmpDir = new File(deployConfig.getPkgTmpDir());
		File deployDir = new File(deployConfig.getDeployPath());
		// Each directory passes if it already exists or mkdirs creates it. If either fails, the
		// method returns without writing anything.
		if (!(tmpDir.isDirectory() || tmpDir.mkdirs()) || !(deployDir.isDirectory() || deployDir.mkdirs())) {
			LogUtil.warn("can not create monitor broker directory:" + deployDir.getAbsolutePath());
			return;
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so each deploy replaces the previous
			// config completely.
			out = new FileOutputStream(new File(deployDir, DEPLOY_CONFIG_FILE));
			out.write(JsonUtil.encodeToString(deployConfig).getBytes(StandardCharsets.UTF_8));
			LogUtil.info("monitor broker deployed to " + deployDir.getAbsolutePath() + ", cluster:" + deployConfig.getClusterName());
		} catch (IOException e) {
			LogUtil.warn("deploy monitor broker error:" + e.getMessage(), e);
		} finally {
			// Closes the stream whether or not the write succeeded.
			CloseUtil.close(out);
		}
	}
}
