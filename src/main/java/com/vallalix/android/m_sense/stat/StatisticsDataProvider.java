package com.vallalix.android.m_sense.stat;

import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.DayCache;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.aggregate.Aggregator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Holds one DayWindow per added entry. Each window reads its eleven day records when it is built,
 * so later store changes show only after clear and re-adding.
 */
public class StatisticsDataProvider {
    List<DayWindow> windows = new ArrayList<>();

    public StatisticsDataProvider() {
    }

    /**
     * Add an entry to the provider. This will automatically change the list of windows to reflect the change
     */
    public void addEntry(FactorQty entry) {
        // Building the window fetches its day records from HealthDataStore right away.
        windows.add(new DayWindow(entry));
    }

    /**
     * Clears all windows
     */
    public void clear() {
        windows.clear();
    }

    /**
     * Filter all windows for a given {@link FactorBase} that satisfy a specific {@link com.vallalix.android.m_sense.data.model.factors.complex.Headache.Group} and
     * are complete, i.e. have all records in a prior period needed for statistics
     *
     * @param factor    the factor, which the windows must include
     * @param headacheGroup the group of headaches, into which the window's {@link FactorQty} must fall
     * @return a list of valid windows that satisfy the parameters
     */
    public List<DayWindow> filterWindows(FactorBase factor, Headache.Group headacheGroup) {
        List<DayWindow> filteredWindows = new ArrayList<>();
        for (DayWindow w : this.windows) {
            // Filter entries, which are not valid and check for completeness
            if (headacheGroup.includesType(Headache.Type.fromQtyValue(w.getEntry().getValue())) && w.isComplete(factor)) {
                filteredWindows.add(w);
            }
        }
        return filteredWindows;
    }

    /**
     * Get a list of all windows
     */
    public List<DayWindow> getWindows() {
        // Returns a copy, so callers such as UnlockProgress can sort it without reordering the
        // internal list.
        return new ArrayList<>(this.windows);
    }

    /**
     * Compute statistics for a specific entry for all windows
     *
     * This method filters and computes averages across all {@link DayWindow} objects for the given parameters
     *
     * @param factor     The entry for which to compute the averages
     * @param headacheGroup  The headaches for which to compute the statistics
     * @param aggregator The aggregation applied to the values of each window
     * @return a {@link Map} of the aggregation over grouped days
     * @see StatGroup
     * @see Aggregator
     */
    public Map<StatGroup, List<Double>> computeStatistics(FactorBase factor, Headache.Group headacheGroup, Aggregator aggregator) {
        // Every StatGroup gets a list, even an empty one, so callers can look up any group. Each
        // list holds one value per filtered window, in window order.
        List<DayWindow> filteredWindows = this.filterWindows(factor, headacheGroup);
        Map<StatGroup, List<Double>> averages = new HashMap<>();

        // Group by StatGroups
        for (StatGroup e : StatGroup.values()) {
            List<Double> averagesForGroup = new ArrayList<>();
            averages.put(e, averagesForGroup);

            int startIdx = e.getStartDayIdx();
            int endIdx = e.getEndDayIdx();
            // One buffer per group is reused across windows. Each window overwrites every slot
            // before average is called. For example, NORMAL_TIME (-6..-4) gives length 3.
            FactorQty[] qtys = new FactorQty[endIdx - startIdx + 1];

            // For each window, compute an average.
            for (DayWindow w : filteredWindows) {
                int i = 0;
                for (int j = startIdx; j <= endIdx; j++, i++) {
                    // j is an offset from the entry day. recordValue adds 7, so offsets -6..-1
                    // read records 1..6.
                    qtys[i] = w.recordValue(factor, j);
                }
                averagesForGroup.add(aggregator.average(qtys));
            }
        }
        return averages;
    }

    /**
     * Groups of adjacent days for statistical aggregation
     *
     */
    public enum StatGroup {
        /**
         * Offsets are inclusive and must stay within -7..3, the window's range, or recordValue
         * indexes out of bounds.
         */
        NORMAL_TIME(-6, -4), PRE_ATTACK_TIME(-3, -1);

        private final int startDayIdx;
        private final int endDayIdx;

        StatGroup(int start, int end) {
            this.startDayIdx = start;
            this.endDayIdx = end;
        }

        /**
         * Get the start index of the group relative to day 0
         */
        public int getStartDayIdx() {
            return startDayIdx;
        }

        /**
         * Get the end index of the group relative to day 0
         */
        public int getEndDayIdx() {
            return endDayIdx;
        }
    }

    /**
     * Eleven day records: 7 before the entry, the entry day, and 3 after. Index 7 is the entry
     * day.
     */
    public class DayWindow implements Comparable {
        List<DayCache> records;
        FactorQty entry;

        public DayWindow(FactorQty entry) {
            this.entry = entry;
            this.buildRecords();
        }

        public FactorQty getEntry() {
            return entry;
        }

        public FactorQty recordValue(FactorBase factor, int dateAdd) {
            // Index = offset + 7. For example, offset -1 reads records[6] and offset 3 reads
            // records[10].
            return this.records.get(dateAdd + getBeforeDays()).getQty(factor, null);
        }

        public int getBeforeDays() {
            return 7;
        }

        public int getAfterDays() {
            return 3;
        }

        public int getSize() {
            return getBeforeDays() + getAfterDays() + 1;
        }

        void buildRecords() {
            int size = this.getSize();

            LocalDate firstDate = entry.getBegin().minusDays(7).toLocalDate();
            this.records = new ArrayList<>(size);
            // Records are fetched in order, one per day, starting from firstDate.
            for (int i = 0; i < size; i++) {
                DayCache r = HealthDataStore.getInstance().getDay(firstDate.plusDays(i));
                this.records.add(r);
            }
        }

        /**
         * Check if each of the seven days before the entry has a quantity for a given {@link FactorBase}
         * <p>
         * This does not change the state of any variables
         *
         * @param factor the factor to check against
         * @return {@code true}, if the window is complete, false otherwise
         */
        public boolean isComplete(FactorBase factor) {
            boolean isValid = true;
            // Checks records 0..6 only. The 7 here must match getBeforeDays; the entry day and the
            // days after it are not required.
            for (int j = 0; j < 7; j++) {
                if (this.records.get(j).getQty(factor, null) == null) {
                    isValid = false;
                    break;
                }
            }
            return isValid;
        }

        @Override
        public int compareTo(Object o) {
            DayWindow d = (DayWindow) o;
            // Orders windows by entry begin, as Collections.sort in UnlockProgress relies on. Any
            // non-DayWindow argument throws ClassCastException.
            return this.getEntry().getBegin().compareTo(d.getEntry().getBegin());
        }
    }

}
