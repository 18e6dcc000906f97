package com.vallalix.android.m_sense.api.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factors.FactorBase;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.m_sense.util.JwtUtil;
import com.vallalix.android.m_sense.util.UserAccount;
import com.vallalix.backend.BackendServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.await;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.register;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.startServer;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.stopServer;
import static com.vallalix.android.m_sense.api.backend.BackendTestSupport.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The calls of the account screens (edit, delete, password reset) against the backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendAccountApiTest {
    private BackendServer server;

    @After
    public void stop() {
        stopServer(server);
    }

    private static int count(String sql) {
        SQLiteDatabase db = ((AndroidDatabase) FlowManager.getDatabase(DataPlaceholder.class).getWritableDatabase()).getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void nameEmailAndPasswordChangeAndADeletedAccountLeavesNoSyncState() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        server = startServer(FactorManager.getInstance().getFactorsetVersion());
        register(app, "anna@example.org", "geheim12", "Anna", "Berg");
        FactorQty entry = ((FactorBase) FactorManager.getInstance().getFactorByGlobalId("mood"))
                .getEntry(LocalDate.now(MsenseApplication.getAppTimeZone()), null);
        entry.setValue(7.0);
        entry.save();
        sync();
        MsenseApiInterface api = MsenseApiClient.getClient(app);
        String token = User.getInstance().getAuthToken();

        assertEquals(200, api.updateUser(token, new ApiUser(null, null, "Anne", "Bergmann")).execute().code());
        long userId = Long.parseLong(JwtUtil.getClaimString(token, "uId"));
        assertEquals(401, api.updateEmail(userId, new UpdateEmailContainer("anne@example.org", "falsch12")).execute().code());
        assertEquals(200, api.updateEmail(userId, new UpdateEmailContainer("anne@example.org", "geheim12")).execute().code());
        assertEquals(401, api.updatePassword(token, new UpdatePasswordContainer("falsch12", "neu12345")).execute().code());
        assertEquals(200, api.updatePassword(token, new UpdatePasswordContainer("geheim12", "neu12345")).execute().code());
        AuthResponse login = api.auth(new ApiUser("anne@example.org", "neu12345")).execute().body();
        assertEquals("Anne", login.getFirstName());
        assertEquals("Bergmann", login.getLastName());

        assertFalse(api.verifyPassword(token, new PasswordVerificationContainer("geheim12")).execute().body());
        assertTrue(api.verifyPassword(token, new PasswordVerificationContainer("neu12345")).execute().body());
        assertEquals(200, api.deleteUser(token).execute().code());
        assertEquals(401, api.auth(new ApiUser("anne@example.org", "neu12345")).execute().code());
        assertEquals(401, api.verifyPassword(token, new PasswordVerificationContainer("neu12345")).execute().code());

        assertTrue(count("select count(*) from FactorQty where SERVER_QTY_ID is not null") > 0);
        final boolean[] reset = {false};
        UserAccount.resetServerSyncState().success(transaction -> reset[0] = true).build().execute();
        await(() -> reset[0]);
        assertEquals(0, count("select count(*) from FactorQty where SERVER_QTY_ID is not null or CLIENT_SYNCED_AT is not null"));
        assertEquals(0, count("select count(*) from Factor where SERVER_FACTOR_ID is not null"));
        assertEquals(0, User.getInstance().getStartDate());
        assertEquals(0, User.getInstance().getEndDate());
    }

    @Test
    public void aResetLinkSetsANewPasswordOnce() throws Exception {
        MsenseApplication app = DataTestSupport.restartApp();
        server = startServer(FactorManager.getInstance().getFactorsetVersion());
        MsenseApiInterface api = MsenseApiClient.getClient(app);
        api.createUser(new ApiUser("anna@example.org", "geheim12")).execute();

        assertEquals(404, api.requestResetPasswordLink(new RequestResetPasswordContainer("niemand@example.org")).execute().code());
        assertEquals(201, api.requestResetPasswordLink(new RequestResetPasswordContainer("anna@example.org")).execute().code());
        String resetToken = Uri.parse(server.getMailedResetLink("anna@example.org")).getQueryParameter("token");
        assertEquals("anna@example.org", JwtUtil.getClaimString(resetToken, "mail"));

        assertEquals(200, api.updatePassword(resetToken, new ResetPasswordContainer("neu12345")).execute().code());
        assertEquals(401, api.updatePassword(resetToken, new ResetPasswordContainer("noch12345")).execute().code());
        assertEquals(401, api.auth(new ApiUser("anna@example.org", "geheim12")).execute().code());
        assertEquals(200, api.auth(new ApiUser("anna@example.org", "neu12345")).execute().code());
    }
}
