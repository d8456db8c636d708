/*
 * Draws one entry of an app list onto a canvas: a rounded card with a shaded icon panel on the
 * left and stacked text on the right. Each instance holds its own texts and icon. All paints, text
 * heights, corner radius, card height and the default logo are static and are set up by the first
 * constructor call. A caller stacks entries by passing each DrawEntry result as the next call's
 * startY. GetTop later returns the bottom recorded by the last draw.
 */
package com.dornevik.dornevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

public class JMFAppListEntry {

    private String uniqueAppId;
    private String name;
    private String description;
    private String projectName;
    /**
     * Scaled copy of the supplied image, or null when none was given; DrawEntry then uses the
     * shared default logo instead.
     */
    private Bitmap icon;

    /**
     * Y where the next entry should start, recorded by the last DrawEntry call; zero until the
     * entry has been drawn.
     */
    private int top;

    /**
     * These drawing resources are shared by every entry, so a colour change on any of them shows
     * up on all entries.
     */
    private static Paint backgroundPaint;
    private static Paint textPaint;
    private static Paint otherTextPaint;
    private static Paint imageBackgroundPaint;

    private static Paint borderPaint;

    private static int mainTextHeight;
    private static int otherTextHeight;

    private static float rounded;

    private static int projectHeight;

    private static Bitmap defaultBitmap;

    public JMFAppListEntry(String appID, String appName, String appDescription, String projName, Bitmap appImage) {
        uniqueAppId = appID;

        name = appName;
        description = appDescription;
        projectName = projName;

        if (appImage != null) {
            // Fits the image into a square whose side is oneHalf minus oneSixteenth, rounded,
            // which is the same box used for the default logo.
            icon = Util.scaleBitmapAndKeepRation(appImage, Math.round(Util.oneHalf - Util.oneSixteenth), Math.round(Util.oneHalf - Util.oneSixteenth));
        }
        else {
            icon = null;
        }

        // Only backgroundPaint is tested, so this block runs on the first construction and is then
        // skipped while that paint stays non-null.
        if(backgroundPaint == null) {
            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.parseColor("#FAFAFA"));
            textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#111111"));
            textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(1.0f / 7.2f));
            textPaint.setFakeBoldText(true);
            textPaint.setTypeface(Typeface.SANS_SERIF);
            textPaint.setAntiAlias(true);
            otherTextPaint = new Paint();
            otherTextPaint.setColor(Color.parseColor("#AAA9AD"));
            otherTextPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(1.0f / 9.0f));
            otherTextPaint.setTypeface(Typeface.SANS_SERIF);
            otherTextPaint.setAntiAlias(true);
            imageBackgroundPaint = new Paint();
            imageBackgroundPaint.setStyle(Paint.Style.FILL);
            imageBackgroundPaint.setColor(Color.parseColor("#EBEBF0"));

            borderPaint = new Paint();
            borderPaint.setStrokeWidth(Util.textBoxBorderWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.LTGRAY);
            borderPaint.setAntiAlias(true);

            Rect bounds = new Rect();
            // The sample mixes a capital, a descender and an underscore, so the measured height
            // covers the full vertical reach of a text line.
            textPaint.getTextBounds("Xj_", 0, 3, bounds);
            mainTextHeight = bounds.height();

            otherTextPaint.getTextBounds("Xj_", 0, 3, bounds);
            otherTextHeight = bounds.height();

            rounded = Util.oneThirtySecond * 1.5f;

            // Card height is half the horizontal device DPI, so every card has the same height
            // however much text it holds.
            projectHeight = Math.round(JMFApplication.GetFloatDeviceDPIX() * 0.5f);

            defaultBitmap = Util.scaleBitmapAndKeepRation(JMFActivity.GetBitmap("ImageDorneVikLogoLarge.PNG"), Math.round(Util.oneHalf - Util.oneSixteenth), Math.round(Util.oneHalf - Util.oneSixteenth));
        }
    }

    public String GetAppID() {
        return uniqueAppId;
    }

    public int GetTop() { return top; }

    /**
     * Paints the card with its top edge at startY and returns where the next card should begin.
     * The result is also stored for GetTop.
     */
    public int DrawEntry (Canvas canvas, int startY, int viewWidth) {
        canvas.drawRoundRect(Util.oneThirtySecond, startY, viewWidth - Util.oneThirtySecond, startY + projectHeight , rounded, rounded, backgroundPaint);

        canvas.drawRoundRect(Util.oneThirtySecond, startY, Util.oneHalf + Util.oneThirtySecond, startY + projectHeight, rounded, rounded, imageBackgroundPaint);
        // This square-cornered strip covers the right end of the rounded image panel, so only the
        // panel's outer left corners stay rounded against the card.
        canvas.drawRect(Util.oneHalf - Util.oneThirtySecond, startY, Util.oneHalf + Util.oneThirtySecond, startY + projectHeight, imageBackgroundPaint);


        // The border is drawn after both fills so that neither fill hides it.
        canvas.drawRoundRect(Util.oneThirtySecond, startY, viewWidth - Util.oneThirtySecond, startY + projectHeight, rounded, rounded, borderPaint);

        if (icon != null) {
            canvas.drawBitmap(icon, Util.oneSixteenth, startY + Util.oneThirtySecond, borderPaint);
        }
        else {
            canvas.drawBitmap(defaultBitmap, Util.oneSixteenth, startY + Util.oneThirtySecond, borderPaint);
        }

        // Set clipping to make sure the text doesn't bleed over
        canvas.save();
        canvas.clipRect(Util.oneHalf + Util.oneThirtySecond , startY, viewWidth - Util.oneThirtySecond, startY + projectHeight - Util.oneThirtySecond);

        float textY = startY;

        // The name is wrapped to viewWidth minus 0.625 of the horizontal DPI. Each line moves the
        // baseline down by one gap plus mainTextHeight, so the first baseline lies that far below
        // startY.
        ArrayList<String> nameLabels = DrawingHelpers.SeperateLabels(name, textPaint, viewWidth - (0.625f * JMFApplication.GetFloatDeviceDPIX()) );
        for (int i = 0; i < nameLabels.size(); i++){
            textY += Util.oneThirtySecond + mainTextHeight ;
            canvas.drawText(nameLabels.get(i), Util.oneHalf + Util.oneSixteenth, textY , textPaint);
        }
        // Moves down to the baseline of the first secondary line.
        textY += Util.oneThirtySecond + otherTextHeight;

        if (description != null) {
            // The original colour is put back afterwards because otherTextPaint is shared by all
            // entries and is used again for the project name below.
            int oldPaint = otherTextPaint.getColor();
            otherTextPaint.setColor(Util.projectBlue);
            canvas.drawText(description, Util.oneHalf + Util.oneSixteenth, textY, otherTextPaint);
            textY += Util.oneThirtySecond + otherTextHeight;
            otherTextPaint.setColor(oldPaint);
        }
        // Neither the description nor the project name is wrapped; any text past the clip
        // rectangle is cut off.
        canvas.drawText(projectName, Util.oneHalf + Util.oneSixteenth, textY , otherTextPaint);

        // For example, if projectHeight is 80 and oneSixteenth rounds to 10, a card at startY 0
        // returns 90.
        top = startY + projectHeight + Math.round(Util.oneSixteenth);

        canvas.restore();

        return top;
    }
}
