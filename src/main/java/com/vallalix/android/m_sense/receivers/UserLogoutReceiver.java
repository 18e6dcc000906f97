/*
 * A deprecated receiver whose onReceive always throws MethodNotImplementedException, so each
 * broadcast delivered to it raises an exception.
 */
package com.vallalix.android.m_sense.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallalix.android.m_sense.exception.MethodNotImplementedException;

/**
 * Currently unused; receiving a broadcast throws.
 *
 * @deprecated
 */
@Deprecated
public class UserLogoutReceiver extends BroadcastReceiver {
    public UserLogoutReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new MethodNotImplementedException("Currently unused");
    }
}
