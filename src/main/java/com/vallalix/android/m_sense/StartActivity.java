package com.vallalix.android.m_sense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.introduction.IntroActivity;

/**
 * The launcher. Waits until the application's startup is done, then opens the introduction
 * while it has not been shown yet, else the main screen, and finishes.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Fires when startup finishes after this screen has already checked
     * MsenseApplication.isInitialized().
     */
    private final BroadcastReceiver initDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openNextScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the check. A broadcast sent between the two is then
        // still caught. If both happen, openNextScreen runs twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(initDoneReceiver,
                new IntentFilter("com.vallalix.android.m_sense.receivers.APPLICATION_INIT_DONE"));
        if (MsenseApplication.isInitialized()) {
            openNextScreen();
        }
    }

    private void openNextScreen() {
        // Stops the second call when both the check and the broadcast arrive, so only one screen
        // opens.
        if (isFinishing()) {
            return;
        }
        // The end of the introduction stores when it was shown.
        boolean introShown = User.getInstance().getIntroShownAt() != 0;
        startActivity(new Intent(this, introShown ? MainActivity.class : IntroActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here, as in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initDoneReceiver);
        super.onDestroy();
    }
}
