/*
 * Keeps one in-memory store of health data: all headache entries keyed by id, plus per-date
 * DayCache objects that hold other factors' quantities and the headaches indexed onto each day.
 * getInstance creates the store and loads the headaches. Saves and change notices arrive through
 * onEntrySaved and onHeadachesChanged, which update the map, rebuild the day index and send local
 * broadcasts. Group statistics and per-factor mean, standard deviation, minimum and maximum over a
 * window around today are computed lazily, and recomputed only after flags mark them stale.
 */
package com.vallalix.android.m_sense.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.DayCache;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.GroupStatistics;
import com.vallalix.android.m_sense.stat.StatisticsDataProvider;
import com.vallalix.android.m_sense.util.FactorManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class HealthDataStore {
    /**
     * Created once by getInstance and shared by every caller.
     */
    private static HealthDataStore instance;
    private static final String TAG = HealthDataStore.class.getSimpleName();

    /**
     * Holds headache entries that are not client-deleted, keyed by factorQtyId; rebuildIndex,
     * filterByGroup and GroupStatistics all read from it.
     */
    private SparseArray<FactorQty> entriesById;
    /**
     * Sorted by date so rebuildIndex can take date ranges with subMap and tailMap; keys are added
     * only through getDay.
     */
    TreeMap<LocalDate, DayCache> days;

    private GroupStatistics statistics;
    /**
     * When true, getStatistics builds a new GroupStatistics on its next call; it starts true so
     * the first call builds one.
     */
    private boolean statisticsOutdated;

    /**
     * Cleared and refilled on every rebuildIndex.
     */
    private StatisticsDataProvider statisticsProvider;


    private HealthDataStore() {
        entriesById = new SparseArray<>();
        statisticsProvider = new StatisticsDataProvider();
        statisticsOutdated = true;
        days = new TreeMap<>();
    }

    public StatisticsDataProvider getStatisticsProvider() {
        return statisticsProvider;
    }

    /**
     * Synchronized, so concurrent first calls create and load only one instance; loadAll runs
     * before the instance is returned.
     */
    public static synchronized HealthDataStore getInstance() {
        if(instance == null) {
            instance = new HealthDataStore();
            instance.loadAll();
        }
        return instance;
    }

    /**
     * Creates and stores a DayCache for a date not yet seen, so any call can add a key to days;
     * repeated calls return the same object.
     */
    public DayCache getDay(LocalDate date) {
        DayCache dc;
        if(!days.containsKey(date)) {
            dc = new DayCache(this, date);
            days.put(date, dc);
        } else {
            dc = days.get(date);
        }
        return dc;
    }

    /**
     * Returns null when no headache entry has that id.
     */
    public FactorQty getEntry(int factorLocalId) {
        return entriesById.get(factorLocalId);
    }

    public List<FactorQty> getEntries(LocalDate date) {
        return getDay(date).getEntries();
    }

    public SparseArray<FactorQty> getEntriesById() {
        return entriesById;
    }

    /**
     * Keeps the entries whose numeric value maps, through Headache.Type.fromQtyValue, to a type
     * the group includes; keys are kept, and the entry objects are shared with entriesById, not
     * copied.
     */
    public SparseArray<FactorQty> filterByGroup(Headache.Group group) {
        SparseArray<FactorQty> filtered = new SparseArray<>();
        for (int i = 0; i < entriesById.size(); i++) {
            if( group.includesType(Headache.Type.fromQtyValue(entriesById.valueAt(i).getValue().doubleValue())) )
                filtered.put(entriesById.keyAt(i), entriesById.valueAt(i));
        }
        return filtered;
    }

    public FactorQty getFactorEntry(FactorBase factor, LocalDate date, DatabaseWrapper databaseWrapper) {
        return getDay(date).getQty(factor, databaseWrapper);
    }

    /**
     * Dropping every DayCache means later getDay calls start from fresh caches; factor statistics
     * are marked stale and headaches are reloaded from the database.
     */
    public void reset(Context context) {
        days.clear();
        factorsStale = true;
        loadAll();
    }

    /**
     * Order matters: the changed headaches are loaded and indexed first, then each changed day's
     * cache is released and flagged, and only then are broadcasts sent, so receivers see the
     * updated data. Every DAY_DATA_CHANGED sent by one call carries the same transaction value,
     * the current time in milliseconds.
     */
    public void onHeadachesChanged(List<LocalDate> changedDays, int[] headacheEntryIds) {
        // load into cache
        if(headacheEntryIds != null && headacheEntryIds.length > 0)
            loadByIds(headacheEntryIds);

        // release affected days and mark them as changed
        for(LocalDate date : changedDays) {
            getDay(date).releaseCache();
            // A null factor marks all factor statistics stale, but only when the date lies in the
            // window.
            markDayChanged(date, null);
        }

        long transaction = System.currentTimeMillis();
        // broadcast DAY_DATA_CHANGED for each changed day
        for(LocalDate date : changedDays) {
            broadcastDayChanged(date, transaction);
        }

        Intent intent = new Intent("HEADACHES_CHANGED");
        // The id array is sent as given and may be null.
        intent.putExtra("QTY_ID_LIST", headacheEntryIds);
        LocalBroadcastManager.getInstance(MsenseApplication.getInstance()).sendBroadcast(intent);
    }

    private void markDayChanged(LocalDate date, ModelEntry factor) {
        // Takes the date's offset from today in the app time zone. The check is half-open, so only
        // offsets -30 through 4 are flagged; a date 31 days back gives -31 and changes nothing.
        int days = Days.daysBetween(LocalDate.now(MsenseApplication.getAppTimeZone()), date).getDays();
        if(dayWindow[0] <= days && days < dayWindow[1]){
            if(factor == null) {
                factorsStale = true;
            } else {
                // Queues only this factor for recomputation; the map is used as a set.
                changedFactors.put(factor.getLocalId(), true);
            }
        }
    }

    private void broadcastDayChanged(LocalDate date, long transaction) {
        Intent intent = new Intent("DAY_DATA_CHANGED");
        intent.putExtra("EXTRA_DAY", date);
        intent.putExtra("EXTRA_TRANSACTION", transaction);
        LocalBroadcastManager.getInstance(MsenseApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Loads all local headache entries into the cache.
     */
    private void loadAll() {
        // Replaces the map, so entries gone from the database since the last load disappear too.
        entriesById = new SparseArray<>();
        List<FactorQty> allHeadacheEntries = SQLite.select().from(FactorQty.class)
                .where(FactorQtyAdapter.factorId.eq(FactorManager.getInstance().getHeadache().
                        getLocalId()))
                .and(FactorQtyAdapter.clientDeletedAt.isNull())
                .orderBy(FactorQtyAdapter.beginTsUtc, true)
                .queryList();
        for(FactorQty entry : allHeadacheEntries) {
            applyEntry(entry);
        }

        // do sorting and stuff
        rebuildIndex();

        invalidateStatistics();
    }

    /**
     * @param headacheLocalIds
     * Load relevant local headache entries into the cache and update the index.
     */
    private void loadByIds(int[] headacheLocalIds) {
        // Unlike loadAll, this query does not filter out client-deleted rows, so applyEntry sees
        // them and removes those ids from the map.
        List<FactorQty> relevantHeadacheEntries = SQLite.select().from(FactorQty.class)
                .where(FactorQtyAdapter.factorId.eq(FactorManager.getInstance().getHeadache().
                        getLocalId()))
                .and(FactorQtyAdapter.factorQtyId.in(0, headacheLocalIds))
                .orderBy(FactorQtyAdapter.beginTsUtc, true)
                .queryList();
        for(FactorQty entry : relevantHeadacheEntries) {
            applyEntry(entry);
        }

        // do sorting and stuff and index the new headache entries
        rebuildIndex();

        invalidateStatistics();

    }

    private void applyEntry(FactorQty entry) {
        // Removes a deleted entry if it is present. Any other entry is added or replaces the one
        // with the same id, so applying an entry twice leaves one copy.
        if(entry.isClientDeleted()) {
            if(entriesById.get(entry.getFactorQtyId()) != null) {
                entriesById.delete(entry.getFactorQtyId());
            }
        } else {
            entriesById.put(entry.getFactorQtyId(), entry);
        }
    }

    /**
     * Index headaches the days they appear in.
     */
    public void rebuildIndex() {
        // clear
        for(Map.Entry<LocalDate, DayCache> day : days.entrySet()) {
            // Only existing DayCache objects are cleared and refilled; this method never creates
            // days.
            day.getValue().clear();
        }

        List<FactorQty> singleDayOnly = new ArrayList<>();
        // clear the statistics provider
        statisticsProvider.clear();

        // sort entries by begin ascending
        List<FactorQty> sorted = new ArrayList<>(entriesById.size());
        for (int i = 0; i < entriesById.size(); i++) {
            sorted.add(entriesById.valueAt(i));
        }
        // Sorts by FactorQty's natural ordering.
        Collections.sort(sorted);

        // first we only consider multi day or long headaches and add them to their respective days
        boolean multiDayOnlySegment = true;
        LocalDate lastMultiDayEnd = null;
        for(FactorQty entry : sorted) {
            // An entry goes to the statistics provider only while no single-day entry has followed
            // the last multi-day one. It must also have no earlier multi-day entry, or begin more
            // than 7 days after that entry's end. Example: a multi-day entry ending on day 3 is
            // added. A single-day entry on day 5 is not added, being 2 days later, and it switches
            // the flag off, so a later entry on day 20 is skipped too.
            if(multiDayOnlySegment && ((lastMultiDayEnd == null
                    || Days.daysBetween(lastMultiDayEnd, entry.getBegin().toLocalDate()).getDays() > 7))) {
                // feed multi day or long episode to statistics provider
                statisticsProvider.addEntry(entry);
            }

            if(entry.isMultiDay()) {
                // add to day cache
                lastMultiDayEnd = entry.getEnd().toLocalDate();
                LocalDate firstDay = entry.getBegin().toLocalDate();
                LocalDate lastDay = entry.getEnd().toLocalDate();
                // Adds the entry to every existing day from its begin date to its end date, both
                // inclusive.
                for(Map.Entry<LocalDate, DayCache> day
                        : days.subMap(firstDay, true, lastDay, true).entrySet()) {
                    day.getValue().addEntry(entry);
                }
                multiDayOnlySegment = true;
                continue;
            } else {
                // remember entry for next loop
                singleDayOnly.add(entry);
                multiDayOnlySegment = false;
            }
        }

        // Here we add single day, start and nap headaches
        Collections.sort(singleDayOnly);
        // Each single-day entry is placed on its own day and may carry over onto following
        // existing days until a day holding entries, or the next entry's day, stops it. next is
        // the following single-day entry, or null for the last one.
        for(int i = 0; i < singleDayOnly.size(); i++) {
            FactorQty entry = singleDayOnly.get(i);
            LocalDate day = entry.getBegin().toLocalDate();
            FactorQty next;
            LocalDate dayOfNext;
            if(i != singleDayOnly.size() - 1) {
                next = singleDayOnly.get(i + 1);
                dayOfNext = next.getBegin().toLocalDate();
            } else {
                next = null;
                dayOfNext = null;
            }

            for(Map.Entry<LocalDate, DayCache> dayCacheEntry : days.tailMap(day, true).entrySet()) {
                DayCache dayCache = dayCacheEntry.getValue();
                boolean isOwnDay = day.equals(dayCache.getDate());
                // True when this day is the date on which the next single-day entry begins.
                boolean laterDayHasMultiDayOnly = next == null
                        ? false
                        : dayOfNext.isEqual(dayCache.getDate());

                if(isOwnDay) {
                    dayCache.addEntry(entry);

                    // Stops when the next entry starts on the same day, or when this day's last
                    // entry begins after this one.
                    if(laterDayHasMultiDayOnly) break;

                    List<FactorQty> factorQties = dayCache.getEntries();
                    if(!factorQties.isEmpty() && factorQties.get(factorQties.size() - 1).getBegin().isAfter(entry.getBegin())) {
                        break;
                    }

                } else if (laterDayHasMultiDayOnly) {
                    // Gives the next entry's day this entry too unless the next entry begins
                    // exactly at that day's start. If it begins at 00:00 the day is skipped, and
                    // at 10:00 this entry is added; either way the walk ends.
                    DateTime lastDayOfNext = dayOfNext.toDateTimeAtStartOfDay();
                    if(!next.getBegin().equals(lastDayOfNext)) {
                        dayCache.addEntry(entry);
                    }
                    break;
                } else {
                    // Check if it is a startswith
                    if(dayCache.getEntries().isEmpty()) {
                        // An empty later day takes the entry and the walk goes on.
                        dayCache.addEntry(entry);
                    } else {
                        FactorQty headache = dayCache.getEntries().get(0);
                        DateTime headacheLastDay = headache.getBegin().toLocalDate().toDateTimeAtStartOfDay();
                        // A non-empty day takes the entry only if its first entry does not begin
                        // at its own day start, and the walk ends there.
                        if(!headache.getBegin().equals(headacheLastDay)) {
                            dayCache.addEntry(entry);
                        }
                        break;
                    }
                }

            }
        }


    }

    /**
     * If an entry has been saved, index it.
     * @param saved   QTY that has been saved.
     */
    public void onEntrySaved(FactorQty saved, boolean index, boolean updateStats, boolean rebuildStatsProvider) {
        // Non-headache factors update their day cache and statistics flags, and headache saves
        // update the headache map; other factor types do nothing.
        ModelEntry dataElement = FactorManager.getInstance().getFactor(saved.getFactorId());
        if(dataElement instanceof FactorBase) {
            FactorBase source = (FactorBase) dataElement;
            LocalDate day = saved.getBegin().toLocalDate();
            if(index && !saved.isClientDeleted()) {
                // Only an already initialized day cache takes the saved value; an uninitialized
                // day picks it up from the database when loadDayRange first loads it.
                if(getDay(day).isCacheInitialized()) {
                    getDay(day).cacheQty(source, saved);
                }

            }
            // broadcast day data changed
            markDayChanged(day, source);
            // Sent even when index is false or the entry is deleted.
            broadcastDayChanged(saved.getBegin().toLocalDate(), System.currentTimeMillis());
        } else if (dataElement instanceof Headache) {
            // Any flag, or a deletion, invalidates statistics and rebuilds the whole index;
            // otherwise the map is left as is, but the broadcast still goes out.
            if(saved.isClientDeleted() || updateStats || index || rebuildStatsProvider) {
                invalidateStatistics();
                applyEntry(saved);
                rebuildIndex();
            }
            // broadcast headaches changed
            Intent intent = new Intent("HEADACHES_CHANGED");
            intent.putExtra("QTY_ID_LIST", new int[]{saved.getFactorQtyId()});
            LocalBroadcastManager.getInstance(MsenseApplication.getInstance()).sendBroadcast(intent);
        }
    }

    public void loadDayRange(LocalDate day, LocalDate stop, DatabaseWrapper databaseWrapper) {
        // The range runs from day to stop, both inclusive; if stop is before day, nothing is
        // created or loaded.
        boolean needsCacheInit = false;

        // check if the cache is already initialized
        LocalDate date = day;
        while(date.compareTo(stop) <= 0) {
            DayCache dayCache = getDay(date);
            // Every uninitialized day is marked initialized before loading. The query runs once,
            // and only when at least one day needed it.
            if(!dayCache.isCacheInitialized()) {
                dayCache.initCache();
                needsCacheInit = true;
            }
            date = date.plusDays(1);
        }


        // load the qty world into the day caches
        if(needsCacheInit) {
            // Only selectable factors are loaded; their ids become the filter list for the query.
            Map<Integer, FactorBase> factors = FactorManager.getInstance().getSelectableFactors();
            int[] factorLocalIds = new int[factors.size()];
            int counter = 0;
            for(FactorBase factor : factors.values()) {
                factorLocalIds[counter] = factor.getLocalId();
                counter++;
            }

            // Keeps top-level, non-deleted, non-headache rows of those factors whose begin is no
            // later than stop's midnight UTC and whose end is no earlier than day's midnight UTC,
            // ordered by begin.
            Where load = SQLite.select().from(FactorQty.class)
                    .where(FactorQtyAdapter.parentQtyId.isNull())
                    .and(FactorQtyAdapter.factorId.notEq(FactorManager.getInstance().getHeadache().
                            getLocalId()))
                    .and(FactorQtyAdapter.clientDeletedAt.isNull())
                    .and(FactorQtyAdapter.beginTsUtc.lessThanOrEq(Long.valueOf(stop.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis())))
                    .and(FactorQtyAdapter.endTsUtc.greaterThanOrEq(Long.valueOf(day.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis())))
                    .and(FactorQtyAdapter.factorId.in(0, factorLocalIds))
                    .orderBy(FactorQtyAdapter.beginTsUtc, true);

            // A null wrapper queries the default database; otherwise the query runs on the given
            // wrapper.
            List<FactorQty> allRelevantQtys = databaseWrapper == null? load.queryList() : load.queryList(databaseWrapper);

            DayCache current = null;
            for(FactorQty qty : allRelevantQtys) {
                // Each row goes to the day of its begin in UTC. Rows come sorted by begin, so
                // current is reused while consecutive rows share a day. A row that began before
                // the range creates and initializes a DayCache for its own begin date.
                LocalDate qtyDay = new LocalDate(qty.beginMillis, DateTimeZone.UTC);
                if(current == null || !current.getDate().equals(qtyDay)) {
                    current = getDay(qtyDay);
                }
                if(factors.containsKey(qty.getFactorId())) {
                    FactorBase factor = factors.get(qty.getFactorId());
                    current.initCache();
                    current.cacheQty(factor, qty);
                }
            }

        }
    }

    public GroupStatistics getStatistics() {
        // Built only on demand after invalidation, so repeated calls reuse one object.
        if(statistics == null || statisticsOutdated) {
            statistics = new GroupStatistics(entriesById);
            statisticsOutdated = false;
        }
        return statistics;
    }

    public void invalidateStatistics() {
        statisticsOutdated = true;
    }

    public double getMean(FactorBase factor) {
        // When stale, every factor is reloaded and recomputed; otherwise only a factor flagged by
        // markDayChanged is recomputed. The result is NaN when the window holds no values.
        if(factorsStale) recomputeAll();
        else if(changedFactors.containsKey(factor.getLocalId())) computeFactorStats(factor);
        return means.get(factor.getLocalId());
    }

    public double getStdDev(FactorBase factor) {
        if(factorsStale) recomputeAll();
        else if(changedFactors.containsKey(factor.getLocalId())) computeFactorStats(factor);
        return stdDevs.get(factor.getLocalId());
    }

    public double getMin(FactorBase factor) {
        if(factorsStale) recomputeAll();
        else if(changedFactors.containsKey(factor.getLocalId())) computeFactorStats(factor);
        return minValues.get(factor.getLocalId());
    }
    public double getMax(FactorBase factor) {
        if(factorsStale) recomputeAll();
        else if(changedFactors.containsKey(factor.getLocalId())) computeFactorStats(factor);
        return maxValues.get(factor.getLocalId());
    }

    // Caches
    public final int[] dayWindow = {-30, 5};
    /**
     * Per-factor results keyed by factor local id, filled by computeFactorStats for the days from
     * dayWindow[0] to dayWindow[1] around today.
     */
    HashMap<Integer, Double> means = new HashMap<>();
    HashMap<Integer, Double> stdDevs = new HashMap<>();
    HashMap<Integer, Double> minValues = new HashMap<>();
    HashMap<Integer, Double> maxValues = new HashMap<>();
    /**
     * Starts true so the first getter call runs recomputeAll.
     */
    boolean factorsStale = true;
    /**
     * Holds the factor ids that need recomputation; only the keys matter, and computeFactorStats
     * removes them.
     */
    HashMap<Integer, Boolean> changedFactors = new HashMap<>();

    public void recomputeAll() {
        // Loads today minus 30 days through today plus 5, so days holds a DayCache for each date
        // computeFactorStats reads. Every FactorBase factor is then recomputed, not just the
        // selectable ones.
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
        // TODO this way to load can cause problems since the loading system is only capable of adding
        // to cache not cleaning it.
        loadDayRange(today.minusDays(dayWindow[0] * -1), today.plusDays(dayWindow[1]), null);

        Map<Integer, FactorBase> allFactors = FactorManager.getInstance()
                .getFactorsOfType(FactorBase.class);
        for(FactorBase factor : allFactors.values()) {
            computeFactorStats(factor);
        }
        // Cleared only after all factors are done, so an exception leaves the stale flag set.
        factorsStale = false;
    }

    public void computeFactorStats(FactorBase factor) {
        // The window spans 5 - (-30) + 1 = 36 days, offsets -30 through 5 inclusive.
        List<Double> values = new ArrayList<>(dayWindow[1] - dayWindow[0] + 1);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
        for(int day = dayWindow[0]; day <= dayWindow[1]; day++) {
            // Reads each day from days without creating it, so every date in the window must
            // already have a DayCache, as recomputeAll's loadDayRange ensures.
            FactorQty qty = days.get(today.plusDays(day)).getQty(factor, null);
            // Skips days with no quantity, an unsaved one, or one with no value.
            if(qty != null && !qty.isNew() && qty.getValue() != null) {
                double value = qty.getValue().doubleValue();
                if(value < min) min = value;
                if(value > max) max = value;
                values.add(value);
            }
        }
        // If min is still at its start value, no day had a value, so min and max become NaN
        // instead of the sentinels.
        if(min == Double.MAX_VALUE) {
            min = Double.NaN;
            max = Double.NaN;
        }
        minValues.put(factor.getLocalId(), min);
        maxValues.put(factor.getLocalId(), max);

        // Both mean and standard deviation come out NaN when no values were collected.
        double mean = mean(values);
        means.put(factor.getLocalId(), mean);
        double stDev = stdDev(values, mean);

        stdDevs.put(factor.getLocalId(), stDev);
        changedFactors.remove(factor.getLocalId());
    }

    /**
     * Gives the arithmetic mean; for 2, 4 and 6 it gives 12 / 3 = 4.
     */
    private double mean(List<Double> values) {
        if(values.isEmpty()) return Double.NaN;
        double sum = 0d;
        double num = 0d;
        for(double value : values) {
            sum+=value;
            num++;
        }
        return sum/num;
    }

    /**
     * Gives the population standard deviation, dividing by n rather than n - 1; for 2, 4 and 6
     * with mean 4 it is sqrt(8 / 3), about 1.63.
     */
    private double stdDev(List<Double> values, double mean) {
        if(values.isEmpty()) return Double.NaN;
        double sum = 0d;
        double num = 0d;
        for(double value : values) {
            sum += Math.pow(value - mean, 2);
            num++;
        }
        sum /= num;
        return Math.sqrt(sum);
    }

    public void onFactorChanged(ModelEntry factor) {
        // Recomputes only FactorBase factors, immediately and without reloading days; other types
        // are ignored.
        if(factor instanceof FactorBase) {
            computeFactorStats((FactorBase) factor);
        }
    }
}
