/*
 * Factor is a DBFlow-backed model of one trackable factor. It holds the factor's display fields,
 * its local and server ids, and the creation, update, deletion and sync timestamps kept for
 * syncing. toSubtype reads the stored type code and builds a typed subclass by copying every field
 * through the ModelEntry copy constructor. saveAt goes the other way: a subclass instance is saved
 * as a plain Factor copy, and the new local id is written back to it. The query helpers run raw
 * SQL against the FACTORQTY table to find overlapping quantities, the largest child value and the
 * number of child quantities; all treat rows with a CLIENT_DELETED_AT value as deleted.
 */
package com.vallalix.android.m_sense.data.model.factors;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.complex.CountFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.data.model.factors.complex.HumidityFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.IntakeFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.PmrAudioFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.PressureFactor;
import com.vallalix.android.m_sense.data.model.factors.complex.TemperatureFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.DecimalFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.DrugFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.DurationFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.HoursMinutesFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.IntegerFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.LegacyScaleFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.MoodFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.RangeFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.RatioFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.TextFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.ToggleFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.TotalDurationFactor;
import com.vallalix.android.m_sense.data.model.factors.presets.YesNoFactor;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.exception.IllegalFactorException;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class Factor extends BaseModel implements ModelEntry {
    private static final String TAG = Factor.class.getSimpleName();

    /**
     * Zero means the row has never been saved; isUnsaved and isLocalOnly both test for zero, and
     * saveAt replaces it with the id the database assigns.
     */
    private int localId;
    private String globalId;
    private String name;
    private String instruction;
    private String info;
    private int color;
    /**
     * Key read by toSubtype to pick the subclass; a value not listed there makes toSubtype throw
     * IllegalFactorException.
     */
    private String typeCode;
    /**
     * Name of a drawable resource, not a resource id; getIcon resolves it each time it is called.
     */
    private String iconResName;
    private String category;
    private boolean mandatory;
    private boolean locked;
    private boolean hidden;
    private int position;

    public Factor() {
    }

    /**
     * Copies every ModelEntry field, including the server and client timestamps and their zone
     * ids, so the copy can stand in for the original when saved; color is read through getColor2.
     */
    public Factor(ModelEntry copyFrom) {
        this.localId = copyFrom.getLocalId();
        this.serverFactorId = copyFrom.getServerFactorId();
        this.globalId = copyFrom.getGlobalId();
        this.name = copyFrom.getName();
        this.instruction = copyFrom.getInstruction();
        this.info = copyFrom.getInfo();
        this.typeCode = copyFrom.getTypeCode();
        this.color = copyFrom.getColor2();
        this.iconResName = copyFrom.getIconResName();
        this.category = copyFrom.getCategory();
        this.mandatory = copyFrom.isMandatory();
        this.locked = copyFrom.isLocked();
        this.hidden = copyFrom.isHidden();
        this.position = copyFrom.getPosition();

        this.serverCreatedAt = copyFrom.getServerCreatedAt();
        this.serverUpdatedAt = copyFrom.getServerUpdatedAt();
        this.serverDeletedAt = copyFrom.getServerDeletedAt();
        this.clientCreatedAt = copyFrom.getClientCreatedAt();
        this.clientUpdatedAt = copyFrom.getClientUpdatedAt();
        this.clientDeletedAt = copyFrom.getClientDeletedAt();
        this.clientCreatedAtTimezone = copyFrom.getClientCreatedAtTimezone();
        this.clientUpdatedAtTimezone = copyFrom.getClientUpdatedAtTimezone();
        this.clientDeletedAtTimezone = copyFrom.getClientDeletedAtTimezone();
        this.clientSyncedAt = copyFrom.getClientSyncedAt();
    }

    @Override
    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isLocalOnly() {
        return localId == 0;
    }

    @Override
    public FactorQty createQuantity(FactorQty qty) {
        FactorQty newQty = new FactorQty();
        newQty.setFactorId(getLocalId());
        newQty.setFactorName(getName());
        newQty.setParent(qty);
        newQty.setBeginLocalDate(qty.getBeginLocalDate());
        return newQty;
    }

    /**
     * A raw Comparator: each argument is cast to ModelEntry, so any other type throws
     * ClassCastException.
     */
    public static class NameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((ModelEntry)o1, (ModelEntry)o2);
        }

        /**
         * Null entries sort first and two nulls are equal, e.g. (null, f) gives -1 and (f, null)
         * gives 1; otherwise names are compared with String.compareTo, which is case-sensitive, so
         * "Zinc" sorts before "apple".
         */
        public int compareNames(ModelEntry f1, ModelEntry f2) {
            if (f1 == null) {
                return f2 == null ? 0 : -1;
            } else {
                return f2 == null ? 1 : f1.getName().compareTo(f2.getName());
            }
        }

    }

    @Override
    public ModelEntry toSubtype() {
        ModelEntry typedFactor;
        String typeCode = getTypeCode();
        switch (typeCode) {
            case "Factor":
                typedFactor = new Factor(this);
                break;
            case "Counter":
                typedFactor = new IntegerFactor(this);
                break;
            case "Count":
                typedFactor = new LegacyScaleFactor(this);
                break;
            case "Scale":
                typedFactor = new RangeFactor(this);
                break;
            case "YesNo":
                typedFactor = new YesNoFactor(this);
                break;
            case "TimeScale":
                typedFactor = new HoursMinutesFactor(this);
                break;
            case "DayCounter":
                typedFactor = new DecimalFactor(this);
                break;
            case "DayScale":
                typedFactor = new RatioFactor(this);
                break;
            case "DayYesNo":
                typedFactor = new ToggleFactor(this);
                break;
            case "DayTimeScale":
                typedFactor = new DurationFactor(this);
                break;
            case "DayNotes":
                typedFactor = new CountFactor(this);
                break;
            case "Note":
                typedFactor = new TextFactor(this);
                break;
            case "TempWeatherFactor":
                typedFactor = new FactorItem(this);
                break;
            case "DayTempWeatherFactor":
                typedFactor = new TemperatureFactor(this);
                break;
            case "PressureWeatherFactor":
                typedFactor = new FactorRecord(this);
                break;
            case "DayPressureWeatherFactor":
                typedFactor = new PressureFactor(this);
                break;
            case "HumidityWeatherFactor":
                typedFactor = new FactorDraft(this);
                break;
            case "DayHumidityWeatherFactor":
                typedFactor = new HumidityFactor(this);
                break;
            case "Headache":
                typedFactor = new Headache(this);
                break;
            case "DaySleep":
                typedFactor = new TotalDurationFactor(this);
                break;
            case "DayMedication":
                typedFactor = new IntakeFactor(this);
                break;
            case "DrugIntakeFactor":
                typedFactor = new DrugFactor(this);
                break;
            case "DayPmr":
                // Written with its full package name because the DurationFactor imported from
                // presets has the same simple name.
                typedFactor = new com.vallalix.android.m_sense.data.model.factors.complex.DurationFactor(this);
                break;
            case "PmrSession":
                typedFactor = new PmrAudioFactor(this);
                break;
            case "MoodDayScale":
                typedFactor = new MoodFactor(this);
                break;
            default:
                // Any code not matched above, including one that differs only in case such as
                // "yesno", ends here.
                throw new IllegalFactorException("Factor type (" + typeCode + ") unknown.");
        }
        return typedFactor;
    }

    // XML support

    public void loadFromXml(XmlFactor xml) {
        // Only the descriptive fields are taken; local id, server id, hidden, position and all
        // timestamps keep their current values, so loading into a saved factor keeps its identity
        // and sync state.
        setGlobalId(xml.getGlobalId());
        setTypeCode(xml.getTypeCode());
        setName(xml.getName());
        setInstruction(xml.getInstruction());
        setInfo(xml.getInfo());
        setColor(xml.getColor());
        setCategory(xml.getCategory());
        setIconResName(xml.getIconResName());
        setMandatory(xml.getMandatory());
        setLocked(xml.getLocked());
    }

    /**
     * Checks first that the quantity belongs to this factor: a factor with local id 7 given a
     * quantity whose factor id is 8 throws FactorMismatchException before any formatting.
     */
    public String formatValue(FactorQty qty, Context context) {
        if (getLocalId() != qty.getFactorId()) {
            throw new FactorMismatchException(this, qty);
        }
        return formatDouble(qty.getValue(), context);
    }

    /**
     * A null value yields the localized unset string; any other value uses String.valueOf, so 3.0
     * becomes "3.0" and 2.5 becomes "2.5".
     */
    public String formatDouble(Double value, Context context) {
        return value == null ? context.getString(R.string.factor_unset) : String.valueOf(value);
    }

    /**
     * Same result as formatDouble; it just passes the value through.
     */
    public String formatDoubleValue(Double value, Context context) {
        return formatDouble(value, context);
    }

    @Override
    public List<FactorQty> findOverlapping(DateTime begin, DateTime end, int excludeQtyId, DatabaseWrapper dbWrapper) {
        if (dbWrapper == null) {
            // With no wrapper, the writable database registered for the FactorQty table is used.
            dbWrapper = FlowManager.getDatabaseForTable(FactorQty.class).getWritableDatabase();
        }
        // The cast needs an AndroidDatabase wrapper; any other DatabaseWrapper type throws
        // ClassCastException here.
        SQLiteDatabase database = ((AndroidDatabase) dbWrapper).getDatabase();
        List<FactorQty> list;
        // Times are bound as epoch milliseconds taken from the DateTime arguments. The id
        // condition is always present here, and with excludeQtyId 0 it only leaves out a row whose
        // id is 0.
        long count = DatabaseUtils.longForQuery(database,
                    "select count(*) from FACTORQTY where FACTOR_ID = ? and FACTOR_QTY_ID <> ? and CLIENT_DELETED_AT is null and BEGIN_TS_UTC <= ? and END_TS_UTC >= ?",
                    new String[] {String.valueOf(getLocalId()), String.valueOf(excludeQtyId), String.valueOf(end.getMillis()), String.valueOf(begin.getMillis())});
        if (count > 0) {
            Where<FactorQty> query = SQLite.select(new IProperty[0])
                    .from(FactorQty.class)
                    .where(FactorQtyAdapter.factorId.eq(getLocalId()))
                    .and(FactorQtyAdapter.beginTsUtc.lessThanOrEq(end.getMillis()))
                    .and(FactorQtyAdapter.endTsUtc.greaterThanOrEq(begin.getMillis()))
                    .and(FactorQtyAdapter.clientDeletedAt.isNull());
            // The full query adds the exclusion only for a nonzero id; 0 means nothing is
            // excluded.
            if (excludeQtyId != 0) {
                query = query.and(FactorQtyAdapter.factorQtyId.notEq(excludeQtyId));
            }
            list = query.orderBy(FactorQtyAdapter.beginTsUtc, true).queryList();
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Looks at the non-deleted children whose PARENT_QTY_ID is the given quantity's id, and reads
     * the first column of the first row of the max query. The result stays null only when the
     * cursor has no first row.
     */
    protected Double queryMaxValue(FactorQty qty, DatabaseWrapper dbWrapper) {
        Double maxDouble = null;
        if (dbWrapper == null) {
            dbWrapper = FlowManager.getDatabaseForTable(FactorQty.class).getWritableDatabase();
        }

        Cursor c = null;
        try {
            c = dbWrapper.rawQuery("select max(value) as max from FactorQty where PARENT_QTY_ID = ? and CLIENT_DELETED_AT is null",
                    new String[] {String.valueOf(qty.getFactorQtyId())});
            if (c.moveToFirst()) {
                maxDouble = c.getDouble(0);
            }
        }
        catch(SQLException ex) {
            // The SQLException is rethrown unchanged; the finally block closes the cursor whether
            // or not the query succeeded.
            throw ex;
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return maxDouble;
    }

    // Optimized implementation of factorqty count
    private static SQLiteDatabase cachedDatabase = null;
    /**
     * The compiled count statement is shared by all Factor instances and reused across calls; it
     * belongs to cachedDatabase and is dropped whenever a different database object arrives.
     */
    private static SQLiteStatement countStatement = null;
    /**
     * A new, unsaved quantity returns 0 without touching the database; otherwise it returns the
     * number of its non-deleted children.
     */
    protected long countChildQty(FactorQty qty, DatabaseWrapper dbWrapper) {
        long count = 0L;
        if (!qty.isNew()) {
            if (dbWrapper == null) {
                dbWrapper = FlowManager.getDatabaseForTable(FactorQty.class).getWritableDatabase();
            }
            SQLiteDatabase database = ((AndroidDatabase) dbWrapper).getDatabase();
            // Compares object identity: if the database object differs from the one the statement
            // was compiled on, the statement is discarded so it is compiled again on the current
            // database.
            if (cachedDatabase != database) {
                cachedDatabase = database;
                countStatement = null;
            }
            if (countStatement == null) {
                countStatement = database.compileStatement("select count(*) from  factorqty where  PARENT_QTY_ID = ? and CLIENT_DELETED_AT is null");
            }

            // The quantity id is bound as text; longForQuery binds the arguments to the shared
            // statement and returns its single long result.
            String[] args = new String[1];
            args[0] = "" + qty.getFactorQtyId();
            count = DatabaseUtils.longForQuery(countStatement, args);
        }
        return count;
    }

    /**
     * Nullable, so a factor can exist without a server id.
     */
    private Integer serverFactorId;

    /**
     * Uses the runtime class, so a subclass instance reports its own simple name, e.g.
     * "YesNoFactor" rather than "Factor".
     */
    protected String getTypeName() {
        return getClass().getSimpleName();
    }

    @Override
    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    @Override
    public Integer getServerFactorId() {
        return serverFactorId;
    }

    @Override
    public void setServerFactorId(Integer serverFactorId) {
        this.serverFactorId = serverFactorId;
    }

    @Override
    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    @Override
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Returns the value stored by setColor.
     */
    @Override
    public int getColor2() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String getTypeCode() {
        return typeCode;
    }

    @Override
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Returns the name as it is, so the result is null when no name has been set.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getIconResName() {
        return iconResName;
    }

    @Override
    public void setIconResName(String icon) {
        this.iconResName = icon;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context,
                context.getResources().getIdentifier(iconResName, "drawable", context.getPackageName()));
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String getCategory() {
        return category;
    }

    /**
     * Public epoch-millisecond timestamps; the client ones are filled by setCreatedAt and
     * setUpdatedAt from DateTime.getMillis.
     */
    public Long serverCreatedAt;

    @Override
    public Long getServerCreatedAt() {
        return serverCreatedAt;
    }

    @Override
    public void setServerCreatedAt(Long serverCreatedAt) {
        this.serverCreatedAt = serverCreatedAt;
    }

    public Long serverUpdatedAt;

    @Override
    public Long getServerUpdatedAt() {
        return serverUpdatedAt;
    }

    @Override
    public void setServerUpdatedAt(Long serverUpdatedAt) {
        this.serverUpdatedAt = serverUpdatedAt;
    }

    public Long serverDeletedAt;

    @Override
    public Long getServerDeletedAt() {
        return serverDeletedAt;
    }

    @Override
    public void setServerDeletedAt(Long serverDeletedAt) {
        this.serverDeletedAt = serverDeletedAt;
    }

    public Long clientCreatedAt;

    @Override
    public Long getClientCreatedAt() {
        return clientCreatedAt;
    }

    @Override
    public void setClientCreatedAt(Long clientCreatedAt) {
        this.clientCreatedAt = clientCreatedAt;
    }

    public Long clientUpdatedAt;

    @Override
    public Long getClientUpdatedAt() {
        return clientUpdatedAt;
    }

    @Override
    public void setClientUpdatedAt(Long clientUpdatedAt) {
        this.clientUpdatedAt = clientUpdatedAt;
    }

    public Long clientDeletedAt;

    @Override
    public Long getClientDeletedAt() {
        return clientDeletedAt;
    }

    @Override
    public void setClientDeletedAt(Long clientDeletedAt) {
        this.clientDeletedAt = clientDeletedAt;
    }

    /**
     * Zone id strings such as "Europe/Berlin", taken from the same DateTime as the matching
     * millisecond field.
     */
    public String clientCreatedAtTimezone;

    @Override
    public String getClientCreatedAtTimezone() {
        return clientCreatedAtTimezone;
    }

    @Override
    public void setClientCreatedAtTimezone(String clientCreatedAtTimezone) {
        this.clientCreatedAtTimezone = clientCreatedAtTimezone;
    }

    public String clientUpdatedAtTimezone;

    @Override
    public String getClientUpdatedAtTimezone() {
        return clientUpdatedAtTimezone;
    }

    @Override
    public void setClientUpdatedAtTimezone(String clientUpdatedAtTimezone) {
        this.clientUpdatedAtTimezone = clientUpdatedAtTimezone;
    }

    public String clientDeletedAtTimezone;

    @Override
    public String getClientDeletedAtTimezone() {
        return clientDeletedAtTimezone;
    }

    @Override
    public void setClientDeletedAtTimezone(String clientDeletedAtTimezone) {
        this.clientDeletedAtTimezone = clientDeletedAtTimezone;
    }

    public void setCreatedAt(DateTime created) {
        // The timestamp and the time zone id are taken from the same DateTime, so they always
        // describe the same instant.
        setClientCreatedAt(created.getMillis());
        setClientCreatedAtTimezone(created.getZone().getID());
    }

    public void setUpdatedAt(DateTime updated) {
        // Sets both the milliseconds and the zone id from one DateTime, so they stay paired; a
        // null argument throws NullPointerException.
        setClientUpdatedAt(updated.getMillis());
        setClientUpdatedAtTimezone(updated.getZone().getID());
    }

    /**
     * Copied by the copy constructor, but nothing in this class sets it from a clock.
     */
    public Long clientSyncedAt;

    @Override
    public Long getClientSyncedAt() {
        return clientSyncedAt;
    }

    @Override
    public void setClientSyncedAt(Long clientSyncedAt) {
        this.clientSyncedAt = clientSyncedAt;
    }

    public void saveNow(DatabaseWrapper dbWrapper) {
        // Uses the current time in the app's time zone instead of the device default, so the
        // created and updated times carry the app's zone.
        saveAt(DateTime.now(MsenseApplication.getAppTimeZone()), dbWrapper);
    }

    @Override
    public void saveAt(DateTime localNow, DatabaseWrapper dbWrapper) {
        // A new factor gets the same created and updated instant. A saved one keeps its created
        // time and only moves its updated time forward, unless localNow is null, in which case
        // both stay unchanged.
        if (isUnsaved()) {
            setCreatedAt(localNow);
            setUpdatedAt(localNow);
        } else if (localNow != null) {
            setUpdatedAt(localNow);
        }

        // Subclasses are persisted through a plain Factor copy
        boolean isAbstract = !this.getClass().equals(Factor.class);
        // The copy is made after the timestamps above are set, so the saved row carries the new
        // times.
        if (isAbstract) {
            Factor factor = new Factor(this);
            if (dbWrapper == null) {
                factor.save();
            } else {
                factor.save(dbWrapper);
            }
            // This instance still has local id 0 at this point, so the id the database gave the
            // copy is written back; if the copy is saved with id 42, this object takes 42 and its
            // later saves update that row instead of inserting a new one.
            if (isUnsaved()) {
                setLocalId(factor.getLocalId());
            }
        } else {
            // A plain Factor saves itself; without a wrapper, DBFlow's save() uses the default
            // database for this table.
            if (dbWrapper == null) {
                save();
            } else {
                save(dbWrapper);
            }
        }
    }

    @Override
    public void attach(FactorQty qty) {
        if (qty.getFactorId() != getLocalId()) {
            throw new FactorMismatchException(this, qty);
        }
        qty.setPosition(FactorManager.getInstance().getFactorsetVersion());
    }

    /**
     * True when the local id is still 0, the same test as isLocalOnly; saveAt uses it both to set
     * the created time and to copy back the assigned id.
     */
    public boolean isUnsaved() {
        return getLocalId() == 0;
    }
}
