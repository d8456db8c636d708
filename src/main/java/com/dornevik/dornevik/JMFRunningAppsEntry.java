/*
 * Draws one row of a list of running app sessions onto an Android Canvas, and keeps that row's
 * session ID. The constructor stores the row's data. On the first construction only, it builds the
 * paints, text heights, row height and scaled bitmaps, which are held in static fields shared by
 * every entry. DrawEntry paints the row at a given y offset and returns the y offset where the
 * next row should start, so a caller can stack entries by passing each result into the next call.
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

public class JMFRunningAppsEntry
{

	private String sessionID;

	/**
	 * Pixel height of the sample text "Xj_" in textPaint, covering both ascender and descender. It
	 * is used as the line advance for the instance-name lines.
	 */
	private static int mainTextHeight;
	private boolean currentApp;

	private static int otherTextHeight;

	/**
	 * Height of a row's content area, set to half the horizontal device DPI value. The row's icon,
	 * text clip and buttons are all centred or bounded by it.
	 */
	private static int projectHeight;

	private Bitmap icon;

	private String stats;

	private String name;

	private String instanceName;

	private static Paint backgroundPaint;

	private static Paint textPaint;

	private static Paint otherTextPaint;

	private static Paint borderPaint;

	private static Bitmap defaultBitmap;

	private static Bitmap resumeCurrentApp;

	private static Bitmap resumeApp;

	private static Bitmap deleteIcon;

	public String GetSessionID()
	{
		return sessionID;
	}

	JMFRunningAppsEntry(String sessionID, String stats, String name, String instanceName, boolean currentApp, Bitmap icon)
	{
		this.sessionID = sessionID;
		this.currentApp = currentApp;
		// Scaled to the same box as defaultBitmap, so a custom icon and the fallback logo fill the
		// same left column. Text starts just right of that column, at oneHalf + oneThirtySecond.
		this.icon = icon != null ? Util.scaleBitmapAndKeepRation(icon, Math.round(Util.oneHalf - Util.oneSixteenth), Math.round(Util.oneHalf - Util.oneSixteenth)) : null;

		this.stats = stats;
		this.name = name;
		this.instanceName = instanceName;
		// backgroundPaint serves as the flag for the shared statics. All of them are filled in
		// together the first time an entry is built and are reused by later entries.
		if (backgroundPaint == null)
		{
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

			borderPaint = new Paint();
			borderPaint.setStrokeWidth(Util.oneNinetySixth);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(Color.LTGRAY);
			borderPaint.setAntiAlias(true);

			Rect r = new Rect();
			textPaint.getTextBounds("Xj_", 0, 3, r);
			mainTextHeight = r.height();

			otherTextPaint.getTextBounds("Xj_", 0, 3, r);
			otherTextHeight = r.height();

			// Uses a rounded half of the DPI value; for example, a value of 320 gives a row height
			// of 160 px.
			projectHeight = Math.round(JMFApplication.GetFloatDeviceDPIX() / 2);

			defaultBitmap = Util.scaleBitmapAndKeepRation(JMFActivity.GetBitmap("ImageDorneVikLogoLarge.PNG"), Math.round(Util.oneHalf - Util.oneSixteenth), Math.round(Util.oneHalf - Util.oneSixteenth));
			resumeCurrentApp = Util.scaleBitmapAndKeepRation(JMFActivity.GetBitmap("ImageClientResumeAppCurrent.PNG"), Math.round(Util.oneHalf / 2f), Math.round(Util.oneHalf / 2f));
			resumeApp = Util.scaleBitmapAndKeepRation(JMFActivity.GetBitmap("ImageClientResumeApp.PNG"), Math.round(Util.oneHalf / 2f), Math.round(Util.oneHalf / 2f));
			deleteIcon = Util.scaleBitmapAndKeepRation(JMFActivity.GetBitmap("clearpic"), Math.round(Util.oneHalf / 2f), Math.round(Util.oneHalf / 2f));
		}
	}

	private String GetDisplayableText(String s, int width, Paint paint)
	{
		char[] chars = s.toCharArray();
		String test = "";
		for (char c : chars)
		{
			if (paint.measureText(test) < width - Util.marginPadding)
				test += c;
			else
				test = test.trim();
		}
		return test;
	}

	public int DrawEntry(Canvas canvas, int yOffset, int width)
	{
		canvas.drawLine(Util.oneThirtySecond, yOffset + projectHeight + Util.oneThirtySecond, width - Util.oneThirtySecond, yOffset + projectHeight + Util.oneThirtySecond, borderPaint);

		if (icon != null)
			canvas.drawBitmap(icon, Util.oneSixteenth, yOffset + projectHeight / 2f - icon.getHeight() / 2f, null);
		else
			canvas.drawBitmap(defaultBitmap, Util.oneSixteenth, yOffset + projectHeight / 2f - defaultBitmap.getHeight() / 2f, null);

		canvas.save();
		// Limits the text to the band between the icon column and the two buttons, so long text
		// cannot draw over them. The save above lets restore undo the clip.
		canvas.clipRect(Util.oneHalf + Util.oneThirtySecond, yOffset, width - Util.oneHalf, yOffset + projectHeight - Util.oneThirtySecond);
		// Splits instanceName into lines that fit the available width. Each line advances textY by
		// a gap plus the text height before it is drawn, because drawText places the baseline at
		// the given y.
		ArrayList<String> seperated = DrawingHelpers.SeperateLabels(instanceName, textPaint, width - JMFApplication.GetFloatDeviceDPIX() * 0.625f);
		float textY = yOffset;
		for (int i = 0; i < seperated.size(); i++)
		{
			textY += Util.oneThirtySecond + mainTextHeight;
			canvas.drawText(seperated.get(i), Util.oneHalf + Util.oneThirtySecond, textY, textPaint);
		}

		textY += Util.oneThirtySecond + otherTextHeight;
		// otherTextPaint is a static shared by every entry. Its grey colour is saved here,
		// switched to blue for the name, and restored before the stats are drawn.
		int textColor = otherTextPaint.getColor();
		otherTextPaint.setColor(Util.projectBlue);
		canvas.drawText(name, Util.oneHalf + Util.oneThirtySecond, textY, otherTextPaint);

		textY += Util.oneThirtySecond + otherTextHeight;
		otherTextPaint.setColor(textColor);
		GetDisplayableText(stats, width - Math.round(JMFApplication.GetFloatDeviceDPIX() + Util.oneThird), otherTextPaint);
		canvas.drawText(stats, Util.oneHalf + Util.oneThirtySecond, textY, otherTextPaint);

		float buttonYOffset = yOffset + projectHeight / 2f - deleteIcon.getHeight() / 2f;

		// Restored before the buttons are drawn, so they fall outside the text clip and are not
		// cut off.
		canvas.restore();

		canvas.drawBitmap(deleteIcon, width - Util.oneHalf, buttonYOffset, null);
		// Both buttons are scaled to oneHalf/2, so the delete icon at width - oneHalf and this
		// icon at width - oneHalf/2 sit side by side at the right edge. The icon shown depends on
		// whether this is the current app.
		canvas.drawBitmap(currentApp ? resumeCurrentApp : resumeApp, width - Util.oneHalf / 2f, buttonYOffset, null);

		// Returns the next row's offset: the content height plus a one-sixteenth gap, rounded to
		// whole pixels.
		return yOffset + projectHeight + Math.round(Util.oneSixteenth);
	}
}
