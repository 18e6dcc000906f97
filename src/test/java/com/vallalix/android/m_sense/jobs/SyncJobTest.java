/*
 * Walks one mood entry through the server sync from start to end under Robolectric. A registered
 * user sets the diary's mood on its scale, and closing the input starts the sync. The test runs
 * that started service by hand and reads the server back. A second install then stores the same
 * mood locally before it logs in. After the sync that the login starts, the test checks that the
 * database holds one mood row and that the diary row shows it.
 */
package com.vallalix.android.m_sense.jobs;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.BackendTestSupport;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.rest.JsonQty;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.introduction.IntroActivity;
import com.vallalix.android.m_sense.services.ServerSyncIntent;
import com.vallalix.android.m_sense.ui.fragments.MoodScaleFragment;
import com.vallalix.android.m_sense.ui.views.factorview.diary.DiaryFactorView;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: an entry made on one install reaches the server and a second install of the user pulls it,
 * matching it with the same entry that install made before the login.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    /**
     * Stops the servers the test started, so the next test begins without them, even when an
     * assertion has failed.
     */
    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    /**
     * Looked up afresh on each call, so after the reinstall it comes from the factor manager
     * instance that is current then.
     */
    private static FactorBase mood() {
        return (FactorBase) FactorManager.getInstance().getFactorByGlobalId("mood");
    }

    /** Runs the server sync the app has started last, as Android would, until it has ended. */
    private static void runStartedSync(MsenseApplication app) throws Exception {
        // Robolectric does not run started services by itself, so the sync intent started last is
        // taken and handled directly. The await covers sync work that ends only when the isSyncing
        // flag drops. Idling afterwards lets main-thread work posted by the sync run before the
        // test reads results.
        Robolectric.buildIntentService(ServerSyncIntent.class, AppTestSupport.nextStarted(app, ServerSyncIntent.class)).handleIntent();
        await(() -> !ServerSyncIntent.isSyncing);
        AppTestSupport.idle();
    }

    @Test
    public void anEntryIsPushedWhenItsScreenClosesAndASecondInstallPullsIt() throws Exception {
        // The servers are started before the main screen is launched and the account is
        // registered.
        MsenseApplication app = DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        BackendTestSupport.register(app, "anna@example.org", "geheim12", "Anna", "Berg");

        // the diary's mood opens its scale; the slider is let go on step 7
        DiaryJobTest.row(main, "mood").performClick();
        AppTestSupport.idle();
        // The input container's child fragments are the factor pages. The loop keeps the last
        // MoodScaleFragment among them and stays null if there is none, which would make the
        // slider lookup throw a NullPointerException.
        Fragment input = main.getSupportFragmentManager().findFragmentById(R.id.factorInputContainer);
        MoodScaleFragment moodInput = null;
        for (Fragment page : input.getChildFragmentManager().getFragments()) {
            moodInput = page instanceof MoodScaleFragment ? (MoodScaleFragment) page : moodInput;
        }
        SeekBar slider = (SeekBar) moodInput.getView().findViewById(R.id.scaleSeekBar);
        slider.setProgress(7);
        // setProgress alone does not end a drag, so the shadow's stored listener gets the
        // stop-tracking call that a released finger would send.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        AppTestSupport.idle();
        // The value is read back from the store rather than assumed from step 7, so the later
        // comparisons do not depend on how a slider step maps to a mood value.
        double entered = mood().getEntry(app.getCurrentDay(), null).getValue();

        // closing the input empties the back stack, which starts the sync
        shadowOf(app).clearStartedServices();
        // Started services were cleared just before, so the sync intent this back press starts is
        // the one runStartedSync picks up.
        main.onBackPressed();
        AppTestSupport.idle();
        runStartedSync(app);
        // Pulls the account's entries with the token the registration stored, for the factor set
        // version the app uses. Exactly one must be there: the mood with the entered value.
        List<JsonQty> onServer = MsenseApiClient.getClient(app).pullQtys(User.getInstance().getAuthToken(), 0, 0,
                FactorManager.getInstance().getFactorsetVersion()).execute().body().getJsonQtys();
        assertEquals(1, onServer.size());
        assertEquals(mood().getServerFactorId(), onServer.get(0).fId);
        assertEquals(entered, onServer.get(0).value, 0);

        // a second install: the intro's login pulls the account's data, then the main screen opens
        app = BackendTestSupport.reinstall();
        // A new install opens on the intro screen, so the launched activity is cast to
        // IntroActivity.
        IntroActivity intro = (IntroActivity) AppTestSupport.launch();
        // before the login it already holds the same mood of its own, not yet synced
        FactorQty own = mood().getEntry(app.getCurrentDay(), null);
        own.setValue(entered);
        // Saved at once with saveNow, before any login, so the server copy pulled later meets an
        // existing local entry for the same day.
        own.saveNow(false, null);
        intro.findViewById(R.id.intro_start_directly_to_login).performClick();
        AppTestSupport.idle();
        View login = intro.getSupportFragmentManager().findFragmentById(R.id.subFragmentContainer).getView();
        ((TextView) login.findViewById(R.id.login_email)).setText("anna@example.org");
        ((TextView) login.findViewById(R.id.login_password)).setText("geheim12");
        // The navigation button hands its clicks to its inner ripple view, so the click is sent
        // there.
        login.findViewById(R.id.bottomnavigation_next_button).findViewById(R.id.ripple).performClick();
        // Waits until the user holds an auth token, then idles the main thread before running the
        // sync the login started.
        await(() -> User.getInstance().hasAuthToken());
        AppTestSupport.idle();
        runStartedSync(app);
        // Follows the activity the intro starts and then the one that activity starts; the second
        // must be the main screen.
        Activity next = AppTestSupport.follow(AppTestSupport.follow(intro));
        assertTrue(next instanceof MainActivity);
        DiaryFactorView moodRow = DiaryJobTest.row((MainActivity) next, "mood");
        assertEquals(entered, mood().getEntry(app.getCurrentDay(), null).getValue(), 0);
        // A single FACTORQTY row for the mood factor shows that the pulled entry was matched with
        // this install's own entry instead of being stored beside it.
        assertEquals(1, DatabaseUtils.longForQuery(DataTestSupport.database(),
                "select count(*) from FACTORQTY where FACTOR_ID = ?", new String[]{String.valueOf(mood().getLocalId())}));
        // The diary row must show the stored entry as the factor formats it, with the new main
        // screen as context.
        assertEquals(mood().formatValue(mood().getEntry(app.getCurrentDay(), null), next), DiaryJobTest.valueText(moodRow));
    }
}
