/*
 * Draws a white status strip showing a centred sync message of one or two lines, with a progress
 * bar along its lower edge when the progress is not negative. SetContent stores the message and
 * progress, hides the strip whenever the message is null or empty, and requests a redraw. onDraw
 * reads that state. The four paints and textHeight are static: only the first instance builds
 * them, and every later instance shares them. The ControlLocation methods place the strip at the
 * bottom of the height passed to the constructor.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

public class JMFStatusBar extends View implements ControlLocation {

    private int height, width;
    /**
     * Baseline offset for every line of text. It is shared by all instances because it is measured
     * only once, with the shared textPaint.
     */
    private static int textHeight;
    private String syncMessage;
    private double syncProgress;
    private boolean visible;

    private static Paint textPaint, paintProgress, progressBackground, backgroundPaint;

    private int statusBarHeight;
    private int progressBarTop;

    public JMFStatusBar(Context context, int height, int width, double syncProgress, String syncMessage) {
        super (context);

        this.height = height;
        this.width = width;
        visible = false;
        // Runs before the paints may exist. It only stores values and calls invalidate, so no
        // drawing happens here.
        this.SetContent(syncProgress, syncMessage);
        // progressBackground acts as the marker that all four static paints and textHeight are
        // already set up.
        if (progressBackground == null) {
            paintProgress = new Paint();
            paintProgress.setColor(Color.argb(255, 46, 139, 87));
            paintProgress.setStyle(Paint.Style.FILL);
            progressBackground = new Paint();
            progressBackground.setColor(Color.argb(255, 169, 169, 169));
            progressBackground.setStyle(Paint.Style.FILL);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.WHITE);
            backgroundPaint.setStyle(Paint.Style.FILL);

            textPaint = new Paint();
            textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.125));
            textPaint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect(); // the height of "Xj_" is used for all labels.
            textPaint.getTextBounds("Xj_", 0, 3, bounds);
            textHeight = bounds.height();
        }

        // The strip is one toolbar height plus a sixteenth. The progress bar takes the bottom
        // sixteenth, from progressBarTop down to statusBarHeight.
        statusBarHeight = Math.round(Util.toolbarHeight + Util.oneSixteenth);
        progressBarTop = statusBarHeight - Math.round(Util.oneSixteenth);
    }

    public void SetContent(double syncProgress, String syncMessage) {
        this.syncMessage = syncMessage;
        this.syncProgress = syncProgress;

        // An empty or null message hides the strip and its progress bar, whatever the progress
        // value is.
        this.visible = !(syncMessage == null || syncMessage.equals(""));

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.visible) {
            // Drawing starts at y = 0 in the view's own coordinates. The bottom anchoring exists
            // only in GetTop and GetBottom.
            canvas.drawRect(0, 0, width, statusBarHeight, backgroundPaint);
            // The message is wrapped to the width minus a sixteenth. Only the first two parts are
            // drawn, and any further parts are not shown.
            ArrayList<String> labelParts = DrawingHelpers.SeperateLabels(syncMessage, textPaint, width - Util.oneSixteenth);
            if (labelParts.size() > 1) {
                //there's 2 lines.
                canvas.drawText(labelParts.get(0), (float) width / 2, Util.oneThirtySecond + textHeight, textPaint);
                // The second baseline is one textHeight plus a thirty-second below the first.
                canvas.drawText(labelParts.get(1), (float) width / 2, Util.oneThirtySecond + textHeight + Util.oneThirtySecond + textHeight, textPaint);
            } else
                canvas.drawText(syncMessage, (float) width / 2, Util.oneThirtySecond + textHeight, textPaint);
            if (syncProgress >= 0) {
                //draw the progress bar
                canvas.drawRect(0, progressBarTop, width, statusBarHeight, progressBackground);
                // Progress is read as a percentage: 25 on a width of 400 fills from 0 to x = 100.
                // A negative value skips the bar entirely.
                canvas.drawRect(0, progressBarTop, ((float) syncProgress/100) * width, statusBarHeight, paintProgress);
            }
        }
    }


    @Override
    public int GetLeft() {
        return 0;
    }

    @Override
    public int GetRight() {
        return width;
    }

    @Override
    public int GetTop() {
        // Reported top is the given height minus the strip height, so the strip sits flush with
        // the bottom edge.
        return height - statusBarHeight;
    }

    @Override
    public int GetBottom() {
        return height;
    }
}
