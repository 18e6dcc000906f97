/*
 * Robolectric tests that start the app through its launcher against replacement servers on this
 * machine and check what a user sees: the first start runs the intro and later starts go straight
 * to the main screen, the drawer opens each screen, an outdated app version gets a forced update
 * dialog, and password-reset links open the new-password screen. Each test gets a restarted app
 * and new servers in start(), and stop() shuts the servers down. walkIntro, page and next are
 * shared helpers. page idles and then asserts the pager's position, so walkIntro has to visit the
 * intro screens in the pager's own order.
 */
package com.vallalix.android.m_sense;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.api.backend.BackendTestSupport;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.introduction.fragments.IntroPagerAdapter;
import com.vallalix.android.m_sense.introduction.fragments.IntroPagerAdapter.IntroScreen;
import com.vallalix.android.m_sense.ui.fragments.AnalysisStartFragment;
import com.vallalix.android.m_sense.ui.fragments.LoggedInAccountFragment;
import com.vallalix.android.m_sense.ui.fragments.MarkdownFragment;
import com.vallalix.android.m_sense.ui.fragments.PdfReportFragment;
import com.vallalix.android.m_sense.ui.fragments.ReminderFragment;
import com.vallalix.android.m_sense.ui.fragments.SetNewPasswordFragment;
import com.vallalix.android.m_sense.ui.fragments.SettingsFragment;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;
import com.vallalix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework inside the JVM, so activities, dialogs and
 * the package manager work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Restarts the app before the servers start, so each test launches a fresh app against servers
     * of its own.
     */
    @Before
    public void start() throws Exception {
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
    }

    @After
    public void stop() {
        // JUnit runs this after every test, failed ones included, so a test's servers never carry
        // over into the next test.
        AppTestSupport.stopServers();
    }

    @Test
    public void theFirstStartGoesThroughTheIntroAndTheSecondStraightToTheMainScreen() throws Exception {
        // launch() follows StartActivity to the screen it opens once startup is done; on a first
        // start that screen is the intro.
        Activity screen = AppTestSupport.launch();
        assertTrue(screen instanceof IntroActivity);
        walkIntro((IntroActivity) screen);

        // Restarting keeps what the walked intro stored, so the second launch skips the intro and
        // lands on the main screen.
        DataTestSupport.restartApp();
        assertTrue(AppTestSupport.launch() instanceof MainActivity);
    }

    @Test
    public void theDrawerOpensEachScreen() throws Exception {
        // launchMain() finishes the intro through its last step without walking its pages.
        MainActivity main = AppTestSupport.launchMain();
        // the PDF report needs an account
        BackendTestSupport.register(MsenseApplication.getInstance(), "anna@example.org", "geheim123", "Anna", "Muster");
        // items and screens are parallel arrays: items[i] must open screens[i], so a new drawer
        // entry needs an entry at the same index in both arrays.
        int[] items = {R.id.draweritem_analysis, R.id.draweritem_pdf_report, R.id.draweritem_reminder,
                R.id.draweritem_settings, R.id.draweritem_account, R.id.draweritem_impressum};
        Class<?>[] screens = {AnalysisStartFragment.class, PdfReportFragment.class, ReminderFragment.class,
                SettingsFragment.class, LoggedInAccountFragment.class, MarkdownFragment.class};
        for (int i = 0; i < items.length; i++) {
            // openDrawerItem returns false when the drawer menu lacks the id, so a removed item
            // fails here and not at the fragment check.
            assertTrue(AppTestSupport.openDrawerItem(main, items[i]));
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.subfragmentContainer);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.getView().isShown());
            // Back pops the sub-screen, so each pass starts from the main screen; idle() runs the
            // pending fragment transaction before the next tap.
            main.onBackPressed();
            AppTestSupport.idle();
        }

        // Calendar and diary fill no sub-screen; they switch the main pager (calendar to page 1,
        // diary to page 0) and set the toolbar title.
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpPager);
        TextView title = (TextView) main.findViewById(R.id.toolbar_title);
        assertTrue(AppTestSupport.openDrawerItem(main, R.id.draweritem_calendar));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.title_calendar), title.getText().toString());
        assertTrue(AppTestSupport.openDrawerItem(main, R.id.draweritem_diary));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.title_diary), title.getText().toString());
        // the start screen over the pager is hidden
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.start_fragment).isHidden());
    }

    @Test
    public void anOutdatedVersionShowsTheForcedUpdateDialog() throws Exception {
        // Starts the app once against the normal backend, then swaps in a backend that reports a
        // higher version.
        AppTestSupport.launchMain();
        // the server now serves only versions above the app's 1.0.3.5
        AppTestSupport.backend.stop();
        // The new server gets the app's own factorset version, so the app version is the only
        // thing that differs from the first run.
        AppTestSupport.backend = new BackendServer("1.0.4.0", FactorManager.getInstance().getFactorsetVersion(),
                Collections.<String>emptyList()).start();
        // The app is pointed at the new server and restarted, so the version check runs on the
        // next launch.
        BackendTestSupport.pointAppAt(AppTestSupport.backend);

        DataTestSupport.restartApp();
        Activity main = AppTestSupport.launch();
        // The dialog appears only after the backend answers, so the test polls until a dialog is
        // showing.
        BackendTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).contains("Version updaten"));
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.vallalix.android.msense",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPasswordResetLinkOpensTheNewPasswordScreenWithItsToken() throws Exception {
        AppTestSupport.launchMain();
        // Both the custom-scheme form and the https form have to reach the same screen with the
        // same token.
        for (String link : new String[]{"m-sense://password-reset?token=abc.def.ghi",
                "https://api.service.example/password-reset?token=abc.def.ghi"}) {
            // Android opens the activity whose intent filter takes the link
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // The package manager matches the link against the manifest's intent filters; if no
            // filter matches, resolveActivity gives null and this line throws.
            ActivityInfo target = MsenseApplication.getInstance().getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
            // setup() runs create, start and resume, so the activity reads the link from its
            // intent during startup.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            AppTestSupport.idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.subfragmentContainer);
            // The token must be the link's token query value, passed on unchanged.
            assertEquals("abc.def.ghi", ((SetNewPasswordFragment) shown).getResetToken());
            assertTrue(shown.getView().isShown());
            // closed, and back in the app later: the used link opens nothing again
            main.onBackPressed();
            // Pause and resume keep the same intent on the activity, so this checks that a link
            // already handled does not open the screen a second time.
            AppTestSupport.leaveAndReturn(main);
            assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.subfragmentContainer) instanceof SetNewPasswordFragment);
        }
    }

    /** Goes through the intro's pages as a user does; returns the main screen its end opens. */
    public static MainActivity walkIntro(IntroActivity intro) throws Exception {
        // Each next() moves the pager on by one page, and the following page() call asserts the
        // new position.
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager_introduction);
        next(page(pager, IntroScreen.INTRO_WELCOME));
        next(page(pager, IntroScreen.INTRO_CUSTOMER_VALUE_1));
        next(page(pager, IntroScreen.INTRO_CUSTOMER_VALUE_2));
        next(page(pager, IntroScreen.INTRO_PRICING));
        next(page(pager, IntroScreen.INTRO_PREPARE_DATA_ENTRY));
        View gender = page(pager, IntroScreen.INTRO_GENDER);
        // The gender page is answered by tapping the female selector before next.
        gender.findViewById(R.id.intro_selector_female).performClick();
        next(gender);
        next(page(pager, IntroScreen.INTRO_AGE));
        next(page(pager, IntroScreen.INTRO_HEADACHE_FREQUENCY));
        View location = page(pager, IntroScreen.INTRO_LOCATION);
        // the selector's first entry is "yes"
        ((ViewGroup) location.findViewById(R.id.intro_yesno_selector)).getChildAt(0).performClick();
        next(location);
        View legal = page(pager, IntroScreen.INTRO_LEGAL);
        // All three legal selectors are tapped before the legal page moves on.
        legal.findViewById(R.id.intro_selector_legal_usage_terms).performClick();
        legal.findViewById(R.id.intro_selector_legal_agb).performClick();
        legal.findViewById(R.id.intro_selector_legal_data_privacy_terms).performClick();
        next(legal);
        // The register page is passed by its skip-registration control, not by the bottom button.
        page(pager, IntroScreen.INTRO_REGISTER).findViewById(R.id.intro_register_skip_registration).performClick();
        next(page(pager, IntroScreen.INTRO_LAST));
        // The intro starts one activity and that one starts the main screen, so follow() runs
        // twice.
        return (MainActivity) AppTestSupport.follow(AppTestSupport.follow(intro));
    }

    /**
     * Idles first so a page change still queued has finished, then checks that the pager sits at
     * the enum's ordinal; the IntroScreen order must therefore match the adapter's page order.
     */
    private static View page(ViewPager pager, IntroScreen expected) throws Exception {
        AppTestSupport.idle();
        assertEquals(expected.ordinal(), pager.getCurrentItem());
        return ((IntroPagerAdapter) pager.getAdapter()).findPagerFragment(pager, pager.getCurrentItem()).getView();
    }

    /**
     * The click goes to the inner ripple view, because that view takes the button's clicks.
     */
    private static void next(View page) {
        // the button hands its clicks to its inner view
        page.findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple).performClick();
    }
}
