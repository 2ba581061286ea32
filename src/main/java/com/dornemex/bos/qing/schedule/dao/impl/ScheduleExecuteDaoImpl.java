/*
 * Reads and writes schedule execution records through the injected IDBExcuter, using SQL text from
 * ScheduleExecuteSqlContant. Each query passes an anonymous ResultHandler that turns the ResultSet
 * into a count, a list or a single object. insert generates the record id before it writes the
 * row, and the caller then uses that id for updateExecuteState. updateExecuteState sets the end
 * time unless the new state is EXECUTING.
 */
package com.dornemex.bos.qing.schedule.dao.impl;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.schedule.dao.IScheduleExecuteDao;
import com.dornemex.bos.qing.schedule.model.ExecuteStateEnum;
import com.dornemex.bos.qing.schedule.model.ScheduleExecutePO;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.dornemex.bos.qing.schedule.dao.impl.ScheduleExecuteSqlContant.*;

/**
 * 轻分析：任务调度执行记录dao实现类
 */
public class ScheduleExecuteDaoImpl implements IScheduleExecuteDao {

	/**
	 * Runs every statement in this DAO. It is set once in the constructor.
	 */
	private IDBExcuter dbExcuter;
	
	public ScheduleExecuteDaoImpl(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}
	
	/**
	 * Counts this user's executions in states 0, 1, 3 or 4 whose start time falls between dateMin
	 * and dateMax, both ends included. If no row comes back, the result is 0.
	 */
	@Override
	public int getExecuteCountByUserId(final String userId, Date dateMin,
			Date dateMax) throws AbstractQingIntegratedException, SQLException {
		return dbExcuter.query(FIND_SCHEDULE_EXECUTECOUNT_BY_USERID,new Object[]{userId, dateMin, dateMax}, new ResultHandler<Integer>() {
			
			@Override
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("FEXECUTECOUNT");
				}
				return 0;
			}
			
		});
	}

	@Override
	public int getExecuteCountByTenantId(final String tenantId,int userFreeScheduleCount,  Date dateMin,
			Date dateMax) throws AbstractQingIntegratedException, SQLException {
		// userFreeScheduleCount comes first because its placeholder is the first "?" in the SQL.
		// For example, with a free count of 5, a user with 7 runs adds 2 and a user with 3 runs
		// adds nothing. If no user is over the allowance, SUM gives SQL NULL, and getInt reads
		// that as 0.
		return dbExcuter.query(FIND_SCHEDULE_EXECUTECOUNT_BY_TENANTID,new Object[]{userFreeScheduleCount, tenantId, dateMin, dateMax}, new ResultHandler<Integer>() {
			
			@Override
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("SUMTENANTCOUNT");
				}
				return 0;
			}
			
		});
	}

	@Override
	public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(String userId, Date timeMin, Date timeMax)
			throws AbstractQingIntegratedException, SQLException {
		return dbExcuter.query(
				FIND_SCHEDULEEXECUTE_LIST_BY_USERID,
				new Object[]{userId, timeMin, timeMax}, new ResultHandler<List<ScheduleExecuteVO>>() {
					@Override
					public List<ScheduleExecuteVO> handle(ResultSet rs)
							throws SQLException {
						// Rows arrive newest first, because the SQL sorts by execution time in
						// descending order.
						List<ScheduleExecuteVO> list = new ArrayList<ScheduleExecuteVO>(10);
						while(rs.next()){
							ScheduleExecuteVO scheduleExecute = new ScheduleExecuteVO();
							createScheduleExecuteVo(rs, scheduleExecute);
							list.add(scheduleExecute);
						}
						return list;
					}
		});
	}

	/**
	 * Picks the display name in this order: the publish name if it is set, otherwise the theme
	 * name, otherwise the stored FSOURCENAME, otherwise "". For example, with theme "A" and
	 * publish "B", the result is "B".
	 */
	private void createScheduleExecuteVo(ResultSet rs, ScheduleExecuteVO scheduleExecute) throws SQLException {
		scheduleExecute.setId(rs.getString("FID"));
		scheduleExecute.setScheduleName(rs.getString("FSCHEDULENAME"));
		scheduleExecute.setSourceId(rs.getString("FSOURCEID"));
		String sourceName = "";
		String themeName = rs.getString("FTHEMENAME");
		String publishName = rs.getString("FPUBLISHNAME");
		if (themeName != null && !"".equals(themeName)) {
			sourceName = themeName;
		}
		if (publishName != null && !"".equals(publishName)) {
			sourceName = publishName;
		}
		if ("".equals(sourceName) && rs.getString("FSOURCENAME") != null) {
			sourceName = rs.getString("FSOURCENAME");// 当一个主题/发布都没有就是空的时候,就是fsourcename
		}
		scheduleExecute.setSourceName(sourceName);
		scheduleExecute.setExecuteState(rs.getInt("FEXECUTESTATE"));
		// The execution time is read without a null check; insert always writes FEXECUTETIME.
		scheduleExecute.setExecuteTime(rs.getTimestamp("FEXECUTETIME").getTime());
		// FENDTIME is null while a run is still executing, so the end time is set only when a
		// value is present.
		if (rs.getTimestamp("FENDTIME")!=null) {
			scheduleExecute.setEndTime(rs.getTimestamp("FENDTIME").getTime());
		}
	}
	
	@Override
	public ScheduleExecuteVO findScheduleExecuteById(
			String id) throws AbstractQingIntegratedException, SQLException {
		// When the id matches no row, this returns an empty VO rather than null. Unlike the list
		// query, it reads FMETHODNAME and does not set a source name.
		return dbExcuter.query(FIND_SCHEDULEEXECUTE_BY_ID,
				new Object[]{id}, new ResultHandler<ScheduleExecuteVO>() {
					@Override
					public ScheduleExecuteVO handle(ResultSet rs)
							throws SQLException {
						ScheduleExecuteVO scheduleExecuteVO = new ScheduleExecuteVO();
						if(rs.next()){
							scheduleExecuteVO.setId(rs.getString("FID"));
							scheduleExecuteVO.setScheduleName(rs.getString("FSCHEDULENAME"));
							scheduleExecuteVO.setSourceId(rs.getString("FSOURCEID"));
							scheduleExecuteVO.setMethodName(rs.getString("FMETHODNAME"));
							scheduleExecuteVO.setExecuteState(rs.getInt("FEXECUTESTATE"));
							scheduleExecuteVO.setExecuteTime(rs.getTimestamp("FEXECUTETIME").getTime());
							if (rs.getTimestamp("FENDTIME")!=null) {
								scheduleExecuteVO.setEndTime(rs.getTimestamp("FENDTIME").getTime());
							}
						}
						return scheduleExecuteVO;
					}
				});
	}

	/**
	 * Fills the nine parameters in the same order as the INSERT column list. The id is generated
	 * for the table before the insert and returned. The execution time is the current time, and no
	 * end time is written.
	 */
	@Override
	public String insert(ScheduleExecutePO scheduleExecutePO)
			throws AbstractQingIntegratedException, SQLException {
		String sql = INSERT_SCHEDULE_EXECUTE;
		Object[] params = new Object[9];
		String id = dbExcuter.genStringId(T_QING_SCHEDULE_EXECUTE);
		params[0] = id;
		params[1] = scheduleExecutePO.getTenantId();
		params[2] = scheduleExecutePO.getUserId();
		params[3] = scheduleExecutePO.getScheduleName();
		params[4] = scheduleExecutePO.getSourceId();
		params[5] = scheduleExecutePO.getSourceName();
		params[6] = scheduleExecutePO.getScheduleExecuterNameEnum().getScheduleMethodName();
		params[7] = scheduleExecutePO.getExecuteStateEnum().getState();
		params[8] = new Date();
		dbExcuter.execute(sql, params);
		return id;
	}

	/**
	 * Returns the FSIZE of the tenant's row with FTYPE=2. If there is no such row, it returns 0.
	 */
	@Override
	public int findPaySizeByTenantId(String tenantId)
			throws AbstractQingIntegratedException, SQLException {
		return dbExcuter.query(FIND_RESOURCE_TENANT_MANAGE_BY_FTENANTID,new Object[]{tenantId}, 
				new ResultHandler<Integer>() {
					@Override
					public Integer handle(ResultSet rs)
							throws SQLException {
						if (rs.next()) {
							return rs.getInt("FSIZE");
						}
						return 0;
					}
		});
	}

	@Override
	public void updateExecuteState(String id,
			ExecuteStateEnum executeStateEnum)
			throws AbstractQingIntegratedException, SQLException {
		String sql = UPDATE_EXECUTE_STATE;
		Object[] params = new Object[3];
		params[0] = executeStateEnum.getState();
		// A run that is still executing gets a NULL end time, and every other state is stamped
		// with the current time.
		if(executeStateEnum == ExecuteStateEnum.EXECUTING){
			// 执行中的任务没有结束时间
			params[1] = null;
		} else{
			params[1] = new Date();
		}
		params[2] = id;
		dbExcuter.execute(sql,params);
	}
}
