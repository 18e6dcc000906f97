/*
 * Asks whether the user allows location use and stores the answer on the shared User. The yes/no
 * selector's listener saves the answer and enables next, and choosing yes also asks the hosting
 * activity to ensure location is enabled. A local broadcast receiver, registered in onCreateView
 * and removed in onDestroy, resyncs the selector when user data changes.
 */
package com.vallalix.android.m_sense.introduction.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.android.m_sense.EnvCheckActivity;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.ui.selector.MsenseYesNoSelector;
import com.vallalix.android.m_sense.ui.selector.YesNoListener;
import com.vallalix.android.m_sense.util.LocationHelper;
import com.vallalix.android.msense.R;

public class LocationFragment extends IntroBaseFragment {
    @SuppressWarnings("unused")
    private static final String TAG6 = LocationFragment.class.getSimpleName();

    protected View rootView;

    private MsenseYesNoSelector yesNoSelector;

    /**
     * On a USER_DATA_CHANGE broadcast it clears the asked-for-location flag. It selects YES only
     * when the user allows location and LocationHelper reports location available, and selects NO
     * otherwise.
     */
    private BroadcastReceiver userDataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            User.setAskedForLocation(context, false);

            if (User.getInstance().isAllowsLocation() && LocationHelper.isLocationAvailable(getActivity())) {
                yesNoSelector.setSelected(MsenseYesNoSelector.YesNo.YES);
            }
            else {
                yesNoSelector.setSelected(MsenseYesNoSelector.YesNo.NO);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.intro_userinput_location;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        yesNoSelector = (MsenseYesNoSelector) rootView.findViewById(R.id.intro_yesno_selector);

        // Next stays disabled until yes or no is chosen.
        getNextButton().setEnabled(false);

        YesNoListener listener = new YesNoListener() {
            @Override
            public void onYes() {
                // The hosting activity must be an EnvCheckActivity, because onYes casts it to that
                // type.
                User.getInstance().setAllowsLocation(getContext(), true);
                ((EnvCheckActivity) getActivity()).ensureLocationEnabled();
                getNextButton().setEnabled(true);
            }

            @Override
            public void onNo() {
                User.getInstance().setAllowsLocation(getContext(), false);
                getNextButton().setEnabled(true);
            }
        };

        yesNoSelector.setYesNoListener(listener);

        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside the app reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(userDataChangeReceiver,
                new IntentFilter("USER_DATA_CHANGE"));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userDataChangeReceiver);
    }
}
