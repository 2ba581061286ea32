/*
 * Registers this platform's implementations with the Qing core at startup, all inside one
 * initialize call that takes no input and returns nothing. Most steps hand either a new instance
 * or a class object to a static registrar, factory or hook, while some classes register themselves
 * through their own static regist() method. The only branch reads a system property to pick a
 * license checker. Request paths are bound to service classes, and message, schedule and
 * resource-info domains are keyed by values read from enums. Starting distributed-task handling
 * comes last, after every other registration line.
 */
package kd.bos.mservice.qing.extension.customstrategy;

import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.extension.api.IQingInitializeService;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.common.grammar.funcimpl.WorkTimeFunctions;
import com.dornemex.bos.qing.common.lock.ResourceLockFactory;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.config.ConfigManager;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.data.domain.source.SourceDomainFactory;
import com.dornemex.bos.qing.data.model.designtime.source.DmoSource;
import com.dornemex.bos.qing.data.model.runtime.compare.supplier.SQLMacroVarCompareApiSuppiler;
import com.dornemex.bos.qing.dbmanage.DBManageService;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.dbmanage.reference.DBRefDetailProviderFactory;
import com.dornemex.bos.qing.imagelibrary.ImageLibraryService;
import com.dornemex.bos.qing.imagelibrary.domian.ImgLibResInfoManagerDomain;
import com.dornemex.bos.qing.imexport.service.QHFCoreService;
import com.dornemex.bos.qing.imexport.service.QHFDsbDesignService;
import com.dornemex.bos.qing.imexport.service.QHFRuntimeDsbService;
import com.dornemex.bos.qing.imexport.service.QHFService;
import com.dornemex.bos.qing.linkage.LinkageService;
import com.dornemex.bos.qing.macro.MacroService;
import com.dornemex.bos.qing.macro.domain.DesignTimeMacroRegister;
import com.dornemex.bos.qing.manage.ThemeService;
import com.dornemex.bos.qing.manage.domain.ThemeResInfoManagerDomain;
import com.dornemex.bos.qing.manage.domain.ThemeScheduleExecuteDomain;
import com.dornemex.bos.qing.manage.handover.HandOverService;
import com.dornemex.bos.qing.manage.handover.domain.HandlerOverMessageDomain;
import com.dornemex.bos.qing.map.MapDesignerServiceImpl;
import com.dornemex.bos.qing.map.MapLoader;
import com.dornemex.bos.qing.map.MapManageService;
import com.dornemex.bos.qing.message.MessageManageService;
import com.dornemex.bos.qing.message.domain.MessageDomainFactory;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.preset.domain.PresetManageDomain;
import com.dornemex.bos.qing.publish.PublishServcieFacade;
import com.dornemex.bos.qing.publish.domain.LappSyncPubMessageDomain;
import com.dornemex.bos.qing.publish.domain.PublishAuthorizedMessageDomain;
import com.dornemex.bos.qing.publish.domain.PublishInfoScheduleExecuteDomain;
import com.dornemex.bos.qing.publish.domain.PublishResInfoManagerDomain;
import com.dornemex.bos.qing.publish.target.analysiscenter.AnalysisCenterRuntimeService;
import com.dornemex.bos.qing.publish.target.card.CardRuntimeService;
import com.dornemex.bos.qing.publish.target.email.domain.EmailScheduleExecuteDomain;
import com.dornemex.bos.qing.publish.target.lapp.LappScheduleExecuteDomain;
import com.dornemex.bos.qing.resource.domain.ResInfoManagerDomainFactory;
import com.dornemex.bos.qing.resource.model.ResInfoManagerType;
import com.dornemex.bos.qing.schedule.domain.ScheduleExecuteDomainFactory;
import com.dornemex.bos.qing.schedule.model.ScheduleMethodNameEnum;
import com.dornemex.bos.qing.schema.SchemaManageService;
import com.dornemex.bos.qing.service.Associate;
import com.dornemex.bos.qing.service.CoreService;
import com.dornemex.bos.qing.util.MethodInvokeUtil;

import kd.bos.mservice.qing.bill.BillService;
import kd.bos.mservice.qing.common.behavior.BehaviorService;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.QingWorkTimeCalculator;
import kd.bos.mservice.qing.common.security.COSMICQingLicenseChecker;
import kd.bos.mservice.qing.common.security.EncryptDataLicenseCheckerImpl;
import kd.bos.mservice.qing.common.security.JDYQingLicenceChecker;
import kd.bos.mservice.qing.config.ConfigSettingZkImpl;
import kd.bos.mservice.qing.customservice.AppMenuManageDomainStrategy;
import kd.bos.mservice.qing.customservice.AppMenuServiceStrategy;
import kd.bos.mservice.qing.customservice.COSMICEnumValueStrategyImpl;
import kd.bos.mservice.qing.customservice.COSMICExcelCustomStrategyImpl;
import kd.bos.mservice.qing.customservice.COSMICQingDbCenterStrategyImpl;
import kd.bos.mservice.qing.customservice.COSMICResponseImpl;
import kd.bos.mservice.qing.customservice.CheckExportPermissionImpl;
import kd.bos.mservice.qing.customservice.DBConnectionCheckerStrategyImpl;
import kd.bos.mservice.qing.customservice.DBSupportStrategyImpl;
import kd.bos.mservice.qing.customservice.EnvironmentStrategyImpl;
import kd.bos.mservice.qing.customservice.LappStrategyImpl;
import kd.bos.mservice.qing.customservice.LinkageStrategyImpl;
import kd.bos.mservice.qing.customservice.OpLogStrategyImpl;
import kd.bos.mservice.qing.customservice.PresetStrategyImpl;
import kd.bos.mservice.qing.customservice.PublishAppMenuStrategyImpl;
import kd.bos.mservice.qing.customservice.PublishStrategyImpl;
import kd.bos.mservice.qing.customservice.QHFStrategyImpl;
import kd.bos.mservice.qing.customservice.SessionFactoryStrategyImpl;
import kd.bos.mservice.qing.dashboard.DashboardService;
import kd.bos.mservice.qing.dashboard.EmailPushDsbEditService;
import kd.bos.mservice.qing.dashboard.LappPushDsbEditService;
import kd.bos.mservice.qing.dashboard.PublishedDsbEditService;
import kd.bos.mservice.qing.dashboard.RuntimeDashboardService;
import kd.bos.mservice.qing.data.domain.BizSourceConversionStrategyImpl;
import kd.bos.mservice.qing.data.domain.ERPCloudEntitySourceDomain;
import kd.bos.mservice.qing.distribute.CosmicTaskDistributeStrategyImpl;
import kd.bos.mservice.qing.dmo.domain.DmoDataModelingManageDomain;
import kd.bos.mservice.qing.imexport.integration.cardctrl.CardCtrlImExportRegister;
import kd.bos.mservice.qing.imexport.service.QHFDMService;
import kd.bos.mservice.qing.macro.DBCenterSourceMacroRefCollector;
import kd.bos.mservice.qing.macro.DBRefDetailProvider;
import kd.bos.mservice.qing.macro.MacroExecutorImpl;
import kd.bos.mservice.qing.macro.SQLMacroVarCompareProviderImpl;
import kd.bos.mservice.qing.map.MapLibraryLoaderImpl;
import kd.bos.mservice.qing.preparedata.PrepareDataService;
import kd.bos.mservice.qing.preset.CosmicHomePageCardUpdater;
import kd.bos.mservice.qing.publish.appmenu.AppMenuService;
import kd.bos.mservice.qing.publish.card.CardService;
import kd.bos.mservice.qing.publish.email.EmailManageService;
import kd.bos.mservice.qing.publish.lapp.IERPLappServcie;
import kd.bos.mservice.qing.schedule.executer.impl.EmailPublishScheduleExecuter;
import kd.bos.mservice.qing.schedule.executer.impl.PushScheduleExecuter;
import kd.bos.mservice.qing.schedule.executer.impl.SubjectExtractDataScheduleExecuter;
import kd.bos.mservice.qing.schedule.executer.impl.UpdateLappThumbnailScheduleExecuter;
import kd.bos.mservice.qing.schema.COSMICQingCustomSchemaStrategyImpl;
import kd.bos.mservice.qing.schema.SchemaExportStrategyImpl;
import kd.bos.mservice.qing.subject.SubjectModelingService;
import kd.bos.mservice.qing.util.AssociateInjector;
import kd.bos.mservice.qing.util.IntegratedHelperImpl;
import kd.bos.mservice.qingshared.common.profiler.AsyncProfilerService;
import kd.bos.mservice.qingshared.common.resourcelock.ResourceLockFactoryImpl;
import kd.bos.mservice.qingshared.common.schedule.domain.QuartzMessageDomain;

/**
 * Startup hook that wires this platform's implementations into the Qing core: custom strategies,
 * hooks, request-path services, and message, schedule and resource-info domains.
 */
public class COSMICQingInitializeService implements IQingInitializeService {

    /**
     * Everything is registered in this single call. Every call creates new instances, so running
     * it twice registers every item again.
     */
    public void initialize() {
        // Each strategy is registered as a fresh instance, one per implementation. The license
        // checker is added after this group because it depends on the product code.
        CustomStrategyRegistrar.register(new COSMICEnumValueStrategyImpl());
        // Order inside this group is not checked by anything here. Each line only adds one more
        // object to the same registrar, so moving a line within the group changes only the order
        // of registration.
        CustomStrategyRegistrar.register(new COSMICExcelCustomStrategyImpl());
        CustomStrategyRegistrar.register(new COSMICQingDbCenterStrategyImpl());
        CustomStrategyRegistrar.register(new COSMICResponseImpl());
        CustomStrategyRegistrar.register(new DBConnectionCheckerStrategyImpl());
        CustomStrategyRegistrar.register(new LappStrategyImpl());
        CustomStrategyRegistrar.register(new PresetStrategyImpl());
        CustomStrategyRegistrar.register(new QHFStrategyImpl());
        CustomStrategyRegistrar.register(new LinkageStrategyImpl());
        CustomStrategyRegistrar.register(new SchemaExportStrategyImpl());
        CustomStrategyRegistrar.register(new COSMICQingCustomSchemaStrategyImpl());
        CustomStrategyRegistrar.register(new DBSupportStrategyImpl());
        // IntegratedHelperImpl and the AppMenu classes below pass through the same registrar as
        // the classes named Strategy. Nothing here narrows what kind of object the registrar
        // accepts.
        CustomStrategyRegistrar.register(new IntegratedHelperImpl());
        CustomStrategyRegistrar.register(new PublishAppMenuStrategyImpl());
        CustomStrategyRegistrar.register(new AppMenuServiceStrategy());
        CustomStrategyRegistrar.register(new AppMenuManageDomainStrategy());
        CustomStrategyRegistrar.register(new BizSourceConversionStrategyImpl());
        // This encrypt-data checker is registered unconditionally. After initialize it therefore
        // sits alongside whichever product checker the branch below picks, not in place of it.
        CustomStrategyRegistrar.register(new EncryptDataLicenseCheckerImpl());
        CustomStrategyRegistrar.register(new PublishStrategyImpl());
        CustomStrategyRegistrar.register(new CheckExportPermissionImpl());
        CustomStrategyRegistrar.register(new EnvironmentStrategyImpl());
        CustomStrategyRegistrar.register(new OpLogStrategyImpl());
        CustomStrategyRegistrar.register(new CosmicTaskDistributeStrategyImpl());
        CustomStrategyRegistrar.register(new SessionFactoryStrategyImpl());

        // Reads the product code from the system property "qing.product.code". Only the exact,
        // case-sensitive value "JDY" selects the JDY license checker. A missing property or any
        // other value registers the COSMIC checker, so exactly one checker is registered either
        // way.
        String currentProductCode = System.getProperty("qing.product.code");
        // equals is called on the literal, so an unset property (null) does not throw and goes to
        // the else branch. For example, "jdy" or " JDY" also register the COSMIC checker.
        if("JDY".equals(currentProductCode)){
            //简道云的license检查
            CustomStrategyRegistrar.register(new JDYQingLicenceChecker());
        }else{
            //cosmic的license检查
            CustomStrategyRegistrar.register(new COSMICQingLicenseChecker());
        }

        // These classes register through their own static regist() methods instead of an instance
        // handed to a registrar.
        ERPCloudEntitySourceDomain.regist();
        // The key is the simple class name of DmoSource, read at runtime, so renaming that class
        // changes the key string. The domain is passed as a class object, not as an instance.
        SourceDomainFactory.regist(DmoSource.class.getSimpleName(), DmoDataModelingManageDomain.class);

        // Unlike the hooks further down, the lock factory is handed an instance built from the
        // shared module's implementation.
        ResourceLockFactory.regist(new ResourceLockFactoryImpl());
        // Each of these five services registers itself through a static call with no arguments.
        // What each call binds is not decided in this method.
        AppMenuService.regist();
        IERPLappServcie.regist();
        EmailManageService.regist();
        CardService.regist();
        // BillService has no request path in the list below, so this static call is its only
        // registration here.
        BillService.regist();

        //配置注入
        ConfigManager.getInstance().hookConfigSetting(new ConfigSettingZkImpl());

        //方法注释的注入
        MethodInvokeUtil.registMethodAnnotationInjector(Associate.class, new AssociateInjector());

        //地图加载器
        MapLoader.hookMapLibraryLoader(new MapLibraryLoaderImpl());

        //工作时计算器
        WorkTimeFunctions.hookWorkTimeCalculator(new QingWorkTimeCalculator());

        //宏变量的执行器
        RuntimeMacroRegister.registMacroExecutor(new MacroExecutorImpl());
        // Runtime macro execution and design-time collection of source references go to two
        // different registers, so each needs its own line.
        DesignTimeMacroRegister.registBizMetaSourceRefCollector(new DBCenterSourceMacroRefCollector());

        //sql宏变量的比较
        SQLMacroVarCompareApiSuppiler.registMacroVarComparator(new SQLMacroVarCompareProviderImpl());

        //宏变量的引用详情
        DBRefDetailProviderFactory.registProvider(RefFromType.Macro, DBRefDetailProvider.getInstance());

        // The updater is registered through a factory nested inside PresetManageDomain rather than
        // through a top-level registrar.
        PresetManageDomain.PresetCardIdUpdaterFactory.register(new CosmicHomePageCardUpdater());

        // Card-control import and export registers itself in the same static way as the services
        // above.
        CardCtrlImExportRegister.regist();

        //服务的注册
        QingServiceFactory.regist("/qing/themeManage.do", ThemeService.class);
        // Every path is mapped to a service class, not an instance. The paths in this block are
        // all distinct strings, so none of these lines binds a path that an earlier line already
        // used.
        QingServiceFactory.regist("/qing/analysisCenter.do", AnalysisCenterRuntimeService.class);
        QingServiceFactory.regist("/qing/dataModeling.do", SubjectModelingService.class);
        QingServiceFactory.regist("/qing/prepare.do", PrepareDataService.class);
        QingServiceFactory.regist("/qing/schemaManage.do", SchemaManageService.class);
        QingServiceFactory.regist("/qing/dashboard.do", DashboardService.class);
        // CoreService is imported from the core package, not from this platform's packages, yet it
        // is bound here alongside the platform's own services.
        QingServiceFactory.regist("/qing/core.do", CoreService.class);
        QingServiceFactory.regist("/qing/publishTo.do", PublishServcieFacade.class);
        QingServiceFactory.regist("/qing/imglib.do", ImageLibraryService.class);
        QingServiceFactory.regist("/qing/runtimeDashboard.do", RuntimeDashboardService.class);
        // The next three lines bind three separate dashboard-editing services: one for published
        // dashboards, one for email-push dashboards and one for lapp-push dashboards.
        QingServiceFactory.regist("/qing/editPublishedDsb.do", PublishedDsbEditService.class);
        QingServiceFactory.regist("/qing/editEmailPushDsb.do", EmailPushDsbEditService.class);
        QingServiceFactory.regist("/qing/editLappPushDsb.do", LappPushDsbEditService.class);
        // IERPLappServcie also had its static regist() called earlier. Binding it to
        // "/qing/lapp.do" is a separate step and does not replace that call.
        QingServiceFactory.regist("/qing/lapp.do", IERPLappServcie.class);
        // CardRuntimeService is a different class from the CardService registered statically
        // earlier. Both are registered, one by path and one by its own static call.
        QingServiceFactory.regist("/qing/card.do", CardRuntimeService.class);
        QingServiceFactory.regist("/qing/linkage.do", LinkageService.class);
        QingServiceFactory.regist("/qing/mapManage.do", MapManageService.class);
        QingServiceFactory.regist("/qing/mapDesigner.do", MapDesignerServiceImpl.class);
        // Five QHF paths follow. The first four services come from the core imexport package, and
        // QHFDMService on the fifth line comes from this platform's own package.
        QingServiceFactory.regist("/qing/qhf.do", QHFService.class);
        QingServiceFactory.regist("/qing/qhfDsb.do", QHFDsbDesignService.class);
        QingServiceFactory.regist("/qing/qhfRuntimeDsb.do", QHFRuntimeDsbService.class);
        QingServiceFactory.regist("/qing/qhfCore.do", QHFCoreService.class);
        QingServiceFactory.regist("/qing/qhfDm.do", QHFDMService.class);
        QingServiceFactory.regist("/qing/macroManage.do", MacroService.class);
        QingServiceFactory.regist("/qing/dbManage.do", DBManageService.class);
        QingServiceFactory.regist("/qing/managementHandOver.do", HandOverService.class);
        QingServiceFactory.regist("/qing/messageManage.do", MessageManageService.class);
        // BehaviorService is served from "/qing/loadBehaviorContext.do", so requests to that path
        // reach it.
        QingServiceFactory.regist("/qing/loadBehaviorContext.do", BehaviorService.class);
        // This is the only path under "/qingshared/" rather than "/qing/", and it binds the
        // profiler service from the shared module.
        QingServiceFactory.regist("/qingshared/profile.do", AsyncProfilerService.class);

        /* 注册消息Domain */
        MessageDomainFactory.regist(BizTypeEnum.HAND_OVER_NEWS.getBizType(), HandlerOverMessageDomain.class);
        // The key is read from the enum with getBizType(), so the enum's value, not the constant's
        // name, decides which message type reaches QuartzMessageDomain.
        MessageDomainFactory.regist(BizTypeEnum.QUARTZ_NEWS.getBizType(), QuartzMessageDomain.class);
        // Authorization news is handled by a publish-side domain, and lapp role-sync news on the
        // next line by another publish-side domain.
        MessageDomainFactory.regist(BizTypeEnum.AUTHORIZED_NEWS.getBizType(), PublishAuthorizedMessageDomain.class);
        MessageDomainFactory.regist(BizTypeEnum.LAPP_SYNC_ROLE.getBizType(), LappSyncPubMessageDomain.class);

        /* 注册执行Domain */
        ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.PUSH_EXECUTE.getScheduleMethodName(),
                LappScheduleExecuteDomain.class);
        // Schedule domains are keyed by getScheduleMethodName(). The pairing of key to class comes
        // only from these lines, for example PUSH_EXECUTE with LappScheduleExecuteDomain above.
        ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.EMAIL_PUBLISH_EXECUTE.getScheduleMethodName(),
                EmailScheduleExecuteDomain.class);
        // UPDATE_LAPP_THUMBNAIL is bound to the publish-info domain, not to a lapp-named domain,
        // so thumbnail schedules run through PublishInfoScheduleExecuteDomain.
        ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.UPDATE_LAPP_THUMBNAIL.getScheduleMethodName(),
                PublishInfoScheduleExecuteDomain.class);
        // Theme data extraction schedules go to ThemeScheduleExecuteDomain, which comes from the
        // core manage package.
        ScheduleExecuteDomainFactory.regist(ScheduleMethodNameEnum.EXTRACT_THEME_DATA.getScheduleMethodName(),
                ThemeScheduleExecuteDomain.class);

        /* 注册调度执行器 */
        EmailPublishScheduleExecuter.regist();
        // The schedule executers register themselves through static calls, apart from the schedule
        // domains bound by method name just above.
        PushScheduleExecuter.regist();
        SubjectExtractDataScheduleExecuter.regist();
        // UpdateLappThumbnailScheduleExecuter completes the four executer registrations before the
        // resource-info domains are bound.
        UpdateLappThumbnailScheduleExecuter.regist();

        // Resource-info manager domains are bound per ResInfoManagerType, again by class rather
        // than by instance.
        ResInfoManagerDomainFactory.registerResInfoManagerDomain(ResInfoManagerType.THEME, ThemeResInfoManagerDomain.class);
        // PUBLISH and IMAGE_LIBRARY each get their own domain class, and each ResInfoManagerType
        // used in this block is bound once.
        ResInfoManagerDomainFactory.registerResInfoManagerDomain(ResInfoManagerType.PUBLISH,  PublishResInfoManagerDomain.class);
        // This is the last registration line before distributed tasks start, so every binding in
        // this method has already been made when that start is requested.
        ResInfoManagerDomainFactory.registerResInfoManagerDomain(ResInfoManagerType.IMAGE_LIBRARY,ImgLibResInfoManagerDomain.class);

        // A server that only takes tasks from the others gets no async call that would start it.
        DistributeTaskMgr.getInstance().asyncStartWithNoAppId();
    }

}
