/*
 * Maps each of the two report kinds to the public four-argument constructor of its importer, found
 * once at class load. A fresh importer is built by reflection on every getImporter call. If a
 * lookup fails at load, the error is only logged and that kind is left out of the map.
 */
package kd.bos.mservice.extreport.imexport.importer.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

public class ImporterFactory {
    private static Map<ExtRptTypeEnum, Constructor<? extends AbstractImporter>> importerMap = new HashMap<>(2);

    static {
        try {
            importerMap.put(ExtRptTypeEnum.EXT_REPORT, ExtReportImporter.class.getConstructor(
                    QingContext.class, ITransactionManagement.class, IDBExcuter.class, IScheduleEngine.class));
            importerMap.put(ExtRptTypeEnum.DATA_SET, DataSetImporter.class.getConstructor(
                    QingContext.class, ITransactionManagement.class, IDBExcuter.class, IScheduleEngine.class));
        } catch (Exception e) {
            LogUtil.error("Init ExtReport ImporterFactory error:" + e);
        }
    }

    public static AbstractImporter getImporter(ExtRptTypeEnum extRptType, QingContext qingContext,
                                               ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        Constructor<? extends AbstractImporter> constructor = importerMap.get(extRptType);
        try {
            // For a kind missing from the map the constructor is null. The resulting
            // NullPointerException, like any reflection failure, is rethrown as a
            // RuntimeException.
            return constructor.newInstance(qingContext, tx, dbExcuter, scheduleEngine);
        } catch (Exception e) {
            throw new RuntimeException("ImporterFactory create Importer error:" + e);
        }
    }

}
