/*
 * Holds a font description: a name, a size and four style flags, built either from typed arguments
 * or from an array of strings. textSize measures a string by setting up a Paint with that
 * typeface, size and style. It takes the width from the glyph bounds and the height from the font
 * metrics. JMFGridPrintInfo relies on this height to derive a default row height when none is
 * given.
 */
package com.dornevik.dornevik.printing;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.drawing.JMFTextSize;
import com.dornevik.dornevik.util.Util;

public class JMFFont {

	private static final String LOG_TAG = "JMFFont";
	
	private String mFontName = null;
	private double mFontSize = 0.0;
	private boolean mIsBold = false;
	private boolean mIsUnderlined = false;
	private boolean mIsItalic = false;
	private boolean mIsStrikethrough = false;
	
	public JMFFont(String fontName, double fontSize, boolean isBold, boolean isUnderlined, boolean isItalic, boolean isStrikethrough) {
		mFontName = fontName;
		mFontSize = fontSize;
		mIsBold = isBold;
		mIsItalic = isItalic;
		mIsUnderlined = isUnderlined;
		mIsStrikethrough = isStrikethrough;
	}
	
	/**
	 * Every element must be a String in the order name, size, bold, italic, underlined,
	 * strikethrough; italic sits before underlined here, unlike the other constructor's
	 * parameters. A non-numeric size throws NumberFormatException.
	 */
	public JMFFont (Object[] fontInfo) {
		mFontName = (String)fontInfo[0];
		mFontSize = Double.parseDouble((String)fontInfo[1]);
		mIsBold = DeviceDriverHelper.boolFromString((String)fontInfo[2]);
		mIsItalic = DeviceDriverHelper.boolFromString((String)fontInfo[3]);
		mIsUnderlined = DeviceDriverHelper.boolFromString((String)fontInfo[4]);
		mIsStrikethrough = DeviceDriverHelper.boolFromString((String)fontInfo[5]);
	}
	
	public String getFontName() { return mFontName; }
	public double getFontSize() { return mFontSize; }
	public boolean isBold() { return mIsBold; }
	public boolean isUnderlined() { return mIsUnderlined; }
	public boolean isItalic() { return mIsItalic; }
	public boolean isStrikethrough() { return mIsStrikethrough; }
	
	public String toString() {
		return new String("Font name: " + getFontName() + " size: " + getFontSize() + " Bold: " + isBold() + " Italic: " + isItalic() +
				" Strikethrough: " + isStrikethrough() + " Underlined: " + isUnderlined());
	}
	
	public void dumpFontInfo() {
		Log.d(LOG_TAG, "Font Name: " + getFontName());
		Log.d(LOG_TAG, "Font Size: " + getFontSize());
		Log.d(LOG_TAG, "Font Bold: " + isBold());
		Log.d(LOG_TAG, "Font Italic: " + isItalic());
		Log.d(LOG_TAG, "Font Strikethrough: " + isStrikethrough());
		Log.d(LOG_TAG, "Font Underlined: " + isUnderlined());
	}
	
	public JMFTextSize textSize(String str) {
		Paint p = new Paint();
		p.setTextSize((float) mFontSize);
		
		Typeface theFont = Util.GetFont(getFontName(), isBold(), isItalic());
		p.setTypeface(theFont);
		
		// Style the paint
		if (isBold() == true) p.setTypeface(Typeface.create(theFont, Typeface.BOLD));
		// setFlags replaces the paint's whole flag set, so each branch assigns the complete
		// combination.
		if (isUnderlined() == true && isStrikethrough() == true) {
			p.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		} else if (isUnderlined() == true) {
			p.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		} else {
			p.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		android.graphics.Paint.FontMetrics fm = p.getFontMetrics();
		// ascent is negative, so this sums both extents; for example ascent -9.3 and descent 2.4
		// give 11.7. The height depends only on the paint, not on the string.
		float metricsHeight = fm.descent - fm.ascent;
		
		Rect r = new Rect();
		// Width is the smallest rectangle enclosing the drawn glyphs, which can differ from the
		// advance width; an empty string gives 0.
		p.getTextBounds(str, 0, str.length(), r);
		int width = r.width();
		
		return new JMFTextSize(width, metricsHeight);
	}

}
