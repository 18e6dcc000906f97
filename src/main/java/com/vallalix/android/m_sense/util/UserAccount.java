/*
 * Registers or logs in an account on the backend through asynchronous Retrofit calls and, on
 * successful authentication, stores the returned names, token and installation id plus the entered
 * credentials in the shared User singleton, then runs the application's startup tasks and the
 * caller's Completion. Account switching first asks for confirmation, wipes local user data in a
 * DBFlow transaction, broadcasts a user-changed intent and only then registers or logs in the new
 * account. A static sync flag guards the wipe, which throws while a server sync is in progress; a
 * second transaction clears server ids and sync timestamps without deleting rows.
 */
package com.vallalix.android.m_sense.util;

import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.ApiUser;
import com.vallalix.android.m_sense.api.backend.AuthResponse;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.MsenseApiInterface;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.data.model.factors.FactorAdapter;
import com.vallalix.android.m_sense.services.ServerSyncIntent;
import com.vallalix.android.m_sense.ui.dialog.DialogHelper;
import com.vallalix.android.m_sense.ui.dialog.MessageDialog;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helper methods to register and log in a user on the server, switch accounts,
 * and delete all local data of the user.
 */
public class UserAccount {

    private static final String TAG = UserAccount.class.getSimpleName();

    /**
     * Callback run only after a successful authentication (HTTP 200); every error path shows a
     * toast instead and never calls it, so callers must not wait on it for failures.
     */
    public interface Completion {
        void onComplete();
    }

    /**
     * Creates the account with a POST and, if the server answers 201, immediately authenticates
     * with the same email and password, so a successful run ends logged in with completion called
     * once.
     */
    public static void registerUser(final Context context, final Completion completion,
                                    String userEmail, String userPassword, String firebaseToken,
                                    String platform) {

        // The client is built from the application context cast to MsenseApplication, so the
        // context passed in must belong to that application.
        final MsenseApiInterface apiService =
                MsenseApiClient.getClient((MsenseApplication) context.getApplicationContext());

        final MaterialDialog registerDialog =
                MessageDialog.createMessageDialog(context, "Registrierung", "Dein Account wird angelegt, bitte warte einen Moment.");

        User user = User.getInstance();
        // Device, OS, locale and time zone details are read from the current User singleton, while
        // the credentials, push token and platform come from the arguments.
        ApiUser apiUser = new ApiUser(userEmail, userPassword, firebaseToken, platform, user.getOutdatedAppVersion(),
                user.getOsVersion(), user.getDeviceManufacturer(), user.getDeviceModel(), user.getEmail(), user.getCountry(),
                user.getTimeZone(), user.getUtcOffset());           // create User-Object for registration
        Call<Void> callRegister = apiService.createUser(apiUser);                 // prepare API call before executing

        // Enqueued asynchronously, so this method returns before the server answers; all results
        // are handled in the callbacks below.
        callRegister.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                DialogHelper.dismissDialog(registerDialog);                 // dismiss before authenticating
                // 409 means the email is already registered; 201 continues to login; 400 and any
                // other code get the same connection toast as a network failure.
                if (response.code() == 409) {
                    ToastUtil.showToast(context, R.string.toast_register_email_already_used);
                } else if (response.code() == 201) {
                    // registration was successful

                    final MaterialDialog authDialog =
                            MessageDialog.createMessageDialog(context, "Login", "M-sense Registrierung läuft. Bitte warten.");

                    User user = User.getInstance();
                    // The authentication request reuses the email and password just registered;
                    // the name fields come from whatever the User singleton holds at this moment.
                    ApiUser apiUser = new ApiUser(userEmail, userPassword, user.getFirstName(),        // create User-Object for authentication
                            user.getLastName(), user.getOutdatedAppVersion(), user.getOsVersion(), user.getDeviceManufacturer(), user.getDeviceModel(), user.getEmail(),
                            user.getCountry(), user.getTimeZone(), user.getUtcOffset());
                    Call<AuthResponse> call_asyn = apiService.auth(apiUser);          // prepare API call before executing

                    call_asyn.enqueue(new Callback<AuthResponse>() {
                        @Override
                        public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                            DialogHelper.dismissDialog(authDialog);     // always dismiss the ongoing dialog
                            // Only 200 counts as success; 401 means wrong credentials and every
                            // other status falls through to the generic connection toast.
                            if (response.code() == 200) {               // if login was successful

                                // The body is read without a null check, so a 200 with an empty
                                // body would fail on the first getter.
                                AuthResponse restUser = response.body();
                                User.getInstance().setFirstName(restUser.getFirstName());    // Store details of authentication response
                                User.getInstance().setLastName(restUser.getLastName());
                                User.getInstance().setAuthToken(restUser.getToken());
                                User.getInstance().setInstallationId(restUser.getInstallationId());
                                User.getInstance().setEmail(userEmail);                            // Store credentials to auto-login later on
                                User.getInstance().setPassword(userPassword);
                                // A fresh registration resets both pull timestamps to zero; plain
                                // login leaves the stored values as they are.
                                User.getInstance().setLastFactorPull(0L);
                                User.getInstance().setLastQtyPull(0L);
                                ((MsenseApplication) context.getApplicationContext()).onStartup();          // perform app startup tasks that depend on User Login

                                // Runs after onStartup so the caller sees a User whose token and
                                // credentials are already stored.
                                completion.onComplete();
                            } else if (response.code() == 401) {        // if user and password were wrong ...
                                ToastUtil.showToast(context, R.string.toast_login_wrong_email_or_password);
                            } else {
                                ToastUtil.showToast(context, R.string.toast_server_connection_not_possible);
                            }
                        }

                        //if there is an error
                        @Override
                        public void onFailure(Call<AuthResponse> call, Throwable t) {
                            DialogHelper.dismissDialog(authDialog);     // always dismiss the ongoing dialog
                            ToastUtil.showToast(context, R.string.toast_server_connection_not_possible);
                        }
                    });
                } else if (response.code() == 400) {
                    // A 400 gets the same toast as the final else branch, so both cases behave
                    // identically.
                    ToastUtil.showToast(context, R.string.toast_server_connection_not_possible);
                } else {
                    ToastUtil.showToast(context, R.string.toast_server_connection_not_possible);
                }
            }

            // if there is an error
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Network failure or an exception while preparing the request; the dialog is
                // dismissed here as well so it never stays open.
                DialogHelper.dismissDialog(registerDialog);
                ToastUtil.showToast(context, R.string.toast_server_connection_not_possible);
            }
        });

    }

    /**
     * Switches to a new account by registering it, but only after the user confirms and the old
     * user's local data has been deleted successfully.
     */
    public static void changeUserAndRegister(final Context context, final Completion completion,
                                             final String userEmail, final String userPassword,
                                             final String firebaseToken, final String platform) {

        // Nothing happens when the dialog is cancelled or dismissed; all work is in the
        // positive-button callback.
        DialogHelper.createDialog(context, "Account wechseln", true)
                .cancelable(true)
                .content("Bei einem Wechsel des Benutzers werden alle Daten des alten Benutzers auf dem Smartphone gelöscht. Noch nicht auf den Server übertragene Daten gehen somit verloren.")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Progress dialog stays open while the delete transaction runs and is
                        // dismissed on success, on error and when the sync guard throws.
                        MaterialDialog progressDialog = MessageDialog.createMessageDialog(context, "Benutzerwechsel", "Alte Nutzerdaten werden gelöscht, bitte warten..");
                        progressDialog.show();
                        // deleteUserData throws IllegalStateException synchronously while a server
                        // sync is running, before any transaction is built, so the catch below
                        // handles that case.
                        try {
                        deleteUserData()
                                .success(new Transaction.Success() {
                                    @Override
                                    public void onSuccess(Transaction transaction) {
                                        DialogHelper.dismissDialog(progressDialog);

                                        // notify anyone who needs to clear their data upon user changes
                                        Intent broadcastIntent = new Intent("com.vallalix.android.m_sense.receivers.USER_CHANGED");
                                        // Sent before registration starts, so receivers clear
                                        // their state for the old user before the new account is
                                        // created.
                                        context.sendBroadcast(broadcastIntent);

                                        // Registration starts only from the success callback, so a
                                        // failed delete leaves the old account in place and no
                                        // request is sent.
                                        registerUser(context, completion, userEmail, userPassword, firebaseToken, platform);
                                    }
                                }).error(new Transaction.Error() {
                            @Override
                            public void onError(Transaction transaction, Throwable error) {
                                DialogHelper.dismissDialog(progressDialog);
                                MsenseApplication.getInstance().logError(error);
                                ToastUtil.showToast(context, R.string.toast_user_change_unsuccessful);
                            }
                        }).build().execute();
                        } catch (IllegalStateException e) {
                            // Reached when a sync is in progress; no data was deleted, so only the
                            // dialog and a toast are handled.
                            DialogHelper.dismissDialog(progressDialog);
                            ToastUtil.showToast(context, R.string.toast_user_change_unsuccessful);
                        }
                    }
                }).show();
    }

    /**
     * Same confirm, delete and broadcast sequence as changeUserAndRegister, but ends in a login of
     * an existing account instead of creating one.
     */
    public static void changeUserAndLogin(final Context context, final Completion completion,
                                          final String userEmail, final String userPassword) {
        DialogHelper.createDialog(context, "Account wechseln", true)
                .cancelable(true)
                .content("Bei einem Wechsel des Benutzers werden alle Daten des alten Benutzers auf dem Smartphone gelöscht. Noch nicht auf den Server übertragene Daten gehen somit verloren.")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MaterialDialog progressDialog = MessageDialog.createMessageDialog(context, "Benutzerwechsel", "Alte Nutzerdaten werden gelöscht, bitte warten..");
                        progressDialog.show();
                        try {
                        // Same sync guard as above: the throw happens before the transaction
                        // exists and is caught below.
                        deleteUserData()
                                .success(new Transaction.Success() {
                                    @Override
                                    public void onSuccess(Transaction transaction) {
                                        DialogHelper.dismissDialog(progressDialog);

                                        // notify anyone who needs to clear their data upon user changes
                                        Intent broadcastIntent = new Intent("com.vallalix.android.m_sense.receivers.USER_CHANGED");
                                        context.sendBroadcast(broadcastIntent);

                                        // Login runs only once local data is gone, so the new
                                        // user's details are written into the User singleton after
                                        // clearData.
                                        login(context, completion, userEmail, userPassword);
                                    }
                                }).error(new Transaction.Error() {
                            @Override
                            public void onError(Transaction transaction, Throwable error) {
                                DialogHelper.dismissDialog(progressDialog);
                                MsenseApplication.getInstance().logError(error);
                                ToastUtil.showToast(context, R.string.toast_user_change_unsuccessful);
                            }
                        }).build().execute();
                        } catch (IllegalStateException e) {
                            // No transaction ran, so the previous user's data is still intact when
                            // this toast appears.
                            DialogHelper.dismissDialog(progressDialog);
                            ToastUtil.showToast(context, R.string.toast_user_change_unsuccessful);
                        }
                    }
                }).show();
    }

    /**
     * Authenticates an existing account and on a 200 stores the returned details and the entered
     * credentials, then runs startup tasks and completion.
     */
    public static void login(final Context context, final Completion completion,
                             final String userEmail, final String userPassword) {
        final MsenseApiInterface apiService =
                MsenseApiClient.getClient((MsenseApplication) context.getApplicationContext());

        // Besides the entered credentials, the request carries the first and last name and device
        // details currently held by the User singleton.
        User user = User.getInstance();
        ApiUser apiUser = new ApiUser(userEmail, userPassword, user.getFirstName(),        // create User-Object for authentication
                user.getLastName(), user.getOutdatedAppVersion(), user.getOsVersion(), user.getDeviceManufacturer(), user.getDeviceModel(), user.getEmail(),
                user.getCountry(), user.getTimeZone(), user.getUtcOffset());

        // Created before the call is enqueued so it can be dismissed in whichever callback runs
        // first.
        final MaterialDialog authDialog =
                MessageDialog.createMessageDialog(context, "Login", "M-sense Registrierung läuft. Bitte warten.");

        Call<AuthResponse> call_asyn = apiService.auth(apiUser);                // prepare API call before executing
        call_asyn.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                DialogHelper.dismissDialog(authDialog);     // always dismiss the ongoing dialog
                // Unlike the login inside registerUser, this success path does not reset the pull
                // timestamps, so earlier pull times are kept.
                if (response.code() == 200) {               // if login was successful

                    AuthResponse restUser = response.body();
                    User.getInstance().setFirstName(restUser.getFirstName());    // Store details of authentication response
                    User.getInstance().setLastName(restUser.getLastName());
                    User.getInstance().setAuthToken(restUser.getToken());
                    User.getInstance().setInstallationId(restUser.getInstallationId());
                    User.getInstance().setEmail(userEmail);                            // Store credentials to auto-login later on
                    User.getInstance().setPassword(userPassword);
                    ((MsenseApplication) context.getApplicationContext()).onStartup();          // perform app startup tasks that depend on User Login

                    // Called only on this branch; a 401, any other status or a network failure
                    // leave completion uncalled.
                    completion.onComplete();
                } else if (response.code() == 401) {        // if user and password were wrong ...
                    ToastUtil.showToast(context, R.string.toast_login_wrong_email_or_password);
                } else {                                    // other Error
                    ToastUtil.showToast(context, R.string.toast_server_connection_not_possible);
                }
            }

            //if there is an error
            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                // Dismissed before the toast so the dialog never remains after a connection
                // failure.
                DialogHelper.dismissDialog(authDialog);     // always dismiss the ongoing dialog
                ToastUtil.showToast(context, R.string.toast_server_connection_not_possible);
            }
        });
    }

    /**
     * Builds a transaction that deletes the user's factor data from the database and resets
     * the user model. Throws if a server sync is running.
     */
    public static Transaction.Builder deleteUserData() {
        // Checked before the transaction is created; callers in this class catch the exception and
        // report the switch as unsuccessful.
        if (ServerSyncIntent.isSyncing) {
            throw new IllegalStateException("Sync service running while trying to delete user data.");
        }

        // Returns an unexecuted builder so callers can attach success and error callbacks and then
        // call build().execute() themselves.
        return FlowManager.getDatabase(DataPlaceholder.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        // Removes every FactorQty row without a condition.
                        SQLite
                                .delete(FactorQty.class)
                                .query(databaseWrapper);
                        // Only factors whose globalId is null are deleted; a factor with a
                        // globalId set survives, while one with a null globalId is removed.
                        SQLite
                                .delete(Factor.class)
                                .where(new SQLCondition[]{FactorAdapter.globalId.isNull()})
                                .query(databaseWrapper);
                        // The User updates use the same DatabaseWrapper, so they belong to this
                        // transaction together with the deletes above.
                        User.getInstance().clearData(databaseWrapper);
                        // Clears the auth token and resets both pull timestamps inside the
                        // transaction, after clearData has run.
                        User.getInstance().setAuthToken(null, databaseWrapper);
                        User.getInstance().setLastFactorPull(0L, databaseWrapper);
                        User.getInstance().setLastQtyPull(0L, databaseWrapper);
                    }
                });
    }

    /**
     * Builds a transaction that clears the server ids and sync timestamps of the user,
     * the factors and their quantities, and logs the user out.
     */
    public static Transaction.Builder resetServerSyncState() {
        // Like deleteUserData, hands back an unexecuted builder; the caller decides when to
        // execute it and which callbacks to attach.
        return FlowManager.getDatabase(DataPlaceholder.class)
                .beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        // User fields are reset through the same wrapper, so they share this
                        // transaction with the two UPDATE statements below.
                        User.resetServerSyncState(databaseWrapper);

                        // Raw SQL without a WHERE clause, so every quantity row loses its server
                        // ids, server timestamps and client sync time while the rows themselves
                        // remain.
                        databaseWrapper.execSQL(
                                "UPDATE FACTORQTY" +
                                        " SET SERVER_QTY_ID = null, SERVER_PARENT_QTY_ID = null, SERVER_CREATED_AT = null, SERVER_UPDATED_AT = null, SERVER_DELETED_AT = null, CLIENT_SYNCED_AT = null");

                        // Same treatment for every factor row: server id and all server and client
                        // sync timestamps are set to null and no rows are deleted.
                        databaseWrapper.execSQL(
                                "UPDATE FACTOR" +
                                        " SET SERVER_FACTOR_ID = null, SERVER_CREATED_AT = null, SERVER_UPDATED_AT = null, SERVER_DELETED_AT = null, CLIENT_SYNCED_AT = null");
                    }
                });
    }
}
