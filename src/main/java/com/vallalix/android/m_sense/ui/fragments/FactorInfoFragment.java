/*
 * Shows a detail screen for one factor and one headache group: how many entries exist for the
 * factor and how many headaches count toward its statistics. newInstance packs the factor's local
 * id and the group's ordinal into the arguments, and onCreate turns them back into objects.
 * onCreateView builds the toolbar, finds the views and then calls populateViews, which needs both
 * the resolved objects and the found views. The period factor is handled differently: its headache
 * count comes from the whole group, and the valid-headaches explanation is hidden.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.FactorQtyAdapter;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.StatisticsDataProvider;
import com.vallalix.android.m_sense.ui.views.imageview.Bubble;
import com.vallalix.android.m_sense.util.ColorUtils;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

public class FactorInfoFragment extends Fragment {

    /**
     * Argument key for the factor's local id, which FactorManager resolves in onCreate.
     */
    private static final String ARG_FACTOR_ID = "ARG_FACTOR_ID";

    /**
     * Argument key for the Headache.Group ordinal. It is read back through values(), so the stored
     * index and the enum order must match.
     */
    private static final String ARG_HEADACHE_GROUP = "ARG_HEADACHE_GROUP";

    private FactorBase factor;

    private Headache.Group headacheGroup;

    private TextView titleText;
    private TextView dataEntriesDescText;
    private TextView headacheEntriesDescText;
    private Bubble dataEntriesBubble;
    private Bubble headachesBubble;
    private View validHeadachesBlock;
    private TextView validHeadachesTitle;
    private TextView validHeadachesText;

    /**
     * Only primitives go into the arguments, so the fragment can be rebuilt from them after the
     * system re-creates it. Null factor or group arguments throw here.
     */
    public static Fragment newInstance(FactorBase factor, Headache.Group headacheGroup) {
        FactorInfoFragment fragment = new FactorInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_FACTOR_ID, factor.getLocalId());
        arguments.putInt(ARG_HEADACHE_GROUP, headacheGroup.ordinal());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes FactorManager returns a FactorBase for every id created by newInstance.
        factor = (FactorBase) FactorManager.getInstance().getFactor(getArguments().getInt(ARG_FACTOR_ID));
        headacheGroup = Headache.Group.values()[getArguments().getInt(ARG_HEADACHE_GROUP)];
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.analysis_fstats_info_details, container, false);
        view.findViewById(R.id.analysis_fstats_info_details_toolbar).setBackgroundColor(factor.getColor2());
        TextView tv = (TextView) view.findViewById(R.id.toolbarview_title);
        // A TextView must be selected for marquee ellipsizing to scroll, so a long "factor –
        // group" title can scroll if the layout sets marquee.
        tv.setSelected(true);
        tv.setText(getString(R.string.analysis_fstats_info_details_toolbar_title, factor.getName(),
                headacheGroup.getLabel(getContext())));
        ((ImageView) view.findViewById(R.id.toolbarview_backbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The event label joins the factor name and the enum constant name with "|", for example
        // "SC-AnalysisInfo Coffee|MIGRAINE".
        MsenseApplication.getInstance().trackScreenWithEvent("Info", "SC-AnalysisInfo " + factor.getName() + "|" + headacheGroup.toString());

        titleText = (TextView) view.findViewById(R.id.analysis_fstats_info_details_title);
        dataEntriesDescText = (TextView) view.findViewById(R.id.analysis_fstats_info_details_data_entries_desc);
        headacheEntriesDescText = (TextView) view.findViewById(R.id.analysis_fstats_info_details_headache_entries_desc);
        dataEntriesBubble = (Bubble) view.findViewById(R.id.analysis_fstats_info_details_bubble_num_data_entries);
        headachesBubble = (Bubble) view.findViewById(R.id.analysis_fstats_info_details_bubble_num_headaches);
        validHeadachesBlock = view.findViewById(R.id.analysis_fstats_info_details_valid_headaches_block);
        validHeadachesTitle = (TextView) view.findViewById(R.id.analysis_fstats_info_details_valid_headaches_title);
        validHeadachesText = (TextView) view.findViewById(R.id.analysis_fstats_info_details_valid_headaches_text);

        // Runs after every view field has been found, because populateViews writes into all of
        // them.
        populateViews();

        view.setClickable(true); // don't treat the fragment as transparent

        return view;
    }

    private void populateViews() {
        // The period factor is recognised by comparing local ids with FactorManager's period
        // factor.
        boolean isPeriod = factor.getLocalId() == FactorManager.getInstance().getPeriod().getLocalId();

        String headacheGroupLabel = headacheGroup.getTextFriendlyLabel(getContext());

        titleText.setText(getString(R.string.analysis_fstats_info_details_title));
        dataEntriesDescText.setText(getString(
                R.string.analysis_fstats_info_details_data_entries_desc, factor.getName()));
        headacheEntriesDescText.setText(getString(
                R.string.analysis_fstats_info_details_headache_entries_desc, headacheGroupLabel));

        // Both bubbles use the factor's second color lightened by 0.3, so they match the toolbar
        // but look softer.
        int bubbleColor = ColorUtils.lighten(factor.getColor2(), 0.3);
        dataEntriesBubble.setFillColor(bubbleColor);
        headachesBubble.setFillColor(bubbleColor);

        StatisticsDataProvider statisticsDataProvider = HealthDataStore.getInstance().getStatisticsProvider();
        // For the period factor the count is every headache in the group. For any other factor it
        // is the number of statistics windows kept for this factor and group.
        int headacheCount = isPeriod ?
                HealthDataStore.getInstance().filterByGroup(headacheGroup).size() :
                statisticsDataProvider.filterWindows(factor, headacheGroup).size();
        // Counts this factor's FactorQty rows, leaving out rows whose clientDeletedAt is set, so
        // soft-deleted entries are not shown.
        long entriesCount = com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf()
                .from(FactorQty.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{FactorQtyAdapter.factorId.eq(factor.getLocalId())})
                .and(FactorQtyAdapter.clientDeletedAt.isNull())
                .count();

        dataEntriesBubble.setText("" + entriesCount);
        headachesBubble.setText("" + headacheCount);

        if (isPeriod) {
            // The period count is not a window count, so the text explaining valid headaches would
            // not fit and the block is hidden.
            validHeadachesBlock.setVisibility(View.GONE);
        } else {
            validHeadachesTitle.setText(
                    getString(R.string.analysis_fstats_info_details_valid_headaches_title, headacheGroupLabel));
            // The arguments are passed as name, label, label, name, which must match the
            // placeholder order in the string resource.
            validHeadachesText.setText(getString(
                    R.string.analysis_fstats_info_details_valid_headaches_text, factor.getName(),
                    headacheGroupLabel, headacheGroupLabel, factor.getName()));
        }

    }
}
