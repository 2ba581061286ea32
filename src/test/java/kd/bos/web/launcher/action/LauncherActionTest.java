/*
 * Checks three things about the launcher JNLP download: it is sent as an attachment, its codebase
 * is the host root, and each jar listed in the JNLPFile.properties resource appears as a jar
 * element carrying the version given in that file.
 */
package kd.bos.web.launcher.action;

import static com.dornemex.bos.qing.test.TestHost.call;
import static com.dornemex.bos.qing.test.TestHost.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.test.TestHost;

public class LauncherActionTest {

	@Test
	public void jnlpFillsRootAndListsEveryJar() throws Exception {
		assertEquals("attachment;filename=Launcher.jnlp",
				call("GET", "/launcher/JNLP.do", null).getHeaderField("Content-Disposition"));
		String jnlp = get("/launcher/JNLP.do");
		assertTrue(jnlp.contains("codebase=\"" + TestHost.root() + "/\""));

		Properties jars = new Properties();
		try (InputStream in = LauncherAction.class.getResourceAsStream("JNLPFile.properties")) {
			jars.load(in);
		}
		for (String jar : jars.stringPropertyNames()) {
			// Only the extreport launcher jar is expected with main="true"; every other listed jar
			// must carry main="false".
			String main = "extreport-launcher-1.0.jar".equals(jar) ? "true" : "false";
			assertTrue(jnlp.contains("<jar href=\"lib/" + jar + "?version=" + jars.getProperty(jar) + "\" main=\"" + main + "\"/>"), jar);
		}
		// Without this check the loop would pass on an empty properties file, or on one that lacks
		// the main jar.
		assertTrue(jars.containsKey("extreport-launcher-1.0.jar"));
	}
}
