package com.vallalix.android.m_sense.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.exception.FactorMismatchException;
import com.vallalix.android.m_sense.exception.MethodNotImplementedException;
import com.vallalix.android.m_sense.ui.dialog.DialogHelper;
import com.vallalix.android.m_sense.ui.selector.MsenseButtonBase;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

/**
 * Specialized for headache factors. Can be used to implement a headache questionaire.
 * (Quantity for headache factor must be set from outside.)
 * This fragment should be a subfragment of HeadacheQuestionaireFragment (which is used for paging through the different inputs.)
 */
public abstract class FactorInputFragment extends BaseSaveFragment {

    private static final String TAG = FactorInputFragment.class.getSimpleName();



    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    protected static final String ARG_PAGE = "ARG_PAGE";

    protected static final String ARG_NUM_PAGES = "ARG_NUM_PAGES";

    protected static final String STATE_HEADACHE_QTY_ID = "STATE_HEADACHE_QTY_ID";

    /**
     * Position of this fragment in the set of all fragments for this ViewPager.
     * (The position must be set by the pager using setArguments().)
     */
    protected int position;

    /**
     * Number of pages in the ViewPager containing this fragment
     */
    protected int pageCount;

    protected ViewPager pager;

    /** may be null */
    private FactorQty qty = null;



    /**
     * Reacts to "HEADACHES_CHANGED" broadcasts that carry "QTY_ID_LIST"; it does nothing if this
     * fragment has no qty or its qty is not in the list.
     */
    private BroadcastReceiver qtyChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (FactorInputFragment.this.qty == null) {
                return;
            }
            int[] qtyIds = intent.getIntArrayExtra("QTY_ID_LIST");
            if (qtyIds != null) {

                int currentQtyId = FactorInputFragment.this.qty.getFactorQtyId();

                boolean qtyChange = false;
                for (int i = 0; i < qtyIds.length; i++) {
                    if (qtyIds[i] == currentQtyId) {
                        qtyChange = true;
                        break;
                    }
                }

                if (qtyChange) {

                    // reload from db
                    FactorQty qty = HealthDataStore.getInstance().getEntry(currentQtyId);

                    // The qty was deleted, so the user is sent back out of the questionaire.
                    if(qty == null){
                        // prevents multiple onBackPressed() calls, if multiple qty changes happen in a row
                        if (lastBackQtyId != currentQtyId) {
                            // Static, so the guard is shared by every page; the first page that
                            // sees a deleted id sends one back press, and other pages and later
                            // broadcasts for the same id are ignored.
                            lastBackQtyId = currentQtyId;
                            // kick out
                            FactorInputFragment.this.getActivity().onBackPressed();
                        }
                        return;
                    }

                    // show new value
                    setQty(qty);
                }
            }

        }
    };
    /** id of the qty that last triggered a back press after being deleted */
    private static int lastBackQtyId;

    /** prevents repeated back presses from the last page's next button */
    public boolean backRequested = false;


    public FactorInputFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (this.qty == null) {
                // rebuild qty from DB
                this.qty = HealthDataStore.getInstance().getEntry(savedInstanceState.getInt(STATE_HEADACHE_QTY_ID));
            }
        }

        // getArguments() must be set by the pager, or this throws a NullPointerException.
        position = getArguments().getInt(ARG_PAGE);
        pageCount = getArguments().getInt(ARG_NUM_PAGES);

        // register for qty changes
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(qtyChangeReceiver,
                        new IntentFilter("HEADACHES_CHANGED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(qtyChangeReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (getCurrentQty() != null) {
            outState.putInt(STATE_HEADACHE_QTY_ID, getCurrentQty().getFactorQtyId());
        }
    }

    protected ImageView infoIcon;
    protected MsenseButtonBase previousButton;
    protected MsenseButtonBase nextButton;
    protected TextView instructionView;

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = createRootView(inflater, container);

        infoIcon = (ImageView) rootView.findViewById(R.id.infoIcon);

        previousButton = (MsenseButtonBase) rootView.findViewById(R.id.factorinput_previous_button);
        nextButton = (MsenseButtonBase) rootView.findViewById(R.id.factorinput_next_button);
        instructionView = (TextView) rootView.findViewById(R.id.factorinput_instruction);


        instructionView.setText(getInstruction());
        int color = FactorManager.getInstance().getHeadache().getColor2();
        if (infoIcon != null) {
            if (getInfoText() != null && !getInfoText().isEmpty()) {

                infoIcon.setColorFilter(color);


                    infoIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // create and show the info dialog
                            MaterialDialog.Builder builder = DialogHelper.createDialog(getContext(), getTitle(), false);

                            builder.content(getInfoText());
                            builder.cancelable(true);
                            builder.show();
                        }
                    });
                } else {
                infoIcon.setVisibility(View.INVISIBLE);
                }
       }

        // Navigation buttons are wired only when the fragment sits directly in a ViewPager;
        // anywhere else they are hidden.
        if (container instanceof ViewPager) {
            pager = (ViewPager) container;
            setupNavigation();
        } else {
            if (previousButton != null) {
                previousButton.setVisibility(View.INVISIBLE);
            }
            if (nextButton != null) {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }

        // On the last page the next button becomes "back to summary"; this assumes the layout
        // provides nextButton.
        if (isLastPage()) {
            nextButton.setIcon(R.drawable.arrow_return);
            nextButton.setText(R.string.button_back_to_summary);
        }

        // Consuming clicks on the root stops touches from reaching views below this page.
        rootView.setClickable(true); // eats clicks meant for fragments below (prevents fast-swiping which screws over activities)

        return rootView;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        refreshContent();
    }

 
    protected void setupNavigation(){

        if (previousButton != null) {
            if (isFirstPage()) {
                previousButton.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() != null){
                            MsenseApplication msenseApp = (MsenseApplication) getActivity().getApplication();
                            msenseApp.trackScreenAndEvent("Navigation","PreviousFactorButtonClick", "PreviousFactorButton");

                            goPrevious();
                        }
                    }
                });
            }
        }

        if (nextButton != null) {

            nextButton.setVisibility(View.VISIBLE);

            if (isLastPage()) {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // backRequested stays true for the life of the fragment, so later taps are
                        // ignored after the first back press.
                        if(getActivity() != null && !backRequested){
                            backRequested = true; // to prevent multiclicks
                            getActivity().onBackPressed();
                        }


                    }
                });

            } else {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() != null){
                            MsenseApplication msenseApp = (MsenseApplication) getActivity().getApplication();
                            msenseApp.trackScreenAndEvent("Navigation","NextFactorButtonClick", "NextFactorButton");

                            goNext();
                        }
                    }
                });
            }

        }

    }

    public boolean isFirstPage() {
        return position == 0;
    }

    public boolean isLastPage() {
        // With pageCount 0, position 0 is not the last page, because the check compares 0 with -1.
        return position == pageCount - 1;
    }

    /**
     * move backward by one page
     */
    protected void goPrevious() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem()-1);
        }
    }

    /**
     * move forward to next,  or jump to first
     */
    protected void goNext(){
        // getCurrentItem() is at most getCount()-1, so this wrap-around branch is never taken; on
        // the last page setCurrentItem(count) is clamped by the pager.
        if (pager.getCurrentItem() == pager.getAdapter().getCount()) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(pager.getCurrentItem()+1);
        }
    }

    /**
     * Inflates the base layout and calls
     * the replaceViews() method to allow the subclasses to fill
     * the content.
     */
    protected View createRootView(LayoutInflater inflater, ViewGroup container) {

        rootView = createBaseView(inflater, container);

        // Replacement follows this order; each id must exist in the base layout, or findViewById
        // returns null and getParent() fails.
        int[] viewIds = new int[]{
                R.id.factorinput_toolbarspacer,
                R.id.factorinput_banner,
                R.id.factorinput_factorbar,
                R.id.factorinput_control,
                R.id.factorinput_control_hidden,
                R.id.factorinput_bottom_navigation
        };

        replaceViews(viewIds, inflater, container);

        return rootView;
    }

    /**
     * Replaces all views with the indicated viewIds
     * in the rootView of this fragment with the views returned
     * from the respective methods.
     */
    protected void replaceViews(int[] viewIds, LayoutInflater inflater, ViewGroup container) {

        View newContainer;

        for (int containerId : viewIds) {

            newContainer = null;

            switch (containerId) {

                case R.id.factorinput_banner:
                    newContainer = createBanner(inflater, container);
                    break;
                case R.id.factorinput_toolbarspacer:
                    newContainer = createToolbarSpacer(inflater, container);
                    break;
                case R.id.factorinput_factorbar:
                    newContainer = createFactorBar(inflater, container);
                    break;
                case R.id.factorinput_control:
                    // Keeping references lets subclasses reach the inserted views later.
                    newContainer = controlView = createControl(inflater, container);
                    break;
                case R.id.factorinput_control_hidden:
                    newContainer = controlHiddenView = createControlHidden(inflater, container);
                    if (controlHiddenView != null) {
                        // The hidden control starts GONE and takes no space until a subclass shows
                        // it.
                        controlHiddenView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.factorinput_bottom_navigation:
                    newContainer = bottomNavigationView = createBottomNavigation(inflater, container);
                    break;

            }

            if (newContainer != null) {
                View oldContainer = rootView.findViewById(containerId);

                // The new view takes the old one's index, so its position among its siblings stays
                // the same.
                ViewGroup viewParent = (ViewGroup) oldContainer.getParent();

                // get position of old container in parent
                int index = viewParent.indexOfChild(oldContainer);

                // remove old container view
                viewParent.removeView(oldContainer);

                // add new container view
                viewParent.addView(newContainer, index);
            }
        }

    }

    /**
     * Creates a base view for the UI.
     * By default the headache questionaire layout is inflated.
     * @param inflater
     * @param container
     * @return
     */
    protected View createBaseView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.factorinput_migraine_questionaire, container, false);
    }

    /**
     * May be overridden to add controls on top of content.
     * @param inflater
     * @param container
     * @return new view to replace the view with id <code>factorinput_toolbarspacer</code>.
     *      May be null.  Default: null
     */
    protected View createToolbarSpacer(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * May be overridden to add controls on top of content.
     * @param inflater
     * @param container
     * @return new view to replace the view with id <code>factorinput_banner</code>.
     *      May be null.  Default: null.
     */
    protected View createBanner(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * May be overridden to add controls on top of content.
     *
     * @param inflater
     * @param container
     * @return new view to replace the view with id <code>factorinput_factorbar</code>.
     * May be null.  Default: null.
     */
    protected View createFactorBar(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Must be overridden to add a control.
     * @param inflater
     * @param container
     * @return new view to replace the view with id <code>factorinput_control</code>.
     *      Must not be null.
     */
    protected View createControl(LayoutInflater inflater, ViewGroup container) {
        throw new MethodNotImplementedException("Method not implemented. Must be implemented by a subclass.");
    }

    /**
     * May be overridden to add a hidden control.
     * @param inflater
     * @param container
     * @return new view to replace the view with id <code>factorinput_control_hidden</code>.
     *      May be null.  Default: null.
     */
    protected View createControlHidden(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Default implementation creates two buttons for previous/next navigation.
     * @param inflater
     * @param container
     * @return new view to replace the view with id <code>factorinput_bottom_navigation</code>.
     *      May not be null.
     */
    protected View createBottomNavigation(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.factorinput_bottom_navigation_twobuttons, container, false);
    }

    /** subclasses implementing createControl() may use this
     *  for fetching UI elements
     *  */
    protected View getRootView() {
        return rootView;
    }


    /** must be overriden to specify a title */
    protected abstract String getTitle();

    protected abstract String getInstruction();

    public String getInfoText() {
        return null;
    }

    /**
     * Called by refreshContent() when a qty is available.
     * May be overridden to bind controls to the qty.
     */
    protected void onQtyUpdated() {

    }

    /**
     * Set factor qty and refresh the content.
     * @param qty
     */
    public void setQty(FactorQty qty) {
        // this redundant check makes sure only headache qty's may be used here.
        if (qty.getFactorId() != FactorManager.getInstance().getHeadache().getLocalId()) {
            throw new FactorMismatchException(FactorManager.getInstance().getHeadache(), qty);
        }
        // The check runs before assignment, so a qty of another factor never replaces the current
        // one.
        this.qty = qty;

        refreshContent();
    }

    /**
     * May be NULL.
     */
    public FactorQty getCurrentQty() {
        // Each call reloads from the store, so callers see current values, or null once the entry
        // is deleted.
        if (qty != null) {
            // rebuild qty. If not available anymore, return null.
            return HealthDataStore.getInstance().getEntry(qty.getFactorQtyId());
        }
        return null;
    }

    /**
     * Bind controls to properties of a factor qty.
     */
    public void refreshContent() {
        if (getCurrentQty() != null) {
            onQtyUpdated();
        }
    }

    /**
     * May optionally be overridden to inflate/blend in additional
     * UI elements after this fragment has become visible.
     */
    public void onFactorShown() {
    }

    /**
     * May optionally be overridden to adapt UI
     * when this fragment has become hidden.
     */
    public void onFactorHidden() {
    }

    /**
     * Returns the headache qty for the given entry, based on the current qty.
     * @param qty entry of the headache factor
     * @return the qty for the entry
     */
    public FactorQty createQtyFromInput(ModelEntry qty) {
        return FactorManager.getInstance().getHeadache().getOrCreateQuantity(getCurrentQty(), qty);
    }


    private View controlView, controlHiddenView, bottomNavigationView;

    public void showSubFragment(Fragment fragment) {
        // Goes through the parent fragment's child manager so the subfragment fills the container
        // shared by all pages; it throws if there is no parent fragment.
        FragmentTransaction subFragTransaction = this.getParentFragment().getChildFragmentManager().beginTransaction();

        subFragTransaction.add(R.id.subFragmentContainer, fragment);
        subFragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        subFragTransaction.show(fragment);
        // Specify that this transaction should be added to the back stack.
        subFragTransaction.addToBackStack("FI, " + getTitle());
        // Commit the transaction.
        subFragTransaction.commit();
    }


    /**
     * An empty id makes the container look for "de_info_.md".
     */
    public String getAnalyticsId() {return "";}

}
