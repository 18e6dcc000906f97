/*
 * Runs a two-way sync between the local DBFlow database and the backend on the service's worker
 * thread, started by an intent and reported through local "started" and "finished" broadcasts.
 * onHandleIntent either repairs a missing login or starts a chained sequence: refresh the token,
 * pull factors, push changed factors, pull factors again, then pull, push and pull quantities.
 * Each step makes one blocking Retrofit call, writes the result in a DBFlow transaction, and moves
 * to the next step from that transaction's success callback. Any failure goes to
 * SyncFailureHandler, which stops the chain and clears the static isSyncing flag that keeps a
 * second run from starting.
 */
package com.vallalix.android.m_sense.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.ApiUser;
import com.vallalix.android.m_sense.api.backend.AuthResponse;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.MsenseApiInterface;
import com.vallalix.android.m_sense.api.backend.rest.JsonFactor;
import com.vallalix.android.m_sense.api.backend.rest.JsonFactorPullResponse;
import com.vallalix.android.m_sense.api.backend.rest.JsonFactorQtyPullResponse;
import com.vallalix.android.m_sense.api.backend.rest.JsonQty;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorAdapter;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.services.exceptions.BackendError;
import com.vallalix.android.m_sense.sync.FactorQtySync;
import com.vallalix.android.m_sense.util.DefaultCallback;
import com.vallalix.android.m_sense.util.ErrorReportingCallback;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.JwtUtil;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import retrofit2.Response;

public class ServerSyncIntent extends IntentService {
    final static String TAG = ServerSyncIntent.class.getSimpleName();
    /**
     * Static so that it is shared by every intent the service handles. It is set when a sync
     * starts and cleared by finishSync or onDestroy, and onHandleIntent checks it to drop requests
     * that arrive while a chain is still running.
     */
    public static boolean isSyncing = false;
    static int httpOk = 200;
    static int httpUnauthorized = 401;
    private static int httpBadRequest = 400;

    /**
     * Called both at the normal end of the chain and from SyncFailureHandler.handleError, so
     * receivers get the finished broadcast whether the sync succeeded or stopped on an error.
     */
    final void finishSync() {
        Intent intent = new Intent("com.vallalix.android.m_sense.receivers.SERVER_SYNC_FINISHED");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        ServerSyncIntent.isSyncing = false;
    }

    public ServerSyncIntent() {
        super("server-sync-service");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clears the guard so that a destroyed service cannot leave later sync requests blocked.
        ServerSyncIntent.isSyncing = false;
        super.onDestroy();
    }

    @Override protected void onHandleIntent(Intent workIntent) {
        // A request is ignored while a sync is already running or before the application reports
        // its migration as done.
        if (ServerSyncIntent.isSyncing || !MsenseApplication.isMigrationDone()) {
            return;
        }
        boolean loginFixNeeded = User.getInstance().hasFlag("FLAG_LOGIN_FIX");

        // Login repair branch. It runs only when there is no token and the user carries the
        // FLAG_LOGIN_FIX flag. If there is no token and no flag, neither branch matches and the
        // intent does nothing.
        if (User.getInstance().getAuthToken() == null && loginFixNeeded) {
            MsenseApiInterface service = MsenseApiClient.getClient(((MsenseApplication) getApplicationContext()));

            try {
                final Response<AuthResponse> response = service.auth(new ApiUser(
                        User.getInstance().getEmail(),
                        User.getInstance().getPassword(),
                        User.getInstance().getInstallationId())
                ).execute();

                // The flag is removed whatever the status, so the repair is tried only once. A 200
                // stores the new token, and a 401 logs the user out. The sync chain is not started
                // here, so syncing waits for the next intent that finds a token.
                FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper wrapper) {
                        User.getInstance().removeFlag("FLAG_LOGIN_FIX", wrapper);
                        if (response.code() == ServerSyncIntent.httpOk) {
                            AuthResponse resp = response.body();
                            User.getInstance().setAuthToken(resp.getToken(), wrapper);
                        } else if (response.code() == ServerSyncIntent.httpUnauthorized) {
                            User.getInstance().logout(wrapper);
                        }
                    }
                }).runCallbacksOnSameThread(true).build().execute();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (User.getInstance().getAuthToken() != null) {
            // Set before the broadcast and the chain so that an intent handled in the meantime
            // sees the sync as running.
            ServerSyncIntent.isSyncing = true;

            Intent syncStarted = new Intent("com.vallalix.android.m_sense.receivers.SERVER_SYNC_STARTED");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(syncStarted);

            runSyncSteps();
        }

    }

    /**
     * Each step receives the next step as its success continuation, so the order is fixed. Factors
     * are pulled before and after the factor push, so local changes are sent against the latest
     * server state and the server's result of the push is read back. Quantities are handled only
     * after factors because the quantity calls send the factor pull timestamp and factorset
     * version.
     */
    private void runSyncSteps() {
        refreshTokenIfNeeded(new SyncFailureHandler() {
            @Override
            public void onDone() {
                pullFactors(new SyncFailureHandler() {
                    @Override
                    public void onDone() {
                        pushFactorChanges(new SyncFailureHandler() {
                            @Override
                            public void onDone() {
                                pullFactors(new SyncFailureHandler() {
                                    @Override
                                    public void onDone() {
                                        syncAllData();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Quantity half of the chain, in the same pull, push, pull pattern as factors. finishSync is
     * reached only when the last pull succeeds; a failure in any step ends the chain through
     * SyncFailureHandler.
     */
    final void syncAllData() {
        pullQtys(new SyncFailureHandler() {
            @Override
            public void onDone() {
                pushQtyChanges(new SyncFailureHandler() {
                    @Override
                    public void onDone() {
                        pullQtys(new SyncFailureHandler() {
                            @Override
                            public void onDone() {
                                Log.i(TAG, "Sync completed");
                                finishSync();
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Refreshes the stored JWT by logging in again with the saved email, password and installation
     * id when the token is close to expiry. Otherwise it continues straight to the next step.
     */
    private void refreshTokenIfNeeded(final DefaultCallback callback) {
        String token = User.getInstance().getAuthToken();
        // The exp claim holds seconds, so it is multiplied by 1000 to compare with Joda
        // milliseconds. For example, an exp of 1700000000 becomes 1700000000000 ms.
        Long expiryDate = Long.valueOf(JwtUtil.getClaimString(token, "exp")) * 1000;

        // re-authenticate when the token expires within the next 30 minutes
        if (DateTime.now().plusMinutes(30).getMillis() > expiryDate) {
            // For example, a token with 20 minutes left is refreshed here, while one with 45
            // minutes left skips to callback.onDone.
            MsenseApiInterface service = MsenseApiClient.getClient(((MsenseApplication) getApplicationContext()));

            try {
                final Response<AuthResponse> response = service.auth(new ApiUser(
                        User.getInstance().getEmail(),
                        User.getInstance().getPassword(),
                        User.getInstance().getInstallationId())
                ).execute();

                FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper wrapper) {
                        // A 200 stores the new token and a 401 logs out and reports an error. Any
                        // other status leaves the old token in place, and the transaction's
                        // success still leads to the next step.
                        if (response.code() == ServerSyncIntent.httpOk) {
                            AuthResponse resp = response.body();
                            User.getInstance().setAuthToken(resp.getToken(), wrapper);
                        } else if (response.code() == ServerSyncIntent.httpUnauthorized) {
                            User.getInstance().logout(wrapper);
                            callback.handleError(new BackendError("User unauthorized", response.raw()));
                        }
                    }
                }).runCallbacksOnSameThread(true).success((Transaction.Success) callback).error((Transaction.Error) callback).build().execute();

            } catch (Exception e) {
                callback.handleError(e);
            }

        } else {
            callback.onDone();
        }
    }


    /**
     * Sends factors created on this device that have local edits not yet sent, then stamps them as
     * synced.
     */
    final void pushFactorChanges(final DefaultCallback callback) {
        MsenseApiInterface service = MsenseApiClient.getClient(((MsenseApplication) getApplicationContext()));

        // A factor counts as changed if it was updated after its last sync or has never been
        // synced (clientSyncedAt null).
        ConditionGroup changedCondition = ConditionGroup.clause()
                .orAll(FactorAdapter.clientUpdatedAt.greaterThan(FactorAdapter.clientSyncedAt),
                        FactorAdapter.clientSyncedAt.isNull());


        // Only factors with no globalId are selected, so factors the server already knows by a
        // global id are never pushed from here.
        final List<Factor> changedFactors = SQLite.select(new IProperty[0])
                .from(Factor.class)
                .where(new SQLCondition[]{FactorAdapter.globalId.isNull()})
                .and(changedCondition)
                .queryList();

        if (changedFactors.isEmpty()) {
            Log.d(TAG, "No factors have changed on the client, skipping server push.");
            // With nothing to push, the request is skipped and the chain continues through
            // onSuccess with a null transaction, the same entry that the transaction's success
            // listener uses.
            callback.onSuccess((Transaction) null);

        } else {

            List<JsonFactor> jsonFactors = new ArrayList<>();
            for (ModelEntry item: changedFactors) {
                jsonFactors.add(new JsonFactor(item));
            }

            try {
                // Taken before the request and written as clientSyncedAt afterwards. A factor
                // edited after this moment keeps clientUpdatedAt greater than clientSyncedAt and
                // is pushed again on the next run.
                final DateTime syncTime = DateTime.now(DateTimeZone.UTC);
                Log.d(TAG, jsonFactors.size() + " factors have changed on the client. Pushing them to the server now.");
                // The last factor pull timestamp is sent with the changes. Any status other than
                // 200 is thrown as a BackendError and reaches the catch below, so nothing is
                // marked as synced.
                Response<Void> response = service.pushFactors(
                        User.getInstance().getAuthToken(), User.getInstance()
                        .getLastFactorPull(), jsonFactors).execute();
                if (response.code() != ServerSyncIntent.httpOk)
                    throw new BackendError("Factor push to server failed.", response.raw());

                FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                    @Override public void execute(DatabaseWrapper wrapper) {
                        markFactorsSynced(changedFactors, syncTime, wrapper);
                    }
                }).runCallbacksOnSameThread(true).success((Transaction.Success) callback).error((Transaction.Error) callback).build().execute();
            } catch (Exception e) {
                callback.handleError(e);
            }
        }
    }

    /**
     * Requests factors changed since the last factor pull. It sends both the user's current
     * factorset version and the one held by FactorManager, then merges the response in a single
     * transaction.
     */
    final void pullFactors(final DefaultCallback callback) {
        MsenseApiInterface service = MsenseApiClient.getClient(((MsenseApplication) getApplicationContext()));

        try {
            final Response<JsonFactorPullResponse> response = service.pullFactors(
                    User.getInstance().getAuthToken(),
                    User.getInstance().getLastFactorPull(),
                    User.getInstance().getCurrentFactorsetVersion(),
                    FactorManager.getInstance().getFactorsetVersion()
            ).execute();
            // Errors are thrown here, before any transaction starts, so a failed pull writes
            // nothing locally.
            if (response.code() != ServerSyncIntent.httpOk)
                throw new BackendError("First try of factor pull failed: ", response.raw());

            FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                @Override
                public void execute(DatabaseWrapper wrapper) {
                    mergeFactorPull(response, wrapper);
                }
            }).runCallbacksOnSameThread(true).success((Transaction.Success) callback).error((Transaction.Error) callback).build().execute();
        } catch (Exception e) {
            callback.handleError(e);
        }
    }

    /**
     * Pulls quantities changed since the last quantity pull. It sends the last factor pull and the
     * factorset version so the server can check that the client's factor data is current.
     */
    final void pullQtys(final DefaultCallback callback) {
        MsenseApiInterface service = MsenseApiClient.getClient(((MsenseApplication) getApplicationContext()));

        try {
            final Response<JsonFactorQtyPullResponse> response = service.pullQtys(
                    User.getInstance().getAuthToken(),
                    User.getInstance().getLastQtyPull(),
                    User.getInstance().getLastFactorPull(),
                    User.getInstance().getCurrentFactorsetVersion()
            ).execute();

            // Only 200 and 406 are accepted. Every other status ends the chain before any local
            // write.
            if (response.code() != ServerSyncIntent.httpOk && response.code() != 406) {
                throw new BackendError("Qty pull from server failed.", response.raw());
            }

            // 406: the client's factorset version is outdated
            if (response.code() == 406) {
                // On 406 the current FactorManager version is saved as outdated. Only after that
                // commits is an error reported, so the chain stops with the outdated version
                // already stored.
                FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper wrapper) {
                        User.getInstance().setOutdatedFactorsetVersion(
                                FactorManager.getInstance().getFactorsetVersion(),
                                getApplicationContext(), wrapper);
                    }
                }).runCallbacksOnSameThread(true).success(new Transaction.Success() {
                    @Override
                    public void onSuccess(Transaction transaction) {
                        callback.handleError(new BackendError("Qty pull failed because clients factorset version is to low ", response.raw()));
                    }
                }).error((Transaction.Error) callback).build().execute();
            } else {
                FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper wrapper) {
                        mergeQtyPull(response, wrapper);
                    }
                }).runCallbacksOnSameThread(true).success((Transaction.Success) callback).error((Transaction.Error) callback).build().execute();
            }
        } catch (Exception e) {
            callback.handleError(e);
        }
    }

    /**
     * Selects local quantity changes that are due to be sent, pushes them, and stamps each one
     * with the sync time as its revision.
     */
    final void pushQtyChanges(final DefaultCallback callback) {
        MsenseApiInterface service = MsenseApiClient.getClient(((MsenseApplication) getApplicationContext()));

        final DateTime syncTime = DateTime.now(DateTimeZone.UTC);

        final long now = syncTime.getMillis();
        // The app time zone's offset at the sync moment widens the time limit only for zones ahead
        // of UTC. For example, at +2 hours the offset is 7200000 ms and end is now + 7200000. At
        // -5 hours the offset is negative and end stays now.
        long offsetToUtc = MsenseApplication.getAppTimeZone().getOffset(syncTime);

        long end;

        if (offsetToUtc > 0) {
            end = now + offsetToUtc;
        } else {
            end = now;
        }

        // Five OR branches. The first three cover live rows that were updated since their last
        // sync, never synced, or have no server id. The last two cover deletions that the server
        // still has to learn about: the row has a server id, the server has not deleted it, and it
        // was deleted after its last sync or was never synced. A row created and deleted locally
        // without a server id matches no branch and is never sent.
        ConditionGroup changedQtyCondition = ConditionGroup.clause().or(
                                        ConditionGroup.clause().and(FactorQtyAdapter.clientUpdatedAt.greaterThan(FactorQtyAdapter.clientSyncedAt))
                                            .and(FactorQtyAdapter.clientDeletedAt.isNull())
                                    ).or(
                                        ConditionGroup.clause().and(FactorQtyAdapter.clientDeletedAt.isNull())
                                            .and(FactorQtyAdapter.clientSyncedAt.isNull())
                                    ).or(
                                        ConditionGroup.clause().and(FactorQtyAdapter.clientDeletedAt.isNull())
                                            .and(FactorQtyAdapter.serverQtyId.isNull())
                                    ).or(
                                        ConditionGroup.clause().and(FactorQtyAdapter.clientDeletedAt.greaterThan(FactorQtyAdapter.clientSyncedAt))
                                            .and(FactorQtyAdapter.serverDeletedAt.isNull())
                                            .and(FactorQtyAdapter.serverQtyId.isNotNull())
                                    ).or(
                                        ConditionGroup.clause().and(FactorQtyAdapter.clientDeletedAt.isNotNull())
                                            .and(FactorQtyAdapter.clientSyncedAt.isNull())
                                            .and(FactorQtyAdapter.serverDeletedAt.isNull())
                                            .and(FactorQtyAdapter.serverQtyId.isNotNull())
                                    );

        // Rows stamped "UTC" may begin up to end, and every other row must begin no later than the
        // current UTC time, so entries dated in the future are held back until they are due.
        ConditionGroup qtyDetailsCondition = ConditionGroup.clause().or(
                                        ConditionGroup.clause().and(FactorQtyAdapter.beginTsUtc.lessThanOrEq(end))
                                         .and(FactorQtyAdapter.beginTsTimezone.eq("UTC"))
                                    ).or(
                                        ConditionGroup.clause().and(FactorQtyAdapter.beginTsUtc.lessThanOrEq(now))
                                             .and(FactorQtyAdapter.beginTsTimezone.notEq("UTC"))
                                    );


        final List<FactorQty> changedQtys = SQLite.select(new IProperty[0])
                .from(FactorQty.class)
                .where(new SQLCondition[]{changedQtyCondition})
                .and(qtyDetailsCondition)
                .queryList();

        if (changedQtys.isEmpty()) {
            Log.d(TAG, "No qtys have changed on the client, skipping server push.");
            // Unlike pushFactorChanges, the empty case calls onDone directly.
            callback.onDone();
        } else {
            List<JsonQty> jsonQtys = new ArrayList<>();

            for (FactorQty item: changedQtys) {
                jsonQtys.add(new JsonQty(item));
            }

            try {
                Log.d(TAG, jsonQtys.size() + " qtys have changed on the client. Pushing them to the server now.");
                // Sends the last quantity pull, the last factor pull and the factorset version
                // along with the changes. A status other than 200 throws before anything is marked
                // as synced.
                Response<Void> response = service.pushQtys(
                        User.getInstance().getAuthToken(),
                        User.getInstance().getLastQtyPull(),
                        User.getInstance().getLastFactorPull(),
                        User.getInstance().getCurrentFactorsetVersion(),
                        jsonQtys
                ).execute();

                if (response.code() != ServerSyncIntent.httpOk) {
                    throw new BackendError("Qty push to server failed.", response.raw());
                }

                // The revision stamp uses syncTime, captured before the query, so edits made after
                // that moment stay newer than the stamp.
                FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                    @Override public void execute(DatabaseWrapper wrapper) {
                        markQtysSynced(changedQtys, syncTime, wrapper);
                    }
                }).runCallbacksOnSameThread(true).success((Transaction.Success) callback).error((Transaction.Error) callback).build().execute();

            } catch (Exception e) {
                e.printStackTrace();
                callback.handleError(e);
            }
        }
    }

    /**
     * Hands the whole pulled factor list and the server's pull timestamp to FactorQtySync inside
     * the caller's transaction. FactorManager's caches are cleared afterwards so that later
     * lookups read the merged rows instead of stale entries.
     */
    private void mergeFactorPull(Response<JsonFactorPullResponse> response, DatabaseWrapper wrapper) {
        List newFactors = response.body().getFactors();
        long pullTimestamp = response.body().getPullTimestamp();
        Log.d(TAG, "Received " + newFactors.size() + " factors from the server. Merging factors now..");

        FactorQtySync.syncFactors(this.getApplicationContext(), wrapper, newFactors, pullTimestamp);

        Log.d(TAG, "Merging factors finished.");
        FactorManager.getInstance().clearCaches();
    }

    /**
     * Merges pulled quantities and advances the quantity pull timestamp. It then tells the rest of
     * the app which cached days and rating ids are out of date.
     */
    private void mergeQtyPull(Response<JsonFactorQtyPullResponse> response, DatabaseWrapper wrapper) {

        Set<LocalDate> daysChanged = new HashSet<>();
        ArrayList<Integer> ratingIdChanged = new ArrayList<>();

        List<JsonQty> newJsonQtys = response.body().getJsonQtys();

        // With nothing received, only the pull timestamp moves forward, and it is written inside
        // the transaction.
        if (newJsonQtys.isEmpty()) {
            long pullTimestamp = response.body().getPullTimestamp();
            User.getInstance().setLastQtyPull(pullTimestamp, wrapper);
        } else {
            Log.d(TAG, "Received " + newJsonQtys.size() + " qtys from the server. Merging qtys now..");
            // syncQties returns the rows it merged. Each returned row is classified by the type of
            // its factor: FactorBase factors mark the row's start day as changed, and Headache
            // factors add the row's id.
            Collection<FactorQty> syncedQtys = FactorQtySync.syncQties(wrapper, newJsonQtys);

            ModelEntry factor;
            for (FactorQty qty : syncedQtys) {
                factor = qty.getFactor();
                if (factor instanceof FactorBase) {
                    // A Set, so several quantities on the same day produce one entry. The id list
                    // keeps duplicates.
                    daysChanged.add(qty.getBegin().toLocalDate());
                } else if (factor instanceof Headache) {
                    ratingIdChanged.add(qty.getFactorQtyId());
                }
            }
            Log.d(TAG, "Merging qtys finished");
            long pullTimestamp = response.body().getPullTimestamp();
            // Unlike the empty branch, this call is not given the transaction wrapper.
            User.getInstance().setLastQtyPull(pullTimestamp);

            // Copied into a primitive int[] because Intent extras take int arrays, not lists of
            // Integer.
            int[] ratingIdChangedArray = new int[ratingIdChanged.size()];

            for (int i = 0; i < ratingIdChangedArray.length; i++) {
                ratingIdChangedArray[i] = ratingIdChanged.get(i);
            }

            // The broadcast is sent only when at least one day or id changed. It goes out through
            // the Context's global sendBroadcast, not the LocalBroadcastManager used for the start
            // and finish events.
            if (!daysChanged.isEmpty() || !ratingIdChanged.isEmpty()) {
                Intent intent = new Intent("com.vallalix.android.m_sense.receivers.CACHE_INVALID");
                // toArray() on the Set yields an Object[] of LocalDate values.
                intent.putExtra("DAYS_CHANGED", daysChanged.toArray());
                intent.putExtra("QTY_ID_LIST", ratingIdChangedArray);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Sets each pushed factor's clientSyncedAt to the push time and saves it inside the caller's
     * transaction, so all the stamps commit together.
     */
    private void markFactorsSynced(List<Factor> factors, DateTime syncTime, DatabaseWrapper wrapper) {
        for (Factor item: factors) {
            item.setClientSyncedAt(syncTime.getMillis());
            item.saveAt(null, wrapper);
        }
    }

    /**
     * Stores the push time as each quantity's revision and saves it through saveInternal inside
     * the caller's transaction.
     */
    private void markQtysSynced(List<FactorQty> qtys, DateTime syncTime, DatabaseWrapper wrapper) {
        for (FactorQty item : qtys) {
            item.setRevision(syncTime.getMillis());
            item.saveInternal(false, true, null, wrapper);
        }
    }

    /**
     * Callback type for every step in the chain. handleError first calls finishSync, which sends
     * the finished broadcast and clears isSyncing, and then passes the error to
     * ErrorReportingCallback. As a result, a failure at any step ends the sync without running the
     * remaining steps.
     */
    class SyncFailureHandler extends ErrorReportingCallback {
        @Override
        public void handleError(Throwable e) {
            finishSync();
            super.handleError(e);
        }
    }

}
