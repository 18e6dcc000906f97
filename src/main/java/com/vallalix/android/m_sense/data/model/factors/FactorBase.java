/*
 * Shared base for concrete factors. It creates and looks up the FactorQty entry covering one UTC
 * day, and maps a raw value through NormalDistribution using this factor's mean and standard
 * deviation. It also supplies defaults that subclasses can override: value adjustment, unit label,
 * axis layout and axis colour. ValueComparator orders factors by the position of their category in
 * FactorManager's category list, then by name. Day bounds are computed in UTC, so an entry runs
 * from midnight UTC to one millisecond before the next midnight.
 */
package com.vallalix.android.m_sense.data.model.factors;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.factor.Expandable;
import com.vallalix.android.m_sense.data.model.factor.Identifiable;
import com.vallalix.android.m_sense.data.model.factor.NumericEntry;
import com.vallalix.android.m_sense.data.model.factor.Selectable;
import com.vallalix.android.m_sense.util.AxisScale;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.NormalDistribution;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public abstract class FactorBase extends Factor implements Expandable, Selectable, Identifiable {
    private static final String TAG = FactorBase.class.getSimpleName();

    public FactorBase(Factor xmlFactor) {
        super(xmlFactor);
    }

    public FactorBase() {
    }

    /**
     * Builds an unsaved entry for the day. It begins at 00:00:00.000 UTC and ends at 23:59:59.999
     * UTC, that is one day minus one millisecond later. Only NumericEntry factors get a starting
     * value, taken from defaultValue().
     */
    public FactorQty createEntry(LocalDate day) {
        FactorQty entry = new FactorQty();
        entry.setFactorId(getLocalId());
        entry.setFactorName(getName());
        entry.setBegin(day.toDateTimeAtStartOfDay(DateTimeZone.UTC));
        entry.setEnd(entry.getBegin().plusDays(1).minusMillis(1));
        if (this instanceof NumericEntry) {
            entry.setValue(((NumericEntry) this).defaultValue());
        }
        return entry;
    }

    /**
     * Returns an entry of the given day if present, creating a transient one if not.
     * Caller has the responsibility to persist and populate the new entry if necessary
     */
    public FactorQty getEntry(LocalDate day, DatabaseWrapper dbWrapper) {
        FactorQty result = null;

        // With a database handle, the entry is queried directly by local factor id and the exact
        // begin millis, and rows with clientDeletedAt set are skipped. Without a handle, the
        // lookup goes to HealthDataStore, which receives the null wrapper.
        if (dbWrapper != null) {
            result = SQLite.select().from(FactorQty.class)
                    .where(FactorQtyAdapter.factorId.eq(getLocalId())).and(FactorQtyAdapter.beginTsUtc.eq(day.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis())).and(FactorQtyAdapter.clientDeletedAt.isNull()).querySingle(dbWrapper);

        } else {
            result = HealthDataStore.getInstance().getFactorEntry(this, day, dbWrapper);
        }

        // Falls back to a fresh entry, so callers never receive null.
        if (result == null) {
            // Create a new, unsaved entry
            result = createEntry(day);
        }
        return result;
    }


    public double getRelativeValue(double value) {
        // NaN values are returned unchanged
        double result = value;

        if (!Double.isNaN(value)) {
            double mean = HealthDataStore.getInstance().getMean(this);
            double stdDev = HealthDataStore.getInstance().getStdDev(this);
            // HealthDataStore supplies this factor's mean and standard deviation; the value is
            // then passed with them to NormalDistribution.normalCdf.
            result = NormalDistribution.normalCdf(value, mean, stdDev);
        }
        return result;
    }

    /**
     * By default, returns the value unchanged.
     */
    public double adjustValue(double value) {
        return value;
    }

    public String getUnitLabel(Context context) {
        return "";
    }

    public AxisScale.AxisLayout range(double maxYValue, double maxYZ) {
        // Delegates entirely to AxisScale; subclasses may override it to lay out their own axis.
        return AxisScale.computeLayout(maxYValue, maxYZ);
    }

    /**
     * Colour of the axis labels in this factor's charts.
     */
    public int getAxisColor(Context context) {
        return ContextCompat.getColor(context, R.color.gray_iron_77);
    }

    /*
        Utility methods
     */
    public static class ValueComparator implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            // Casts both arguments, so sorting anything that is not a FactorBase throws a
            // ClassCastException.
            return compareFactors((FactorBase) o, (FactorBase) t1);
        }

        public int compareFactors(FactorBase factor1, FactorBase factor2) {
            // Compare by category, then by name
            int noMatch = -1;
            int result = noMatch;

            // A null sorts before any factor, and two nulls compare equal.
            if (factor1 == null) {
                if (factor2 == null) {
                    result = 0;
                }
            } else if (factor2 == null) {
                result = 1;
            } else {
                List<String> categoryNames = FactorManager.getInstance().getCategoryNames();
                // Categories rank by their index in FactorManager's list. A category not in the
                // list gets -1 and sorts ahead of every listed category.
                int count1 = categoryNames.indexOf(factor1.getCategory());
                int count2 = categoryNames.indexOf(factor2.getCategory());
                if (count1 < count2) {
                    result = noMatch;
                } else if (count1 > count2) {
                    result = 1;
                } else {
                    // Compare alphabetically, by name
                    result = factor1.getName().compareTo(factor2.getName());
                }
            }
            return result;
        }
    }

}
