/*
 * Canvas helpers for boxed labels: SeperateLabels wraps a string into lines that fit a width, and
 * DrawTextCenter draws such a list aligned and vertically centred in a box. DrawRectangle fills
 * and outlines a plain or rounded box and returns its inner area, and GetTextPaint builds the text
 * Paint. Measure and draw with the same Paint so that wraps and positions agree.
 */
package com.dornevik.dornevik.util;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.dornevik.dornevik.activities.JMFApplication;

import java.util.ArrayList;

public class DrawingHelpers {

	public static void DrawTextCenter(Canvas c, Paint p, RectF box, Paint.Align justify, ArrayList<String> lst)
	{
		Rect dimesBox = new Rect();
		int textHeight = 0;
		String tmp = "Xj_"; // include ascenders and descenders to get height of complete line
		p.getTextBounds(tmp, 0, tmp.length(), dimesBox);
		textHeight = dimesBox.height();
		
		
		// One line is centred by font metrics, where ascent is negative: with top 10, height 40,
		// ascent -12 and descent 4 the baseline is 10+20+4 = 34.
		if(lst.size() == 1)
		{
			tmp = lst.get(0);
			float textWidth = p.measureText(tmp);
			switch (justify)
			{
				case LEFT:
					// to vertically align:
					c.drawText(tmp, box.left, (float) (box.height() / 2.0) - ((p.descent() + p.ascent()) / 2) + box.top, p);	
					break;
					
				case RIGHT:
					c.drawText(tmp, box.left + (box.width() - textWidth), (float) (box.height() / 2.0) - ((p.descent() + p.ascent()) / 2) + box.top, p);
					break;
					
				case CENTER:
					c.drawText(tmp, box.centerX() - (textWidth / 2), (float) (box.height() / 2.0) - ((p.descent() + p.ascent()) / 2) + box.top, p);
					break;
			}
		}
		else
		{
			// Figure out the height of the label block
			float yAdjText = (textHeight * lst.size()); 
			// Several lines use the Xj_ height as spacing, so 3 lines of height 20 around centerY
			// 100 get baselines 80, 100 and 120. An empty list lands here and draws nothing.
			yAdjText = box.centerY() - yAdjText/2;
			yAdjText += (textHeight / 2.0F);
			switch (justify)
			{
				case LEFT:
					for(int i = 0; i < lst.size(); ++i)
					{
						c.drawText(lst.get(i), box.left, yAdjText, p);
						yAdjText += textHeight;
					}
					break;
				case RIGHT:
					for(int i = 0; i < lst.size(); ++i)
					{
						float textWidth = p.measureText(lst.get(i));
						c.drawText(lst.get(i), box.right - textWidth, yAdjText, p);
						yAdjText += textHeight;
					}
					break;
					
				case CENTER:
					for(int i = 0; i < lst.size(); ++i)
					{
						float textWidth = p.measureText(lst.get(i));
						
						c.drawText(lst.get(i), box.centerX() - (textWidth / 2), yAdjText, p);
						yAdjText += textHeight;
					}
					break;
			}	
		}
	}
	
	public static Paint GetTextPaint(Typeface tf, boolean strikeThrough, boolean underline, double fontSize, int foreColor)
	{
		Paint textPaint = new Paint();

		if (strikeThrough && underline)
			textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
		else if (strikeThrough)
			textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		else if (underline)
			textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		// Font size is in points, and dividing by 72 gives inches, so 12 pt becomes 1/6 inch
		// before the conversion to pixels.
		textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(fontSize / 72));
		textPaint.setTypeface(tf);
		textPaint.setColor(foreColor);
		return textPaint;
	}
	
	public static RectF DrawRectangle(
			Canvas canvas, Paint brush, Paint p, int left, int top, int right, int bottom, float cornerDiameters, float lineWeight, boolean disabled)
	{
		if(disabled)
		{
			// Scales each colour channel by 0xCC/0xFF, about 80%, to dim a disabled box. The
			// filter stays on the brush after this call.
			brush.setColorFilter(new LightingColorFilter(0xFFCCCCCC,0x000000));
		}
		else
		{
			brush.setColorFilter(null);
		}
		
		float lineAdj = (lineWeight / 2);
		
		// Each edge moves in by half the line weight, rounded, so weight 3 moves each side 2
		// pixels. The returned area is then inset by the full weight again.
		return DrawRectangle(
				canvas, brush, p, left + Math.round(lineAdj), top + Math.round(lineAdj),
				right - Math.round(lineAdj), bottom - Math.round(lineAdj), cornerDiameters, lineWeight);
		
	}
	
	public static RectF DrawRectangle(
			Canvas canvas, Paint brush, Paint p, int left, int top, int right, int bottom, float cornerDiameters, float innerLineWeight)
	{
		float fLeft = left;
		float fTop = top;
		float fRight = right;
		float fBottom = bottom;
		
		RectF rectOfFigure = new RectF(fLeft, fTop, fRight, fBottom);
		
		if (cornerDiameters > 0)
		{
			canvas.drawRoundRect(fLeft, fTop, fRight, fBottom, cornerDiameters / 2, cornerDiameters / 2, brush);
			
			if(p!=null)
				canvas.drawRoundRect(fLeft, fTop, fRight, fBottom, cornerDiameters / 2, cornerDiameters / 2, p);
			
			if (innerLineWeight > 0)
			{
				rectOfFigure.inset(innerLineWeight, innerLineWeight);
			}
		}
		else
		{
			canvas.drawRect(fLeft, fTop, fRight, fBottom, brush);
			
			if(p!=null)
				canvas.drawRect(fLeft, fTop, fRight, fBottom, p);
			
			if (innerLineWeight > 0)
			{
				rectOfFigure.inset(innerLineWeight, innerLineWeight);
			}
		}
		
		return rectOfFigure;
	}		

	/**
	 * Wraps greedily, measuring the current line before each character is added. On overflow it
	 * backs up to the last space, or trims one long word until it fits, and '\n' forces a break.
	 */
	public static ArrayList<String> SeperateLabels(String s, Paint p, float width)
	{
		ArrayList<String> lst = new ArrayList<String>();
		
		int indexInString;
		float _width = width - Util.marginPadding;
		char[] cTexts = s.toCharArray();
		String tmp = "";
		for (indexInString = 0; indexInString < cTexts.length; indexInString++)
		{
			float textSize = p.measureText(tmp);
		    if (textSize < _width)
		    {
		    	char cThisChar = cTexts[indexInString];
		    	if(cThisChar == '\n')
		    	{
		    		lst.add(tmp.trim());
		    		tmp = "";
		    		continue;
		    	}
		    	
		    	tmp += cThisChar;
		    }
		    else
		    {
		    	if (cTexts[indexInString] != ' ' &&  indexInString > 0)
		    	{
		    		// Trace with room for 3 characters in "ab cd": at 'd' the line "ab c" is too
		    		// wide, so 'c' and the space are dropped. "ab" is kept and the scan resumes at
		    		// the space, giving "ab" and "cd".
		    		do
		    		{
		    			if(cTexts[indexInString] != ' ' && indexInString > 0)
		    			{
		    				tmp = tmp.substring(0, tmp.length() - 1);
		    				indexInString--;
		    			}
		    			else
		    			{
			    			break;
		    			}
		    		}while(tmp.contains(" ") || !(p.measureText(tmp) < _width));
		    	}
		    	if (tmp.length() == 0)
		    	{
		    		// The line was emptied or the width leaves no room, so scanning stops and text
		    		// from here on is not returned.
		    		break;
		    	}
		    	else
		    	{
		    		indexInString--; // Backup so that 'i++' index will be at same point.
		    		lst.add(tmp.trim());
		    		tmp = "";
		    	}
	    	}
		}
		if(tmp.isEmpty() == false)
		{
			lst.add(tmp.trim());
		}
		
		return lst;
	}
	
}
