/*
 * Keeps per-date state: a list of FactorQty entries that the data store fills, and an optional
 * sparse map from factor local id to FactorQty id. getEntries makes the provider rebuild its index
 * until clear() has marked the day loaded. getQty reads the map, loading the date from the
 * provider when the map is absent, then fetches the qty by id and forgets ids that are stale or
 * client-deleted. The missing-factor checks and fractionCached all go through getQty with a null
 * wrapper, and equality depends on the date alone.
 */
package com.vallalix.android.m_sense.data.model;

import android.util.SparseIntArray;

import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.LocalDate;

public class DayCache {
    private static final String TAG = DayCache.class.getSimpleName();
    private HealthDataStore provider;
    private LocalDate date;
    /**
     * Set only by clear(); until then every getEntries call asks the provider to rebuild its
     * index.
     */
    private boolean loaded = false;
    private List<FactorQty> entries;
    /**
     * A value of -1 means no qty, the same result that get returns for an absent key.
     */
    private SparseIntArray cache;  // FactorId -> FactorQtyId

    public DayCache(HealthDataStore dataProvider, LocalDate date) {
        this.provider = dataProvider;
        this.entries = new ArrayList<>();
        this.date = date;
    }

    /**
     * Marks the day loaded while emptying it, so later getEntries calls return the list without a
     * rebuild.
     */
    public void clear() {
        loaded = true;
        entries.clear();
    }

    public boolean isCacheInitialized() {
        return cache != null;
    }

    /**
     * Keeps an existing map, so repeated calls do not drop cached ids.
     */
    public void initCache() {
        if (isCacheInitialized())
            return;
        cache = new SparseIntArray();
    }

    /**
     * After this, the next getQty goes through provider.loadDayRange again.
     */
    public void releaseCache() {
        cache = null;
    }

    public List<FactorQty> getEntries() {
        if (!loaded) {
            provider.rebuildIndex();
        }
        return entries;
    }

    public void addEntry(FactorQty qty) {
        entries.add(qty);
    }

    public FactorQty getQty(ModelEntry factor, DatabaseWrapper wrapper) {
        if (!(factor instanceof FactorBase)) {
            throw new IllegalStateException(
                    "Tried to access a qty whose factor is not cached in the " +
                            "day object (" + factor.getLocalId() + ")"
            );
        }
        FactorQty qty = null;
        if (cache == null) {
            provider.loadDayRange(date, date, wrapper);
        }
        // This relies on loadDayRange having created the map for this date; -1 as the default
        // covers factors never cached.
        int qtyId = cache.get(factor.getLocalId(), -1);
        if (qtyId != -1) {
            qty = FactorQty.findById(qtyId, wrapper);
            if (qty == null) {
                new NonFatalWarning(TAG, "Could not found qty that has been referenced in cache");
                // Resetting to -1 stops later calls from looking up the same dangling id again.
                cache.put(factor.getLocalId(), -1);
            } else {
                if (qty.isClientDeleted()) {
                    new NonFatalWarning(TAG, "Cached qty was deleted we removed its id from the cache...");
                    cache.put(factor.getLocalId(), -1);
                    qty = null;
                }
            }
        }
        return qty;
    }

    /**
     * Does not create the map, so initCache or a prior load must have run.
     */
    public void cacheQty(ModelEntry factor, FactorQty qty) {
        if (!(factor instanceof FactorBase)) {
            throw new IllegalStateException(
                    "Tried to cache a qty whose factor is not an instance of " +
                            "DayFactor (" + factor.getLocalId() + ")"
            );
        }
        // A null qty is accepted and stored as -1; a non-null one must belong to the given factor.
        if (qty != null && qty.getFactorId() != factor.getLocalId()) {
            throw new IllegalArgumentException(
                    "The given FactorQty is not a Qty of Factor with factorId "
                            + factor.getLocalId() + " (qties factorId: "
                            + qty.getFactorId());
        }
        // -1 marks a factor without a cached qty
        cache.put(factor.getLocalId(), qty == null ? -1 : qty.getFactorQtyId());
    }

    public LocalDate getDate() {
        return date;
    }

    public boolean hasEntries() {
        return !getEntries().isEmpty();
    }

    /**
     * Checks the sorted enabled factors, while countMissingFactors and fractionCached iterate the
     * active factors, so the two groups of methods can see different sets.
     */
    public boolean hasMissingFactor() {
        List<FactorBase> enabledFactors = FactorManager.getInstance().getSortedEnabledFactors();
        for (FactorBase factor : enabledFactors) {
            if (getQty(factor, null) == null)
                return true;
        }
        return false;
    }

    public int countMissingFactors() {
        int missingFactors = 0;
        for (FactorBase factor : FactorManager.getInstance().getActiveFactors().values()) {
            if (getQty(factor, null) == null) {
                missingFactors++;
            }
        }
        return missingFactors;
    }

    public FactorBase firstMissingFactor() {
        List<FactorBase> enabledFactors = FactorManager.getInstance().getSortedEnabledFactors();
        for (FactorBase factor : enabledFactors) {
            if (getQty(factor, null) == null)
                return factor;
        }
        return null;
    }

    public float fractionCached() {
        Collection<FactorBase> factors = FactorManager.getInstance().getActiveFactors().values();
        int totalFactors = factors.size();
        int cachedFactors = 0;

        for (FactorBase factor : factors) {
            if (getQty(factor, null) != null) {
                cachedFactors++;
            }
        }
        // Example: 3 of 4 active factors cached gives 0.75; with no active factors the result is
        // 0f / 0, which is NaN.
        return (cachedFactors / (float)totalFactors);
    }

    public FactorQty firstUnfinishedEntry() {
        // Returns the first entry whose isMultiDay is false, or null when there is none.
        for (FactorQty fqty : getEntries()) {
            if (!fqty.isMultiDay())
                return fqty;
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        DayCache o = (DayCache) other;
        // Two days with null dates also count as equal.
        if (this.date == null ? o.date == null : this.date.equals(o.date))
            return true;
        return false;
    }
}
