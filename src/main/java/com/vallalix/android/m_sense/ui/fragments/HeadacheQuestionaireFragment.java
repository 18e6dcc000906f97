/*
 * Hosts the headache questionnaire for one stored headache FactorQty, with one FactorInputFragment
 * page per questionnaire step in a view pager. The qty must be given through setQty before
 * onCreate unless it can be restored from saved state, which holds the qty id and the ordinal of
 * the current questionnaire step. Pages change only through the input fragments' buttons or
 * setQuestionaire, because dragging is locked. Each time a page becomes current, the adapter
 * refreshes its subfragments, the step is recorded and tracked, and the toolbar title and info
 * button are bound to that page's input fragment.
 */
package com.vallalix.android.m_sense.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.util.AssetListCache;
import com.vallalix.android.m_sense.util.ViewIdGenerator;
import com.vallalix.android.msense.R;

/**
 * Container fragment for a headache questionaire.
 */
public class HeadacheQuestionaireFragment extends Fragment {

    private static final String TAG = HeadacheQuestionaireFragment.class.getSimpleName();

    /**
     * Current questionnaire step; its ordinal is saved, and showCurrentPage maps it to a pager
     * position through the adapter's indexOf.
     */
    private HeadacheFactorPagerAdapter.HeadacheQuestionaire questionaire;

    /** mandatory. this fragment is used to edit an existing qty for headache */
    private FactorQty qty;

    private SwipeLockViewPager viewPager;
    private HeadacheFactorPagerAdapter pagerAdapter;
    private TextView titleView;
    private ImageView infoButton;

    private static final String STATE_FRAGMENT_POS = "STATE_FRAGMENT_POS";
    private static final String STATE_FACTOR_QTY_ID = "STATE_FACTOR_QTY_ID";


    public HeadacheQuestionaireFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // When the activity is killed while editing headache, retrieve qty from db and set correct questionaire
            if (this.getQty() == null) {
                // Restores the qty by its saved id; if the lookup yields null, the check below
                // throws.
                qty = HealthDataStore.getInstance().getEntry(savedInstanceState.getInt(STATE_FACTOR_QTY_ID));
            }
            if (savedInstanceState.containsKey(STATE_FRAGMENT_POS)) {
                // The saved ordinal indexes values(), so the order of the enum constants must stay
                // the same between save and restore.
                questionaire = HeadacheFactorPagerAdapter.HeadacheQuestionaire.values()[savedInstanceState.getInt(STATE_FRAGMENT_POS)];
            }
        }

        // Neither setQty nor a restore supplied a qty, and every later method relies on one.
        if (qty == null) {
            throw new IllegalStateException("qty not set");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getQty is non-null here because onCreate throws otherwise.
        outState.putInt(STATE_FACTOR_QTY_ID, getQty().getFactorQtyId());
        // The ordinal is saved only when a questionaire is set.
        if (questionaire != null) {
            outState.putInt(STATE_FRAGMENT_POS, questionaire.ordinal());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager_migraine_questionaire, container, false);
        titleView = (TextView) rootView.findViewById(R.id.toolbarview_title);
        infoButton = (ImageView) rootView.findViewById(R.id.toolbarview_infobutton);

        viewPager = (SwipeLockViewPager) rootView.findViewById(R.id.viewpager_factor_inputs);
        // Each newly created view gets a freshly generated pager id instead of the id from the
        // layout.
        viewPager.setId(ViewIdGenerator.generateId());
        pagerAdapter = new HeadacheFactorPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Passes the qty to the subfragments as soon as the adapter is attached.
        pagerAdapter.setFactorQty(viewPager, getQty()); // initialize subfragments

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getView() != null) {
                    // The pager position is used directly as the enum index, so the adapter's page
                    // order must match the enum order.
                    showQuestionaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire.values()[position]);

                    FactorInputFragment inputFragment = (FactorInputFragment) pagerAdapter.getFragmentAt(viewPager, position);
                    if (inputFragment != null) {
                        bindFactorInput(inputFragment);
                    }
                }
            }
        });

        // onPageSelected is not called for the page shown first, so this listener binds that page
        // once. It removes itself first so that later frames do not rebind, and it returns true so
        // the frame still draws.
        viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                viewPager.getViewTreeObserver().removeOnPreDrawListener(this);

                int pos = viewPager.getCurrentItem();

                FactorInputFragment inputFragment = (FactorInputFragment) pagerAdapter.getFragmentAt(viewPager, pos);
                if (inputFragment != null) {
                    bindFactorInput(inputFragment);
                }

                return true;
            }
        });

        viewPager.setPageLock(true); // this makes sure that paging through the headache factors is not possible via drag

        ImageView backButton = (ImageView)rootView.findViewById(R.id.toolbarview_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Lets the adapter react to the back press before the activity handles it.
                pagerAdapter.handleBackPress(viewPager);
                getActivity().onBackPressed();
            }});


        return rootView;
    }

    private void bindFactorInput(final FactorInputFragment factorInput) {


        titleView.setText(factorInput.getTitle());



        // The name is built from the page's analytics id, so an id "abc" looks for de_info_abc.md.
        final String infoFileName = "de_info_" + factorInput.getAnalyticsId() + ".md"; // "de_" considers language

        // The info button appears only when that markdown asset exists. The markdown opens through
        // the input fragment's showSubFragment, which uses the parent fragment's child manager,
        // and that parent is this fragment.
        if (AssetListCache.containsAsset(getContext(), "markdown/headache_questionaire_info", infoFileName)) {
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                    MarkdownFragment markdownFragment = MarkdownFragment.newInstance("info_" + factorInput.getAnalyticsId(), "markdown/headache_questionaire_info/" + infoFileName);
                        markdownFragment.setToolbarColor(ContextCompat.getColor(HeadacheQuestionaireFragment.this.getContext(), R.color.G_brightorange));
                        factorInput.showSubFragment(markdownFragment);
                    }
                });
        } else {
            infoButton.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hands the current qty to the subfragments before the saved or requested step is
        // selected.
        refreshAdapter(); // update subfragments before showing the current page
        showCurrentPage();
    }

    /**
     * Call this to notify Fragment that it is now showing.
     */
    protected void showQuestionaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire questionaire) {
        // Refreshes every subfragment, not only the new one, then records the step before tracking
        // it, because trackFactorView reads questionaire.
        pagerAdapter.refreshFragments(viewPager); // show quantity value for the newly visible fragment
        this.questionaire = questionaire;

        trackFactorView();
    }

    public void trackFactorView() {
        // Dereferences questionaire, so callers must set it first; showQuestionaire does, and
        // showCurrentPage checks it.
        String event = "FI,  " + questionaire.name();

        MsenseApplication app = (MsenseApplication) getActivity().getApplication();
        app.trackScreenWithEvent("HeadacheDetailsInput", event);
    }

    public void showCurrentPage() {
        if (pagerAdapter != null && viewPager != null) {

            // indexOf is called even when questionaire is null, but the result is used only when
            // it is non-null.
            int position = pagerAdapter.indexOf(questionaire);
            if (questionaire != null) {
                // If this changes the page, the page change listener also runs showQuestionaire
                // and binds the input.
                viewPager.setCurrentItem(position);

                if (getActivity() != null) {
                    trackFactorView();
                }
            }
        }
    }

    /**
     * Set headache factor qty and refresh the sub fragments.
     */
    public void setQty(FactorQty qty) {
        // Before the view exists this only stores the qty; onViewCreated later passes it on
        // through refreshAdapter.
        this.qty = qty;
        refreshAdapter();
    }

    public void refreshAdapter() {
        // if view exists, refresh sub fragments
        if (getView() != null && pagerAdapter != null) {
            pagerAdapter.setFactorQty(viewPager, getQty()); // initialize subfragments
        }
    }

    public FactorQty getQty() {
        return qty;
    }

    /**
     * Param may be null.
     * @param questionaire
     */
    public void setQuestionaire(HeadacheFactorPagerAdapter.HeadacheQuestionaire questionaire) {
        // With null the pager stays on its current page, because showCurrentPage skips switching.
        this.questionaire = questionaire;
        showCurrentPage(); // view pager switches page to show correct subfragment
    }
}
