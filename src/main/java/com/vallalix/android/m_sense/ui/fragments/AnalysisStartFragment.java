/*
 * Builds the analysis start screen in one of two layouts, chosen by UnlockProgress: a locked
 * layout that shows the date when factor statistics unlock, or an unlocked layout that counts
 * frequently entered factors by kind. Both layouts then share a toolbar, a headache statistics
 * block with migraine and TTH counts from HealthDataStore, and a screen-tracking call. Clicks push
 * further fragments through the hosting MainActivity, so the fragment must be attached to that
 * activity.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.WeatherVariant;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.UnlockProgress;
import com.vallalix.android.m_sense.ui.views.analysis.AnalysisStartscreenOverviewBox;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Analysis Start
 */
public class AnalysisStartFragment extends Fragment {

    private final static String TAG = AnalysisStartFragment.class.getSimpleName();

    /**
     * The view IDs looked up after the if/else must exist in both the locked and the unlocked
     * layout, because the code below runs for either one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        // The string test compares two literals, so which layout is used depends on
        // UnlockProgress.hasFrequentEntries().
        if (!"com.vallalix.android.msense".endsWith("hockeyapp") && !UnlockProgress.hasFrequentEntries()) {
            // show locked startscreen
            rootView = inflater.inflate(R.layout.analysis_startscreen_locked, container, false);
            rootView.findViewById(R.id.analysis_startscreen_fstats_block).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLockedInfo();
                }
            });

            // show unlock time
            TextView timeView = (TextView) rootView.findViewById(R.id.analysis_startscreen_fstats_unlock_time);
            // The unlock date is today in the app time zone plus the days still needed, formatted
            // with the long date format. For example, 5 days needed on the 10th shows the 15th.
            int unlockDays = UnlockProgress.unlockDaysNeeded();
            timeView.setText(DateTime.now(MsenseApplication.getAppTimeZone()).plusDays(unlockDays).toString(getString(R.string.attack_date_format_long)));


            rootView.findViewById(R.id.analysis_startscreen_lock_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLockedInfo();
                }
            });
        } else {
            // show unlocked screen
            rootView = inflater.inflate(R.layout.analysis_startscreen_unlocked, container, false);

            // wire tab to factoranalysis
            ((AnalysisStartscreenOverviewBox) rootView.findViewById(R.id.analysis_startscreen_fstats_block)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show factoranalysis
                    FactorAnalysisFragment fragment = new FactorAnalysisFragment();
                    // The first entry of the sorted enabled factors becomes the active factor, so
                    // that list must not be empty when the block is tapped.
                    fragment.setActiveFactor((FactorBase) FactorManager.getInstance().getSortedEnabledFactors().get(0));
                    ((MainActivity) getActivity()).pushFragment(fragment);
                }
            });

            // evaluate frequent entries
            TextView weatherText = (TextView) rootView.findViewById(R.id.analysis_startscreen_unlocked_fstats_unlocked_factors_weather);
            TextView mandatoryText = (TextView) rootView.findViewById(R.id.analysis_startscreen_unlocked_fstats_unlocked_factors_mandatory);
            TextView otherText = (TextView) rootView.findViewById(R.id.analysis_startscreen_unlocked_fstats_unlocked_factors_other);

            // The three counts can overlap. A factor that is both a WeatherVariant and mandatory
            // adds to the weather and the mandatory counts and not to "other". For example,
            // [weather, mandatory, plain] gives 1, 1, 1.
            List<FactorBase> factors = UnlockProgress.getFrequentEntries();
            weatherText.setText(countWeatherFactors(factors)+"");
            mandatoryText.setText(countMandatoryFactors(factors)+"");
            otherText.setText(countOtherFactors(factors)+"");


            // In the unlocked layout, the lock icon opens the therapy info instead of the locked
            // info.
            rootView.findViewById(R.id.analysis_startscreen_lock_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTherapyInfo();
                }
            });
        }


        rootView.findViewById(R.id.analysis_startscreen_toolbar).setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.grass));

        rootView.findViewById(R.id.toolbarview_backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView) rootView.findViewById(R.id.toolbarview_title)).setText(getString(R.string.analysis_start_toolbar_title));


        // The headache block and its two count views are filled the same way for the locked and
        // the unlocked layout.
        AnalysisStartscreenOverviewBox hstatsBlock = (AnalysisStartscreenOverviewBox) rootView.findViewById(R.id.analysis_startscreen_hstats_block);
        hstatsBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // push headache statistics fragment
                ((MainActivity) getActivity()).pushFragment(new HeadacheStatisticsFragment());
            }
        });
        ((TextView) hstatsBlock.findViewById(R.id.analysis_startscreen_hstats_details_num_migraine_value)).setText("" + HealthDataStore.getInstance().getStatistics().countFor(Headache.Group.MIGRAINE));
        ((TextView) hstatsBlock.findViewById(R.id.analysis_startscreen_hstats_details_num_tth_value)).setText("" + HealthDataStore.getInstance().getStatistics().countFor(Headache.Group.TTH));


        // analytics
        MsenseApplication.getInstance().trackScreenWithEvent("Analysis", "AnalysisStart");

        // This runs after either layout is built, so users above the threshold never see the
        // factor statistics block, even in the locked layout.
        if (User.getInstance().isAboveThreshold()) {
            // hide locked units on this startscreen
            rootView.findViewById(R.id.analysis_startscreen_fstats_block).setVisibility(View.GONE);
        }

        ((MainActivity) getActivity()).updateStatusBar();

        // prevent users touch from touching drawer behind
        rootView.setClickable(true);

        return rootView;
    }

    /**
     * Counts factors that are WeatherVariant instances. An empty list gives 0.
     */
    private int countWeatherFactors(List<FactorBase> factors) {
        int n = 0;

        for (FactorBase factor : factors) {
            n=factor instanceof WeatherVariant?n+1:n;
        }

        return n;
    }

    /**
     * Counts factors whose isMandatory() is true, including weather factors that are also
     * mandatory.
     */
    private int countMandatoryFactors(List<FactorBase> factors) {
        int n = 0;

        for (FactorBase factor : factors) {
            n=factor.isMandatory()?n+1:n;
        }

        return n;
    }

    /**
     * Counts the complement of the weather and mandatory sets, so the three counts sum to the list
     * size only when no factor is in both sets.
     */
    private int countOtherFactors(List<FactorBase> factors) {
        int n = 0;

        for (FactorBase factor : factors) {
            n=(factor instanceof WeatherVariant || factor.isMandatory())?n:n+1;
        }

        return n;
    }

    /**
     * The Markdown fragment is pushed with the second argument false. The same pattern is used for
     * the therapy info below.
     */
    public void showLockedInfo() {
        // show Markdown text
        ((MainActivity) getActivity()).pushFragmentAnimated(MarkdownFragment.newInstance("SC Analysis-Locked-Info","markdown/de_Startscreen.md"), false);
    }
    public void showTherapyInfo() {
        // show Markdown text
        ((MainActivity) getActivity()).pushFragmentAnimated(MarkdownFragment.newInstance("SC Analysis-Therapy-Info","markdown/de_Therapy.md"), false);
    }

}
