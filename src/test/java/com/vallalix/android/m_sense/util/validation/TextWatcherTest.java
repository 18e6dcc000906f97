/*
 * Attaches each watcher to a real EditText and drives it through setText and append, which fire
 * its text change callbacks. The e-mail test counts listener calls to show it runs only when
 * validity changes. It also checks that showError sets or clears the field's error from the
 * current text.
 */
package com.vallalix.android.m_sense.util.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The registration form's checks: an e-mail address and a password of at least six characters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextWatcherTest {

    @Test
    public void emailIsCheckedAsTypedAndTheListenerHearsOnlyFlips() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // A one-element array so the lambda can count, as captured locals must be effectively
        // final.
        final int[] flips = {0};
        EmailTextWatcher watcher = new EmailTextWatcher(field, "Keine E-Mail", () -> flips[0]++);
        field.addTextChangedListener(watcher);

        field.setText("anna@example");
        field.append(".org");
        assertTrue(watcher.isValid());
        field.append(" ");
        assertFalse(watcher.isValid());
        // Two flips: invalid to valid when the domain ending is appended, back again on the
        // trailing space; the first setText leaves it invalid as it started.
        assertEquals(2, flips[0]);

        watcher.showError();
        assertEquals("Keine E-Mail", field.getError().toString());
        field.setText("anna@example.org");
        watcher.showError();
        // With valid text, showError clears the error to null.
        assertNull(field.getError());
    }

    @Test
    public void passwordNeedsSixCharacters() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        MinLengthTextWatcher watcher = new MinLengthTextWatcher(field, "Zu kurz");
        field.addTextChangedListener(watcher);
        // Five characters is one short of the minimum; six is the least that passes.
        field.setText("12345");
        assertFalse(watcher.isValid());
        field.setText("123456");
        assertTrue(watcher.isValid());
    }
}
