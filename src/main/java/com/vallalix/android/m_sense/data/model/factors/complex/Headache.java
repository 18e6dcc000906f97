/*
 * Models a headache entry whose value is a numeric Type code and whose ten detail answers, one
 * RangeFactor for pain intensity and nine YesNoFactors, are child quantities. initialize resolves
 * those detail factors by global id from the FactorManager, and the accessors, getAllFactors and
 * getIntensityQuantity all depend on that having run. computeValue hands classification to
 * HeadacheTypeClassifier and stores the resulting Type's code, while listChildren keeps child
 * begin and end times aligned with the parent. Group and Type map those codes to report groups,
 * labels and colors.
 */
package com.vallalix.android.m_sense.data.model.factors.complex;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.factor.ChildLister;
import com.vallalix.android.m_sense.data.model.factor.Identifiable;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factor.Tagged;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.presets.RangeFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.YesNoFactor;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.HeadacheTypeClassifier;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class Headache extends Factor implements Storable, Identifiable, Tagged, ChildLister {

    // Base data
    private final int baseIndex = 0;

    // Additional data
    private RangeFactor painIntensity;
    private YesNoFactor location;
    private YesNoFactor pulsatingPain;
    private YesNoFactor painIncreaseWhenActive;
    private YesNoFactor nausea;
    private YesNoFactor vomiting;
    private YesNoFactor sensitivityLight;
    private YesNoFactor sensitivityNoise;
    private YesNoFactor migraineAura;
    private YesNoFactor painMedicationTaken;

    /**
     * Rebuilt on each getAllFactors call and read nowhere else.
     */
    private List<ModelEntry> factors;

    public Headache(Factor base) {
        super(base);
    }

    public RangeFactor getPainIntensity() {
        return painIntensity;
    }

    public YesNoFactor getLocation() {
        return location;
    }

    public YesNoFactor getPulsatingPain() {
        return pulsatingPain;
    }

    public YesNoFactor getPainIncreaseWhenActive() {
        return painIncreaseWhenActive;
    }

    public YesNoFactor getNausea() {
        return nausea;
    }

    public YesNoFactor getVomiting() {
        return vomiting;
    }

    public YesNoFactor getSensitivityLight() {
        return sensitivityLight;
    }

    public YesNoFactor getSensitivityNoise() {
        return sensitivityNoise;
    }

    public YesNoFactor getMigraineAura() {
        return migraineAura;
    }

    public YesNoFactor getPainMedicationTaken() {
        return painMedicationTaken;
    }

    /**
     * Returns a fresh list in a fixed order, intensity first and medication last; the entries are
     * null if initialize has not run.
     */
    public List<ModelEntry> getAllFactors() {
        factors = new ArrayList<>();
        factors.add(painIntensity);
        factors.add(location);
        factors.add(pulsatingPain);
        factors.add(painIncreaseWhenActive);
        factors.add(nausea);
        factors.add(vomiting);
        factors.add(sensitivityLight);
        factors.add(sensitivityNoise);
        factors.add(migraineAura);
        factors.add(painMedicationTaken);
        return factors;
    }

    /**
     * Rejects a parent from another factor, then returns the first existing child that matches the
     * template; only when none matches is a new child created from the template and given the
     * parent's begin and end so it spans the same period.
     */
    public FactorQty getOrCreateQuantity(FactorQty parent, ModelEntry template) {
        if (parent.getFactorId() != getLocalId()) {
            String msg = "The given factor quantity is not based on " +
                    this.getClass().getSimpleName() + " (FactorQtyId=" +
                    parent.getFactorQtyId() + ")";
            Log.d(getTypeName(), msg);
            throw new FactorMismatchException(this, parent);
        }

        FactorQty child;
        for (FactorQty c : parent.getChildren(null)) {
            if (c.matchesFactor(template)) {
                return c;
            }
        }

        child = template.createQuantity(parent);
        child.setBegin(parent.getBegin());
        child.setEnd(parent.getEnd());

        return child;
    }

    /**
     * Shortcut for the pain-intensity child; once a matching child exists, repeated calls return
     * that same child.
     */
    public FactorQty getIntensityQuantity(FactorQty parent) {
        return getOrCreateQuantity(parent, painIntensity);
    }

    /**
     * Creates a new quantity for this factor whose value is the NOT_CLASSIFIABLE code 0; no begin,
     * end or children are set here.
     */
    public FactorQty createUnclassifiedQuantity() {
        FactorQty unclassified = new FactorQty();
        unclassified.setFactorId(getLocalId());
        unclassified.setFactorName(this.getName());
        unclassified.setValue(Type.NOT_CLASSIFIABLE.getQtyValue());
        return unclassified;
    }

    /**
     * Looks the entry up in the HealthDataStore singleton; the argument is a quantity id, not a
     * factor id.
     */
    public FactorQty getQuantityById(int qtyId) {
        HealthDataStore store = HealthDataStore.getInstance();
        return store.getEntry(qtyId);
    }

    @Override
    public void initialize(FactorManager factorManager) {
        // Each lookup is cast to the expected preset type, so a factor registered under one of
        // these global ids with another type fails here with a ClassCastException.
        painIntensity = (RangeFactor) factorManager.getFactorByGlobalId("headache_pain_intensity");
        location = (YesNoFactor) factorManager.getFactorByGlobalId("headache_location");
        pulsatingPain = (YesNoFactor) factorManager.getFactorByGlobalId("headache_pulsating_pain");
        painIncreaseWhenActive = (YesNoFactor) factorManager.getFactorByGlobalId("headache_pain_increase_when_active");
        nausea = (YesNoFactor) factorManager.getFactorByGlobalId("headache_nausea");
        vomiting = (YesNoFactor) factorManager.getFactorByGlobalId("headache_vomiting");
        sensitivityLight = (YesNoFactor) factorManager.getFactorByGlobalId("headache_sensitivity_light");
        sensitivityNoise = (YesNoFactor) factorManager.getFactorByGlobalId("headache_sensitivity_noise");
        migraineAura = (YesNoFactor) factorManager.getFactorByGlobalId("headache_migraine_aura");
        painMedicationTaken = (YesNoFactor) factorManager.getFactorByGlobalId("headache_pain_medication_taken");
    }

    @Override
    public void computeValue(FactorQty quantity, DatabaseWrapper wrapper) {
        if (quantity.getFactorId() != getLocalId()) {
            throw new FactorMismatchException(this, quantity);
        }

        // The classifier reads the given quantity and the Type's code becomes its value; for
        // example TTH_PROBABLE stores 6.0.
        Type type = HeadacheTypeClassifier.classify(quantity);
        quantity.setValue(type.getQtyValue());
    }

    /**
     * Returns this factor's undeleted quantities whose interval touches start to end, ordered by
     * begin ascending; both bounds are inclusive, so an entry ending at 12:00 overlaps a range
     * that starts at 12:00.
     */
    @Override
    public List<FactorQty> findOverlapping(DateTime start, DateTime end, int clientId, DatabaseWrapper wrapper) {

        start = start.minusHours(0);
        end = end.plusHours(0);

        ConditionGroup condition = ConditionGroup.clause()
                .and(FactorQtyAdapter.beginTsUtc.lessThanOrEq(Long.valueOf(end.getMillis())))
                .and(FactorQtyAdapter.endTsUtc.greaterThanOrEq(Long.valueOf(start.getMillis())))
                .and(FactorQtyAdapter.clientDeletedAt.isNull());

        Where query = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(FactorQty.class)
                .where(new SQLCondition[]{FactorQtyAdapter.factorId.eq(getLocalId())})
                .and(ConditionGroup.clause().or(condition.separator("")));

        // A nonzero clientId names one quantity to leave out of the result; 0 means nothing is
        // excluded.
        if (clientId != 0) {
            query = query.and(FactorQtyAdapter.factorQtyId.notEq(clientId));
        }

        // With a wrapper the query runs through it; without one DBFlow's default database access
        // is used.
        if (wrapper == null) {
            return query.orderBy(FactorQtyAdapter.beginTsUtc, true).queryList();
        } else {
            return query.orderBy(FactorQtyAdapter.beginTsUtc, true).queryList(wrapper);
        }
    }

    /**
     * Reports whether today's latest entry, by the app time zone and FactorQty's natural ordering,
     * is not multi-day; with no entries today it returns false.
     */
    public static boolean hasOpenHeadache() {
        HealthDataStore store = HealthDataStore.getInstance();
        DateTimeZone zone = MsenseApplication.getAppTimeZone();
        LocalDate today = LocalDate.now(zone);
        List<FactorQty> todayQty = store.getEntries(today);

        if (todayQty.isEmpty()) {
            return false;
        }

        // The store's list is sorted in place so that the last element is the greatest by
        // FactorQty's compareTo.
        Collections.sort(todayQty);
        FactorQty lastQty = todayQty.get(todayQty.size() - 1);
        return !lastQty.isMultiDay();
    }

    /**
     * Copies the parent's begin and end onto any child whose times differ and returns only those
     * changed children; children already in sync are left out of the result.
     */
    @Override
    public List<FactorQty> listChildren(FactorQty quantity, DatabaseWrapper wrapper) {
        List<FactorQty> updated = new ArrayList<>();
        for (FactorQty qty : quantity.getChildren(wrapper)) {
            boolean changed = false;
            if (!qty.beginMillis.equals(quantity.beginMillis)) {
                qty.setBegin(quantity.getBegin());
                changed = true;
            }
            if (!qty.endMillis.equals(quantity.endMillis)) {
                qty.setEnd(quantity.getEnd());
                changed = true;
            }

            if (changed) {
                updated.add(qty);
            }
        }

        return updated;
    }

    // Headache types grouping.
    public static enum Group {
        /**
         * Every Type lists ALL among its groups, so ALL also counts NO_HEADACHE and DATA_MISSING
         * entries.
         */
        ALL, MIGRAINE, TTH, NOT_MIGRAINE_OR_TTH;

        /**
         * Membership is decided on the Type side: a group includes a type when that type's
         * getHeadacheGroups list contains it.
         */
        public boolean includesType(Type type) {
            return type.getHeadacheGroups().contains(this);
        }

        /**
         * Each group maps to its own condensed string resource; the last branch is reached only if
         * a constant exists without a matching case.
         */
        public String getCondensedLabel(Context context) {
            if (this == ALL) {
                return context.getString(R.string.headache_group_condensed_all);
            } else if (this == MIGRAINE) {
                return context.getString(R.string.headache_group_condensed_migraine);
            } else if (this == TTH) {
                return context.getString(R.string.headache_group_condensed_tth);
            } else if (this == NOT_MIGRAINE_OR_TTH) {
                return context.getString(R.string.headache_group_condensed_not_migraine_or_tth);
            } else {
                throw new IllegalStateException("Method toWidthCondensedLanguageString() cannot " +
                        "deal with headache group " + this.name() + " yet.");
            }
        }

        public String getLabel(Context context) {
            if (this == ALL) {
                return context.getString(R.string.headache_group_all);
            } else if (this == MIGRAINE) {
                return context.getString(R.string.headache_group_migraine);
            } else if (this == TTH) {
                return context.getString(R.string.headache_group_tth);
            } else if (this == NOT_MIGRAINE_OR_TTH) {
                return context.getString(R.string.headache_group_not_migraine_or_tth);
            } else {
                throw new IllegalStateException("Method toLanguageString() cannot " +
                        "deal with headache group " + this.name() + " yet.");
            }
        }

        /**
         * Only ALL, MIGRAINE and TTH have text-friendly labels; NOT_MIGRAINE_OR_TTH reaches the
         * IllegalStateException.
         */
        public String getTextFriendlyLabel(Context context) {
            if (this == ALL) {
                return context.getString(R.string.headache_group_all_textfriendly);
            } else if (this == MIGRAINE) {
                return context.getString(R.string.headache_group_migraine_textfriendly);
            } else if (this == TTH) {
                return context.getString(R.string.headache_group_tth_textfriendly);
            } else {
                throw new IllegalStateException("Method toTextFriendlyLanguageString() cannot " +
                        "deal with headache group " + this.name() + " yet.");
            }
        }

        /**
         * Only the three specific groups have a color; ALL reaches the IllegalStateException.
         */
        public int getColor3(Context context) {
            if (this == MIGRAINE) {
                return ContextCompat.getColor(context, R.color.pdf_headache_migraine);
            } else if (this == TTH) {
                return ContextCompat.getColor(context, R.color.pdf_headache_tth);
            } else if (this == NOT_MIGRAINE_OR_TTH) {
                return ContextCompat.getColor(context, R.color.pdf_headache_other);
            } else {
                throw new IllegalStateException("Method getColor() cannot " +
                        "deal with headache group " + this.name() + " yet.");
            }
        }
    }

    /**
     * The constructor argument is the code stored as a headache quantity's value, so these numbers
     * must stay stable for saved values to map back to the same type.
     */
    public static enum Type {
        NOT_CLASSIFIABLE(0), MIGRAINE(1), TTH(2), NO_HEADACHE(3), DATA_MISSING(4), MIGRAINE_PROBABLE(5),
        TTH_PROBABLE(6), MIGRAINE_AND_TTH_PROBABLE(7);

        private final int qtyValue;
        /**
         * Each constant builds its own copies of these fixed lists, and every list pairs one
         * specific group with ALL.
         */
        final List<Group> migraineHeadacheGroups = Arrays.asList(Group.MIGRAINE, Group.ALL);
        final List<Group> tthHeadacheGroups = Arrays.asList(Group.TTH, Group.ALL);
        final List<Group> otherHeadacheGroups = Arrays.asList(Group.NOT_MIGRAINE_OR_TTH, Group.ALL);

        private Type(int qtyValue) {
            this.qtyValue = qtyValue;
        }

        public double getQtyValue() {
            return qtyValue;
        }

        /**
         * Returns a headache type based on the numeric value used as qty value.
         * @param qtyValue The numeric qty value.
         * @return The headache type matching the given qtyValue. If no type matches the given value,
         *      "null" is returned.
         */
        public static Type fromQtyValue(double qtyValue) {
            // Linear search with exact double comparison: 2.0 returns TTH, while 2.5 or any code
            // outside 0 to 7 returns null.
            for (Type type : Type.values()) {
                if (type.getQtyValue() == qtyValue) {
                    return type;
                }
            }
            return null;
        }

        public List<Group> getHeadacheGroups() {
            // Probable and combined results count toward the migraine group, so
            // MIGRAINE_AND_TTH_PROBABLE is never in TTH; NOT_CLASSIFIABLE, NO_HEADACHE and
            // DATA_MISSING fall into NOT_MIGRAINE_OR_TTH.
            if (this == MIGRAINE || this == MIGRAINE_PROBABLE || this == MIGRAINE_AND_TTH_PROBABLE) {
                return migraineHeadacheGroups;
            } else if (this == TTH || this == TTH_PROBABLE) {
                return tthHeadacheGroups;
            } else {
                return otherHeadacheGroups;
            }
        }
    }
}
