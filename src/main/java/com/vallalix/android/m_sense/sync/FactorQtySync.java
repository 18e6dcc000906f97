/*
 * Applies a server pull response to the local database, first for factors and then for quantities
 * (qties). syncFactors matches each server factor to a local one by client id and installation id,
 * by server id, or by global id, and creates a factor when none matches. It then requires every
 * factor with a global id to hold a server id before it records the pull timestamp and the
 * factorset version. syncQties matches each server qty through findOrCreateQty and either deletes
 * it, keeps the local state, or takes over the server state, collecting the parents whose children
 * changed; it then recalculates those parents and re-saves children whose parent has meanwhile
 * gained a server id. Factors must be synced before qties, because qty factor codes are resolved
 * through FactorManager, and parents must come before their children in the qty list.
 */
package com.vallalix.android.m_sense.sync;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;
import android.util.SparseArray;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.rest.JsonFactor;
import com.vallalix.android.m_sense.api.backend.rest.JsonQty;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.sql.queriable.StringQuery;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Holds no state of its own: every member is static, and the work goes through the given
 * DatabaseWrapper and the FactorManager and User singletons.
 */
public class FactorQtySync {

    private static final String LOG_TAG = FactorQtySync.class.getSimpleName();

    /**
     * Throws IllegalStateException when a server factor cannot be placed or a global factor stays
     * without a server id; in that case requestTs is not stored as the last pull time.
     */
    public static void syncFactors(Context context, DatabaseWrapper wrapper, List<JsonFactor> jsonFactors, long requestTs) {

        // Keyed by the client-side factor id, as the cId lookups below show.
        SparseArray<ModelEntry> factors = FactorManager.getInstance().getFactors();

        for(JsonFactor jsonFactor : jsonFactors) {

            ModelEntry factor = FactorManager.getInstance().getFactorByCode(jsonFactor.sId);

            // True only when both ids are present, cId names a factor known locally, and the
            // installation id matches this device; for example cId 5 with this installation's id
            // and a local factor 5 gives true.
            boolean wasCreatedOnClient = jsonFactor.cId != null
                    && jsonFactor.iId != null
                    && factors.get(jsonFactor.cId) != null
                    && jsonFactor.iId.equals(User.getInstance().getInstallationId());

            boolean matchingFactorNotFound = factor == null;

            boolean hasMissingGlobalId = jsonFactor.gId == null;

            // A factor is created only when all three hold; a server factor with a global id but
            // no local match goes on to the global-id lookup further down.
            if(!wasCreatedOnClient && matchingFactorNotFound && hasMissingGlobalId) {
                // neither created on this installation nor found by server id or global id: create it
                if(jsonFactor.cId != null) {
                    // the client id does not refer to a factor of this installation
                    jsonFactor.cId = null;
                }
                // createFactor has already saved the row through updateFactor; the returned
                // subtype is then passed to FactorManager.saveFactor.
                Factor createdFactor = createFactor(jsonFactor, wrapper);
                FactorManager.getInstance().saveFactor(createdFactor, wrapper);
                continue;
            }

            // A client-id match wins over any match by server code found above.
            if(wasCreatedOnClient) {
                factor = factors.get(jsonFactor.cId);
            } else {
                if(matchingFactorNotFound) {
                    if(hasMissingGlobalId) {
                        // Guard against a branch that the combined check above already excludes.
                        throw new IllegalStateException("This should not happen. Please verify the if-statements for matching server to client factors.");
                    }
                    factor = FactorManager.getInstance().getFactorByGlobalId(jsonFactor.gId);
                }
            }

            updateFactor(jsonFactor, factor, wrapper);
        }

        // check if all factors were synced
        String nonSyncedFactorGlobalIds = null;
        // A factor with a global id whose server id is still null or 0 did not appear in the
        // response; for global ids "a" and "b" both unsynced, the message begins "a, b had not
        // been synced".
        for(int i=0; i < factors.size(); i++) {
            ModelEntry factor = factors.valueAt(i);
            if(factor.getGlobalId() != null && (factor.getServerFactorId() == null || factor.getServerFactorId().equals(0))) {
                nonSyncedFactorGlobalIds =
                        nonSyncedFactorGlobalIds == null
                        ? factor.getGlobalId()
                        : nonSyncedFactorGlobalIds + ", " + factor.getGlobalId();
            }
        }
        if(nonSyncedFactorGlobalIds != null) {
            throw new IllegalStateException(nonSyncedFactorGlobalIds+" had not been synced after preccesing pull factor response, API up to date?");
        }

        // Reached only when every factor was matched and synced.
        User.getInstance().setLastFactorPull(requestTs);

        if(User.getInstance().getCurrentFactorsetVersion() != FactorManager.getInstance().getFactorsetVersion()) {
            User.getInstance().setCurrentFactorsetVersion(FactorManager.getInstance().getFactorsetVersion(), wrapper);
        }
    }

    /**
     * The global id is set before updateFactor so that its global-id check passes; the factor is
     * committed inside updateFactor, and its subtype form is returned.
     */
    private static Factor createFactor(JsonFactor jsonFactor, DatabaseWrapper wrapper) {
        Factor factor = new Factor();
        factor.setGlobalId(jsonFactor.gId);
        updateFactor(jsonFactor, factor, wrapper); // will save at the end
        return (Factor) factor.toSubtype();
    }

    /**
     * With a global id, only the server id and server timestamps are taken from the server and
     * local names, colors and the like stay as they are; without one, every field is overwritten.
     * Both paths stamp the sync time and save.
     */
    private static void updateFactor(JsonFactor jsonFactor, ModelEntry factor, DatabaseWrapper wrapper) {
        if(jsonFactor.gId != null) {
            // the factor must carry the same global id as the server's one
            if(!jsonFactor.gId.equals(factor.getGlobalId())) {
                throw new IllegalStateException("Global Id mismatch (jsonFactor.globalId: "
                        +jsonFactor.gId+", factor.globalId: "+(factor.getGlobalId() == null ? "null" : factor.getGlobalId())+")");
            }
            factor.setServerFactorId(jsonFactor.sId); // only the server id is taken over
        } else {
            factor.setServerFactorId(jsonFactor.sId);
            factor.setName(jsonFactor.name);
            factor.setColor(jsonFactor.color);
            factor.setIconResName(jsonFactor.iconResName);
            factor.setTypeCode(jsonFactor.typeCode);
            factor.setPosition(jsonFactor.attribute);
            // Hidden is transmitted as an int, and only the value 1 counts as hidden.
            factor.setHidden(jsonFactor.hidden == 1);
            factor.setClientCreatedAt(jsonFactor.cCreatedAt);
            factor.setClientUpdatedAt(jsonFactor.cUpdatedAt);
            factor.setClientDeletedAt(jsonFactor.cDeletedAt);
            factor.setClientCreatedAtTimezone(jsonFactor.cCreatedAtTz);
            factor.setClientUpdatedAtTimezone(jsonFactor.cUpdatedAtTz);
            factor.setClientDeletedAtTimezone(jsonFactor.cDeletedAtTz);
        }
        factor.setServerCreatedAt(jsonFactor.sCreatedAt);
        factor.setServerUpdatedAt(jsonFactor.sUpdatedAt);
        factor.setServerDeletedAt(jsonFactor.sDeletedAt);

        // One instant serves as both the sync timestamp and the save time, so the two agree.
        DateTime dt =  DateTime.now(MsenseApplication.getAppTimeZone());
        factor.setClientSyncedAt(dt.getMillis());
        factor.saveAt(dt, wrapper); // commit
    }

    /**
     * Returns every qty written: each processed qty, any overlapping qty it deleted, and each
     * recalculated parent; an entry can appear more than once.
     */
    public static List<FactorQty> syncQties(DatabaseWrapper wrapper, List<JsonQty> jsonQties) {
        List<FactorQty> updatedQties = new ArrayList<>(jsonQties.size());
        // Keyed by server qty id, so a child later in the batch finds its parent without a query,
        // including a parent created in this batch that has no other lookup.
        SparseArray<FactorQty> alreadyRecalculatedParents = new SparseArray<>(jsonQties.size());
        // Keyed by local qty id, so a parent touched by several children is recalculated only
        // once.
        SparseArray<FactorQty> updateParents = new SparseArray<>(jsonQties.size());
        DateTimeZone defaultTimeZone = MsenseApplication.getAppTimeZone();

        for(JsonQty jsonQty : jsonQties) {
            FactorQty qty = findOrCreateQty(jsonQty, wrapper);

            FactorQty parentQty = null;
            if(jsonQty.sParentQtyId != null) {
                qty.setServerParentQtyId(jsonQty.sParentQtyId);

                // The batch cache is consulted first; a database hit is cached for later siblings.
                parentQty = alreadyRecalculatedParents.get(jsonQty.sParentQtyId);
                if(parentQty == null) {
                    parentQty = findQtyById(jsonQty.sParentQtyId, wrapper);
                    alreadyRecalculatedParents.put(jsonQty.sParentQtyId, parentQty);
                }
                if(parentQty == null) {
                    // A parent must appear earlier in the list or already be stored with its
                    // server id.
                    throw new IllegalStateException("Parent qty not found, is the qty order correct?");
                }

                updateParents.put(parentQty.getFactorQtyId(), parentQty);
                qty.setParentQtyId(parentQty.getFactorQtyId());
                qty.setParent(parentQty);
            }

            // the qty may be the parent of a following one
            alreadyRecalculatedParents.put(jsonQty.sId, qty);

            // Branch order matters: a locally deleted parent wins, then a client deletion, then a
            // server deletion, then a local state that is at least as new, and only otherwise the
            // server state.
            if (parentQty != null && parentQty.isClientDeleted()) {
                // the parent is deleted locally, so the qty is deleted along with it
                updateQty(qty, jsonQty);
                // The child takes the parent's deletion time and time zone, so both carry the same
                // deletion.
                qty.softDeleteRecursive(false, wrapper, parentQty.getClientDeletedAt(), parentQty.getClientDeletedAtTimezone(), false, true);
            } else if (jsonQty.cDeletedAt != null) {
                // deleted by a client
                updateQty(qty, jsonQty);
                qty.softDeleteRecursive(false, wrapper, jsonQty.cDeletedAt, jsonQty.cDeletedAtTz, false, true);
                if(parentQty != null) {
                    updateParents.put(parentQty.getFactorQtyId(), parentQty);
                }
            } else if (jsonQty.sDeletedAt != null) {
                // deleted on the server side
                updateQty(qty, jsonQty);
                // A server-side deletion has no client time, so the current time in the app time
                // zone is used.
                qty.softDeleteRecursive(false, wrapper, DateTime.now(defaultTimeZone).getMillis(), MsenseApplication.getAppTimeZone().getID(), false, true);
                if(parentQty != null) {
                    updateParents.put(parentQty.getFactorQtyId(), parentQty);
                }
            } else if (!qty.isNew()
                && (qty.getClientUpdatedAt() >= jsonQty.cUpdatedAt || qty.getClientDeletedAt() != null)) {
                // the local state is at least as new as the server's one:
                // only the server id and server timestamps are taken over
                if (qty.getServerQtyId() == null) {
                    // Local state wins when the qty exists and its client update time is at least
                    // the server's or it is locally deleted; for local 1000 against server 900
                    // only the ids and server timestamps change.
                    qty.setServerQtyId(jsonQty.sId);
                } else if (!qty.getServerQtyId().equals(jsonQty.sId)) {
                    new NonFatalWarning(LOG_TAG, " missmatching server qty id on found client qty");
                }
                qty.setServerCreatedAt(jsonQty.sCreatedAt);
                qty.setServerUpdatedAt(jsonQty.sUpdatedAt);

                // When the local deletion is older than the server's client update and the
                // revision lies after both the deletion and the local update, the revision is
                // moved back; deleted 500, server update 700, revision 800, local update 400 gives
                // revision 499.
                if (qty.getClientDeletedAt() != null
                    && jsonQty.cDeletedAt == null
                    && qty.getClientDeletedAt() < jsonQty.cUpdatedAt
                    && qty.getRevision() != null
                    && qty.getClientDeletedAt() != null
                    && qty.getClientDeletedAt() < qty.getRevision()
                    && qty.getClientUpdatedAt() < qty.getRevision()) {
                    // move the revision to just before the local deletion
                    qty.setRevision(qty.getClientDeletedAt() - 1);
                }
                qty.saveInternal(false, false, null, wrapper);

            } else {
                // the server-side state is newer than the client side
                updateQty(qty, jsonQty);
                // seek for overlapping qties
                List<FactorQty> overLappingChildren = qty.getOverlaps(wrapper);
                // Without overlaps, the server state is saved with a fresh revision.
                if (overLappingChildren.isEmpty()) {
                    qty.setRevision(DateTime.now(MsenseApplication.getAppTimeZone()).getMillis());
                    qty.saveInternal(false, false, null, wrapper);
                } else {

                    // Sorted so that the last element is the most recently updated overlapping
                    // qty.
                    Collections.sort(overLappingChildren, new FactorQty.ClientUpdatedComparator());

                    // For overlaps updated at 100 and 300 and an incoming qty at 200, 300 > 200,
                    // so the incoming qty is deleted instead.
                    boolean reparentingWouldHappen = overLappingChildren.get(overLappingChildren.size() - 1).getClientUpdatedAt() > qty.getClientUpdatedAt();
                    if (reparentingWouldHappen) {
                        // a newer overlapping qty exists locally, so this one is deleted
                        qty.softDeleteRecursive(false, wrapper, null, null, false, false);
                    } else {
                        // delete all overlapping qties, they are older
                        for (FactorQty overlappingChild : overLappingChildren) {
                            overlappingChild.softDeleteRecursive(false, wrapper, null, null, false, false);
                            // Removing an overlapping child changes its parent, which must
                            // therefore be recalculated in the second step.
                            FactorQty overlappingsParent = overlappingChild.getParentQty(wrapper);
                            if(overlappingsParent != null) {
                                // we will need to recalculate this
                                updateParents.put(overlappingsParent.getFactorQtyId(), overlappingsParent);
                            }
                            updatedQties.add(overlappingChild);
                        }
                        qty.setRevision(DateTime.now(MsenseApplication.getAppTimeZone()).getMillis());
                        qty.saveInternal(false, false, null, wrapper);
                    }
                }
                // The parent's values depend on this child's new state.
                if (parentQty != null) {
                    updateParents.put(parentQty.getFactorQtyId(), parentQty);
                }
            }
            // Added whichever branch ran, including the deletion branches.
            updatedQties.add(qty);
        }

        Log.d(LOG_TAG, "First step done... Qties been created on the client... recalculate "+updateParents.size()+"parents");

        // Second step: each collected parent has its children cleared and is saved again, which is
        // the recalculation the log line below reports.
        for(int i=0; i<updateParents.size(); i++) {
            FactorQty parent = updateParents.get(updateParents.keyAt(i));
            if(parent != null) {
                parent.clearChildren();
                parent.saveInternal(false, false, null, wrapper);
            }
            updatedQties.add(parent);
        }

        Log.d(LOG_TAG, "Second step done... Parents recalculated... finding qties with missing parent_qty_ids");

        // children whose parent has a server id while they lack the server parent id
        FlowCursorList childQties = new StringQuery<>(FactorQty.class,
                "select childsToUpdate.* from factorqty childsToUpdate        join factorqty parentsWithServerIds on parentsWithServerIds.factor_qty_id = childsToUpdate.parent_qty_id                where childsToUpdate.server_parent_qty_id is null and parentsWithServerIds.server_qty_id is not null")
                .cursorList();
        // Third step: finds children whose local parent has a server id while their own server
        // parent id is still null, for example a parent that received its server id in this batch
        // after the child was stored.
        int childsGotNewParent = 0;
        Iterator iterator = childQties.iterator();
        while(iterator.hasNext()) {
            childsGotNewParent++;
            FactorQty childQty = (FactorQty) iterator.next();
            FactorQty parentQty = childQty.getParentQty(wrapper);
            // The join only returns parents with a server id, so this guard should not trigger.
            if(parentQty.getServerQtyId() == null) {
                throw new IllegalStateException("parent qty should have a server id");
            }
            childQty.setParent(parentQty);
            // by saving the child to the db, it will get the parent's serverId:
            childQty.saveWithParent(false, wrapper, false);
        }

        Log.d(LOG_TAG, "Third step done... parent_qty_ids updated for "+childsGotNewParent+" qties");

        // Order follows processing: qties and deleted overlaps first, then parents.
        return updatedQties;
    }


    /**
     * find the FactorQty for a json qty from the server.
     * either find it by
     * - serverId
     * - clientId, if it was created on this installation
     * - or its begin and end time
     * or create a new one (that does not have ids yet)
     *
     * @param qty     qty from server
     * @param wrapper database
     * @return retrieved qty
     */
    private static FactorQty findOrCreateQty(JsonQty qty, DatabaseWrapper wrapper) {
        FactorQty factorQty;
        // Qties reference factors by server code, so an unknown code means factors were not synced
        // first.
        ModelEntry factor = FactorManager.getInstance().getFactorByCode(qty.fId);
        if(factor==null) {
            throw new IllegalStateException("Factor not found on client (factorServerId="+qty.fId+")");
        }

        // count the matches before querying them
        String statement;
        String[] args;
        // A client-id match is only meaningful for qties created by this installation, and only
        // while the local row still has no server id.
        if(User.getInstance().getInstallationId().equals(qty.iId)) {
            // we might be able to find a clientMatch
            statement = "select count(*) from FACTORQTY where SERVER_QTY_ID = ? or (FACTOR_QTY_ID = ? and SERVER_QTY_ID is null)";
            args = new String[]{
                String.valueOf(qty.sId),
                String.valueOf(qty.cId)
            };
        } else {
            statement = "select count(*) from FACTORQTY where SERVER_QTY_ID = ? ";
            args = new String[]{
                String.valueOf(qty.sId)
            };
        }

        // The count runs first and the full query only when it finds matches; the cast requires
        // the wrapper to be backed by an Android database.
        if(DatabaseUtils.longForQuery(((com.raizlabs.android.dbflow.structure.database.AndroidDatabase) wrapper).getDatabase(), statement, args) > 0) {
            Where query = SQLite.select()
                    .from(FactorQty.class)
                    .where(FactorQtyAdapter.serverQtyId.eq(qty.sId)
                    );
            if(User.getInstance().getInstallationId().equals(qty.iId)) {
                query = query.or(
                        ConditionGroup.clause()
                            .or(FactorQtyAdapter.serverQtyId.isNull())
                            .and(FactorQtyAdapter.factorQtyId.eq(qty.cId))
                );
            }
            List<FactorQty> found
                    = query
                    .queryList(wrapper);
            if(found.size() > 0) {
                // Only the first match's factor is compared with the factor resolved from the
                // server code; a mismatch aborts and lists all matches.
                if(found.get(0).getFactorId() != factor.getLocalId()) {
                    String itemsWithDifferentFactors = "";
                    for(FactorQty foundQty : found) {
                        itemsWithDifferentFactors += foundQty.toString()+", ";
                    }
                    throw new IllegalStateException("Found qties factor does not match (found by installationid+clientid or serverid) - jsonQty: "+qty.toString()+" foundQties: "+itemsWithDifferentFactors);
                }

                // Several matches only raise a warning, and the first one is used.
                if(found.size() > 1) {
                    String otherMatchingQties = "";
                    for(FactorQty otherMatch : found) {
                        otherMatchingQties += otherMatch.toString()+", ";
                    }
                    new NonFatalWarning(LOG_TAG, "More than one matching qty found! "+otherMatchingQties+" matching for qty server response: "+qty.toString());
                }
                return found.get(0);
            } else {
                // An own qty that is missing locally falls through to the time-based match or a
                // new qty.
                if(User.getInstance().getInstallationId().equals(qty.iId)) {
                    new NonFatalWarning(LOG_TAG, "A Qty that was created on this client and was reaturend by the server does not exist on the client anymore! "+qty.toString());
                }
            }
        }

        // Server-deleted qties are not matched by time; a fresh qty is returned instead, and
        // syncQties deletes it.
        if(qty.sDeletedAt == null) {
            factorQty = findQtyByTimes(qty, factor, wrapper);
            if (factorQty != null) {
                return factorQty;
            }
        }
        // The new qty has no ids yet; updateQty fills in the server id.
        return new FactorQty();
    }

    /**
     * match by begin and end time
     *
     * @param qty     qty from server
     * @param factor  factor of the qty
     * @param wrapper database
     * @return retrieved qty
     */
    private static FactorQty findQtyByTimes(JsonQty qty, ModelEntry factor, DatabaseWrapper wrapper) {
        // Stays null when no undeleted qty of the same factor without a server id has exactly the
        // same UTC begin and end.
        FactorQty factorQty = null;
        // Candidates must not have a server id yet, and must have the same begin and end in UTC,
        // and no client deletion.
        if (
            DatabaseUtils.longForQuery(
                ((com.raizlabs.android.dbflow.structure.database.AndroidDatabase) wrapper).getDatabase(),
                "select count(*) from FACTORQTY where SERVER_QTY_ID is null and BEGIN_TS_UTC = ? and END_TS_UTC = ? and FACTOR_ID = ? and CLIENT_DELETED_AT is null",
                new String[]{
                    String.valueOf(qty.beginUtc),
                    String.valueOf(qty.endUtc),
                    String.valueOf(factor.getLocalId())
                }
            ) > 0
        ) {
            // querySingle returns one row even if several candidates share these times.
            factorQty = (FactorQty) SQLite.select()
                .from(FactorQty.class)
                .where(FactorQtyAdapter.serverQtyId.isNull())
                .and(FactorQtyAdapter.beginTsUtc.eq(qty.beginUtc))
                .and(FactorQtyAdapter.endTsUtc.eq(qty.endUtc))
                .and(FactorQtyAdapter.factorId.eq(factor.getLocalId()))
                .and(FactorQtyAdapter.clientDeletedAt.isNull())
                .querySingle(wrapper);
        }
        return factorQty;
    }

    /**
     * Returns null when no stored qty has this server id; syncQties treats that case as a parent
     * missing from the batch order.
     */
    public static FactorQty findQtyById(int serverQtyId, DatabaseWrapper wrapper) {
        return (FactorQty) SQLite.select().from(FactorQty.class)
                .where(FactorQtyAdapter.serverQtyId.eq(serverQtyId))
                .querySingle(wrapper);
    }

    /**
     * fill up the database entry object with data from the server's json qty
     *
     * @param qty     to fill up
     * @param jsonQty json values for replacement
     */
    public static void updateQty(FactorQty qty, JsonQty jsonQty) {
        // The server id is set once; a qty matched by client id or by times receives it here, and
        // a different server id on an already synced qty aborts the sync.
        if (qty.getServerQtyId() == null) {
            qty.setServerQtyId(jsonQty.sId);
        } else if (!qty.getServerQtyId().equals(jsonQty.sId)) {
            new NonFatalWarning(LOG_TAG, "updateClientQty() tries to write on a qty while the responded serverQtyId and the previously saved one missmatch!");
            throw new IllegalStateException("ServerQtyId Missmatch");
        }

        ModelEntry factor = FactorManager.getInstance().getFactorByCode(jsonQty.fId);
        if (factor == null) {
            throw new IllegalStateException("Factor not found on client (factorServerId=" + jsonQty.fId + ")");
        }
        // The server factor code is translated into the local factor id.
        qty.setFactorId(factor.getLocalId());
        qty.setPosition(jsonQty.fsV);
        qty.setServerParentQtyId(jsonQty.sParentQtyId);
        qty.setValue(jsonQty.value);
        qty.setTextValue(jsonQty.textValue);
        // Each bound keeps its own time zone, built from the UTC millis and the zone id sent for
        // begin and end respectively.
        qty.setInterval(new DateTime(jsonQty.beginUtc, DateTimeZone.forID(jsonQty.beginTzId)), new DateTime(jsonQty.endUtc, DateTimeZone.forID(jsonQty.endTzId)));
        qty.setBeginLocalDate(jsonQty.beginLocalDate);
        qty.setEndLocalDate(jsonQty.endLocalDate);
        qty.setServerCreatedAt(jsonQty.sCreatedAt);
        qty.setServerUpdatedAt(jsonQty.sUpdatedAt);
        qty.setServerDeletedAt(jsonQty.sDeletedAt);
        qty.setClientCreatedAt(jsonQty.cCreatedAt);
        qty.setClientCreatedAtTimezone(jsonQty.cCreatedAtTz);
        qty.setClientUpdatedAt(jsonQty.cUpdatedAt);
        // Only fields are set here; nothing is saved, so callers save or soft-delete afterwards.
        qty.setClientUpdatedAtTimezone(jsonQty.cUpdatedAtTz);
    }

}
