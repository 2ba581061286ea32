/*
 * Checks that the license checkers and the helpers built on them refuse. The product checkers
 * return bare int codes. The publish check turns a stored publish's source type into one of those
 * codes as a message. The preset-data check passes free data and names the paid groups it refuses.
 * The last test loads the initializer in a separate class loader to see which checker a product
 * code property makes it register.
 */
package kd.bos.mservice.qing.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.license.IEncryptDataLicenseChecker.EncryptDataLicenseCheckResult;
import com.dornemex.bos.qing.common.strategy.license.QingLicenseCheckResult;
import com.dornemex.bos.qing.test.TestDB;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.qing.customservice.DBSupportStrategyImpl;

public class LicenseCheckTest {

	@Test
	public void productChecksRefuse() {
		COSMICQingLicenseChecker checker = new COSMICQingLicenseChecker();
		// The report check returns a different code from the plain licence check, and the JDY
		// checker returns the same code as the COSMIC one.
		assertEquals(3010002, checker.checkLicence());
		assertEquals(3010005, checker.checkQingReportLicense());
		assertEquals(3010002, new JDYQingLicenceChecker().checkLicence());
	}

	@Test
	public void publishCheckOnStoredRowRefuses() {
		TestDB.clear("T_QING_PUBLISH");
		// Only FID, FSOURCE and FTAGID are set. The extreport row is expected to yield the report
		// code and the dashboard row the other code, both as message strings.
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_PUBLISH (FID, FSOURCE, FTAGID) VALUES (?, ?, ?)",
				new Object[] { "pub-rpt", "extreport", "tag-1" });
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_PUBLISH (FID, FSOURCE, FTAGID) VALUES (?, ?, ?)",
				new Object[] { "pub-dsb", "dashboard", "tag-2" });
		// Registered before the two publish checks, which look up the rows inserted above.
		CustomStrategyRegistrar.register(new DBSupportStrategyImpl());

		QingLicenseCheckResult report = QingLicenseHelper.checkLicenseForPublish("pub-rpt");
		assertFalse(report.isHasLicense());
		assertEquals("3010005", report.getMessage());
		QingLicenseCheckResult analysis = QingLicenseHelper.checkLicenseForPublish("pub-dsb");
		assertFalse(analysis.isHasLicense());
		assertEquals("3010002", analysis.getMessage());
	}

	@Test
	public void presetDataCheckPassesFreeAndRefusesPaid() {
		new QingContext().setUserId("100");
		EncryptDataLicenseCheckerImpl checker = new EncryptDataLicenseCheckerImpl();

		assertTrue(checker.checkPresetDataLicense("{\"licenseType\":\"free\"}").isHasLicense());

		// With licenseType charge and two groups, the refusal message is expected to list their
		// groupIds joined by a comma, CP_A,CP_B, in input order.
		EncryptDataLicenseCheckResult paid = checker.checkPresetDataLicense("{\"licenseType\":\"charge\",\"encryptLicenseCheckSubModels\":"
				+ "[{\"groupId\":\"CP_A\",\"groupNumber\":7},{\"groupId\":\"CP_B\",\"groupNumber\":8}]}");
		assertFalse(paid.isHasLicense());
		// The message doubles as the failure text, so a mismatch shows what was produced.
		assertTrue(paid.getMessage().contains("CP_A,CP_B"), paid.getMessage());
	}

	@Test
	public void jdyChoiceFollowsProperty() throws Exception {
		// Only upper-case JDY selects the JDY checker; lower-case jdy gives the COSMIC one, so the
		// property is matched case-sensitively.
		assertEquals(JDYQingLicenceChecker.class.getName(), registeredCheckerFor("JDY"));
		assertEquals(COSMICQingLicenseChecker.class.getName(), registeredCheckerFor("jdy"));
	}

	/**
	 * Runs the initializer in a class loader of its own, since the strategy registry keeps the
	 * first checker registered in a JVM.
	 */
	private static String registeredCheckerFor(String productCode) throws Exception {
		// Turns every class-path entry into a URL, so the new loader can define each class again.
		List<URL> urls = new ArrayList<URL>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(path).toURI().toURL());
		}
		String old = System.getProperty("qing.product.code");
		System.setProperty("qing.product.code", productCode);
		// With the system loader's parent as parent, application classes are found only through
		// these URLs and get static state separate from the copies this test uses.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent())) {
			Object initializer = loader.loadClass("kd.bos.mservice.qing.extension.customstrategy.COSMICQingInitializeService")
					.getDeclaredConstructor().newInstance();
			// Every call goes through reflection, because classes from this loader are distinct
			// from the same-named classes the test was compiled against.
			initializer.getClass().getMethod("initialize").invoke(initializer);
			Class<?> checkerInterface = loader.loadClass("com.dornemex.bos.qing.common.strategy.license.IQingLicenceChecker");
			Object checker = loader.loadClass("com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar")
					.getMethod("getStrategy", Class.class).invoke(null, checkerInterface);
			// Only the class name is returned, since a Class object from this loader would not
			// equal the test's own class.
			return checker.getClass().getName();
		} finally {
			// The property is restored, or cleared if it was unset, even when loading or invoking
			// throws, so later tests see the value they started with.
			if (old == null) {
				System.clearProperty("qing.product.code");
			} else {
				System.setProperty("qing.product.code", old);
			}
		}
	}
}
