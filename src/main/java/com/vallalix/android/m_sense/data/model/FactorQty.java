/*
 * Represents one stored measurement entry for a factor: a time interval kept as epoch millis plus
 * a zone ID, client and server timestamps, a numeric value, optional text, and a place in a
 * parent/child tree. The interval setters keep end at or after begin and raise the modified flag.
 * saveInternal checks that flag for overlaps, stamps the client times, lets the factor recompute
 * the value, inserts or updates through DBFlow, links pending children, then saves each parent up
 * the chain and notifies HealthDataStore. Deletion is soft: it stamps clientDeletedAt on the entry
 * and its children, then saves. Begin must be set before end, or setEnd throws.
 */
package com.vallalix.android.m_sense.data.model;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.factor.ChildLister;
import com.vallalix.android.m_sense.data.model.factor.Identifiable;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factor.Storable;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.FactorNames;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class FactorQty extends BaseModel implements Comparable {
    private static final String TAG = FactorQty.class.getSimpleName();

    /**
     * An LRU cache of up to 8000 entries keyed by local id. saveInternal fills it when it inserts
     * a new row, and findById checks it before querying.
     */
    public static final com.raizlabs.android.dbflow.structure.cache.ModelCache<FactorQty, ?> cache = com.raizlabs.android.dbflow.structure.cache.ModelLruCache.newInstance(8000);

    /**
     * Local row id. A value of 0 means the row has not been inserted yet (see isNew).
     */
    private int factorQtyId;

    private Integer serverQtyId;

    private int factorId;

    /**
     * A null position is read as 0 by getPosition.
     */
    public Integer position;

    private String factorName;

    private Long clientCreatedAt;
    private String clientCreatedAtTimezone;
    private Long clientUpdatedAt;
    private String clientUpdatedAtTimezone;
    private Long clientDeletedAt;
    private String clientDeletedAtTimezone;

    public Long serverCreatedAt;
    public Long serverUpdatedAt;
    public Long serverDeletedAt;

    public Long revision;

    /**
     * Millis and zone ID are the persisted form of the interval; getBegin and getEnd rebuild the
     * DateTime objects from them on first use.
     */
    public Long beginMillis;
    public String beginTimezone;

    public Long endMillis;
    public String endTimezone;

    public boolean dirty;

    private Double value;

    private String textValue;

    /**
     * DateTime views of the interval, built lazily from the millis and zone fields.
     */
    private DateTime begin = null;
    private DateTime end = null;

    /**
     * Set by the interval setters, and cleared in saveInternal once the overlap check passes. Only
     * a modified entry is checked for overlaps.
     */
    private boolean modified = false;

    private Integer parentQtyId;

    private Integer serverParentQtyId;

    /**
     * Holds a parent that has no id yet; once the parent is saved, setParent moves its ids into
     * parentQtyId and serverParentQtyId and nulls this reference.
     */
    private FactorQty parentQty;

    /**
     * Date encoded as year*10000 + month*100 + day, so 7 March 2015 is 20150307. It is set from
     * begin only for Identifiable factors, and copied from the parent in setParent.
     */
    private int beginLocalDate;

    private int endLocalDate;

    /**
     * Lazily loaded child list; clearChildren resets it to null so the next getChildren queries
     * again.
     */
    public List<FactorQty> children;

    /**
     * Children registered by setParent while this entry is still new; saveInternal links them with
     * this entry's id after the insert and then clears the list.
     */
    public List<FactorQty> pendingChildren = new ArrayList<>();

    public int getFactorQtyId() {
        return factorQtyId;
    }

    public void setFactorQtyId(int locailQtyId) {
        this.factorQtyId = locailQtyId;
    }

    public Integer getServerQtyId() {
        return serverQtyId;
    }

    public void setServerQtyId(Integer serverQtyId) {
        this.serverQtyId = serverQtyId;
    }

    public int getFactorId() {
        return factorId;
    }

    public void setFactorId(int factorId) {
        this.factorId = factorId;
    }

    public int getPosition() {
        return position == null ? 0 : position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFactorName() {
        return factorName;
    }

    public void setFactorName(String factorName) {
        this.factorName = factorName;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public Integer getParentQtyId() {
        return parentQtyId;
    }

    public void setParentQtyId(Integer localQtyId) {
        this.parentQtyId = localQtyId;
    }


    public Integer getServerParentQtyId() {
        return serverParentQtyId;
    }

    public void setServerParentQtyId(Integer serverQtyId) {
        this.serverParentQtyId = serverQtyId;
    }

    public Long getServerCreatedAt() {
        return serverCreatedAt;
    }

    public void setServerCreatedAt(Long serverCreatedAt) {
        this.serverCreatedAt = serverCreatedAt;
    }

    public Long getServerUpdatedAt() {
        return serverUpdatedAt;
    }

    public void setServerUpdatedAt(Long serverUpdatedAt) {
        this.serverUpdatedAt = serverUpdatedAt;
    }

    public Long getServerDeletedAt() {
        return serverDeletedAt;
    }

    public void setServerDeletedAt(Long serverDeletedAt) {
        this.serverDeletedAt = serverDeletedAt;
    }

    public Long getClientCreatedAt() {
        return clientCreatedAt;
    }

    public void setClientCreatedAt(Long clientCreatedAt) {
        this.clientCreatedAt = clientCreatedAt;
    }

    public String getClientCreatedAtTimezone() {
        return clientCreatedAtTimezone;
    }

    public void setClientCreatedAtTimezone(String clientCreatedAtTimezone) {
        this.clientCreatedAtTimezone = clientCreatedAtTimezone;
    }

    public Long getClientUpdatedAt() {
        return clientUpdatedAt;
    }

    public void setClientUpdatedAt(Long clientUpdatedAt) {
        this.clientUpdatedAt = clientUpdatedAt;
    }

    public String getClientUpdatedAtTimezone() {
        return clientUpdatedAtTimezone;
    }

    public void setClientUpdatedAtTimezone(String clientUpdatedAtTimezone) {
        this.clientUpdatedAtTimezone = clientUpdatedAtTimezone;
    }

    public Long getClientDeletedAt() {
        return clientDeletedAt;
    }

    public void setClientDeletedAt(Long clientDeletedAt) {
        this.clientDeletedAt = clientDeletedAt;
    }

    public String getClientDeletedAtTimezone() {
        return clientDeletedAtTimezone;
    }

    public void setClientDeletedAtTimezone(String clientDeletedAtTimezone) {
        this.clientDeletedAtTimezone = clientDeletedAtTimezone;
    }

    public boolean isClientDeleted() {
        return getClientDeletedAt() != null;
    }

    public void setClientCreated(DateTime clientDateTime) {
        this.setClientCreatedAt(clientDateTime.getMillis());
        this.setClientCreatedAtTimezone(clientDateTime.getZone().getID());
    }

    public void setClientUpdated(DateTime clientDateTime) {
        this.setClientUpdatedAt(clientDateTime.getMillis());
        this.setClientUpdatedAtTimezone(clientDateTime.getZone().getID());
    }

    public void setClientDeleted(DateTime clientDateTime) {
        this.setClientDeletedAt(clientDateTime.getMillis());
        this.setClientDeletedAtTimezone(clientDateTime.getZone().getID());
    }

    public Long getRevision() {
        return revision;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }

    public int getBeginLocalDate() {
        return beginLocalDate;
    }

    public void setBeginLocalDate(int beginLocalDate) {
        this.beginLocalDate = beginLocalDate;
    }

    public int getEndLocalDate() {
        return endLocalDate;
    }

    public void setEndLocalDate(int endLocalDate) {
        this.endLocalDate = endLocalDate;
    }

    /**
     * True until an insert assigns a non-zero local id.
     */
    public boolean isNew() {
        return factorQtyId == 0;
    }

    /**
     * Sets both ends at once; begin must be non-null. A null end makes a point entry one
     * millisecond long: begin 10:00:00.000 gives end 10:00:00.001.
     */
    public void setInterval(DateTime begin, DateTime end) {
        if(end != null && begin.compareTo(end) > 0) {
            throw new IllegalArgumentException("Begin must not be greater than end");
        }

        // Setting begin for the first time does not count as a change; only replacing a different
        // begin does.
        if(getBegin() != null && !getBegin().equals(begin)) {
            modified = true;
        }

        this.begin = begin;
        this.beginMillis = begin.getMillis();
        this.beginTimezone = begin.getZone().getID();

        if(getFactor() instanceof Identifiable) {
            setBeginLocalDate(begin.toLocalDate().getYear()*10000 + begin.getMonthOfYear()*100 + begin.getDayOfMonth());
        }

        // The end is rewritten, and modified set, only when it actually changes, so calling again
        // with the same interval leaves modified untouched by the end.
        if(end == null) {
            if(getEnd() == null || !getEnd().equals(begin.plusMillis(1))) {
                setEnd(begin.plusMillis(1));
                modified = true;
            }
        }
        else if(getEnd() == null || !getEnd().equals(end)) {
            setEnd(end);
            modified = true;
        }
    }

    /**
     * Rebuilds begin from beginMillis in the stored zone on first call; returns null when neither
     * is set.
     */
    public DateTime getBegin() {
        if(begin == null && beginMillis != null) {
            begin = new DateTime(beginMillis, DateTimeZone.forID(beginTimezone));
        }
        return begin;
    }

    /**
     * When no end is set yet, or the entry is a one-millisecond point, the end moves with the new
     * begin. Otherwise the new begin must not be later than the existing end.
     */
    public void setBegin(DateTime begin) {
        boolean shiftEnd = false;
        if(getEnd() == null || getBegin().equals(getEnd().minusMillis(1))) {
            shiftEnd = true;
        }
        else if(begin.compareTo(getEnd()) > 0) {
            throw new IllegalArgumentException("Begin must not be greater than end");
        }

        this.begin = begin;
        beginMillis = begin.getMillis();
        beginTimezone = begin.getZone().getID();

        if(getFactor() instanceof Identifiable) {
            setBeginLocalDate(begin.toLocalDate().getYear()*10000 + begin.getMonthOfYear()*100 + begin.getDayOfMonth());
        }
        modified = true;

        // Runs after begin is replaced, so setEnd compares begin+1ms against the new begin and
        // passes.
        if(shiftEnd) {
            setEnd(begin.plusMillis(1));
        }
    }

    public DateTime getEnd() {
        if(end == null && endMillis != null) {
            end = new DateTime(endMillis, DateTimeZone.forID(endTimezone));
        }
        return end;
    }

    /**
     * Requires begin to be set first. An end equal to begin is accepted; only an end before begin
     * throws.
     */
    public void setEnd(DateTime end) {
        if(getBegin() == null) {
            throw new IllegalArgumentException("Qty begin timestamp cannot be null when setting end time.");
        }

        if(getBegin().compareTo(end) > 0) {
            throw new IllegalArgumentException("End must not be smaller than begin");
        }

        if(getFactor() instanceof Identifiable) {
            setEndLocalDate(end.toLocalDate().getYear()*10000 + end.getMonthOfYear()*100 + end.getDayOfMonth());
        }

        this.end = end;
        endMillis = end.getMillis();
        endTimezone = end.getZone().getID();
        modified = true;
    }

    public boolean matchesFactor(ModelEntry factor) {
        return factorId == factor.getLocalId();
    }

    /**
     * Looks the factor up through FactorManager on each call; nothing is cached here.
     */
    public ModelEntry getFactor() {
        return FactorManager.getInstance().getFactor(getFactorId());
    }

    /**
     * Loads once and then returns the cached list. A new entry gets an empty list without a query.
     * The query skips soft-deleted children and sorts by begin time ascending. A null db uses the
     * default database.
     */
    public List<FactorQty> getChildren(DatabaseWrapper db) {
        if(children == null) {
            if(getFactorQtyId() == 0) {
                children = new ArrayList<>();
            }
            else {
                Where lookup = SQLite.select().from(FactorQty.class)
                        .where(FactorQtyAdapter.parentQtyId.eq(getFactorQtyId()))
                        .and(FactorQtyAdapter.clientDeletedAt.isNull())
                        .orderBy(FactorQtyAdapter.beginTsUtc, true);
                if(db == null) {
                    children = lookup.queryList();
                }
                else {
                    children = lookup.queryList(db);
                }
            }
        }
        return children;
    }

    /**
     * A stored parent id takes priority and is resolved through findById (cache first); otherwise
     * the unsaved in-memory parent is returned, or null.
     */
    public FactorQty getParentQty(DatabaseWrapper db) {
        return getParentQtyId() != null ? findById(getParentQtyId(), db) : parentQty;
    }

    /**
     * For a new parent, keeps the object and enlists this entry in the parent's pendingChildren,
     * so the ids are filled in once the parent is inserted. For a saved parent, copies its local
     * and server ids. In both cases beginLocalDate is taken from the parent. A null argument
     * clears both ids but does not touch the parentQty reference.
     */
    public void setParent(FactorQty parentQty) {
        if(parentQty != null) {
            if(parentQty.isNew()) {
                this.parentQty = parentQty;
                parentQty.pendingChildren.add(this);
            } else {
                this.parentQty = null;
                this.parentQtyId = parentQty.getFactorQtyId();
                this.serverParentQtyId = parentQty.getServerQtyId();
            }
            this.beginLocalDate = parentQty.beginLocalDate;
        } else {
            this.parentQtyId = null;
            this.serverParentQtyId = null;
        }
    }


    public List<FactorQty> getOverlaps(DatabaseWrapper db) {
        return findOverlaps(getBegin(), getEnd(), db);
    }

    /**
     * Throws when begin is null; otherwise passes the range and this entry's id to the factor's
     * findOverlapping.
     */
    public List<FactorQty> findOverlaps(DateTime begin, DateTime end, DatabaseWrapper db) {
        if(begin == null) {
            throw new IllegalStateException("Begin must not be null to find overlaps.");
        }
        return getFactor().findOverlapping(begin, end, getFactorQtyId(), db);
    }

    /**
     * Checks the cache first. A database hit is returned without being added to the cache. The
     * result is null when no row matches.
     */
    public static FactorQty findById(Integer factorQtyId, DatabaseWrapper db) {
        FactorQty model = cache.get(factorQtyId);
        if(model == null) {
            Where lookup =
                    SQLite.select()
                            .from(FactorQty.class)
                            .where(FactorQtyAdapter.factorQtyId.eq(factorQtyId));

            if(db == null) {
                model = (FactorQty) lookup.querySingle();
            }
            else {
                model = (FactorQty) lookup.querySingle(db);
            }
        }
        return model;
    }

    @Override
    public void save() {
        saveNow(true, null);
    }

    @Override
    public void save(DatabaseWrapper wrapper) {
        saveNow(true, wrapper);
    }

    /**
     * Uses the current time in the app time zone as the client time, and always saves the parent
     * chain.
     */
    public void saveNow(boolean propagateChanges, DatabaseWrapper wrapper) {
        saveInternal(propagateChanges, true, DateTime.now(MsenseApplication.getAppTimeZone()), wrapper);
    }

    public void saveWithParent(boolean propagateChanges, DatabaseWrapper wrapper, boolean withParent) {
        saveInternal(propagateChanges, withParent, DateTime.now(MsenseApplication.getAppTimeZone()), wrapper);
    }

    /**
     * Central save path used by all save and delete methods. clientTime null (as in soft deletion)
     * skips the client stamps and the change log. saveParent false stops the walk up the tree.
     */
    public void saveInternal(boolean propagateChanges, boolean saveParent, DateTime clientTime,
                             DatabaseWrapper db) {
        // Captured before modified is cleared further down, so onEntrySaved still sees whether the
        // interval changed.
        boolean dataModified = modified;
        boolean valueModified = false;
        // Captured before the insert assigns an id; the cache-clearing step and onEntrySaved below
        // need the state from before the save.
        boolean isNew = this.isNew();

        if(getBegin() == null) {
            throw new IllegalStateException("Begin must be set before calling save");
        }

        if(getEnd() == null) {
            throw new IllegalStateException("End must be set before calling save");
        }

        // An unsaved parent is inserted first without walking further up. Its pending-children
        // loop then calls setParent(this entry), which fills in parentQtyId before the child check
        // below.
        if(getParentQty(db) != null && getParentQty(db).isNew()) {
            getParentQty(db).saveInternal(propagateChanges, false, clientTime, db);
        }

        ModelEntry factor = FactorManager.getInstance().getFactor(getFactorId());

        // Overlaps are checked only when the interval changed and the entry is not deleted; the
        // first conflicting entry is put into the exception message.
        if(modified && !isClientDeleted()) {
            List<FactorQty> overlaps = getOverlaps(db);
            if(!overlaps.isEmpty()) {
                throw new IllegalStateException("Conflict: " +
                        "Overlapping Qties found! Saved qty: " + this.toString() +
                        " first overlapping qty: " + overlaps.get(0).toString());
            }
            modified = false;

            // For a saved entry whose factor lists children, each child is re-saved with the same
            // client time, without propagation and without saving back up.
            if(!isNew() && factor instanceof ChildLister) {
                for(FactorQty child : ((ChildLister) factor).listChildren(this, db)) {
                    child.saveInternal(false, false, clientTime, db);
                }
            }
        }

        // Entries of non-Identifiable factors are children and must carry a parent id unless they
        // are deleted.
        if(!isClientDeleted() && !(FactorManager.getInstance().getFactor(getFactorId()) instanceof Identifiable)) {
            if(getParentQtyId() == null) {
                throw new IllegalStateException("Child qtys are not allowed to have no parentQtyId");
            }
        }

        // Created is stamped only on the first save; updated is stamped on every save that has a
        // client time.
        if(clientTime != null) {
            if(isNew()) {
                setClientCreated(clientTime);
            }
            setClientUpdated(clientTime);
        }

        if(clientTime != null && propagateChanges) {
            logChange(factor, this);
        }

        // For saved, non-deleted entries of Storable factors, the factor recomputes the value. A
        // non-null value that differs from the old one sets valueModified and, if a revision
        // exists, moves the revision to just before the update time: clientUpdatedAt 5000 gives
        // revision 4999.
        if(factor instanceof Storable &&
                !isNew() && !isClientDeleted()) {
            Double oldValue = this.value;
            ((Storable) factor).computeValue(this, db);

            if(this.value != null && !this.value.equals(oldValue)) {
                valueModified = true;
                if(getRevision() != null) {
                    setRevision(getClientUpdatedAt()-1);
                }
            }
        }

        factor.attach(this);

        // A null db uses the default database. A new row is inserted and then cached under the id
        // it has after the insert.
        if(db == null) {
            if(!isNew()) {
                super.update();
            }
            else {
                super.insert();
                cache.addModel(getFactorQtyId(), this);
            }
        }
        else {
            if(!isNew()) {
                super.update(db);
            }
            else {
                super.insert(db);
                cache.addModel(getFactorQtyId(), this);
            }
        }

        // isNew is now false, so setParent stores this entry's ids in each pending child instead
        // of enlisting it again.
        for(FactorQty child : pendingChildren) {
            child.setParent(this);
        }
        pendingChildren.clear();

        // A child that was added or deleted clears the parent's cached children, so the parent's
        // next getChildren queries again.
        if((isNew || isClientDeleted()) && getParentQtyId() != null) {
            getParentQty(db).clearChildren();
        }

        // Propagate modifications up to the root.
        if(saveParent && getParentQty(db) != null) {
            getParentQty(db).saveInternal(propagateChanges, true, clientTime, db);
        }

        // Reports the state from before the save (new or not), whether the interval changed, and
        // whether the computed value changed.
        if(propagateChanges) {
            HealthDataStore.getInstance().onEntrySaved(this, isNew, dataModified, valueModified);
        }
    }

    /**
     * Requires both client stamps to be set, which saveInternal ensures before calling, and
     * beginLocalDate to hold a valid encoded date. The action is Create when created equals
     * updated, otherwise Update, and Delete overrides both.
     */
    private static void logChange(ModelEntry factor, FactorQty qty) {
        String entry_type = FactorNames.getFactorName(factor);

        String trackingAction = qty.getClientCreatedAt().equals(qty.getClientUpdatedAt()) ? "Create" : "Update";
        if(qty.isClientDeleted())
            trackingAction = "Delete";

        // Decodes the yyyymmdd integer: 20150307 gives year 2015, month (20150307-20150000)/100 =
        // 3, day 307-300 = 7.
        int logYear = qty.beginLocalDate / 10000;
        int logMnth = (qty.beginLocalDate - (logYear * 10000)) / 100;
        int logDay  = qty.beginLocalDate - logYear*10000 - logMnth*100;
        LocalDate qtyDate = new LocalDate(logYear, logMnth, logDay);

        LocalDate utcUpdated = new LocalDate(
                qty.clientUpdatedAt,
                DateTimeZone.forID(qty.clientUpdatedAtTimezone));
        // Days from the update date (in the update's zone) to the entry's date. Updating on 9
        // March an entry dated 7 March gives "Update, -2".
        Days daysAgo = Days.daysBetween(utcUpdated, qtyDate);
        trackingAction += ", " + daysAgo.getDays();

        MsenseApplication.getInstance().trackScreenAndEvent("FactorQtyChange",
                trackingAction, entry_type);
    }

    public void clearChildren() {
        children = null;
    }

    @Override
    public String toString() {
        // Recursively includes the parent's own string, and requires begin to be set.
        String factorName = FactorManager.getInstance().getFactor(getFactorId()).getName();
        String parentQtyId = getParentQty(null) == null ? "null" : getParentQty(null).toString();
        return "[" +
                "factorId=" + getFactorId() +
                ", parentQty=" + parentQtyId +
                ", serverQtyId=" + (getServerQtyId() == null ? "null" : getServerQtyId()) +
                ", factorQtyId=" + getFactorQtyId() +
                ", factorName=" + (factorName == null ? "null" : factorName) +
                ", clientDeleted=" + (getClientDeletedAt() != null ? "true" : "false") +
                ", beginTime=" + getBegin().toString() +
                ", endTime=" + (getEnd() == null ? "null" : getEnd().toString()) +
                ", value=" + (getValue() == null ? "null" : getValue()) +
                "]";
    }

    /**
     * Column order matches the fields written by toCsvRow.
     */
    public static String getCsvHeader() {
        StringBuilder csvHeader = new StringBuilder();
        csvHeader
                .append("FACTOR_QTY_ID").append(",")
                .append("SERVER_QTY_ID").append(",")
                .append("PARENT_QTY_ID").append(",")
                .append("SERVER_PARENT_QTY_ID").append(",")

                .append("FACTOR_ID").append(",")
                .append("FACTOR_NAME").append(",")
                .append("CLIENT_CREATED_AT").append(",")
                .append("CLIENT_CREATED_AT_TIMEZONE").append(",")
                .append("CLIENT_UPDATED_AT").append(",")
                .append("CLIENT_UPDATEED_AT_TIMEZONE").append(",")
                .append("CLIENT_DELETED_AT").append(",")
                .append("CLIENT_DELETED_AT_TIMEZONE").append(",")
                .append("SERVER_CREATED_AT").append(",")
                .append("SERVER_UPDATED_AT").append(",")
                .append("SERVER_DELETED_AT").append(",")
                .append("BEGIN").append(",")
                .append("END").append(",")
                .append("BEGIN_LOCAL_DATE").append(",")
                .append("END_LOCAL_DATE").append(",")
                .append("VALUE").append(",")
                .append("TEXT_VALUE");
        return csvHeader.toString();
    }

    /**
     * Null fields become empty. Only textValue is passed through csvField; begin must be non-null.
     */
    public String toCsvRow() {
        StringBuilder trackRow = new StringBuilder();
        trackRow
                .append(getFactorQtyId()).append(",")
                .append(getServerQtyId() == null ? "" : getServerQtyId()).append(",")
                .append(getParentQtyId() == null ? "" : getParentQtyId()).append(",")
                .append(getServerParentQtyId() == null ? "" : getServerParentQtyId()).append(",")

                .append(getFactorId()).append(",")
                .append(getFactorName() == null ? "": getFactorName()).append(",")
                .append(getClientCreatedAt() == null ? "" : getClientCreatedAt()).append(",")
                .append(getClientCreatedAtTimezone() == null ? "" : getClientCreatedAtTimezone()).append(",")
                .append(getClientUpdatedAt() == null ? "" : getClientUpdatedAt()).append(",")
                .append(getClientUpdatedAtTimezone() == null ? "" : getClientUpdatedAtTimezone()).append(",")
                .append(getClientDeletedAt() == null ? "" : getClientDeletedAt()).append(",")
                .append(getClientDeletedAtTimezone() == null ? "" : getClientDeletedAtTimezone()).append(",")
                .append(getServerCreatedAt() == null ? "" : getServerCreatedAt()).append(",")
                .append(getServerUpdatedAt() == null ? "" : getServerUpdatedAt()).append(",")
                .append(getServerDeletedAt() == null ? "" : getServerDeletedAt()).append(",")
                .append(getBegin().toString()).append(",")
                .append(getEnd() == null ? "" : getEnd().toString()).append(",")
                .append(getBeginLocalDate()).append(",")
                .append(getEndLocalDate()).append(",")
                .append(getValue() == null ? "" : getValue().toString()).append(",")
                .append(getTextValue() == null ? "" : csvField(getTextValue()));
        return trackRow.toString();
    }

    /**
     * Returns the text unchanged unless it holds a comma, quote, CR or LF. In that case it wraps
     * the text in quotes and doubles inner quotes: a,"b" becomes "a,""b""".
     */
    private static String csvField(String text) {
        if(text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }

    /**
     * Deletion is soft: the row is kept and marked with clientDeletedAt.
     */
    @Override
    public void delete() {
        softDelete(true);
    }

    @Override
    public void delete(DatabaseWrapper wrapper) {
        softDeleteIn(true, wrapper);
    }

    public void softDelete(boolean propagateChanges) {
        softDeleteIn(propagateChanges, null);
    }

    public void softDeleteIn(boolean propagateChanges, DatabaseWrapper db) {
        softDeleteAt(propagateChanges, db, null, null, false);
    }

    /**
     * A null deletedAt stamps the current time in the app zone. isForced deletes again even if the
     * entry is already deleted.
     */
    public void softDeleteAt(boolean propagateChanges, DatabaseWrapper db, Long deletedAt, String deletedTimezone, boolean isForced) {
        softDeleteRecursive(propagateChanges, db, deletedAt, deletedTimezone, true, isForced);
    }

    /**
     * Children receive the same deletedAt; with null, each stamps its own current time. Children
     * are saved without saving up, and the whole tree is saved with a null client time, so
     * clientUpdated is left as it was and no change is logged.
     */
    public void softDeleteRecursive(boolean propagateChanges, DatabaseWrapper db, Long deletedAt, String deletedTimezone, boolean saveUpParent, boolean isForced) {
        if(!isClientDeleted() || isForced) {
            if(deletedAt == null) {
                setClientDeleted(DateTime.now(MsenseApplication.getAppTimeZone()));
            } else {
                this.setClientDeletedAt(deletedAt);
                this.setClientDeletedAtTimezone(deletedTimezone);
            }

            for(FactorQty child : getChildren(db)) {
                child.softDeleteRecursive(propagateChanges, db, deletedAt, deletedTimezone, false, isForced);
            }

            saveInternal(propagateChanges, saveUpParent, null, db);
        }
    }

    /** False for all-day events. */
    public boolean isMultiDay() {
        // True unless end is null or exactly one millisecond after begin, the shape setInterval
        // gives a point entry.
        return getEnd() != null
                ? !getBegin().isEqual(getEnd().minusMillis(1))
                : false;
    }

    /**
     * Orders by clientUpdatedAt and puts null entries first; non-null entries must have
     * clientUpdatedAt set, or the comparison throws.
     */
    public static class ClientUpdatedComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            FactorQty s1 = (FactorQty) o1;
            FactorQty s2 = (FactorQty) o2;

            return compareByClientUpdated(s1, s2);
        }

        public int compareByClientUpdated(FactorQty q1, FactorQty q2) {
            int dif;
            if(q1 == null) {
                if(q2 == null) {
                    dif = 0;
                } else {
                    dif = -1;
                }
            } else {
                if(q2 == null) {
                    dif = 1;
                } else {
                    dif = q1.getClientUpdatedAt().compareTo(
                            q2.getClientUpdatedAt());
                }
            }

            return dif;
        }
    }

    /**
     * Orders by begin time; both entries need a begin.
     */
    @Override
    public int compareTo(Object another) {
        return getBegin().compareTo(((FactorQty) another).getBegin());
    }

}
