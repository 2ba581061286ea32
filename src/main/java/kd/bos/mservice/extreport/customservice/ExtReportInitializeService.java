/*
 * Runs once at startup to wire the extended report module into the Qing framework. URL paths are
 * mapped to service classes, and named Hessian RPC services are mapped to their implementations.
 * It also registers the proxy factory and the client-closed strategy, adds the database reference
 * provider for the Extreport origin type, and sets a JVM-wide temp file property.
 */
package kd.bos.mservice.extreport.customservice;

import com.dornemex.bos.extreport.common.strategy.ExtReportCustomStrategyRegistrar;
import com.dornemex.bos.qing.common.extension.api.IQingInitializeService;
import com.dornemex.bos.qing.common.framework.server.dependency.QingHessianServiceFactory;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.dbmanage.reference.DBRefDetailProviderFactory;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.localimpl.LocalTempExtFile;

import kd.bos.mservice.extreport.common.ResourceLockService;
import kd.bos.mservice.extreport.common.UserService;
import kd.bos.mservice.extreport.common.strategy.ProxyFactoryImpl;
import kd.bos.mservice.extreport.designer.DataSetDesignerService;
import kd.bos.mservice.extreport.designer.ExtFilterService;
import kd.bos.mservice.extreport.designer.ExtMacroService;
import kd.bos.mservice.extreport.designer.ExtReportDesignerExecuteService;
import kd.bos.mservice.extreport.designer.ExtReportDesignerService;
import kd.bos.mservice.extreport.designer.SysVarService;
import kd.bos.mservice.extreport.manage.ExtReportManageService;
import kd.bos.mservice.extreport.manage.domain.dbref.DBRefDetailProvider;
import kd.bos.mservice.extreport.runtime.RuntimeService;

public class ExtReportInitializeService implements IQingInitializeService{
	
	@Override
	public void initialize() {
		// The path strings are the request keys the framework matches, so renaming one breaks any
		// client that posts to the old path.
		QingServiceFactory.regist("/qing_rpt/manage.do", ExtReportManageService.class);
		QingServiceFactory.regist("/qing_rpt/runtime.do", RuntimeService.class);
		// The Hessian names are the lookup keys RPC clients use. They need not match the class
		// name: "dataSourceService" resolves to DataSetDesignerService.
		QingHessianServiceFactory.regist("userService", UserService.class);
		QingHessianServiceFactory.regist("extReportDesignerService", ExtReportDesignerService.class);
		QingHessianServiceFactory.regist("extReportDesignerExecuteService", ExtReportDesignerExecuteService.class);
		QingHessianServiceFactory.regist("resourceLockService", ResourceLockService.class);
		QingHessianServiceFactory.regist("dataSourceService", DataSetDesignerService.class);
		QingHessianServiceFactory.regist("sysVarService", SysVarService.class);
		QingHessianServiceFactory.regist("extFilterService", ExtFilterService.class);
		QingHessianServiceFactory.regist("macroService", ExtMacroService.class);
		// ProxyFactoryImpl goes to the ext-report registrar, while the client-closed strategy goes
		// to the common Qing registrar.
		ExtReportCustomStrategyRegistrar.register(new ProxyFactoryImpl());
		// Registering here is how ExtReportClientClosedStrategyImpl becomes known to the
		// framework's strategy registry.
		CustomStrategyRegistrar.register(new ExtReportClientClosedStrategyImpl());
		// The provider is a shared singleton, obtained through getInstance rather than created per
		// registration.
		DBRefDetailProviderFactory.registProvider(RefFromType.Extreport, DBRefDetailProvider.getInstance());
		// System.setProperty is process-wide, so every component in this JVM that reads
		// "ext.tempfile.impl" gets LocalTempExtFile's class name.
		System.setProperty("ext.tempfile.impl", LocalTempExtFile.class.getName());
	}
}
