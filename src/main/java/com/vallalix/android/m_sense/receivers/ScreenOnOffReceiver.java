/*
 * Receives broadcasts and does nothing with them, because onReceive has an empty body.
 */
package com.vallalix.android.m_sense.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    public ScreenOnOffReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }


}
