/*
 * Renders markdown from the app's assets in a WebView. loadMarkdownFile strips the asset URL
 * prefix, reads the file as UTF-8 text, converts it to HTML with commonmark and wraps it in a page
 * that links the stylesheet.
 */
package com.vallalix.android.m_sense.libs.mdv;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A WebView that shows a markdown file from the app's assets as HTML, styled by a CSS file.
 */
public class MarkdownView extends WebView {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the markdown file at url (a file:///android_asset/ url) and shows it with the
     * stylesheet at cssUrl.
     */
    public void loadMarkdownFile(String url, String cssUrl) {
        String markdown;
        try {
            markdown = readAsset(url.substring(ASSET_PREFIX.length()));
        } catch (IOException e) {
            // A missing or unreadable asset comes out as an unchecked exception that carries the
            // IOException as its cause.
            throw new IllegalArgumentException("Markdown file " + url + " could not be read", e);
        }
        String body = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));
        String html = "<html><head><meta charset=\"utf-8\"/>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssUrl + "\"/></head>"
                + "<body>" + body + "</body></html>";
        loadDataWithBaseURL(ASSET_PREFIX, html, "text/html", "UTF-8", null);
    }

    private String readAsset(String path) throws IOException {
        StringBuilder text = new StringBuilder();
        InputStream in = getContext().getAssets().open(path);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so a newline is put back after each line; the parser
                // needs them to separate paragraphs and other blocks.
                text.append(line).append('\n');
            }
        } finally {
            // Closing in finally releases the asset even when reading fails.
            in.close();
        }
        return text.toString();
    }
}
