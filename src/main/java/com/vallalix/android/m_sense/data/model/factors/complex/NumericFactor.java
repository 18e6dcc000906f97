/*
 * Base for factors whose readings come from Weather records: recordMeasurements writes one child
 * quantity per measurement under the parent entry for that local day, then has each touched parent
 * recalculated. Subclasses set the allowed range through setRange, and supply getFactor, the
 * factor under which readings are stored and queried, and getValue, which picks a number out of a
 * Weather record.
 */
package com.vallalix.android.m_sense.data.model.factors.complex;

import android.util.SparseArray;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.Weather;
import com.vallalix.android.m_sense.data.model.factor.Expandable;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factor.Selectable;
import com.vallalix.android.m_sense.data.model.factor.Tagged;
import com.vallalix.android.m_sense.data.model.factor.WeatherVariant;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.UnitFormattedFactor;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public abstract class NumericFactor extends UnitFormattedFactor implements Expandable, Selectable, Tagged, WeatherVariant {

    private final String tag = NumericFactor.class.getSimpleName();

    // Base Data
    private double minValue;
    private double maxValue;

    public NumericFactor(Factor base) {
        super(base);
    }

    protected void setRange(double min, double max) {
        this.minValue = min;
        this.maxValue = max;
    }

    /**
     * Returns the local days that received a reading, in processing order and possibly repeated;
     * an empty input gives a query range that matches nothing and an empty list.
     */
    public List<LocalDate> recordMeasurements(List<Weather> weatherEntries, DatabaseWrapper wrapper) {
        List<LocalDate> updatedDays = new ArrayList<>();
        // Readings that share a timestamp collapse to the last one in the list.
        HashMap<Long, Weather> weatherHashMap = new HashMap<>(weatherEntries.size()); // Keyed by measurement time in milliseconds
        long minMillis = Long.MAX_VALUE;
        long maxMillis = 0;

        for (Weather weather : weatherEntries) {
            weatherHashMap.put(weather.getMeasuredAtUtc().getMillis(), weather);
            minMillis = Math.min(minMillis, weather.getMeasuredAtUtc().getMillis());
            maxMillis = Math.max(maxMillis, weather.getMeasuredAtUtc().getMillis());
        }

        SparseArray<FactorQty> loggedParents = new SparseArray<>(); // These have to be logged and re-calculated

        // Check for existing quantities within the measured time range
        List<FactorQty> overlapping = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(FactorQty.class)
                .where(new SQLCondition[]{FactorQtyAdapter.factorId.eq(this.getFactor().getLocalId())})
                .and(FactorQtyAdapter.beginTsUtc.greaterThanOrEq(Long.valueOf(minMillis)))
                .and(FactorQtyAdapter.beginTsUtc.lessThanOrEq(Long.valueOf(maxMillis)))
                .and(FactorQtyAdapter.clientDeletedAt.isNull()).queryList();

        // Existing readings are matched by exact begin timestamp; if two share a begin, only the
        // last one returned is kept.
        Map<Long, FactorQty> beginMap = new HashMap<>();
        for (FactorQty qty : overlapping) {
            beginMap.put(qty.beginMillis, qty); // Check for timestamp instead of date
        }

        try {
            for (Weather weather : weatherHashMap.values()) {
                // Check if there is an existing entry with the same timestamp
                FactorQty existing = beginMap.get(weather.getMeasuredAtUtc().getMillis());

                // The day is taken in the app time zone, so a reading late in the UTC day can land
                // on the next or previous local day.
                DateTime smplDateTime = new DateTime(weather.getMeasuredAtUtc(), MsenseApplication.getAppTimeZone());
                LocalDate smplDate = smplDateTime.toLocalDate();

                if (existing != null) {
                    FactorQty oldParent = existing.getParentQty(null);

                    // A match stays in place only when its current parent lies on the same local
                    // day; otherwise it is soft-deleted and a new reading is created under that
                    // day's parent.
                    if (oldParent.getBegin().toLocalDate().equals(smplDate)) {
                        existing.setValue(getValue(weather));
                        existing.setBegin(smplDateTime);
                        existing.saveWithParent(false, wrapper, false);

                        updatedDays.add(oldParent.getBegin().toLocalDate());
                        // The SparseArray is keyed by parent id, so each parent is recalculated
                        // once however many readings it receives.
                        loggedParents.put(oldParent.getFactorQtyId(), oldParent); // Mark for re-calculation

                        continue;
                    } else {
                        existing.softDeleteRecursive(false, wrapper, null, null, false, false);
                    }
                }
                FactorQty parent = this.getEntry(smplDate, wrapper);
                updatedDays.add(parent.getBegin().toLocalDate());
                FactorQty qty = this.getFactor().createQuantity(parent);
                qty.setBegin(smplDateTime);
                qty.setValue(getValue(weather));
                qty.saveWithParent(false, wrapper, false);
                loggedParents.put(parent.getFactorQtyId(), parent);
            }

            // Each marked parent has its children cleared and is saved again, which is the
            // recalculation step promised when it was marked.
            for (int i = 0; i < loggedParents.size(); i++) {
                FactorQty parent = loggedParents.get(loggedParents.keyAt(i));
                if (parent == null) {
                    continue;
                } else {
                    parent.clearChildren();
                    parent.saveInternal(false, false, null, wrapper);
                }
            }

        } catch (Exception exc) {
            // Any failure stops the remaining work and is only logged, so the returned list may
            // hold just the days handled before the error.
            MsenseApplication instance = MsenseApplication.getInstance();
            instance.logError(exc);
        }

        return updatedDays;
    }

    /**
     * The factor whose local id filters existing readings and which creates new ones.
     */
    protected abstract ModelEntry getFactor();

    /**
     * Extracts this factor's number from one Weather record.
     */
    protected abstract double getValue(Weather weather);
}
