/*
 * Groups the stored period-factor entries with value 1 into episodes of consecutive days, splits
 * the gaps between episodes at their midpoints, and then sorts a given set of records into those
 * episodes. The constructor does all of this at once: buildEpisodes reads the full history from
 * the database and derives each episode's date span, filter bounds and spacing. It then calls
 * assignEntries to fill each episode's day buckets. The averaging, counting and per-day methods
 * only read the resulting episode list, while daysSinceLastEpisode is a separate static query over
 * the same entries.
 */
package com.vallalix.android.m_sense.stat;

import android.util.SparseArray;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.DayBinner;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.util.FactorManager;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class EpisodeTracker {
    private static final String TAG = EpisodeTracker.class.getSimpleName();


    /**
     * Episodes in ascending start-date order, as buildEpisodes appends them; filled once in the
     * constructor.
     */
    List<DayBinner> episodes;

    public EpisodeTracker(SparseArray<FactorQty> recordsForPeriod) {
        buildEpisodes(recordsForPeriod);
    }

    /**
     * Walks the entries newest first and stops at the first gap over one day, so prev ends as the
     * earliest entry of the latest run; e.g. entries on the 10th, 9th, 8th and 1st with today the
     * 12th stop at the 1st, leave prev on the 8th, and return 4 + 1 = 5. Returns -1 when there are
     * no entries.
     */
    public static int daysSinceLastEpisode() {
        FactorQty first = null;
        FactorQty prev = null;

        // Only entries of the period factor with value 1, newest begin first.
        Iterator<FactorQty> is = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{})
                .from(FactorQty.class)
                .where(new SQLCondition[]{FactorQtyAdapter.factorId.eq(FactorManager.getInstance().getPeriod().getLocalId())})
                .and(FactorQtyAdapter.value.eq(Double.valueOf(1d)))
                .orderBy(FactorQtyAdapter.beginLocalDate, false)
                .queryList()
                .iterator();

        while(is.hasNext()) {
            FactorQty q = is.next();
            if(prev == null) {
                first = q;
                prev = q;
            } else {
                // Whole days between the two begin instants; entries come newest first, so q is
                // older than prev.
                int delta = Days.daysBetween(q.getBegin(), prev.getBegin()).getDays();
                if(delta > 1) {
                    first = prev;
                    break;
                }
                prev = q;
            }
        }
        if(first == null) {
            return  -1;
        } else {
            // Adding 1 counts the run's first day itself, so a run that began today yields 1.
            return Days.daysBetween(prev.getBegin().toLocalDate(), LocalDate.now(MsenseApplication.getAppTimeZone())).getDays() + 1 ;
        }
    }


    /**
     * Episode boundaries come from the whole stored history, not from recordsForPeriod, which only
     * fills the buckets at the end.
     */
    private void buildEpisodes(SparseArray<FactorQty> recordsForPeriod) {
        DayBinner lastEp = null;
        List<FactorQty> allQuantites = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[]{})
                .from(FactorQty.class)
                .where(new SQLCondition[]{FactorQtyAdapter.factorId.eq(FactorManager.getInstance().getPeriod().getLocalId())})
                .and(FactorQtyAdapter.value.eq(Double.valueOf(1d)))
                .orderBy(FactorQtyAdapter.beginLocalDate, true)
                .queryList();
        FactorQty lastFactor = null;

        this.episodes = new ArrayList<>();

        DayBinner current = null;
        for (FactorQty q : allQuantites) {
            // start a new episode when the gap to the previous entry exceeds one day
            if (lastFactor == null
                    || Days.daysBetween(lastFactor.getBegin(), q.getBegin()).getDays() > 1) {
                // Close the previous episode at the last entry seen before the gap.
                if (current != null) {
                    current.setEndDate(lastFactor.getBegin().toLocalDate());
                }
                current = new DayBinner();
                current.setStartDate(q.getBegin().toLocalDate());
                this.episodes.add(current);
            }
            lastFactor = q;
        }
        // The loop leaves the final episode open; this closes it, and is skipped when the query
        // returned nothing.
        if (lastFactor != null) {
            current.setEndDate(lastFactor.getBegin().toLocalDate());
        }

        // Split the gap between consecutive episodes at its midpoint
        for (DayBinner ep : this.episodes) {
            if (lastEp != null) {
                // Example: an episode ending on the 5th and the next starting on the 30th give 25
                // days and a split point on the 17th (integer 25/2 = 12); setAverage gets the
                // start-to-start distance, e.g. 27 if the first began on the 3rd. The last episode
                // gets no value here.
                int days = Days.daysBetween(lastEp.getEndDate(), ep.getStartDate()).getDays();
                LocalDate median = lastEp.getEndDate().plusDays(days/2);
                lastEp.setFilterEnd(median);
                ep.setFilterStart(median);
                lastEp.setAverage((float) Days.daysBetween(lastEp.getStartDate(), ep.getStartDate()).getDays());
            }
            lastEp = ep;
        }

        // parse all entries for this period and assign them to episodes
        this.assignEntries(recordsForPeriod);
    }

    private void assignEntries(SparseArray<FactorQty> recordsForPeriod) {
        // Clearing first keeps a repeated call from adding the same records twice.
        this.resetEpisodes();

        for (int i = 0; i < recordsForPeriod.size(); i++) {
            FactorQty qty = recordsForPeriod.valueAt(i);
            for (DayBinner b : this.episodes) {
                // Each record goes to the first episode whose range matches and no further; a
                // record that no episode matches is dropped.
                if (b.matchesDateRange(qty)) {
                    b.addToBucket(qty);
                    break;
                }
            }
        }
    }

    private void resetEpisodes() {
        for (DayBinner e : episodes) {
            e.clearDayBuckets();
        }
    }

    /**
     * Mean of the start-to-start gaps over episodes whose average is not NaN; if none qualify, the
     * float division 0/0 returns NaN instead of throwing.
     */
    public Float averageDaysBetween() {
        Float sum = 0.0f;
        int i = 0;
        for(DayBinner b: this.episodes) {
            Float avg = b.getAverage();
            if(!Float.isNaN(avg)) {
                sum += avg;
                i++;
            }
        }
        return sum / i;
    }

    /**
     * Same averaging over each episode's day count, with the same NaN result when no episode
     * qualifies.
     */
    public Float averageDaysAfter() {
        Float sum = 0.0f;
        int i = 0;
        for(DayBinner b: this.episodes) {
            Float avg = b.getDayCount();
            if(!Float.isNaN(avg)) {
                sum += avg;
                i++;
            }
        }
        return sum / i;
    }

    /**
     * Number of episodes that averageDaysBetween divides by.
     */
    public int countValidBetween() {
        int sum = 0;
        for(DayBinner b: this.episodes) {
            if(!Float.isNaN(b.getAverage())) {
                sum ++;
            }
        }
        return sum;
    }

    /**
     * Number of episodes that averageDaysAfter divides by.
     */
    public int countValidAfter() {
        int sum = 0;
        for(DayBinner b: this.episodes) {
            if(!Float.isNaN(b.getDayCount())) {
                sum ++;
            }
        }
        return sum;
    }

    /**
     * Merges the day buckets of all episodes, summing per day key how many entries have a headache
     * type in group; a key still appears with 0 when none of its entries match.
     */
    public Map<Integer, Integer> countEntriesByDay(Headache.Group group) {
        Map<Integer, Integer> result = new HashMap<>();
        for(DayBinner b : this.episodes) {
            Map<Integer, List<FactorQty>> dayBucket = b.getDayBuckets();
            for(int day : dayBucket.keySet()) {
                Integer count = result.get(day);
                if(count == null) count = 0;
                int matching = 0;

                for(FactorQty q : dayBucket.get(day)) {
                    matching += group.includesType(Headache.Type.fromQtyValue(q.getValue()))? 1 : 0;
                }
                result.put(day, count + matching);
            }
        }
        return result;
    }
}
