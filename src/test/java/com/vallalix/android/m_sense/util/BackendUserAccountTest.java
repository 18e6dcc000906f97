/*
 * Runs account flows against a locally started backend server: registering, a refused second
 * registration, a wrong login, a correct login and a switch to another account. Each test restarts
 * the app and starts the server with the app's factor set version; the @After hook stops it
 * through the shared field. The account calls finish asynchronously and report through a toast or
 * a callback, so each check first waits with await for that toast text or flag.
 */
package com.vallalix.android.m_sense.util;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.api.backend.ApiUser;
import com.vallalix.android.m_sense.api.backend.MsenseApiClient;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.backend.BackendServer;
import com.vallalix.android.msense.R;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.await;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.register;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.startServer;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.stopServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackendUserAccountTest {
    private BackendServer server;

    @After
    public void stop() {
        stopServer(server);
    }

    @Test
    public void registerAndLoginStoreTokenAndNamesAndRefuseWrongInput() throws Exception {
        final MsenseApplication app = DataTestSupport.restartApp();
        // The server is given the factor set version the app uses, so the two agree on which
        // factors exist.
        server = startServer(FactorManager.getInstance().getFactorsetVersion());

        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        User user = User.getInstance();
        assertEquals("Anna", user.getFirstName());
        assertEquals("Berg", user.getLastName());
        assertEquals("anna@example.org", user.getEmail());
        assertEquals("geheim12", user.getPassword());
        String firstToken = user.getAuthToken();
        // The token is a JWT. Its uId claim names the backend user and is compared again after the
        // later login.
        assertNotNull(JwtUtil.getClaimString(firstToken, "uId"));
        assertNotNull(user.getInstallationId());

        // Registering the same address a second time must be refused and reported by toast; the
        // empty callback is not expected to run.
        UserAccount.registerUser(app, () -> { }, "anna@example.org", "anders12", "Anna", "Berg");
        await(() -> app.getString(R.string.toast_register_email_already_used).equals(ShadowToast.getTextOfLatestToast()));

        UserAccount.login(app, () -> { }, "anna@example.org", "falsch12");
        await(() -> app.getString(R.string.toast_login_wrong_email_or_password).equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves the stored token as it was.
        assertEquals(firstToken, user.getAuthToken());

        // The user is saved and then its first name cleared, so the later assertion shows that
        // login brings the name back.
        user.saveDefault();
        user.setFirstName(null);
        // A one-element array lets the lambda set the flag, since a local captured by a lambda
        // must be effectively final.
        final boolean[] loggedIn = {false};
        UserAccount.login(app, () -> loggedIn[0] = true, "anna@example.org", "geheim12");
        await(() -> loggedIn[0]);
        assertNotNull(User.getInstance().getAuthToken());
        assertEquals("Anna", User.getInstance().getFirstName());
        // Both tokens carry the same uId, so the login reached the account that register created.
        assertEquals(JwtUtil.getClaimString(firstToken, "uId"), JwtUtil.getClaimString(User.getInstance().getAuthToken(), "uId"));
    }

    @Test
    public void changingTheUserWipesTheLocalDataAndLogsInTheOtherAccount() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        server = startServer(FactorManager.getInstance().getFactorsetVersion());
        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        LocalDate today = LocalDate.now(MsenseApplication.getAppTimeZone());
        FactorBase mood = (FactorBase) FactorManager.getInstance().getFactorByGlobalId("mood");
        FactorQty entry = mood.getEntry(today, null);
        entry.setValue(7.0);
        entry.save();
        // The second account is created directly through the API client, so the app still holds
        // the first user's session and mood entry.
        MsenseApiClient.getClient(app).createUser(new ApiUser("ben@example.org", "geheim34", "Ben", "Roth")).execute();

        final boolean[] loggedIn = {false};
        UserAccount.changeUserAndLogin(app, () -> loggedIn[0] = true, "ben@example.org", "geheim34");
        // Running the main looper's queued work lets the confirmation dialog show before the test
        // presses its positive button.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> loggedIn[0]);

        assertEquals("ben@example.org", User.getInstance().getEmail());
        assertEquals("Ben", User.getInstance().getFirstName());
        assertTrue(MsenseApplication.isMigrationDone());
        // The cache is cleared so the entry is loaded from storage rather than memory; isNew then
        // shows the earlier mood value was wiped.
        DataTestSupport.clearQtyCache();
        assertTrue(mood.getEntry(today, null).isNew());
        boolean userChangeSent = false;
        // Scans every broadcast the app sent for the user-changed action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            userChangeSent |= intent.getAction().equals("com.vallalix.android.m_sense.receivers.USER_CHANGED");
        }
        assertTrue(userChangeSent);
    }
}
