/*
 * Robolectric tests of the app's sync against a local backend server. Each test restarts the app,
 * starts a server with a factor-set version, registers a user, and then runs sync() or a push
 * before checking the user or the stored entries. The app and server fields are set anew in each
 * test, and the server is stopped after each one. Entries are read on both sides: locally through
 * the mood factor for a fixed day, and remotely through the API client with the user's token.
 */
package com.vallalix.android.m_sense.services;

import android.content.Intent;

import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.api.backend.rest.JsonQty;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.DefaultCallback;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.JwtUtil;
import com.vallalix.backend.BackendServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.register;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.startServer;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.stopServer;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {
    /**
     * Set in each test and stopped in stop(); a test that stops it itself sets it to null.
     */
    private BackendServer server;
    private MsenseApplication app;
    /**
     * Two days before today in the app's time zone, e.g. 2024-05-13 when today is 2024-05-15. It
     * is computed per test instance, so all lookups in one test use the same day.
     */
    private final LocalDate day = LocalDate.now(MsenseApplication.getAppTimeZone()).minusDays(2);

    @After
    public void stop() {
        stopServer(server);
    }

    private FactorBase mood() {
        return (FactorBase) FactorManager.getInstance().getFactorByGlobalId("mood");
    }

    private FactorQty moodEntry() throws Exception {
        // The quantity cache is cleared first, so an entry read after a sync is looked up anew
        // instead of being an object kept from before.
        DataTestSupport.clearQtyCache();
        return mood().getEntry(day, null);
    }

    private List<JsonQty> entriesOnServer() throws Exception {
        // Uses the current user token and the app's own factor-set version, so the pull runs under
        // the same set the app uses.
        return MsenseApiClient.getClient(app)
                .pullQtys(User.getInstance().getAuthToken(), 0, 0, FactorManager.getInstance().getFactorsetVersion())
                .execute().body().getJsonQtys();
    }

    /**
     * Goes through every broadcast Robolectric recorded for the app. It returns true as soon as a
     * CACHE_INVALID broadcast lists the day in its DAYS_CHANGED extra, which is read as an object
     * array.
     */
    private boolean cacheInvalidatedFor(LocalDate changedDay) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals("com.vallalix.android.m_sense.receivers.CACHE_INVALID")
                    && Arrays.asList((Object[]) intent.getSerializableExtra("DAYS_CHANGED")).contains(changedDay)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the first pulled entry whose fId equals the factor's server id, or null if there is
     * none.
     */
    private static JsonQty entryOf(List<JsonQty> entries, ModelEntry factor) {
        for (JsonQty entry : entries) {
            if (factor.getServerFactorId().equals(entry.fId)) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void anEntryChangedOnTheServerComesBackOnTheNextSync() throws Exception {
        app = DataTestSupport.restartApp();
        server = startServer(FactorManager.getInstance().getFactorsetVersion());
        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        FactorQty entry = moodEntry();
        entry.setValue(7.5);
        entry.save();
        sync();

        // another installation of the user changes the entry
        JsonQty onServer = entryOf(entriesOnServer(), mood());
        // The pulled copy is edited to look like another installation's change: a new value, the
        // current time as update time, another installation id, and cId 1.
        onServer.value = 3.0;
        onServer.cUpdatedAt = System.currentTimeMillis();
        onServer.iId = "another installation";
        onServer.cId = 1;
        // Pushed straight through the API client, bypassing the app's sync, so the local entry
        // still holds 7.5 until the next sync().
        MsenseApiClient.getClient(app).pushQtys(User.getInstance().getAuthToken(), 0, 0,
                FactorManager.getInstance().getFactorsetVersion(), Collections.singletonList(onServer)).execute();

        sync();
        FactorQty changed = moodEntry();
        // The same local id shows the server change was written into the existing entry rather
        // than added as a second one.
        assertEquals(entry.getFactorQtyId(), changed.getFactorQtyId());
        assertEquals(3.0, changed.getValue(), 0);
        assertTrue(cacheInvalidatedFor(day));
    }

    @Test
    public void aNewerFactorSetOnTheServerMarksTheAppOutdated() throws Exception {
        app = DataTestSupport.restartApp();
        int factorsetVersion = FactorManager.getInstance().getFactorsetVersion();
        // The server is one version ahead, e.g. app set 4 and server 5; after the sync the user
        // records 4 as the outdated version.
        server = startServer(factorsetVersion + 1);
        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        assertFalse(User.getInstance().isOutdated());

        sync();
        assertTrue(User.getInstance().isOutdated());
        assertEquals(Integer.valueOf(factorsetVersion), User.getInstance().getOutdatedFactorsetVersion());
    }

    @Test
    public void aPushThatCannotReachTheServerReportsTheError() throws Exception {
        app = DataTestSupport.restartApp();
        server = startServer(FactorManager.getInstance().getFactorsetVersion());
        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        FactorQty entry = moodEntry();
        entry.setValue(5.0);
        entry.save();
        // Stopped before the push so the push cannot reach it, and nulled so stop() does not stop
        // it again.
        server.stop();
        server = null;

        // A one-element array, because the anonymous callback can only capture effectively final
        // locals. The assertion right after the call expects handleError to have run by then.
        final Throwable[] error = {null};
        Robolectric.buildIntentService(ServerSyncIntent.class).create().get().pushQtyChanges(new DefaultCallback() {
            @Override
            public void handleError(Throwable e) {
                error[0] = e;
            }
        });
        assertNotNull(error[0]);
    }

    @Test
    public void anExpiredTokenIsRenewedBeforeTheSync() throws Exception {
        app = DataTestSupport.restartApp();
        server = startServer(FactorManager.getInstance().getFactorsetVersion());
        // A negative lifetime makes the token handed out at registration already a minute past
        // expiry. Tokens issued afterwards last an hour (3600000 ms).
        server.setTokenLifetimeMillis(-60000);
        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        String expired = User.getInstance().getAuthToken();
        server.setTokenLifetimeMillis(3600000);
        FactorQty entry = moodEntry();
        entry.setValue(5.0);
        entry.save();

        sync();
        String renewed = User.getInstance().getAuthToken();
        assertNotEquals(expired, renewed);
        // The exp claim is in seconds, so it is multiplied by 1000 before being compared with the
        // clock in milliseconds.
        assertTrue(Long.parseLong(JwtUtil.getClaimString(renewed, "exp")) * 1000 > System.currentTimeMillis());
        // The mood entry is the only one saved, so it is expected as the first entry on the
        // server.
        assertEquals(5.0, entriesOnServer().get(0).value, 0);
    }

    @Test
    public void aLostTokenIsFetchedAgainOnceWhenTheLoginFixFlagIsSet() throws Exception {
        app = DataTestSupport.restartApp();
        server = startServer(FactorManager.getInstance().getFactorsetVersion());
        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        // After saveDefault, the login-fix flag is added. The sync must leave a token in place and
        // take the flag off again.
        User.getInstance().saveDefault();
        User.getInstance().addFlag("FLAG_LOGIN_FIX");

        sync();
        assertNotNull(User.getInstance().getAuthToken());
        assertFalse(User.getInstance().hasFlag("FLAG_LOGIN_FIX"));
    }
}
