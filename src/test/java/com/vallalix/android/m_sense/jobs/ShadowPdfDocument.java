/*
 * Records what the app draws on PDF pages and writes it out as a minimal, text-only PDF. startPage
 * hands out a PageCanvas and keeps it with its PageInfo in two lists that share the same index.
 * The canvas tracks translations and scales through save and restore, and turns each drawn string
 * into a positioned text operator. writeTo numbers the objects, writes them with a cross-reference
 * table of byte offsets and copies the result to the stream; only text is kept, and pages appear
 * in start order.
 */
package com.vallalix.android.m_sense.jobs;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's PDF writer: android.graphics.pdf.PdfDocument (and so
 * PrintedPdfDocument), whose native part the Robolectric host lacks. Each started page gets a
 * canvas that keeps the texts the app draws on it, at their place on the page; writeTo writes
 * them as a plain PDF with one page per finished page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Parallel to canvases: entry i of both lists belongs to the i-th started page.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<PageCanvas> canvases = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        PageCanvas canvas = new PageCanvas(info.getPageHeight());
        infos.add(info);
        canvases.add(canvas);
        // PdfDocument.Page has no public constructor, so it is built by reflection around the
        // recording canvas; the page the app receives therefore draws into this canvas.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    /**
     * Page content already lives in its canvas, so nothing happens here, and writeTo reads every
     * started page.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < infos.size(); i++) {
            // Object numbers are fixed: 1 catalog, 2 page tree, 3 font, then page i at 4 + 2i and
            // its content at 5 + 2i; two pages give kids '4 0 R 6 0 R' and contents 5 and 7.
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + infos.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < infos.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + infos.get(i).getPageWidth() + " " + infos.get(i).getPageHeight()
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            String content = canvases.get(i).content.toString();
            // Length counts the content's ISO-8859-1 bytes, the same encoding that write uses, so
            // it matches the bytes that land between the stream and endstream keywords.
            objects.add("<< /Length " + content.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "endstream");
        }

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        write(pdf, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // Each offset is taken before its object is written, so it is the byte position of the
            // 'n 0 obj' line that its xref entry points to.
            offsets.add(pdf.size());
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        // Entry 0 is the required free head of the table, so the xref count and /Size are one more
        // than the number of objects.
        write(pdf, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Offsets are zero-padded to ten digits with Locale.ROOT, so every xref line has the
            // same fixed width and plain ASCII digits.
            write(pdf, String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /** A page's canvas: follows the views' translations and scales and keeps each drawn text. */
    static class PageCanvas extends Canvas {
        private final int pageHeight;
        private final List<float[]> saved = new ArrayList<>();
        /**
         * Holds scaleX, scaleY, translateX and translateY; rotation and skew are not kept.
         */
        private float[] transform = {1, 1, 0, 0};
        private final StringBuilder content = new StringBuilder();

        PageCanvas(int pageHeight) {
            this.pageHeight = pageHeight;
        }

        @Override
        public int save() {
            saved.add(transform.clone());
            // The base level counts as 1, so the first save returns 1 and getSaveCount then
            // reports 2.
            return saved.size();
        }

        @Override
        public int getSaveCount() {
            return saved.size() + 1;
        }

        @Override
        public void restore() {
            // A restore without a matching save leaves the transform as it is instead of throwing.
            if (!saved.isEmpty()) {
                transform = saved.remove(saved.size() - 1);
            }
        }

        @Override
        public void restoreToCount(int count) {
            // Pops until the count is reached, never going below the base level 1; after two saves
            // (count 3), restoreToCount(2) pops once.
            while (getSaveCount() > Math.max(count, 1)) {
                restore();
            }
        }

        @Override
        public void translate(float dx, float dy) {
            // The offsets are multiplied by the current scale: after scale(2, 2), translate(10, 5)
            // moves the origin by 20 and 10.
            transform[2] += dx * transform[0];
            transform[3] += dy * transform[1];
        }

        @Override
        public void scale(float sx, float sy) {
            transform[0] *= sx;
            transform[1] *= sy;
        }

        @Override
        public void concat(Matrix matrix) {
            float[] values = new float[9];
            if (matrix != null) {
                matrix.getValues(values);
                // Only the translation and scale entries of the matrix are used, with translation
                // applied first; a null matrix leaves the transform unchanged.
                translate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
                scale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
            }
        }

        /** Nothing is clipped: text layouts draw only the lines inside these bounds. */
        @Override
        public boolean getClipBounds(Rect bounds) {
            bounds.set(-100000, -100000, 100000, 100000);
            return true;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Every drawText overload reduces to a plain string and the same add, so texts drawn
            // as substrings, char sequences or char arrays all end up in the content.
            add(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            add(text.substring(start, end), x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            add(text.subSequence(start, end).toString(), x, y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            add(new String(text, index, count), x, y, paint);
        }

        /**
         * A text object at the drawn place; PDF counts y from the bottom of the page. Paints the
         * host copied without their text size get a plain 12.
         */
        private void add(String text, float x, float y, Paint paint) {
            // A draw of only whitespace adds no text object.
            if (!text.trim().isEmpty()) {
                // Backslashes are doubled first so that the ones added before parentheses are not
                // doubled again; 'a(b)' becomes 'a\(b\)'.
                String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                float size = paint.getTextSize() > 0 ? paint.getTextSize() : 12;
                // The font size follows the vertical scale, and y is flipped against the page
                // height: with height 800, a translation of 100 and y = 20 at scale 1, the text
                // sits at 680.
                content.append(String.format(Locale.ROOT, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n", size * transform[1],
                        transform[2] + x * transform[0], pageHeight - (transform[3] + y * transform[1]), escaped));
            }
        }
    }
}
