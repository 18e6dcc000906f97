/*
 * Runs the drawer's share and feedback items in one launched main activity. Share must start a
 * chooser with the recommendation title, and its wrapped ACTION_SEND intent must carry plain text
 * with a fixed subject and body. Feedback must lead, through AppTestSupport.follow, to the support
 * chat's ConversationActivity.
 */
package com.vallalix.android.m_sense.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.vallalix.android.m_sense.AppTestSupport;
import com.vallalix.android.m_sense.DataTestSupport;
import com.vallalix.android.m_sense.MainActivity;
import com.vallalix.android.msense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.smooch.ui.ConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the drawer's share item offers the recommendation text, its feedback item opens the support chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndFeedbackJobTest {

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void shareOffersTheRecommendationAndFeedbackOpensTheSupportChat() throws Exception {
        DataTestSupport.restartApp();
        AppTestSupport.startServers();
        MainActivity main = AppTestSupport.launchMain();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.drawerNavigationView);

        drawer.getMenu().performIdentifierAction(R.id.draweritem_share, 0);
        // The next started activity is the chooser, not the send intent; the send intent is nested
        // in its EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("M-sense weiterempfehlen", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Probier mal die Migräne- und Kopfschmerz-App 'M-sense'", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The whole body is compared, line breaks included, so any change to the recommendation
        // text fails this line.
        assertEquals("Hallo,\nprobiere doch mal die Migräne- und Kopfschmerz-App 'M-sense' aus, sie kann "
                + "dir helfen deine Kopfschmerzen zu reduzieren.\nMehr Informationen findest du unter www.product.example",
                share.getStringExtra(Intent.EXTRA_TEXT));

        drawer.getMenu().performIdentifierAction(R.id.draweritem_feedback, 0);
        Activity chat = AppTestSupport.follow(main);
        assertTrue(chat instanceof ConversationActivity);
        // The chat's window is compared by the string form of its text list, so it must show the
        // single text 'Support-Chat' and nothing else.
        assertEquals("[Support-Chat]", AppTestSupport.texts(chat.getWindow().getDecorView()).toString());
    }
}
