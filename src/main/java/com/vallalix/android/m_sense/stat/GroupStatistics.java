package com.vallalix.android.m_sense.stat;

import android.util.SparseArray;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.util.FactorManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Months;

/**
 * Indexes headache quantities by group and by a year/month key. The indexes are built once in the
 * constructor, so later changes to the array are not seen.
 */
public class GroupStatistics {
    private static final String TAG = GroupStatistics.class.getSimpleName();

    Map<Headache.Group, Set<FactorQty>> byGroup;
    Map<Headache.Group, Map<Integer, Set<FactorQty>>> byGroupDay;
    Map<Headache.Group, Map<Integer, Set<FactorQty>>> byGroupDayCount;

    public GroupStatistics(SparseArray<FactorQty> qtys) {
        // Both index methods fill every group first, so lookups by a valid group find a map rather
        // than null.
        indexByDay(qtys);
        indexByGroup(qtys);
    }

    private void indexByGroup(SparseArray<FactorQty> qtys) {
        byGroup = new HashMap<Headache.Group, Set<FactorQty>>();
        for (Headache.Group g : Headache.Group.values()) {
            byGroup.put(g, new HashSet<FactorQty>());
        }
        for (int i = 0; i < qtys.size(); i++) {
            FactorQty qty = qtys.valueAt(i);
            Headache.Type type = Headache.Type.fromQtyValue(qty.getValue());
            // A quantity is added to every group its type belongs to, so it can be counted in
            // several groups.
            for (Headache.Group g : type.getHeadacheGroups()) {
                byGroup.get(g).add(qty);
            }
        }
    }

    private void indexByDay(SparseArray<FactorQty> qtys) {
        byGroupDay = new HashMap<Headache.Group, Map<Integer, Set<FactorQty>>>();
        byGroupDayCount = new HashMap<Headache.Group, Map<Integer, Set<FactorQty>>>();
        for (Headache.Group g : Headache.Group.values()) {
            byGroupDay.put(g, new HashMap<Integer, Set<FactorQty>>());
            byGroupDayCount.put(g, new HashMap<Integer, Set<FactorQty>>());
        }
        for (int i = 0; i < qtys.size(); i++) {
            FactorQty qty = qtys.valueAt(i);
            Set<FactorQty> daySet;
            Headache.Type type = Headache.Type.fromQtyValue(qty.getValue());
            for (Headache.Group g : type.getHeadacheGroups()) {
                int beginKey = dayKey(qty.getBegin().getYear(), qty.getBegin().getMonthOfYear());
                int endKey = dayKey(qty.getEnd().getYear(), qty.getEnd().getMonthOfYear());
                Map<Integer, Set<FactorQty>> byDay = byGroupDay.get(g);
                if (byDay == null) {
                    byDay = new HashMap<>();
                    byGroupDay.put(g, byDay);
                }
                daySet = byDay.get(beginKey);
                if (daySet == null) {
                    daySet = new HashSet<>();
                    byDay.put(beginKey, daySet);
                }
                daySet.add(qty);
                // A multi-day entry is also indexed under its end key when that differs, so in
                // byGroupDay it shows in both months. byGroupDayCount keeps only the begin key, so
                // the averages count each entry once.
                if (qty.isMultiDay() && beginKey != endKey) {
                    daySet = byDay.get(endKey);
                    if (daySet == null) {
                        daySet = new HashSet<>();
                        byDay.put(endKey, daySet);
                    }
                    daySet.add(qty);
                }
                Map<Integer, Set<FactorQty>> byDayCount = byGroupDayCount.get(g);
                if (byDayCount == null) {
                    byDayCount = new HashMap<>();
                    byGroupDayCount.put(g, byDayCount);
                }
                daySet = byDayCount.get(beginKey);
                if (daySet == null) {
                    daySet = new HashSet<>();
                    byDayCount.put(beginKey, daySet);
                }
                daySet.add(qty);
            }

        }
    }


    // packs year and month into a single map key
    private int dayKey(int year, int monthOfYear) {
        return year << monthOfYear + 4;
    }

    /**
     * Counts distinct quantities, one per entry however many days it spans.
     */
    public int countFor(Headache.Group group) {
        return !byGroup.containsKey(group) ? 0 : byGroup.get(group).size();
    }

    /**
     * Count headaches for all dates assigned to a given entry. This can be larger than the count returned by
     * {@link #countFor(Headache.Group)} if an entry starts on month X day N and ends on month X day M where X is equal
     * for both entries
     *
     * @return The number of dates that have entries for a given year and month
     */
    public Integer countOnDay(Headache.Group group, int year, int month) {
        int key = dayKey(year, month);
        Set<FactorQty> qty = byGroupDay.get(group).get(key);
        Integer result = 0;

        if (qty != null && !qty.isEmpty()) {
            // Day numbers are gathered across all entries, so a day covered by overlapping entries
            // counts once.
            Set<Integer> dates = new HashSet<>();
            int count = 0;

            for (FactorQty e : qty) {
                LocalDate begin = e.getBegin().toLocalDate();
                LocalDate end = e.getEnd().toLocalDate();
                // compute days for entry
                for (; !end.isBefore(begin); begin = begin.plusDays(1)) {
                    int d = begin.getDayOfMonth();
                    if (begin.getMonthOfYear() == month && !dates.contains(d)) {
                        dates.add(d);
                        count++;
                    }
                }
            }
            // A zero count from existing entries becomes null when the user-date comparison holds.
            // A key with no entries returns 0.
            if (count == 0 && User.getInstance().getDateTime().isAfter(DateTime.now(MsenseApplication.getAppTimeZone())
                    .withYear(year)
                    .withMonthOfYear(month))) {
                result = null;
            } else {
                result = count;
            }
        }

        return result;
    }

    /**
     * Compute the average intensity for
     * a given {@link com.vallalix.android.m_sense.data.model.factors.complex.Headache.Group} for all {@link FactorQty}
     * on a given month of a year
     * @param group the group of headaches to count for
     * @param year of the date to query
     * @param month of the date to query
     * @return the average intensity, or {@code null} if no non-new headache records exist fot the month
     */
    public Float averageIntensityOnDay(Headache.Group group, int year, int month) {
        int key = dayKey(year, month);
        Set<FactorQty> qty = byGroupDayCount.get(group).get(key);
        Float aggregate = null;

        if(qty != null && !qty.isEmpty()) {
            int sum = 0, i = 0;
            for(FactorQty e : qty) {
                FactorQty intensity = FactorManager.getInstance().getHeadache().getIntensityQuantity(e);
                // Intensities still marked new are ignored, and if all are new the result stays
                // null. For example, values 3 and 6 give 4.5.
                if(!intensity.isNew()) {
                    sum += intensity.getValue();
                    i++;
                }
            }
            if(i != 0) {
                aggregate = (1.0f * sum) / i;
            }
        }
        return aggregate;
    }

    /**
     * Compute the average duration in milliseconds of all multi-day headaches for a given {@link com.vallalix.android.m_sense.data.model.factors.complex.Headache.Group}
     * that matched a given year and month
     * @param group headache group to query for
     * @param year of the date
     * @param month of the date
     * @return the average duration, or {@code null} of no data exits for the given date
     */
    public Long averageDurationOnDay(Headache.Group group, int year, int month) {
        int key = dayKey(year, month);
        Set<FactorQty> qty = byGroupDayCount.get(group).get(key);
        Long aggregate = null;

        if(qty != null && !qty.isEmpty()) {
            int i = 0;
            long duration = 0;

            for (FactorQty q : qty) {
                // Only multi-day entries count. For example, spans of 24 h and 48 h average to 36
                // h in ms; long division truncates.
                if(q.isMultiDay()) {
                    duration += (q.getEnd().getMillis() - q.getBegin().getMillis());
                    i++;
                }
            }
            if(i != 0)
                aggregate = duration / i;
        }

        return aggregate;
    }

    /**
     * Compute for a given headache group the average number of entries per month since the user's start.
     *
     * This function is guaranteed to complete in {@code O(Q)} where Q is the number of entries for
     * a given group
     *
     * @return the ratio of (number of entries in the period) / (number of months in the period)
     */
    public Float coverageRatio(Headache.Group group) {
        Float result = null;
        Set<FactorQty> qtys = byGroup.get(group);
        if (qtys == null || qtys.isEmpty()) {
            result = 0.0f;
        } else {
            LocalDate userDate = new LocalDate(User.getInstance().getDateTime(), MsenseApplication.getAppTimeZone());
            LocalDate nowDate = LocalDate.now(MsenseApplication.getAppTimeZone());
            LocalDate startDate;
            if (userDate.getDayOfMonth() > 7) {
                startDate = userDate.plusMonths(1).withDayOfMonth(1);
            } else {
                startDate = userDate.withDayOfMonth(1);
            }
            if (nowDate.getDayOfMonth() < 23) {
                nowDate = nowDate.withDayOfMonth(1).minusDays(1);
            } else {
                nowDate = nowDate.plusMonths(1).withDayOfMonth(1).minusDays(1);
            }
            Months months = Months.monthsBetween(startDate, nowDate);
            // The +1 counts both end months. For example, bounds two months apart give 3.
            int monthsBetween = months.getMonths() + 1;

            // Reached only when the start bound lies after the end bound; NaN is returned instead
            // of a ratio.
            if (monthsBetween < 1) {
                result = Float.NaN;
            } else {

                int count = 0;

                for (FactorQty q : qtys) {
                    LocalDate begin = q.getBegin().toLocalDate();
                    // Entries outside the bounds are left out of the count, but the months are
                    // still counted.
                    if (begin.isBefore(startDate) || begin.isAfter(nowDate)) {
                        continue;
                    } else {
                        count += 1;
                    }
                }
                result = (1.0f * count / monthsBetween);
            }
        }
        return result;
    }

    /**
     * Compute the percentage occurrence of weekdays for a given {@link com.vallalix.android.m_sense.data.model.factors.complex.Headache.Group}
     * @return an array of length 7 with each weekday between Monday=0 and Sunday=6
     */
    public Float[] percentByWeekday(Headache.Group group) {
        Set<FactorQty> qtys = byGroup.get(group);
        Float[] weekdays = new Float[7];
        if (qtys != null && !qtys.isEmpty()) {
            int total = qtys.size();

            for(FactorQty q : qtys) {
                // The weekday value is used as a 1-based index, so 1 goes to slot 0. Values
                // outside 1..7 would index out of bounds.
                int weekday = q.getBegin().getDayOfWeek();
                // Slots with no entries stay null, not 0.
                weekdays[weekday - 1] = weekdays[weekday - 1] == null? 1f : weekdays[weekday - 1] + 1;
            }
            for(int i = 0; i < weekdays.length; i++) {
                if(weekdays[i] != null) {
                    // For example, 3 of 12 entries in a slot gives 25.
                    weekdays[i] *= (100f / total);
                }
            }
        }
        return weekdays;
    }

    /**
     * Compute the percentage occurrence {@link java.util.Calendar#HOUR_OF_DAY}.
     * The hours can be grouped by adjusting the {@code resolution} parameter.
     * This parameter indicates the number of periods into which one day is split up.
     *
     * For example, to set hours to 3, use "8" as the resolution. This will create eight periods of 3h.
     * Then an entry that occurs at 2:00 will be in a different period than an entry that occurs at 18:00
     * @param resolution Number of periods into which a day is split.
     */
    public Float[] percentByDay(Headache.Group group, int resolution) {
        Set<FactorQty> qtys = byGroup.get(group);
        Float[] days = new Float[resolution];
        if (qtys != null && !qtys.isEmpty()) {
            int total = qtys.size();

            for(FactorQty q : qtys) {
                // The value is divided by one day in ms to give a slot. With resolution 8, 2:00
                // gives 7200000*8/86400000 = 0 and 18:00 gives 6.
                int dayidx = (int)Math.floor((long) q.getBegin().getMillisOfDay() * resolution / 86400000);
                days[dayidx] = days[dayidx] == null? 1f : days[dayidx] + 1;
            }
            for(int i = 0; i < days.length; i++) {
                if(days[i] != null) {
                    days[i] *= (100f / total);
                }
            }
        }
        return days;
    }

    public Set<FactorQty> entriesOnDay(int year, int month) {
        int dayKey = dayKey(year, month);
        // Uses only the ALL group. A hit returns the internal set itself; a miss returns a new
        // empty set.
        if(byGroupDay.get(Headache.Group.ALL).containsKey(dayKey)) {
            return byGroupDay.get(Headache.Group.ALL).get(dayKey);
        } else {
            return new HashSet<>();
        }
    }
}
