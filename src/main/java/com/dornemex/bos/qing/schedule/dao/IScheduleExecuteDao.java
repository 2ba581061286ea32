/*
 * Persistence contract for schedule execution records. It inserts a record and changes its state.
 * It counts executions per user or per tenant inside a date window, lists or fetches records, and
 * reads a tenant's paid size. Every method may fail with SQLException or
 * AbstractQingIntegratedException.
 */
package com.dornemex.bos.qing.schedule.dao;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.schedule.model.ExecuteStateEnum;
import com.dornemex.bos.qing.schedule.model.ScheduleExecutePO;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * 轻分析：任务调度执行记录dao
 */
public interface IScheduleExecuteDao {

    String insert(ScheduleExecutePO scheduleExecutePO) throws AbstractQingIntegratedException, SQLException;

    /**
     * Takes the typed state, which is stored by its numeric state code.
     */
    void updateExecuteState(String id, ExecuteStateEnum executeStateEnum) throws AbstractQingIntegratedException, SQLException;

    int getExecuteCountByUserId(String userId, Date dateMin, Date dateMax) throws AbstractQingIntegratedException, SQLException;

    int getExecuteCountByTenantId(String tenantId, int userFreeScheduleCount, Date dateMin, Date dateMax)
            throws AbstractQingIntegratedException, SQLException;

    List<ScheduleExecuteVO> findScheduleExecuteListByUserId(String userId, Date timeMin, Date timeMax)
            throws AbstractQingIntegratedException, SQLException;

    ScheduleExecuteVO findScheduleExecuteById(String id) throws AbstractQingIntegratedException, SQLException;

    int findPaySizeByTenantId(String tenantId) throws AbstractQingIntegratedException, SQLException;
}
