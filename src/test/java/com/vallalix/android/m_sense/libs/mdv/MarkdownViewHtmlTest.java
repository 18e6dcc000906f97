/*
 * Checks that MarkdownView turns a markdown asset into HTML and loads it into its web view with a
 * link to the given stylesheet. Robolectric's shadow records the last loadDataWithBaseURL call,
 * and its base URL, MIME type and HTML body are asserted.
 */
package com.vallalix.android.m_sense.libs.mdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** An info page: the markdown asset becomes the page's HTML, styled by the CSS the fragment names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarkdownViewHtmlTest {

    /**
     * The config runs this test under a plain Application rather than the app's own application
     * class.
     */
    @Test
    public void markdownAssetIsShownAsHtmlWithItsStylesheet() {
        MarkdownView view = new MarkdownView(RuntimeEnvironment.getApplication());
        view.loadMarkdownFile("file:///android_asset/markdown/de_Startscreen.md",
                "file:///android_asset/markdown/style/classic_msensed.css");

        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        // With the asset root as base URL, the page can resolve asset paths such as the
        // stylesheet's.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data, page.data.contains("<h1>Warum ist die Analyse gesperrt?</h1>"));
        assertTrue(page.data, page.data.contains("<p>Die Analyse wird freigeschaltet"));
        // The CSS path is passed through unchanged into a link's href.
        assertTrue(page.data, page.data.contains("href=\"file:///android_asset/markdown/style/classic_msensed.css\""));
    }
}
