/*
 * Runs environment checks every time the screen resumes: asks the backend whether the app version
 * is outdated, walks the user through location permission and settings, and starts the background
 * and data health services. Version answers are stored on the User in DBFlow transactions and
 * announced by a local VERSION_OUTDATED broadcast, which the receiver registered while resumed
 * turns into a blocking update dialog. Location setup moves from ensureLocationEnabled through the
 * permission and settings callbacks to onLocationSetupDone, with User's asked-for-location flag
 * choosing the next step. Confirmed settings may lead to a dialog pointing to the device's
 * protected-apps screen.
 */
package com.vallalix.android.m_sense;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.rest.VersionCheckResponse;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.services.BackgroundService;
import com.vallalix.android.m_sense.services.DataHealthCheckService;
import com.vallalix.android.m_sense.ui.dialog.DialogHelper;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.NonFatalWarning;
import com.vallalix.android.msense.R;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnvCheckActivity extends MsenseBaseActivity implements ResultCallback {
    /**
     * Only receives between onPostResume and onPause, so outdated-version broadcasts sent while
     * the activity is paused produce no dialog.
     */
    private BroadcastReceiver versionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showVersionOutdatedDialog();
        }
    };
    /**
     * Built and connected in onCreate and passed to the settings check in ensureLocationEnabled;
     * disconnected in onDestroy only if still connected.
     */
    protected GoogleApiClient apiClient;
    /**
     * Holds the last BackgroundService.checkHealth result from onPostResume; it starts as true, so
     * showProtectedAppsDialog(false) shows nothing until a resume has recorded false.
     */
    boolean backgroundServiceStarted = true;
    /**
     * The most recently shown update dialog, kept so an up-to-date server answer can dismiss it;
     * null until the first one is shown.
     */
    private MaterialDialog versionDialog;

    @Override
    public void onResult(Result result) {
        // The cast holds because this activity is registered as a callback only for
        // checkLocationSettings, whose pending result carries a LocationSettingsResult.
        LocationSettingsResult locationSettingsResult = (LocationSettingsResult) result;
        this.handleLocationSettingsResult(locationSettingsResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        apiClient.connect();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registered on every resume and unregistered again in onPause. The receiver shows the
        // blocking update dialog whenever any part of the app broadcasts VERSION_OUTDATED.
        LocalBroadcastManager.getInstance(this).registerReceiver(versionReceiver, new IntentFilter("com.vallalix.android.m_sense.receivers.VERSION_OUTDATED"));
        // Version check and location setup start first, then the background service is started,
        // and its health is read into backgroundServiceStarted before resetHealthCheck is called.
        checkUserVersion();
        this.ensureLocationEnabled();
        Intent backgroundIntent = new Intent(this, BackgroundService.class);
        backgroundIntent.setAction("com.vallalix.android.m_sense.services.BackgroundService.START_BACKGROUND_SERVICE");
        startService(backgroundIntent);

        backgroundServiceStarted = BackgroundService.checkHealth(this);
        startService(new Intent(this, DataHealthCheckService.class));
        BackgroundService.resetHealthCheck(this);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver was already unregistered in onPause; LocalBroadcastManager simply returns
        // for a receiver that is not registered, so the second call is harmless.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Clears outdated markers on the User that no longer match this build, then asks the backend
     * and records its answer. An app-version marker is cleared when it differs from the literal
     * version this build writes; a factorset marker is cleared when it differs from
     * FactorManager's current factorset version. Both clears run as separate asynchronous
     * transactions, so they may still be pending when the server call is sent.
     */
    private void checkUserVersion() {
        User user = User.getInstance();
        if (user.isOutdated()) {
            if (user.hasOutdatedAppVersion() && !"1.0.3.5".equals(user.getOutdatedAppVersion())) {
                FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper dbWrapper) {
                        User.getInstance().setOutdatedAppVersion(null, getApplicationContext(), dbWrapper);
                    }
                }).error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction dbTransaction, Throwable error) {
                        MsenseApplication.getInstance().logError(error);
                    }
                }).build().execute();
            }
            if (user.hasOutdatedFactorsetVersion() && user.getOutdatedFactorsetVersion() != FactorManager.getInstance().getFactorsetVersion()) {
                FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper dbWrapper) {
                        User.getInstance().setOutdatedFactorsetVersion(null, getApplicationContext(), dbWrapper);
                    }
                }).error(new Transaction.Error() {
                    @Override
                    public void onError(Transaction dbTransaction, Throwable error) {
                        MsenseApplication.getInstance().logError(error);
                    }
                }).build().execute();
            }
        }

        // Only a 200 response changes state; other status codes leave the stored marker and any
        // open dialog untouched, while a network failure goes to onFailure.
        MsenseApiClient.getClient((MsenseApplication) getApplication()).checkVersion().enqueue(new Callback<VersionCheckResponse>() {
            @Override
            public void onResponse(Call<VersionCheckResponse> call, Response<VersionCheckResponse> response) {
                if (response.code() == 200) {
                    final boolean outdated = response.body().isVersionOutdated();

                    FlowManager.getDatabase(DataPlaceholder.class).beginTransactionAsync(new ITransaction() {
                        @Override
                        public void execute(DatabaseWrapper dbWrapper) {

                            // Writing the literal version marks this build as outdated, and the
                            // start of checkUserVersion keeps that marker because it matches the
                            // same literal.
                            if (outdated) {
                                User.getInstance().setOutdatedAppVersion("1.0.3.5", getApplicationContext(), dbWrapper);
                            } else {
                                User.getInstance().setOutdatedAppVersion(null, getApplicationContext(), dbWrapper);
                            }
                        }
                    }).success(new Transaction.Success() {
                        @Override
                        public void onSuccess(Transaction transaction) {
                            // Runs after the write has committed, so hasOutdatedAppVersion sees
                            // the value just stored: cleared dismisses an open dialog, set sends
                            // the broadcast that the resumed activity's receiver turns into the
                            // dialog.
                            if (!User.getInstance().hasOutdatedAppVersion()) {
                                if (versionDialog != null) {
                                    DialogHelper.dismissDialog(versionDialog);
                                }
                            } else {
                                Intent intent = new Intent("com.vallalix.android.m_sense.receivers.VERSION_OUTDATED");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    }).error(new Transaction.Error() {
                        @Override
                        public void onError(Transaction dbTransaction, Throwable error) {
                            MsenseApplication.getInstance().logError(error);
                        }
                    }).build().execute();

                }
            }

            @Override
            public void onFailure(Call<VersionCheckResponse> call, Throwable t) {
                // if the check failed but the user is already marked as outdated, show the dialog again
                if (User.getInstance().isOutdated()) {
                    // A failed call leaves the stored marker as it is; a user already flagged
                    // outdated still gets the dialog through the same broadcast.
                    Intent intent = new Intent("com.vallalix.android.m_sense.receivers.VERSION_OUTDATED");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Builds a dialog that ignores back press and outside touches, so the user must either open
     * the store listing or end the process. Each call replaces versionDialog with the new
     * instance.
     */
    private void showVersionOutdatedDialog() {
        versionDialog = DialogHelper.createDialog(this, "Version updaten", false)
                .content("M-sense ist nicht mehr auf dem aktuellen Stand. Bitte aktualisieren.")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=com.vallalix.android.msense"));
                        startActivity(i);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Ends the whole process, not just this activity.
                        System.exit(0);
                    }
                }).negativeText("M-sense verlassen")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    /**
     * Moves location setup one step forward per call. On Android 6 and later, with neither fine
     * nor coarse permission granted, it requests both once under request code 123 and otherwise
     * stops; with permission it runs the settings check while the asked flag is unset, and
     * otherwise finishes without the protected-apps dialog. A successful check leaves the flag
     * unset, so each resume repeats the settings check.
     */
    public void ensureLocationEnabled() {
        User user = User.getInstance();
        if (!user.isAllowsLocation()) {
            // user has opted out
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // only ask if the user has not been asked for location yet
            if (!User.isAskedForLocation(this)) {
                // The flag is set before the request, so after a denial, which leaves it set,
                // later resumes do not prompt again.
                User.setAskedForLocation(this, true);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
            return;
        }

        if (!User.isAskedForLocation(this)) {

            LocationRequest request = new LocationRequest();
            request.setPriority(102);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(request);
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result;
            LocationSettingsRequest req = builder.build();
            try {
                // The callback is this activity, so the result reaches
                // handleLocationSettingsResult through onResult; if the call throws, the message
                // goes into a NonFatalWarning and location setup goes no further on this resume.
                result = LocationServices.SettingsApi.checkLocationSettings(apiClient, req);
                result.setResultCallback(this);
            } catch (Exception e) {
                new NonFatalWarning("ENVCheckActivity", e.getMessage());
            }
        } else {
            onLocationSetupDone(false);
        }
    }

    /**
     * Ends location setup: asks BackgroundService to reset its location listener, sends a local
     * USER_DATA_CHANGE broadcast, and offers the protected-apps dialog only when showProtectedApps
     * is true, which callers pass only after location settings were confirmed.
     */
    private void onLocationSetupDone(boolean showProtectedApps) {
        Intent backgroundService = new Intent(getApplicationContext(), BackgroundService.class);
        backgroundService.setAction("com.vallalix.android.m_sense.services.BackgroundService.RESET_LOCATION_LISTNER");
        getApplicationContext().startService(backgroundService);
        Intent change = new Intent("USER_DATA_CHANGE");
        LocalBroadcastManager.getInstance(EnvCheckActivity.this).sendBroadcast(change);
        if (showProtectedApps) {
            showProtectedAppsDialog(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Permissions were requested coarse first, so this checks only the coarse grant.
                // On a grant the flag is cleared again so the repeated ensureLocationEnabled call
                // reaches the settings check instead of finishing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    User.setAskedForLocation(this, false);
                    this.ensureLocationEnabled();
                } else {
                    // A denial leaves the asked flag set, so later resumes return early, without a
                    // prompt or a settings check.
                    onLocationSetupDone(false);
                    // permission denied
                }
            }
        }
    }

    /**
     * Maps the settings outcome to the next step: success finishes with the protected-apps dialog,
     * a fixable failure opens the system dialog under request code 1, and an unfixable one marks
     * the user as asked and finishes without it. Any other status code does nothing.
     */
    public void handleLocationSettingsResult(LocationSettingsResult result) {
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied.
                Log.i("ENVCheckActivity", "All location settings are satisfied.");
                onLocationSetupDone(true);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                Log.i("ENVCheckActivity", "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");

                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(
                            this, 1);

                } catch (IntentSender.SendIntentException e) {
                    // If the resolution cannot be started, only a log line is written; neither the
                    // asked flag nor onLocationSetupDone is touched.
                    Log.i("ENVCheckActivity", "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have no way to fix the
                // settings so we won't show the dialog.
                Log.i("ENVCheckActivity", "Location settings are inadequate, and cannot be " +
                        "fixed here. Dialog not created.");
                // With the flag set, later ensureLocationEnabled calls skip the check and go
                // straight to onLocationSetupDone(false).
                User.setAskedForLocation(this, true);
                onLocationSetupDone(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case 1:
                // Answer from the resolution dialog: acceptance finishes like a successful check,
                // while cancelling marks the user as asked so the dialog is not offered on later
                // resumes. Other result codes are ignored.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i("ENVCheckActivity", "User agreed to make required location settings changes.");
                        onLocationSetupDone(true);
                        break;
                    case Activity.RESULT_CANCELED:
                        User.setAskedForLocation(this, true);
                        onLocationSetupDone(false);
                        break;
                }
                break;
        }
    }

    // Huawei protected apps
    public void showProtectedAppsDialog(boolean force) {
        // Data collection counts as enabled when reminders are active or the location preference
        // allows it.
        boolean hasDataCollectionEnabled = User.isReminderActive(this) || User.getAllowsLocationPreference(this);
        SharedPreferences prefsProtectedApps = getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
        // The skip preference wins even when force is true.
        if (prefsProtectedApps.getBoolean("skipProtectedAppsMessage", false)) {
            return;
        }

        // Without force, the dialog appears only when the last health check in onPostResume
        // returned false and some data collection is enabled.
        if (force || (!backgroundServiceStarted && hasDataCollectionEnabled)) {

            final SharedPreferences.Editor editor = prefsProtectedApps.edit();

            Intent intentToCheck = new Intent();
            // This intent names a specific system-manager activity and is only used to test
            // whether that activity exists on this device.
            intentToCheck.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

            // to be sure only show the dialog, when huawei devices are affected.
            if (canResolveIntent(intentToCheck)) {

                AppCompatCheckBox view = new AppCompatCheckBox(this);
                view.setText(getString(R.string.dialog_huawei_protected_apps_dont_show_again));

                // Each toggle writes the skip flag at once, so unticking before closing the dialog
                // undoes the choice.
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        editor.putBoolean("skipProtectedAppsMessage", isChecked);
                        editor.apply();
                    }
                });

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.dialog_huawei_protected_apps_title))
                        .setMessage(getString(R.string.dialog_huawei_protected_apps_please_add_msense))
                        .setView(view)
                        .setPositiveButton(getString(R.string.dialog_huawei_protected_apps_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openHuaweiProtectedApps();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                // When the screen is missing on this device the skip flag is stored, so later
                // calls return at the first check without querying the package manager.
                editor.putBoolean("skipProtectedAppsMessage", true);
                editor.apply();
            }
        }
    }


    /**
     * True when at least one activity that declares the default category matches the intent.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Opens the protect screen through the shell am start command instead of startActivity, adding
     * the --user option with getUserSerialNumber's value on API 17 and later. An IOException from
     * exec is ignored, and the started process is not awaited.
     */
    private void openHuaweiProtectedApps() {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            if (Build.VERSION.SDK_INT >= 17) {
                cmd += " --user " + getUserSerialNumber();
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the current user's serial through reflection: Process.myUserHandle() is invoked
     * statically, then getSerialNumberForUser is called on the user service object with that
     * handle. Returns an empty string when the service is missing, a method cannot be found or
     * invoked, or the serial is null.
     */
    private String getUserSerialNumber() {
        Object userManager = getSystemService("user");
        if (null == userManager) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            return userSerial != null ? String.valueOf(userSerial) : "";
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
        }
        return "";
    }
}
