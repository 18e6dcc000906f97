/*
 * Extends the introduction's login screen so that a successful login starts the server sync
 * service and shows a wait dialog while the sync runs. The syncInProgress flag, set only in
 * onLoginSucceeded, makes both sync broadcasts ignored until this fragment has started a sync. The
 * sync-started broadcast opens the dialog; the sync-finished broadcast closes it and asks
 * IntroActivity for the user serial number. The receivers live from onCreate to onDestroy, which
 * also dismisses a dialog that is still showing.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.services.ServerSyncIntent;
import com.vallalix.android.m_sense.ui.dialog.DialogHelper;
import com.vallalix.android.m_sense.ui.dialog.MessageDialog;
import com.vallalix.android.msense.R;

/**
 * Fragment for showing the intro login screen.
 */
public class IntroLoginFragment extends LoginFragment {

    private static final String TAG = IntroLoginFragment.class.getSimpleName() ;
    private boolean syncInProgress;
    /**
     * The dialog for the running sync; null until a started broadcast arrives while the fragment
     * has a context.
     */
    private MaterialDialog syncDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        syncInProgress = false;
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncStartedReceiver, new IntentFilter("com.vallalix.android.m_sense.receivers.SERVER_SYNC_STARTED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncFinishedReceiver, new IntentFilter("com.vallalix.android.m_sense.receivers.SERVER_SYNC_FINISHED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncStartedReceiver);
        if(syncDialog != null && syncDialog.isShowing())
            DialogHelper.dismissDialog(syncDialog);
         LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncFinishedReceiver);
    }

    private BroadcastReceiver syncStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after this fragment has started a sync, and creates no second dialog while
            // one is showing.
            if(syncInProgress) {
                //display a dialog window to show that something happens here
                if(syncDialog == null || !syncDialog.isShowing()) {
                    // getContext is null when the fragment is detached; no dialog is made then.
                    if (getContext() != null)
                        syncDialog = MessageDialog.createMessageDialog(getContext(), "Verbindung zum Server", "Deine Daten werden synchronisiert, bitte warten...");
                }
            }
        }
    };

    private BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The next intro step runs only while the dialog is showing, so a finish broadcast
            // that comes without a visible dialog does not call getUserSerialNumber.
            if(syncInProgress && syncDialog != null && syncDialog.isShowing()) {
                DialogHelper.dismissDialog(syncDialog);
                ((IntroActivity) getActivity()).getUserSerialNumber();

            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.intro_userinput_login;
    }

    @Override
    public void trackScreen() {
        final MsenseApplication msenseApplication = MsenseApplication.getInstance();
        msenseApplication.trackScreenWithEvent("Introdution", "IntroLogin");
    }

    @Override
    public void onLoginSucceeded() {
        // now start up the server sync service
        syncInProgress = true;
        // An explicit intent starts ServerSyncIntent; its start and finish broadcasts drive the
        // two receivers.
        final Intent explicitIntent = new Intent(getActivity(), ServerSyncIntent.class);
        getActivity().startService(explicitIntent);
    }

    @Override
    protected void openPasswordForgotten() {
        ((IntroActivity) getActivity()).showFragment(new PasswordForgottenFragment(), false);
    }

}
