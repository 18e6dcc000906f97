/*
 * Estimates when statistics unlock for each factor; a factor counts as ready once the statistics
 * provider has at least five complete windows for it under all headache groups. hasFrequentEntries
 * caches its ready flag and factor list for the current app-zone date. The unlock estimate takes
 * an expected interval between entries, blending the user's target attacks per month with the
 * observed gaps in the sorted windows, together with the days since the last entry. It projects
 * how many days the missing windows need, and unlockDaysForEntries keeps the smallest value over
 * enabled factors. getUnlockDurationCategory maps a day count to a display string.
 */
package com.vallalix.android.m_sense.stat;

import android.content.Context;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class UnlockProgress {
    private static final String TAG = UnlockProgress.class.getSimpleName();

    /**
     * Factors with at least five complete windows, rebuilt whenever the cache date is stale; null
     * until hasFrequentEntries first runs.
     */
    private static List<FactorBase> frequentEntries;
    private static boolean cached;
    /**
     * App-zone date of the last computation; cached and frequentEntries are reused while it equals
     * today.
     */
    private static LocalDate cacheDate;

    /**
     * Check if any given symptom is eligible for extended tracking
     */
    public static boolean hasFrequentEntries() {
        if(isCacheValid()) {
          return cached;
        } else {
          // Reset before the loop so a rebuild never keeps factors from an earlier day.
          cacheDate = LocalDate.now(MsenseApplication.getAppTimeZone());
          frequentEntries  = new ArrayList<>();
          cached = false;
          for (FactorBase e : FactorManager.getInstance().getSelectableFactors().values()) {
              if (HealthDataStore.getInstance()
                      .getStatisticsProvider()
                      .filterWindows(e, Headache.Group.ALL).size() >= 5) {
                  cached = true;
                  frequentEntries.add(e);
              }
          }
        }
        return cached;
    }

    protected static boolean isCacheValid() {
        return cacheDate != null
                && cacheDate.equals(LocalDate.now(MsenseApplication.getAppTimeZone()));
    }

    /**
     * Check if a given symptom is eligible for extended tracking
     */
    public static boolean hasEnoughRecords(FactorBase factor, Headache.Group group) {
        return HealthDataStore.getInstance()
                .getStatisticsProvider()
                .filterWindows(factor, group).size() >= 5;
    }

    /**
     * Return a list of symptoms that are eligible for extended tracking
     */
    public static List<FactorBase> getFrequentEntries() {
        // Called for its side effect of filling or refreshing frequentEntries before it is
        // returned.
        hasFrequentEntries();
        return frequentEntries;
    }

    public static int unlockDaysNeeded() {
        return unlockDaysForEntries(FactorManager.getInstance().getSelectableFactors().values());
    }

    public static int unlockDaysForEntry(FactorBase factor) {
        List<FactorBase> factors = new ArrayList<>();
        factors.add(factor);
        return unlockDaysForEntries(factors);
    }

    public static int unlockDaysForEntries(Collection<FactorBase> factors) {
        // Stays Integer.MAX_VALUE when the collection is empty or no factor is enabled.
        int days = Integer.MAX_VALUE;
        // Interval and last-entry age are computed once and shared across all factors.
        int meanInterval = estimateInterval();
        int lastEntryDays = daysSinceLastRecord();

        for (FactorBase factor : factors) {
            // skip factors that are not enabled
            if(!FactorManager.getInstance().isEnabled(factor)) continue;
            int delta = unlockDaysFor(factor, meanInterval, lastEntryDays);
            days = delta < days? delta : days;
        }

        return days;
    }

    /**
     * Returns 0 once the factor has five complete windows; otherwise the remaining windows are
     * spaced meanInterval apart after the next expected entry, e.g. interval 10, last entry 4 days
     * ago and 2 windows give 3 needed, the next in 6 days, and (3 - 1) * 10 + 6 = 26.
     */
    public static int unlockDaysFor(FactorBase factor, int meanInterval, int lastEntryDays) {
        int daysRemaining = 0;
        int records = HealthDataStore.getInstance()
                .getStatisticsProvider()
                .filterWindows(factor, Headache.Group.ALL).size();

        if (records < 5) {
            int recordsNeeded = Math.max(0, 5 - records);
            // The -1 from daysSinceLastRecord means there are no entries, so the wait is measured
            // from the user's start date instead; both branches floor at 0 once the interval has
            // passed.
            int daysToNext = lastEntryDays == -1
                    ? Math.max(0, meanInterval - daysSinceStart())
                    : Math.max(0, meanInterval - lastEntryDays);

            daysRemaining = projectedUnlockDays(meanInterval, daysToNext, recordsNeeded);
        }

        return daysRemaining;
    }

    private static int projectedUnlockDays(int averageInterval, int nextEntry, int recordsNeeded) {
        // The first missing record comes after nextEntry days and each further one after
        // averageInterval.
        return (recordsNeeded-1)*averageInterval + nextEntry;
    }

    /**
     * Scale factor: 30 days divided by the target, stretched further for targets 4, 5 and 6.
     *
     * @param target the target that needs to be achieved
     */
    private static float scaleFactor(float target) {
        // Examples: target 1 gives 30, target 4 gives 7.5 * 1.5 = 11.25, 5 gives 12 and 6 gives
        // 20, so 6 yields a longer interval than 4 or 5.
        float f = 30.0f/target;
        if (target == 4) {
            f *= 1.5;
        } else if (target == 5) {
            f *= 2;
        } else if (target == 6) {
            f *= 4;
        }
        return f;
    }

    public static int daysSinceStart() {
        LocalDate now = LocalDate.now(MsenseApplication.getAppTimeZone());
        // Whole days from the user's stored date to today.
        LocalDate lastVisualisation = new LocalDate (User.getInstance().getDateTime());
        Days days = Days.daysBetween(lastVisualisation, now);
        return days.getDays();
    }

    /**
     * Days since the begin of the latest entry, or -1 if there is none
     */
    private static int daysSinceLastRecord() {
        // The last element is the latest entry.
        List<StatisticsDataProvider.DayWindow> windows = sortedWindows();

        // Counts every window, complete or not, so any entry at all gives a non-negative value.
        if (windows.size() == 0) {
            return -1;
        } else {
            StatisticsDataProvider.DayWindow lastWindow = windows.get(windows.size() - 1);
            int days = Days.daysBetween(lastWindow.getEntry().getBegin().toLocalDate(), LocalDate.now(MsenseApplication.getAppTimeZone())).getDays();
            return days;
        }
    }

    /**
     * A copy of the statistics provider's windows, sorted by entry begin.
     */
    private static List<StatisticsDataProvider.DayWindow> sortedWindows() {
        List<StatisticsDataProvider.DayWindow> windows = HealthDataStore.getInstance()
                .getStatisticsProvider()
                .getWindows();
        // getWindows returns a new list, so sorting here leaves the provider's order alone;
        // DayWindow compares by entry begin.
        Collections.sort(windows);
        return windows;
    }

    private static int estimateInterval() {
        List<StatisticsDataProvider.DayWindow> windows = sortedWindows();

        // A zero target is replaced by 1 so scaleFactor never divides by zero.
        float target = User.getInstance().getAttacksPerMonth();
        if (target == 0.0f) {
            target = 1;
        }
        int meanInterval;
        float factor = scaleFactor(target);
        // With fewer than two windows there is no gap to measure, so the target-based factor alone
        // is used.
        if (windows.size() < 2) {
            meanInterval = Math.round(factor);
        } else {
            FactorQty last = null;
            int sampleCount = 0;
            int delta = 0;
            // delta sums whole days between consecutive begins, and sampleCount counts gaps, which
            // is one fewer than the number of windows.
            for (StatisticsDataProvider.DayWindow window : windows) {
                FactorQty cur = window.getEntry();
                if (last == null) {
                    last = cur;
                    continue;
                }
                // Gaps are summed in order of entry begin, as sortedWindows returns them.
                delta += Days.daysBetween(last.getBegin(), cur.getBegin()).getDays();
                sampleCount++;
                last = cur;
            }

            // The factor counts like one extra gap among sampleCount: gaps 8 and 12 (mean 10) with
            // target 2 (factor 15) give (10 * 1 + 15) / 2 = 12.5, which rounds to 13. With exactly
            // two windows, sampleCount - 1 is 0 and the result equals the rounded factor.
            float deviation = ((delta * 1f) / sampleCount) * (sampleCount - 1) + factor;
            meanInterval = Math.round(deviation / sampleCount);
        }
        return meanInterval;
    }

    public static String getUnlockDurationCategory(Context ctx, int days) {
        // Thresholds are checked in order, so Integer.MAX_VALUE from unlockDaysForEntries falls
        // into the last category.
        if(days < 7) {
            return ctx.getString(R.string.unlock_duration_category_7days);
        } else if(days < 14) {
            return ctx.getString(R.string.unlock_duration_category_14days);
        } else if(days < 30) {
            return ctx.getString(R.string.unlock_duration_category_1month);
        } else if(days < 90) {
            return ctx.getString(R.string.unlock_duration_category_3months);
        } else {
            return ctx.getString(R.string.unlock_duration_category_3months_and_more);
        }
    }
}
