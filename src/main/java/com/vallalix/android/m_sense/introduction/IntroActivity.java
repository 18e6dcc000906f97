/*
 * Runs the introduction as a view pager whose pages call handleStep to move forward. Positions
 * 5–10 form a six-step section that shows the toolbar spacer and shadow, sets a dot progress bar,
 * sets the page lock and uses a different status bar color. Back steps the pager back unless
 * sub-fragments added by showFragment are on the back stack, in which case they are popped first.
 * A handleStep call on the last page runs checkUserVersion, which records the finish time, enables
 * the selectable factors, disables the period factor for male users, runs application startup and
 * opens StartActivity. Each page change is reported to analytics.
 */
package com.vallalix.android.m_sense.introduction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vallalix.android.m_sense.EnvCheckActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.StartActivity;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.introduction.fragments.AnalyticsScreen;
import com.vallalix.android.m_sense.introduction.fragments.IntroPagerAdapter;
import com.vallalix.android.m_sense.ui.drawable.DotIndicatorDrawable;
import com.vallalix.android.m_sense.ui.fragments.IntroLoginFragment;
import com.vallalix.android.m_sense.ui.fragments.SwipeLockViewPager;
import com.vallalix.android.m_sense.util.DensityUtil;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends EnvCheckActivity {

    private static final String TAG = IntroActivity.class.getSimpleName();
    private SwipeLockViewPager viewPager;
    private IntroPagerAdapter pagerAdapter;
    /**
     * Tag of the last fragment that asked to advance; a repeated tag is ignored so a double call
     * moves only one page.
     */
    private String currentTag;
    private View toolbarSpacer;
    private View toolbarShadow;

    private GoogleApiClient apiClient2;




    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs to wrap the base context so that inflated views get its custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


                setContentView(R.layout.activity_intro);
        setStatusBarColor3(android.support.v4.content.ContextCompat.getColor(this,R.color.grass));
        viewPager = (SwipeLockViewPager) findViewById(R.id.viewpager_introduction);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        toolbarSpacer = findViewById(R.id.intro_toolbarspacer);
        toolbarShadow = findViewById(R.id.intro_toolbar_shadow);
        findViewById(R.id.intro_backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final ImageView progressIndicator = (ImageView) findViewById(R.id.intro_progress_indicator_bar);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 5 to 10 are six pages, and position - 5 maps them to dot indices 0 to
                // 5, so position 7 passes index 2.
                if (position >= 5 && position < 11) {
                    toolbarSpacer.setVisibility(View.VISIBLE);
                    toolbarShadow.setVisibility(View.VISIBLE);
                    progressIndicator.setImageDrawable(
                            new DotIndicatorDrawable(6,position - 5, Color.WHITE, DensityUtil.dpToPx(IntroActivity.this,1)));
                    // The lock is set on entering this range and cleared on any other page.
                    viewPager.setPageLock(true);
                    setStatusBarColor3(android.support.v4.content.ContextCompat.getColor(IntroActivity.this,R.color.moss));
                } else {
                    toolbarSpacer.setVisibility(View.INVISIBLE);
                    toolbarShadow.setVisibility(View.INVISIBLE);
                    viewPager.setPageLock(false);
                    setStatusBarColor3(android.support.v4.content.ContextCompat.getColor(IntroActivity.this,R.color.grass));
                }
                // Runs on every selection, including the steps taken by the back button.
                trackCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        MsenseApplication.getInstance().trackScreenWithEvent("Introduction", "IntroStart");
        
        apiClient2 = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }


    @Override
    public void onBackPressed() {
        int currentPagerPage = viewPager.getCurrentItem();
        // Pages back only when no sub-fragment sits on top; otherwise super pops it, or leaves the
        // activity from page 0.
        if (currentPagerPage > 0 && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            viewPager.setCurrentItem(currentPagerPage - 1);
            // Clearing the tag lets the fragment on the earlier page advance again with the same
            // tag.
            currentTag = null;
        } else {
            super.onBackPressed();
            // Once the last sub-fragment is popped the pager page is visible again, so it is
            // reported.
            if(getSupportFragmentManager().getBackStackEntryCount() == 0)
                trackCurrentPage();
        }
    }

    public void handleStep(String fragmentTag) {
        // On the last page, advancing finishes the introduction instead of moving the pager.
        if(showVersionOutdatedDialog())
            checkUserVersion();
        else if(currentTag == null || !currentTag.equals(fragmentTag)) {
            currentTag = fragmentTag;
            goToNextPage();
        }
    }

    /**
     * Enables the selectable factors, finishes the introduction and starts StartActivity
     */
    public void checkUserVersion() {



        // Stores when the introduction was finished, as of now in UTC.
        User.getInstance().setIntroShownAt(DateTime.now(DateTimeZone.UTC).getMillis());


        for (FactorBase factor : FactorManager.getInstance().getSelectableFactors().values()) {

            // Each selectable factor is enabled, whatever was chosen on the earlier pages.
            FactorManager.getInstance().enableFactor(factor);


        }

        // The period factor is disabled when the stored gender is MALE.
        if (User.Gender.MALE.name().equals(User.getInstance().getGenderName())) {
            // Runs after the enabling loop, so the period factor ends up disabled for male users
            // even if it is selectable.
            FactorManager.getInstance().disableFactor(FactorManager.getInstance().getPeriod());
        }

        ((MsenseApplication) getApplication()).onStartup();
        // finish removes the introduction, so back from StartActivity does not return here.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    /**
     * @return true, if last view pager fragment is reached
     */
    public boolean showVersionOutdatedDialog() {
        // The last index is count - 1: with 12 pages this is true only at item 11.
        return viewPager.getCurrentItem() == pagerAdapter.getCount() - 1;
    }

    private void goToNextPage() {
        // Relies on handleStep having already sent the last-page case to checkUserVersion.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    private void trackCurrentPage() {
        int currentPagerPage = viewPager.getCurrentItem();
        // The cast requires every pager fragment to implement AnalyticsScreen, or it throws
        // ClassCastException.
        String screenName = ((AnalyticsScreen) pagerAdapter.findPagerFragment(viewPager, currentPagerPage))
                .getScreenName();
        MsenseApplication.getInstance().trackScreenWithEvent("Introduction", screenName);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void showFragment(Fragment f, boolean slideAnim) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adds on top of the pager instead of replacing it, so the pager page stays underneath.
        ft.add(R.id.subFragmentContainer, f);
        // Slide animation for forward navigation; otherwise popup animations are used for all four
        // directions.
        if (slideAnim) {
            ft.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right);
        } else {  //enter, exit,  popEnter,  popExit
            ft.setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit, R.anim.popup_enter, R.anim.popup_exit);
        }
        // fragment open transition
        ft.setTransition(4097);
        ft.show(f);
        // The back-stack entry is what makes onBackPressed pop this fragment before paging back.
        ft.addToBackStack(f.getClass().getSimpleName());
        ft.commit();
    }

    public void openHuaweiProtectedApps()
    {
                // Opens the login fragment with the slide animation.
                showFragment(new IntroLoginFragment(), true);
    }

    public void getUserSerialNumber() {
        // Goes straight to checkUserVersion, finishing the introduction.
        checkUserVersion();
    }


    public void setStatusBarColor3(int color) {
        // Status bar color can only be set from API 21, so older devices keep the default color.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }
}
