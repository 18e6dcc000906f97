/*
 * Sorts FactorQty records into integer-keyed day buckets relative to a start and end day, and
 * tests records against optional inclusive filter bounds. Callers set startDate and endDate before
 * addToBucket, since both feed Days.daysBetween there. filterStart and filterEnd only affect
 * matchesDateRange, and buckets accumulate across calls until clearDayBuckets.
 */
package com.vallalix.android.m_sense.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DayBinner {
    /* dates for filtering */
    LocalDate filterStart, filterEnd;
    /* start and end of the range of days */
    LocalDate startDate, endDate;
    /* average value, NaN until set */
    Float average = Float.NaN;
    /* Maps factor qtys into buckets keyed by day index */
    Map<Integer, List<FactorQty>> dayBuckets = new HashMap<Integer, List<FactorQty>>();

    public DayBinner() {

    }

    public void setFilterStart(LocalDate filterStart) {
        this.filterStart = filterStart;
    }

    public void setFilterEnd(LocalDate filterEnd) {
        this.filterEnd = filterEnd;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public void setAverage(Float average) {
        this.average = average;
    }

    public Float getAverage() {
        return average;
    }

    /**
     * Counts days inclusively, so an end nine days after the start gives 9 + 1 = 10; an unset
     * start or end gives NaN.
     */
    public Float getDayCount() {
        return (startDate != null && endDate != null) ? (float) Days.daysBetween(startDate, endDate).getDays() + 1
                : Float.NaN;
    }

    /**
     * Both bounds are inclusive and compare only the calendar day of fq's begin time. A null bound
     * leaves that side open, so with both null every record matches.
     */
    public boolean matchesDateRange(FactorQty fq) {
        boolean matchesRange = false;
        LocalDate qtyDate = fq.getBegin().toLocalDate();
        if (filterStart == null && filterEnd != null) {
            if (qtyDate.isBefore(filterEnd) || qtyDate.isEqual(filterEnd))
                matchesRange = true;
        } else if (filterStart != null && filterEnd != null) {
            if (qtyDate.isAfter(filterStart) || qtyDate.isEqual(filterStart))
                if (qtyDate.isBefore(filterEnd) || qtyDate.isEqual(filterEnd))
                    matchesRange = true;
        } else if (filterStart != null && filterEnd == null) {
            if (qtyDate.isAfter(filterStart) || qtyDate.isEqual(filterStart))
                matchesRange = true;
        } else {
            matchesRange = true;
        }
        return matchesRange;
    }

    public Map<Integer, List<FactorQty>> getDayBuckets() {
        return dayBuckets;
    }

    public void clearDayBuckets() {
        dayBuckets.clear();
    }

    /**
     * Records before startDate go to a negative key equal to their offset, so two days early gives
     * -2. Records from startDate through endDate all share key 0. Records after endDate get their
     * offset from endDate, so three days late gives 3.
     */
    public void addToBucket(FactorQty fq) {
        LocalDate date = fq.getBegin().toLocalDate();
        int dayIndex = Days.daysBetween(startDate, date).getDays();
        if (dayIndex < 0) {
            insertIntoBucket(fq, dayIndex);
        } else {
            dayIndex = Days.daysBetween(endDate, date).getDays();
            if (dayIndex <= 0) {
                insertIntoBucket(fq, 0);
            } else {
                insertIntoBucket(fq, dayIndex);
            }
        }
    }

    /**
     * Creates the list for a key on first use, so a key appears in dayBuckets only once it holds a
     * record.
     */
    private void insertIntoBucket(FactorQty fq, int i) {
        List<FactorQty> dayList = dayBuckets.get(i);
        if (dayList == null) {
            dayBuckets.put(i, new ArrayList<FactorQty>());
            dayList = dayBuckets.get(i);
        }
        dayList.add(fq);
    }
}
