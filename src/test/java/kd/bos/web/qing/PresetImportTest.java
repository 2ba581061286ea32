package kd.bos.web.qing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.mservice.qing.QingService;
import kd.bos.servicehelper.DispatchServiceHelper;

public class PresetImportTest {

	private static final AtomicInteger IMPORTS = new AtomicInteger();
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
		QingAction action = new QingAction();
		RequestContext context = RequestContext.get();
		context.setTenantId("t1");
		context.setAccountId("a1");

		failing = true;
		action.syncExecutePresetPkg();
		failing = false;
		action.syncExecutePresetPkg();
		action.syncExecutePresetPkg();
		assertEquals(2, IMPORTS.get());

		context.setAccountId("a2");
		action.syncExecutePresetPkg();
		action.syncExecutePresetPkg();
		assertEquals(3, IMPORTS.get());
	}
}
