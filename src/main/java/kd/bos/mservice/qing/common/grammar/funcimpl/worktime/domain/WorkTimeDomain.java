/*
 * Turns a work calendar record, fetched by org number and date range, into a WorkTimeVo.
 * getWorkCalendar fetches the record through BaseDataServiceHelper and passes it to
 * initWorkTimeVo. That method copies the ids and converts the expiry year and month pairs into a
 * millisecond range whose end is exclusive. It also turns the am and pm begin and end hours and
 * minutes into millisecond offsets from midnight, and maps each date entry to a WorkTimeEntryVo
 * with a date type.
 */
package kd.bos.mservice.qing.common.grammar.funcimpl.worktime.domain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.DateTypeEnum;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.WorkTimeEntryVo;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.WorkTimeModel;
import kd.bos.mservice.qing.common.grammar.funcimpl.worktime.model.WorkTimeVo;
import kd.bos.mservice.qing.data.util.BaseDataServiceHelper;

public class WorkTimeDomain {

    private static final String DATEFORMAT = "yyyy-MM-dd";

    /**
     * 获取workcalendar
     * @param orgNumber
     * @param startDate
     * @param endDate
     * @return 找不到工作日历时返回null
     * @throws ParseException
     */
    public WorkTimeVo getWorkCalendar(String orgNumber, Date startDate, Date endDate) throws ParseException {
        DynamicObject workCalendarDynamic = new BaseDataServiceHelper().getWorkCalendar(orgNumber, startDate, endDate);
        // A null record means no calendar was found, and the caller then gets null rather than a
        // partly filled vo.
        if (workCalendarDynamic != null) {
            WorkTimeVo vo = new WorkTimeVo();
            initWorkTimeVo(vo, workCalendarDynamic);
            return vo;
        }
        return null;
    }

    /**
     * 取值
     *
     * @param vo
     * @param workCalendarDynamic
     */
    @SuppressWarnings("deprecation")
    private void initWorkTimeVo(WorkTimeVo vo, DynamicObject workCalendarDynamic) throws ParseException {
        // A new SimpleDateFormat is built on each call and parses in the JVM default time zone, so
        // both expiry bounds are local midnights.
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        vo.setOrgId(workCalendarDynamic.getString(WorkTimeModel.ORG));
        vo.setRealOrgId(workCalendarDynamic.getString(WorkTimeModel.REAL_ORG));
        vo.setId(workCalendarDynamic.getString(WorkTimeModel.ID));

        int yearFromInt = workCalendarDynamic.getInt(WorkTimeModel.EXPIRINGYEARFROM);
        int monthFromInt = workCalendarDynamic.getInt(WorkTimeModel.EXPIRINGMONTHFROM);
        int yearToInt = workCalendarDynamic.getInt(WorkTimeModel.EXPIRINGYEARTO);
        int monthToInt = workCalendarDynamic.getInt(WorkTimeModel.EXPIRINGMONTHTO);
        // The start bound is the first day of the starting month; a month of 3 is zero-padded,
        // giving a string of the form year-03-01.
        Date expiringDateFrom = sdf
                .parse(yearFromInt + "-" + String.format("%02d", monthFromInt) + "-01");
        // 截止月份取下个月的第一天
        if (monthToInt == 12) {
            monthToInt = 1;
            yearToInt++;
        } else {
            monthToInt++;
        }
        Date expiringDateTo = sdf.parse(yearToInt + "-" + String.format("%02d", monthToInt) + "-01");
        vo.setExpiringMillisFrom(expiringDateFrom.getTime());
        vo.setExpiringMIllisTo(expiringDateTo.getTime());
        int hourOfBeginAm = workCalendarDynamic.getInt(WorkTimeModel.HOUROFBEGINTIMEAM);
        int minOfBeginAm = workCalendarDynamic.getInt(WorkTimeModel.MINOFBEGINTIMEAM);
        int hourOfBeginPm = workCalendarDynamic.getInt(WorkTimeModel.HOUROFBEGINTIMEPM);
        int minOfBeginPm = workCalendarDynamic.getInt(WorkTimeModel.MINOFBEGINTIMEPM);
        int hourOfEndAm = workCalendarDynamic.getInt(WorkTimeModel.HOUROFENDTIMEAM);
        int minOfEndAm = workCalendarDynamic.getInt(WorkTimeModel.MINOFENDTIMEAM);
        int hourOfEndPm = workCalendarDynamic.getInt(WorkTimeModel.HOUROFENDTIMEPM);
        int minOfEndPm = workCalendarDynamic.getInt(WorkTimeModel.MINOFENDTIMEPM);
        // Each time of day becomes milliseconds since midnight, e.g. 8:30 gives 8*3,600,000 +
        // 30*60,000 = 30,600,000; WorkTimeVo.getWorkMillis subtracts these offsets.
        vo.setStartAm(hourOfBeginAm * WorkTimeVo.HOUR_MILLIS + minOfBeginAm * WorkTimeVo.MINITE_MILLIS);
        vo.setEndAm(hourOfEndAm * WorkTimeVo.HOUR_MILLIS + minOfEndAm * WorkTimeVo.MINITE_MILLIS);
        vo.setStartPm(hourOfBeginPm * WorkTimeVo.HOUR_MILLIS + minOfBeginPm * WorkTimeVo.MINITE_MILLIS);
        vo.setEndPm(hourOfEndPm * WorkTimeVo.HOUR_MILLIS + minOfEndPm * WorkTimeVo.MINITE_MILLIS);


        DynamicObjectCollection dynamicObjectCollection = workCalendarDynamic.getDynamicObjectCollection(WorkTimeModel.DATEENTRY);
        // The initial capacity is only a hint: the list grows to one element per date entry, and
        // an empty collection leaves an empty list.
        List<WorkTimeEntryVo> list = new ArrayList<WorkTimeEntryVo>(1);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            WorkTimeEntryVo entryVo = new WorkTimeEntryVo();
            DateTypeEnum dateTypeEnum;
            // The work date is dereferenced directly, so each entry is expected to carry one.
            entryVo.setDatetime(dynamicObject.getDate(WorkTimeModel.WORKDATE).getTime());
            int dateTypeInt = dynamicObject.getInt(WorkTimeModel.DATETYPE);
            // Type codes 2, 3 and 4 map to half workday, holiday and play day; any other code
            // falls back to WORKDAY.
            switch (dateTypeInt) {
                case (2):
                    dateTypeEnum = DateTypeEnum.HALFWORKDAY;
                    break;
                case (3):
                    dateTypeEnum = DateTypeEnum.HOLIDAY;
                    break;
                case (4):
                    dateTypeEnum = DateTypeEnum.PLAYDAY;
                    break;
                default:
                    dateTypeEnum = DateTypeEnum.WORKDAY;
                    break;
            }
            entryVo.setDateTypeEnum(dateTypeEnum);
            list.add(entryVo);
        }
        vo.setWorkTimeEntryVoList(list);
    }

}
