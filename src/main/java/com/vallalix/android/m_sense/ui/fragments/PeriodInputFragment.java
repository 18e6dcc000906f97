/*
 * Period factor input built on YesNoFactorInputFragment, adding a cycle info box. onCreateView
 * looks up the info views after the superclass builds the layout. onAttackChanged refreshes the
 * box on every change, showing days since the last episode only for today.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.stat.EpisodeTracker;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;

public class PeriodInputFragment extends YesNoFactorInputFragment {
	@SuppressWarnings("unused")
	private static final String TAG30 = PeriodInputFragment.class.getSimpleName();

	private TextView infoText;
	private View infoContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getControlLayoutId() {
		return R.layout.factorinput_period_inputcontrol;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		infoText = (TextView) rootView.findViewById(R.id.factorinput_period_info_text);
		infoContainer = rootView.findViewById(R.id.factorinput_period_info);

		return rootView;
	}
	
	@Override
	protected void onAttackChanged() {
		super.onAttackChanged();

		// infoContainer is null until onCreateView has run, so earlier calls skip the update.
		if (getDay() != null && getFactor() != null && infoContainer != null) {
			LocalDate d = LocalDate.now(MsenseApplication.getAppTimeZone());

			// the cycle info is only shown for today
			if (!getDay().isEqual(d)) {
				infoContainer.setVisibility(View.INVISIBLE);
			} else {
				int daysSince = EpisodeTracker.daysSinceLastEpisode();
				// -1 means no previous episode: a general hint replaces the count, and the
				// container's visibility is left unchanged.
				if (daysSince == -1) {
					infoText.setText(getString(R.string.factorinput_period_day_in_cycle_info));
				} else {
					infoText.setText(getString(R.string.factorinput_period_day_in_cycle_text, daysSince));
					infoContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
