/*
 * Runs a set of consistency checks over the stored FactorQty rows, but only when the user carries
 * the trigger flag. Each check sends one raw SQL query through DBFlow and returns true when no row
 * matches. When rows do match, it logs a CSV header and one CSV line per row through the
 * application logger, raises one non-fatal warning and returns false. The handler combines the
 * five results, reports an info message only when all of them pass, and always clears the flag
 * afterwards.
 */
package com.vallalix.android.m_sense.services;

import android.app.IntentService;
import android.content.Intent;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.NonFatalInfoMsg;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.sql.queriable.StringQuery;

import java.util.Iterator;

public class DataHealthCheckService extends IntentService
{
    private static final String TAG = DataHealthCheckService.class.getSimpleName();

    public DataHealthCheckService()
    {
        // Names the worker thread on which IntentService delivers each intent to onHandleIntent,
        // one intent at a time.
        super("data-health-check-service");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Without the flag the intent is dropped and no query runs, so each check pass has to be
        // requested by setting this flag first.
        if (User.getInstance().hasFlag("FLAG_TRIGGER_DATA_HEALTH_CHECK"))
        {
            boolean overallSuccess = true;
            try
            {
                // The compound `&=` always evaluates its right side, so every check still runs and
                // logs its rows even after an earlier one has returned false.
                overallSuccess &= checkServerParentLinks();
                overallSuccess &= checkClientParentLinks();
                overallSuccess &= checkGrandparentLinks();
                overallSuccess &= checkDayQtysAreNotChildren();
                overallSuccess &= checkOrphanChildQtys();

                // This is reached only when none of the five checks threw; an exception skips the
                // info message and reports just the exception text as a warning.
                if (overallSuccess) {
                    new NonFatalInfoMsg(TAG, "Data health check finished. No inconsistencies found.");
                }
            }
            catch (Exception e) {
                new NonFatalWarning(TAG, e.getMessage());
            } finally {
                // Clearing the flag in finally means a pass that throws partway is not repeated on
                // the next intent unless the flag is set again.
                User.getInstance().removeFlag("FLAG_TRIGGER_DATA_HEALTH_CHECK");
            }
        }
    }

    /**
     * Selects children whose local parent link resolves (PARENT_QTY_ID equals the parent's
     * FACTOR_QTY_ID) but whose server parent id disagrees with the parent's SERVER_QTY_ID. In SQL
     * a `!=` with a NULL side is unknown rather than true, which is why the two null branches are
     * spelled out. Example: a child with SERVER_PARENT_QTY_ID null and a parent with SERVER_QTY_ID
     * 7 fails `!=` but matches the second branch.
     */
    private static boolean checkServerParentLinks() {
        FlowCursorList<FactorQty> mismatchQuery = new StringQuery<>(FactorQty.class, "" +
                "select q.* from FactorQty q join FactorQty pq on q.PARENT_QTY_ID = pq.FACTOR_QTY_ID " +
                "where q.SERVER_PARENT_QTY_ID != pq.SERVER_QTY_ID " +
                "or (q.SERVER_PARENT_QTY_ID is null and pq.SERVER_QTY_ID is not null) " +
                "or (q.SERVER_PARENT_QTY_ID is not null and pq.SERVER_QTY_ID is null) ").cursorList();

        if (mismatchQuery.isEmpty()) {
            return true;
        } else {
            // Uses the same join and filter but selects the parent side, so the row at each
            // position here is the parent of the child at the same position in the first query.
            FlowCursorList<FactorQty> clientQueue = new StringQuery<>(FactorQty.class, "" +
                    "select pq.* from FactorQty q join FactorQty pq on q.PARENT_QTY_ID = pq.FACTOR_QTY_ID " +
                    "where q.SERVER_PARENT_QTY_ID != pq.SERVER_QTY_ID " +
                    "or (q.SERVER_PARENT_QTY_ID is null and pq.SERVER_QTY_ID is not null) " +
                    "or (q.SERVER_PARENT_QTY_ID is not null and pq.SERVER_QTY_ID is null) ").cursorList();

            // The header appears twice because each line that follows is the child's columns
            // followed by its parent's columns.
            MsenseApplication.getInstance().logWarning(FactorQty.getCsvHeader() + "," + FactorQty.getCsvHeader());
            Iterator<FactorQty> cursor = mismatchQuery.iterator();
            Iterator<FactorQty> serverCursor = clientQueue.iterator();
            while (cursor.hasNext()) {
                FactorQty clientQty = cursor.next();
                FactorQty serverQty = serverCursor.next();
                MsenseApplication.getInstance().logWarning(clientQty.toCsvRow() + "," + serverQty.toCsvRow());
            }
            new NonFatalWarning(TAG, "DIFFERENCES IN CLIENT AND SERVER CHILD-PARENT LINKING (CLIENT MATCH, SERVER NO MATCH)");
            return false;
        }
    }

    /**
     * Mirrors the check above with the roles swapped: it joins on the server ids and selects
     * children whose local PARENT_QTY_ID disagrees with the FACTOR_QTY_ID of the parent found
     * through the server link.
     */
    private static boolean checkClientParentLinks() {
        FlowCursorList<FactorQty> query = new StringQuery<>(FactorQty.class, "" +
                "select q.* from FactorQty q join FactorQty pq on q.SERVER_PARENT_QTY_ID = pq.SERVER_QTY_ID " +
                "where q.PARENT_QTY_ID != pq.FACTOR_QTY_ID " +
                "or (q.PARENT_QTY_ID is null and pq.FACTOR_QTY_ID is not null) " +
                "or (q.PARENT_QTY_ID is not null and pq.FACTOR_QTY_ID is null) ").cursorList();


        if (query.isEmpty()) {
            return true;
        } else {
            FlowCursorList<FactorQty> clientQueue = new StringQuery<>(FactorQty.class, "" +
                    "select pq.* from FactorQty q join FactorQty pq on q.SERVER_PARENT_QTY_ID = pq.SERVER_QTY_ID " +
                    "where q.PARENT_QTY_ID != pq.FACTOR_QTY_ID " +
                    "or (q.PARENT_QTY_ID is null and pq.FACTOR_QTY_ID is not null) " +
                    "or (q.PARENT_QTY_ID is not null and pq.FACTOR_QTY_ID is null) ").cursorList();

            MsenseApplication.getInstance().logWarning(FactorQty.getCsvHeader() + "," + FactorQty.getCsvHeader());
            Iterator<FactorQty> cursor = query.iterator();
            Iterator<FactorQty> serverCursor = clientQueue.iterator();
            while (cursor.hasNext()) {
                FactorQty clientQty = cursor.next();
                FactorQty serverQty = serverCursor.next();
                MsenseApplication.getInstance().logWarning(clientQty.toCsvRow() + "," + serverQty.toCsvRow());
            }
            new NonFatalWarning(TAG, "DIFFERENCES IN CLIENT AND SERVER CHILD-PARENT LINKING (SERVER MATCH, CLIENT NO MATCH)");
            return false;
        }
    }

    /**
     * Matches any row whose parent itself has a parent, and logs only that bottom row. For a chain
     * A←B←C, only C is logged; for A←B←C←D, both C and D are logged.
     */
    private static boolean checkGrandparentLinks() {
        FlowCursorList<FactorQty> query = new StringQuery<>(FactorQty.class, "" +
                "select q.* from FactorQty q " +
                "join FactorQty pq on q.PARENT_QTY_ID = pq.FACTOR_QTY_ID " +
                "join FactorQty ppq on pq.PARENT_QTY_ID = ppq.FACTOR_QTY_ID ").cursorList();

        if (query.isEmpty()) {
            return true;
        } else {
            MsenseApplication.getInstance().logWarning(FactorQty.getCsvHeader());
            for (FactorQty qty : query) {
                MsenseApplication.getInstance().logWarning(qty.toCsvRow());
            }
            new NonFatalWarning(TAG, "PARENTS THAT HAVE PARENTS DETECTED ON CLIENT (LOGGING LEAF NODES ONLY)");
            return false;
        }
    }

    /**
     * Flags rows that cover a single day (begin date equals end date) yet carry a parent link.
     */
    private static boolean checkDayQtysAreNotChildren() {
        FlowCursorList<FactorQty> query = new StringQuery<>(FactorQty.class, "" +
                "select q.* from FactorQty q " +
                "where q.PARENT_QTY_ID is not null " +
                "and q.BEGIN_LOCAL_DATE = q.END_LOCAL_DATE ").cursorList();

        if (query.isEmpty()) {
            return true;
        } else {
            MsenseApplication.getInstance().logWarning(FactorQty.getCsvHeader());
            for (FactorQty qty : query) {
                MsenseApplication.getInstance().logWarning(qty.toCsvRow());
            }
            new NonFatalWarning(TAG, " DAY QTYS DETECTED THAT ARE ALSO CHILD QTYS ");
            return false;
        }
    }

    /**
     * Flags rows that span more than one day and have no parent, excluding the factor returned by
     * getHeadache. That factor's local id is concatenated into the SQL text as a literal.
     */
    private static boolean checkOrphanChildQtys() {
        FlowCursorList<FactorQty> query = new StringQuery<>(FactorQty.class, "" +
                "select q.* from FactorQty q " +
                "where q.PARENT_QTY_ID is null " +
                "and q.BEGIN_LOCAL_DATE != q.END_LOCAL_DATE " +
                "and q.FACTOR_ID != " + FactorManager.getInstance().getHeadache().getLocalId()).cursorList();

        if (query.isEmpty()) {
            return true;
        } else {
            MsenseApplication.getInstance().logWarning(FactorQty.getCsvHeader());
            for (FactorQty qty : query) {
                MsenseApplication.getInstance().logWarning(qty.toCsvRow());
            }
            new NonFatalWarning(TAG, "CHILD QTYS DETECTED THAT HAVE NO PARENT");
            return false;
        }
    }
}
