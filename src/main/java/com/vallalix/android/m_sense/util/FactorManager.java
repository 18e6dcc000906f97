/*
 * Holds the app's single in-memory catalogue of factors, built once from factor definitions
 * inflated from a layout resource and synced into the database. initialize runs load, which
 * reconciles each XML definition with its database row, reloads all rows into factorsById as typed
 * subtypes, hands Storable factors this manager, and loads category names; getInstance blocks
 * until that has finished. Lookups by server code and globalId are lazily built caches over
 * factorsById that saveFactor and clearCaches reset, and the enabled-factor list is cached until a
 * factor is enabled or disabled.
 */
package com.vallalix.android.m_sense.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.data.model.factors.ActiveFactor;
import com.vallalix.android.m_sense.data.model.factors.ActiveFactorAdapter;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.XmlFactor;
import com.vallalix.android.m_sense.data.model.factors.XmlFactorset;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FactorManager {

    private static final String TAG = FactorManager.class.getSimpleName();

    private static FactorManager instance = null;
    /**
     * Integer.MIN_VALUE means no version was read; loadFactorsFromXml throws if it still holds
     * this value after reading every definition.
     */
    private int factorsetVersion = Integer.MIN_VALUE;

    /**
     * Keyed by local id; the code-based and globalId-based caches and every lookup below are
     * derived from this array.
     */
    private SparseArray<ModelEntry> factorsById;
    private Map<String, XmlFactor> xmlFactorsByGlobalId;

    /**
     * This and factorsByGlobalId are filled on the first lookup that finds them empty and cleared
     * whenever factorsById changes, so the next lookup rebuilds them.
     */
    private SparseArray<ModelEntry> factorsByCode = new SparseArray<>();
    private Map<String, ModelEntry> factorsByGlobalId = new HashMap<>();
    private Comparator <FactorBase> comparator = new FactorBase.ValueComparator();
    /**
     * Null means not yet computed; enableFactorInDb and disableFactorInDb set it back to null.
     */
    private ArrayList<FactorBase> trackedFactors;

    private List<String> categoryNames;

    private FactorManager() {
    }

    public static FactorManager getInstance() {
        waitUntilManagerIsInitialized();
        return instance;

    }

    /**
     * Polls every 3 ms until initialize publishes the instance; interrupts are swallowed and there
     * is no timeout.
     */
    private static void waitUntilManagerIsInitialized() {
        while (instance == null) {
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {/*ignore*/ }
        }
    }

    public synchronized static void initialize(DatabaseWrapper dbWrapper) {
        if (instance == null) {
            FactorManager manager = new FactorManager();
            manager.load(MsenseApplication.getInstance(), dbWrapper);
            // Assigned only after load completes, so getInstance never returns a half-loaded
            // manager; because the method is synchronized, a second concurrent call finds instance
            // set and does nothing.
            instance    = manager; // avoid partial initialization under multiple threads (possible?)
        }
    }

    /**
     * Order matters: linkFactors and every lookup need factorsById, which loadFactorsFromXml
     * fills.
     */
    private void load(Context context, DatabaseWrapper dbWrapper) {
        loadFactorsFromXml(context, dbWrapper);
        linkFactors();
        loadCategoryNames(context);
    }

    /**
     * Names are added in a fixed order, so each category's position in this list is fixed too.
     */
    private void loadCategoryNames(Context context) {
        categoryNames = new ArrayList<>();
        categoryNames.add(context.getString(R.string.factor_category_weather));
        categoryNames.add(context.getString(R.string.factor_category_sleep));
        categoryNames.add(context.getString(R.string.factor_category_wellbeing));
        categoryNames.add(context.getString(R.string.factor_category_nutrition));
        categoryNames.add(context.getString(R.string.factor_category_lifestyle));
        categoryNames.add(context.getString(R.string.factor_category_health));
        categoryNames.add(context.getString(R.string.factor_category_therapy));
    }

    private void linkFactors() {
        for (int i = 0; i < factorsById.size(); i++) {
            ModelEntry factor = factorsById.valueAt(i);
            // Runs after every factor is loaded, so each Storable entry can reach all other
            // factors through the manager it receives.
            if (factor != null && factor instanceof Storable) {
                ((Storable) factor).initialize(this);
            }
        }
    }


    private void loadFactorsFromXml(Context context, DatabaseWrapper dbWrapper) {
        LinearLayout factorDefinitions = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.factorlist, /*root*/null);
        int factorCount = factorDefinitions.getChildCount();

        xmlFactorsByGlobalId = new HashMap<>();
        // Existing rows are indexed by globalId so each XML definition can be matched to its
        // stored row; if two rows share a globalId, the later one in the list wins.
        List<Factor> factorsSavedInDb = SQLite.select(new IProperty[0]).from(Factor.class).queryList();
        Map<String, Factor> factorEntitiesByGlobalId = new HashMap<>(factorsSavedInDb.size());
        for (Factor factorEntity : factorsSavedInDb) {
            factorEntitiesByGlobalId.put(factorEntity.getGlobalId(), factorEntity);
        }

        for (int i=0; i<factorCount; i++) {
            View factor = factorDefinitions.getChildAt(i);
            // Any child that is not an XmlFactorset is cast to XmlFactor, and if several
            // factorsets appear the last one's version is kept.
            if (factor instanceof XmlFactorset) {
                factorsetVersion = ((XmlFactorset) factor).getVersion();
            }else {
                XmlFactor xmlFactor = (XmlFactor) factor;
                // A globalId repeated in the XML aborts loading, naming both factors, before
                // anything is saved for the duplicate.
                if (xmlFactorsByGlobalId.containsKey(xmlFactor.getGlobalId())) {
                    throw new IllegalStateException("GlobalId '" + xmlFactor.getGlobalId() + "' of factor " +
                            xmlFactor.getName() + " already in map (refering to factor " +
                            xmlFactorsByGlobalId.get(xmlFactor.getGlobalId()).getName() + ")");
                }else {
                    xmlFactorsByGlobalId.put(xmlFactor.getGlobalId(), xmlFactor);
                }

                Factor factorEntity = factorEntitiesByGlobalId.get(xmlFactor.getGlobalId());
                // No stored row means a new Factor is created; a type-code mismatch only raises a
                // warning, and loadFromXml then overwrites the row with the XML values.
                if (factorEntity == null){
                    factorEntity = new Factor();
                } else if (!factorEntity.getTypeCode().equals(xmlFactor.getTypeCode())) {
                    new NonFatalWarning(TAG, "Type codes do not match (DB-Factor: "+
                            factorEntity.getName()+"="+factorEntity.getTypeCode()+
                            ", Xml-Factor: "+ xmlFactor.getName() +"="+xmlFactor.getTypeCode()+")");
                }

                factorEntity.loadFromXml(xmlFactor);

                factorEntity.save(dbWrapper);
            }
        }


        // Re-reads every row after the saves, including rows with no XML definition left, so
        // factorsById matches the database.
        factorsById = toSparseArray(SQLite.select(new IProperty[0]).from(Factor.class).queryList());
        // Derived caches are emptied because factorsById was just replaced.
        factorsByGlobalId.clear();
        factorsByCode.clear();

        // Checked after the database writes above. Example: with an XML version of 5 and a user
        // version of 6 loading throws, while 6 or higher passes.
        if(this.factorsetVersion == Integer.MIN_VALUE){
            throw new IllegalStateException("Target factorset version was not parsed from xml file.");
        }
        else if(this.factorsetVersion < User.getInstance().getCurrentFactorsetVersion()){
            throw new IllegalStateException("Target factorset version must not be smaller than the current factorset version.");
        }
    }

    public int getFactorsetVersion() {
        return factorsetVersion;
    }

    public SparseArray<ModelEntry> getFactors() {
        return factorsById;
    }

    public ModelEntry getFactor(int id) {
        return factorsById.get(id);
    }

    public Headache getHeadache() {
        return (Headache) getFactorByGlobalId("headache");
    }

    public FactorBase getPeriod() {
        return (FactorBase) getFactorByGlobalId("period");
    }


    /** @return All factors that are selectable (not hidden), with the factor id as mapping key (TreeMap: sorted by id).*/
    public Map<Integer, FactorBase> getSelectableFactors() {
        Map<Integer, FactorBase> result = new TreeMap<>();

        for (int i=0; i<factorsById.size(); i++) {
            ModelEntry factor = factorsById.valueAt(i);
            if (factor instanceof FactorBase) {
                if (!factor.isHidden()) {
                    result.put(factor.getLocalId(), (FactorBase) factor);
                }
            }
        }

        return result;
    }

    public ModelEntry getFactorByCode(int code) {
        // Built only when empty; factors without a server id are skipped, so their codes return
        // null, and a later factor with the same server id overwrites an earlier one.
        if (factorsByCode.size() == 0) {
            for (int i=0; i<factorsById.size(); i++) {
                ModelEntry f = factorsById.valueAt(i);
                if (f.getServerFactorId() != null) {
                    factorsByCode.put(f.getServerFactorId(), f);
                }
            }
        }

        return factorsByCode.get(code);
    }

    public ModelEntry getFactorByGlobalId(String name) {
        // Same lazy build as getFactorByCode, but an unknown globalId throws instead of returning
        // null, which getHeadache and getPeriod rely on.
        if (factorsByGlobalId.size() == 0) {
            for (int i=0; i<factorsById.size(); i++) {
                ModelEntry f = factorsById.valueAt(i);
                if (f.getGlobalId() != null) {
                    factorsByGlobalId.put(f.getGlobalId(), f);
                }
            }
        }

        ModelEntry factor = factorsByGlobalId.get(name);
        if (factor == null) {
            throw new IllegalStateException("Factor with globalId " + name + " does not exist.");
        }
        return factor;
    }

    public <T> Map<Integer, T> getFactorsOfType(Class<T> factorClass) {
        Map<Integer, T> factors = new HashMap<>();
        for (int i=0; i<factorsById.size(); i++) {
            ModelEntry factor = factorsById.valueAt(i);
            // isAssignableFrom also matches subclasses, so asking for a base type returns all its
            // descendants, keyed by local id.
            if (factorClass.isAssignableFrom(factor.getClass())) {
                factors.put(factor.getLocalId(), factorClass.cast(factor));
            }
        }
        return factors;
    }

    public <T> T getSingleFactorOfType(Class<T> factorClass) {
        Map<Integer, T> factors = getFactorsOfType(factorClass);
        // Exactly one match is required; zero and several matches throw different messages.
        if (factors.size() == 1) {
            return factors.values().iterator().next();
        }else if (factors.isEmpty()) {
            throw new IllegalStateException("No factor of type " + factorClass.getSimpleName() + " exists.");
        }else {
            throw new IllegalStateException("More than one factor of type " + factorClass.getSimpleName() + " exists.");
        }
    }

    public void saveFactor(Factor factor, DatabaseWrapper dbWrapper) {

        // Only a factor not yet saved is written here; an already saved one is just re-registered
        // under its local id.
        if (factor.isUnsaved()) {
            factor.saveNow(dbWrapper);
        }

        factorsById.put(factor.getLocalId(), factor);
        // Both lookup caches are emptied so they are rebuilt with the new entry before
        // HealthDataStore is notified.
        factorsByGlobalId.clear();
        factorsByCode.clear();
        HealthDataStore.getInstance().onFactorChanged(factor);
    }

    public void clearCaches() {
        factorsByGlobalId.clear();
        factorsByCode.clear();
    }

    private SparseArray<ModelEntry> toSparseArray(List<Factor> factors) {
        SparseArray<ModelEntry> result = new SparseArray<>();
        for (Factor factor : factors) {
            // Stored as the typed subclass returned by toSubtype, so the instanceof checks
            // elsewhere work on these entries.
            result.put(factor.getLocalId(), ((ModelEntry)factor).toSubtype());
        }
        return result;
    }

    public List<FactorBase> getEnabledFactors() {
        if (trackedFactors != null) {
            // The cached list itself is returned, so all callers share one instance until it is
            // reset.
            return trackedFactors;
        }else {
            trackedFactors = new ArrayList<>();

            // ActiveFactor rows list the optional factors switched on; visible mandatory factors
            // are included without a row and hidden factors never are.
            List<ActiveFactor> activeFactors = SQLite.select(new IProperty[0]).from(ActiveFactor.class).queryList();

            for (int i=0; i<factorsById.size(); i++) {
                ModelEntry factor = factorsById.valueAt(i);
                if (factor instanceof FactorBase && !factor.isHidden()) {
                    if (factor.isMandatory()) {
                        trackedFactors.add((FactorBase) factor);
                    }else {
                        // Each matching row adds the factor once; enableFactorInDb inserts only
                        // when no row exists, which keeps this to one entry per factor.
                        for (ActiveFactor a : activeFactors) {
                            if (a.getFactorId() == factor.getLocalId()) {
                                trackedFactors.add((FactorBase) factor);
                            }
                        }
                    }
                }
            }

            return trackedFactors;
        }
    }

    public boolean isEnabled(ModelEntry factor) {
        // Triggers the database query on first use after a reset, since it goes through
        // getEnabledFactors.
        return getEnabledFactors().contains(factor);
    }

    public void enableFactor(FactorBase factor) {
        enableFactorInDb(factor, FlowManager.getDatabaseForTable(ActiveFactor.class).getWritableDatabase());
    }

    public void enableFactorInDb(FactorBase factor, DatabaseWrapper dbWrapper) {
        ActiveFactor activeFactor = (ActiveFactor) SQLite.select(new IProperty[0])
                .from(ActiveFactor.class)
                .where(new SQLCondition[]{ActiveFactorAdapter.factorId.eq(factor.getLocalId())})
                .querySingle();
        // Inserting only when no row exists means enabling twice still leaves a single row.
        if (activeFactor == null) {
            new ActiveFactor(factor.getLocalId()).save(dbWrapper);
        }
        // Drops the cached list so the next getEnabledFactors rebuilds it from the database.
        trackedFactors = null;
    }

    public void disableFactor(FactorBase factor) {
        disableFactorInDb(factor, FlowManager.getDatabaseForTable(ActiveFactor.class).getWritableDatabase());
    }

    public void disableFactorInDb(FactorBase factor, DatabaseWrapper dbWrapper) {
        ActiveFactor activeFactor = (ActiveFactor) SQLite.select(new IProperty[0])
                .from(ActiveFactor.class)
                .where(new SQLCondition[]{ActiveFactorAdapter.factorId.eq(factor.getLocalId())})
                .querySingle();
        // Disabling a factor that has no row changes nothing in the database but still resets the
        // cache.
        if (activeFactor != null) {
            activeFactor.delete(dbWrapper);
        }
        trackedFactors = null;
    }

    public Map<Integer, FactorBase> getActiveFactors() {
        Map<Integer, FactorBase> activeFactors = new HashMap<>();
        Map<Integer, FactorBase> trackableFactors = getSelectableFactors();

        for (FactorBase factor : trackableFactors.values()) {
            // Only mandatory selectable factors are returned; unlike getEnabledFactors,
            // ActiveFactor rows are not consulted.
            if (factor.isMandatory()) {
                activeFactors.put(factor.getLocalId(), factor);
            }
        }

        return activeFactors;
    }

    public List<String> getCategoryNames() {
        return categoryNames;
    }

    public List<FactorBase> getSortedEnabledFactors(){
        // Sorts a copy, leaving the order of the cached enabled list unchanged for other callers.
        List <FactorBase> factors = new ArrayList<>(getEnabledFactors());
        Collections.sort(factors, comparator);
        return factors;
    }
}
