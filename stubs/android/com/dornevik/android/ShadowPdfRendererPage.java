/* Stand-in for a page of Android's native PDF renderer under Robolectric (see PdfPages). */
package com.dornevik.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private int index;
    private boolean closed;
    Bitmap bitmap;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.index = index;
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return bitmap.getWidth();
    }

    @Implementation
    protected int getHeight() {
        return bitmap.getHeight();
    }

    /** Draws the page scaled to the destination (or through the given transform). */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        // The render mode is ignored and the destination's config is not checked here, unlike
        // Android, which throws IllegalArgumentException for a bad mode or a non-ARGB_8888 bitmap.
        Matrix matrix = transform != null ? transform : new Matrix();
        if (transform == null) matrix.setScale(destination.getWidth() / (float) bitmap.getWidth(), destination.getHeight() / (float) bitmap.getHeight());
        Canvas canvas = new Canvas(destination);
        if (destClip != null) canvas.clipRect(destClip);
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /** As Android's, a page closes once. */
    @Implementation
    protected void close() {
        if (closed) throw new IllegalStateException("Already closed");
        closed = true;
    }
}
