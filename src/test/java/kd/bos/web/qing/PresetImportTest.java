/*
 * Checks that the preset-import endpoint runs QingService.importPreset once per tenant-and-account
 * pair, and that a call which threw does not count as done. It puts a counting subclass into
 * DispatchServiceHelper's private INSTANCES map under QingService's class name. The static counter
 * and the failing flag are shared between the test and that subclass.
 */
package kd.bos.web.qing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.test.TestHost;

import kd.bos.mservice.qing.QingService;
import kd.bos.servicehelper.DispatchServiceHelper;

public class PresetImportTest {

	/**
	 * Counts every importPreset call, including those that throw, so the totals below include the
	 * failed first attempt.
	 */
	private static final AtomicInteger IMPORTS = new AtomicInteger();
	/**
	 * Read inside the service, which may run on a request thread other than the test's, hence
	 * volatile.
	 */
	private static volatile boolean failing;

	public static class CountingQingService extends QingService {
		@Override
		public boolean importPreset() {
			IMPORTS.incrementAndGet();
			if (failing) {
				throw new IllegalStateException("preset package unreadable");
			}
			return true;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void importsOncePerTenantAndAccountAndRetriesAfterFailure() throws Exception {
		Field instances = DispatchServiceHelper.class.getDeclaredField("INSTANCES");
		instances.setAccessible(true);
		((Map<String, Object>) instances.get(null)).put(QingService.class.getName(), new CountingQingService());
		failing = true;
		importPreset("a1");
		failing = false;
		importPreset("a1");
		importPreset("a1");
		// The failed call and the first successful one both reach the service, and the third a1
		// call does not, giving 2.
		assertEquals(2, IMPORTS.get());

		importPreset("a2");
		importPreset("a2");
		// Account a2 reaches the service once and its repeat does not: 2 + 1 = 3.
		assertEquals(3, IMPORTS.get());
	}

	private static void importPreset(String account) throws Exception {
		// Expects HTTP 200 even for the first a1 call, where importPreset throws.
		assertEquals(200, TestHost.call("GET", "/qinganalysis/syncExecutePresetPkg.do?tenantId=t1&accountId=" + account, null)
				.getResponseCode());
	}
}
