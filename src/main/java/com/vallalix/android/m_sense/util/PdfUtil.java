/*
 * Renders a list of views into a PDF file, one A4 page per view, and offers a file to other apps
 * through a share chooser. createPdf produces the file that openPdf can then send with
 * ACTION_SEND; the two methods share no state.
 */
package com.vallalix.android.m_sense.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PdfUtil {

    public static final String TAG = PdfUtil.class.getSimpleName();

    /**
     * Show share dialog for given file
     * @param context activity context
     * @param file file
     */
    public static void openPdf(Context context, File file) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("application/pdf");
        // The file goes out as a file URI in the stream extra, and the PDF MIME type limits the
        // chooser to apps that accept that type.
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        context.startActivity(Intent.createChooser(i, "Sende Arztreport via:"));
    }

    /**
     * Writes a PDF file with the given contents.
     * @param context context
     * @param portrait portrait or landscape
     * @param contents content
     * @param outFile destination file
     */
    public static void createPdf(Context context, boolean portrait, List<View> contents, File outFile) {

        // Below KitKat nothing is written, so outFile may not exist after the call returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.w(TAG, "Android version below Android KitKat, PDF could not be generated");
            return;
        }

        PrintAttributes.MediaSize pageSize = PrintAttributes.MediaSize.ISO_A4;
        if (!portrait) {
            pageSize = pageSize.asLandscape();
        }

        // Minimum margins are zero, so the whole page is available for drawing.
        PrintAttributes printAttr = new PrintAttributes.Builder().
                setMediaSize(pageSize).setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintedPdfDocument doc = new PrintedPdfDocument(context, printAttr);
        int pageNo = 0;
        for (View content : contents) {
            // Pages are numbered from 0 while the log counts from 1. Each view is drawn at half
            // scale and its page is finished before the next one starts, because a PdfDocument
            // allows only one open page at a time.
            PdfDocument.Page page = doc.startPage(pageNo);
            page.getCanvas().scale(0.5f, 0.5f);
            Log.d(TAG, "Printing page " + (++pageNo));

            content.draw(page.getCanvas());
            doc.finishPage(page);
        }

        try {
            OutputStream fileOut = new FileOutputStream(outFile);
            doc.writeTo(fileOut);
            fileOut.close();
            Log.d(TAG, "PDF written to " + outFile.toString());
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return;
        }

        doc.close();
    }
}
