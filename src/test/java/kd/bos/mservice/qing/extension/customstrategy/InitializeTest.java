/*
 * Checks that startup initialization registers the data-modeling service under its request path
 * and a custom strategy implementation for each of fifteen strategy interfaces. It also checks
 * that a second initialization run leaves an already registered service in place. The test runs
 * initialization, looks each strategy up through the registrar and matches the class name of its
 * implementation, then swaps the service registration and runs initialization again. Registrations
 * live in static state in the service factory, so the finally block puts the modeling service back
 * for other tests in the same JVM.
 */
package kd.bos.mservice.qing.extension.customstrategy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.ICustomDBStrategy;
import com.dornemex.bos.qing.common.strategy.environment.IEnvironmentStrategy;
import com.dornemex.bos.qing.common.strategy.excel.IExcelCustomStrategy;
import com.dornemex.bos.qing.common.strategy.export.ICheckExportPermission;
import com.dornemex.bos.qing.common.strategy.framework.ITaskDistributeStrategy;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.common.strategy.license.IEncryptDataLicenseChecker;
import com.dornemex.bos.qing.common.strategy.license.IQingLicenceChecker;
import com.dornemex.bos.qing.common.strategy.oplog.IOpLogStrategy;
import com.dornemex.bos.qing.common.strategy.publish.IPublishStrategy;
import com.dornemex.bos.qing.common.strategy.publishmenu.IPublishMenuStrategy;
import com.dornemex.bos.qing.data.domain.source.db.IBizSourceConversionStrategy;
import com.dornemex.bos.qing.data.domain.source.db.IDBConnectionCheckerStrategy;
import com.dornemex.bos.qing.response.IResponseStrategy;

import kd.bos.mservice.qing.customservice.IQingDbCenterStrategy;
import kd.bos.mservice.qing.subject.SubjectModelingService;

public class InitializeTest {

	@Test
	public void initializeOnStartWiresOnce() throws Exception {
		QingInitializeHelper.initializeOnStart();
		assertTrue(QingServiceFactory.getServiceImpl("/qing/dataModeling.do") instanceof SubjectModelingService);

		// LinkedHashMap keeps insertion order, so checks run and fail in the listed order. Each
		// value is a fragment that the implementation class name must contain, not the full class
		// name, so a different package still passes.
		Map<Class<?>, String> strategies = new LinkedHashMap<Class<?>, String>();
		strategies.put(ICustomDBStrategy.class, "DBSupportStrategyImpl");
		strategies.put(IExcelCustomStrategy.class, "COSMICExcelCustomStrategyImpl");
		strategies.put(IPublishMenuStrategy.class, "PublishAppMenuStrategyImpl");
		strategies.put(IPublishStrategy.class, "PublishStrategyImpl");
		strategies.put(ICheckExportPermission.class, "CheckExportPermissionImpl");
		strategies.put(IEnvironmentStrategy.class, "EnvironmentStrategyImpl");
		strategies.put(IOpLogStrategy.class, "OpLogStrategyImpl");
		strategies.put(ITaskDistributeStrategy.class, "CosmicTaskDistributeStrategyImpl");
		strategies.put(IIntegratedHelperStrategy.class, "IntegratedHelperImpl");
		strategies.put(IResponseStrategy.class, "COSMICResponseImpl");
		strategies.put(IDBConnectionCheckerStrategy.class, "DBConnectionCheckerStrategyImpl");
		strategies.put(IBizSourceConversionStrategy.class, "BizSourceConversionStrategyImpl");
		strategies.put(IQingDbCenterStrategy.class, "COSMICQingDbCenterStrategyImpl");
		strategies.put(IEncryptDataLicenseChecker.class, "EncryptDataLicenseCheckerImpl");
		strategies.put(IQingLicenceChecker.class, "LicenseChecker");
		for (Map.Entry<Class<?>, String> entry : strategies.entrySet()) {
			Object strategy = CustomStrategyRegistrar.getStrategy(entry.getKey());
			// The interface name is the assertion message, so a failure names the strategy that is
			// missing or wrong. A null from the registrar fails the check without a
			// NullPointerException because the && short-circuits.
			assertTrue(strategy != null && strategy.getClass().getName().contains(entry.getValue()), entry.getKey().getName());
		}

		// A plain Object is registered under the same path before initialization runs again. The
		// assertion expects that Object to survive, so a repeat initialization must not overwrite
		// a registration that is already present.
		QingServiceFactory.regist("/qing/dataModeling.do", Object.class);
		try {
			QingInitializeHelper.initializeOnStart();
			assertTrue(QingServiceFactory.getServiceImpl("/qing/dataModeling.do").getClass() == Object.class);
		} finally {
			// Restores the real service even when the assertion fails, because the factory is
			// static and SubjectModelingServiceTest looks up this same path.
			QingServiceFactory.regist("/qing/dataModeling.do", SubjectModelingService.class);
		}
	}
}
