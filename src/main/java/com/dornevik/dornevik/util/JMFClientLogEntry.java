/*
 * Holds one log line (time stamp, message and warning flag) and draws it as a fixed-height row.
 * The row shows the date, then an optional warning icon, then the message, all on one vertically
 * centered baseline. The paints, the row height and the scaled icon are static, built by the first
 * constructor call and used by every row.
 */
package com.dornevik.dornevik.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JMFClientLogEntry 	
{
	private static Paint datePaint, textPaint, rectPaint, fillPaint;
	/**
	 * Zero until the first entry is built; it is derived from that entry's date, so every row has
	 * the same height.
	 */
	private static int height;
	private static Bitmap warningBitmap;

	private Rect rect = new Rect();
	private String messageDate, message;
	private boolean warning;
	
	public JMFClientLogEntry(Date date, String message, boolean warning)
	{
		SimpleDateFormat format = new SimpleDateFormat("M/dd/yyyy hh:mm:ss a");
		this.messageDate = format.format(date);
		// A null message becomes an empty string, so drawing needs no null check.
		this.message = (message == null) ? "" : message;
		this.warning = warning;
		
		if (datePaint == null)
		{
			float fontSize = JMFApplication.GetPixelsFromInchesX(.097222222f);
		
			datePaint = new Paint();
			datePaint.setColor(Util.navy);
			datePaint.setTextSize(fontSize);
			
			textPaint = new Paint();
			textPaint.setColor(Color.DKGRAY);
			textPaint.setTextSize(fontSize);

			rectPaint = new Paint();
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(Util.oneNinetySixth);
			rectPaint.setColor(Util.whiteSmoke);
			
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Util.gainsboro);
			
			textPaint.getTextBounds(messageDate, 0, this.messageDate.length(), rect);

			// The row height is the larger of two date text heights plus Util.oneSixteenth and 0.3
			// times the device DPI. The icon is scaled to fit that height minus Util.oneSixteenth.
			height = Math.max(2 * rect.height() + Math.round(Util.oneSixteenth), Math.round(.3f * JMFApplication.GetFloatDeviceDPIX()));
			warningBitmap = Util.scaleBitmapAndKeepRation(JMFActivity.GetBitmap("Logs Warning"), height - Math.round(Util.oneSixteenth), height - Math.round(Util.oneSixteenth));
		}
	}

	public static int GetHeight()
	{
		return height;
	}
	
	public String GetMessage()
	{
		return this.message;
	}
	
	public int DrawLog(Canvas c, int top, int bounds, boolean highlite)
	{
		// The date is measured with textPaint but drawn with datePaint; both have the same text
		// size, so this width sets where the icon or message starts.
		textPaint.getTextBounds(messageDate, 0, this.messageDate.length(), rect);

		if(c != null)
		{
			c.drawRect(0, top, bounds, top + height, rectPaint);
			if(highlite)
			{
				c.drawRect(0, top, bounds, top + height, fillPaint);
			}
			float y;

			int x = Util.marginPadding;
			// Subtracting half of descent plus ascent puts the middle of the text at the middle of
			// the row.
			y = top + height / 2f - (textPaint.descent() + textPaint.ascent())/2;	// center it vertically
			
			c.drawText(messageDate, x, y, datePaint);

			x += rect.width() + Util.oneSixteenth;
			if(warning)
			{
				c.drawBitmap(warningBitmap, x, top + Util.oneThirtySecond, null);
				x += warningBitmap.getWidth() + Util.oneSixteenth;
			}
			
			c.drawText(message, x, y, textPaint);
		}
		return top + height;
	}
 
}
