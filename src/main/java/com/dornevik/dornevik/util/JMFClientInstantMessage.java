/*
 * Holds one chat message and draws it as a bordered bubble on a Canvas, with its formatted date
 * just below. The constructor builds the shared static paints once, on the first instance, and
 * turns the ISO timestamp into a long localized date. DrawMessage uses those paints to measure the
 * message and draws only when given a canvas. It returns the y at which the next message can
 * start.
 */
package com.dornevik.dornevik.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFConversationDisplayActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class JMFClientInstantMessage
{
	/**
	 * Shared by every instance and created together by the first constructor call, so a null
	 * localPaint means none of them exist yet.
	 */
	private static Paint localPaint, localStrokePaint, nonLocalPaint, nonLocalStrokePaint;
	private static Paint localTextPaint, nonLocalTextPaint, dateTextPaint;
	
	private String from, body, messageDate;
	private boolean isLocal;
	/**
	 * Scratch bounds reused by DrawMessage, first for the sample line height and then for the date
	 * text size; drawingRect keeps the last bubble so the date can be placed under it.
	 */
	private Rect rect;
	private RectF drawingRect;
	
	public JMFClientInstantMessage(String from, String body, String messageDate, boolean isLocal)
	{
		// Calculate some static values.
		if (localPaint == null)
		{
			localPaint = new Paint();
			localPaint.setStyle(Paint.Style.FILL);
			localPaint.setColor(Util.aliceBlue);
			
			localStrokePaint = new Paint();
			localStrokePaint.setStyle(Paint.Style.STROKE);
			localStrokePaint.setColor(Util.navy);
			localStrokePaint.setStrokeWidth(Util.textBoxBorderWidth);
			
			nonLocalPaint = new Paint();
			nonLocalPaint.setStyle(Paint.Style.FILL);
			nonLocalPaint.setColor(Util.whiteSmoke);
			
			nonLocalStrokePaint = new Paint();
			nonLocalStrokePaint.setStyle(Paint.Style.STROKE);
			nonLocalStrokePaint.setColor(Util.dimGray);
			nonLocalStrokePaint.setStrokeWidth(Util.textBoxBorderWidth);
	
			// setup the text paints
			float fontSize = JMFApplication.GetPixelsFromInchesX(0.111111111f);
			
			localTextPaint = new Paint();
			localTextPaint.setColor(Color.BLACK);
			localTextPaint.setTextSize(fontSize);
			localTextPaint.setAntiAlias(true);
			
			nonLocalTextPaint = new Paint();
			nonLocalTextPaint.setColor(Color.parseColor("#194b71"));
			nonLocalTextPaint.setTextSize(fontSize);
			nonLocalTextPaint.setAntiAlias(true);
			
			dateTextPaint = new Paint();
			dateTextPaint.setColor(Color.DKGRAY);
			dateTextPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.08333333f));
			dateTextPaint.setAntiAlias(true);
		}
		
		this.from = from;
		this.body = body;
		try
		{
			// isoFormat parses the incoming text; on success the date is shown as a full date with
			// a medium time in the default locale.
			Date date = JMFConversationDisplayActivity.isoFormat.parse(messageDate);
			this.messageDate = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(date);
		}
		catch (ParseException e)
		{
			// Another form of date is shown as it came.
			this.messageDate = messageDate;
			e.printStackTrace();
		}
		this.isLocal = isLocal;

		rect = new Rect();
		drawingRect = new RectF();
	}
	
	/**
	 * Wraps the body to 90% of bounds and returns top plus the bubble height, the date height and
	 * a gap. With c null nothing is drawn, so a caller can measure a message before drawing it.
	 * For example, bounds 1000 gives a width of 900, and three lines with a 20-pixel sample height
	 * and a Util.oneSixteenth of 10 give a height of round(3 * 30) = 90.
	 */
	public int DrawMessage(Canvas  c, int top, int bounds)
	{
		ArrayList<String> strings;
		int width = Math.round(.9f * bounds);
		int height, offset;
		// local messages are aligned right, the others left with the sender shown on the first line
		
		if(isLocal)
		{
			strings = DrawingHelpers.SeperateLabels(body, localTextPaint, width - Math.round(Util.oneSixteenth));
			// The height of "Xj_", which has both capitals and descenders, is used for every line,
			// so line spacing does not depend on the words in it.
			localTextPaint.getTextBounds("Xj_", 0, 3, rect);
			height = Math.round(strings.size() * (Util.oneSixteenth + rect.height()));
			if(c != null)
			{
				// Edges are inset by half the stroke width so the border, drawn centered on them,
				// stays inside the measured box; the local bubble stops Util.oneSixteenth short of
				// the right edge.
				drawingRect.left = bounds - width + localStrokePaint.getStrokeWidth()/2;
				drawingRect.top = top + localStrokePaint.getStrokeWidth()/2;
				drawingRect.right = bounds - Util.oneSixteenth - localStrokePaint.getStrokeWidth()/2;
				drawingRect.bottom = top + height - localStrokePaint.getStrokeWidth()/2; 
				
				c.drawRect(drawingRect, localPaint);
				c.drawRect(drawingRect, localStrokePaint);
				
				offset = Math.round(Util.oneThirtySecond - localTextPaint.ascent());
				offset += top;
				for(int i = 0; i < strings.size(); i++)
				{
					c.drawText(strings.get(i), drawingRect.left + Util.oneThirtySecond, offset, localTextPaint);
					offset += rect.height() + Math.round(Util.oneThirtySecond);
				}
			}
		}
		else
		{
			strings = DrawingHelpers.SeperateLabels(body, nonLocalTextPaint, width - Math.round(Util.oneSixteenth));
			// The sender becomes the first line, so it counts toward the height and is drawn in
			// the paint's own color, while the body lines after it switch to dimGray.
			strings.add(0, from);
			
			nonLocalTextPaint.getTextBounds("Xj_", 0, 3, rect);
			height = Math.round(strings.size() * (Util.oneSixteenth + rect.height()));
			if(c != null)
			{
				drawingRect.left = Util.oneSixteenth + nonLocalStrokePaint.getStrokeWidth()/2;
				drawingRect.top = top + nonLocalStrokePaint.getStrokeWidth()/2;
				drawingRect.right = width - Util.oneSixteenth + nonLocalStrokePaint.getStrokeWidth()/2;
				drawingRect.bottom = top + height - nonLocalStrokePaint.getStrokeWidth()/2; 
				
				c.drawRect(drawingRect, nonLocalPaint);
				c.drawRect(drawingRect, nonLocalStrokePaint);

				offset = Math.round(Util.oneThirtySecond - nonLocalTextPaint.ascent());
				offset += top;
				int tmpColor = nonLocalTextPaint.getColor();
				for(int i = 0; i < strings.size(); i++)
				{
					if(i == 1)
						nonLocalTextPaint.setColor(Util.dimGray);
					c.drawText(strings.get(i), drawingRect.left + Util.oneThirtySecond, offset, nonLocalTextPaint);
					offset += rect.height() + Math.round(Util.oneThirtySecond);
				}
				// Restores the shared paint's color, because the next non-local message expects
				// its sender line in that color.
				nonLocalTextPaint.setColor(tmpColor);
			}
		}
		int dateHeight;
		// Reuses rect for the date: its width right-aligns the date inside the bubble, and its
		// baseline sits one ascent below the bubble's bottom.
		dateTextPaint.getTextBounds(messageDate, 0, messageDate.length(), rect);
		dateHeight = rect.height() + Math.round(Util.oneSixteenth);
		if(c != null)
		{
			c.drawText(messageDate, drawingRect.right - Util.oneThirtySecond - rect.width(), 
				drawingRect.bottom - dateTextPaint.ascent(), dateTextPaint);
		}
		
		return top + height + dateHeight + Math.round(Util.oneSixteenth);
	}
}
