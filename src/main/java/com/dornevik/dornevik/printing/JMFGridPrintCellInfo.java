/*
 * Holds one grid cell as prepared for printing: text, fixed text, four colors, alignment, an
 * optional background bitmap and a width. The constructor sets everything and the getters only
 * read it. JMFGridPrintInfo.addRowInfo creates these, copying the width in inches from the cell's
 * column and passing alignment 0 when none was supplied. dumpCellInfo logs the values.
 */
package com.dornevik.dornevik.printing;

import android.graphics.Bitmap;
import android.util.Log;

public class JMFGridPrintCellInfo {
	private static final String LOG_TAG = "JMFGridPrintCellInfo";
	private String mTextContent = null;
	private String mFixedTextContent;
	private int mBackgroundColor = 0;
	private int mTextColor = 0;
	private int mFixedBackgroundDark = 0;
	private int mFixedBackgroundLight = 0;
	private Bitmap mBackgroundImage = null;
	/**
	 * -1 holds only until the constructor assigns the caller's value.
	 */
	private int mAlignment = -1;
	/**
	 * Inches, as JMFGridPrintInfo divides the raw column width by 96 before passing it in.
	 */
	private float mCellWidth = (float) 0.0;
	
	public JMFGridPrintCellInfo(String textContent, String fixedTextContent, int backgroundColor, int textColor,
			int fixedBackgroundDark, int fixedBackgroundLight, int alignment, Bitmap backgroundImage, float cellWidth)
	{
		mTextContent = textContent;
		mFixedTextContent = fixedTextContent;
		mBackgroundColor = backgroundColor;
		mTextColor = textColor;
		mFixedBackgroundDark = fixedBackgroundDark;
		mFixedBackgroundLight = fixedBackgroundLight;
		mBackgroundImage = backgroundImage;
		mAlignment = alignment;
		mCellWidth = cellWidth;
	}
	
	public String getTextContent() { return mTextContent; }
	public String getFixedTextContent() { return mFixedTextContent; }
	public int getBackgroundColor() { return mBackgroundColor; }
	public int getTextColor() { return mTextColor; }
	public int getFixedBackgroundDark() { return mFixedBackgroundDark; }
	public int getFixedBackgroundLight() { return mFixedBackgroundLight; }
	public Bitmap getBackgroundImage() { return mBackgroundImage; }
	public int getAlignment() { return mAlignment; }
	public float getCellWidth() { return mCellWidth; }
	
	public void dumpCellInfo() {
		Log.d(LOG_TAG, "text content: " + getTextContent());
		Log.d(LOG_TAG, "Fixed text content: " + getFixedTextContent());
		// The bitmap may be null, so its size is read only when one is present.
		if (getBackgroundImage() != null) {
			Log.d(LOG_TAG, "backgound image is " + mBackgroundImage.getWidth() + " pixels wide x " + mBackgroundImage.getHeight() + " pixels high");
		}
		Log.d(LOG_TAG, "text color: " + getTextColor());
		Log.d(LOG_TAG, "background color: " + getBackgroundColor());
		Log.d(LOG_TAG, "dark background: " + getFixedBackgroundDark());
		Log.d(LOG_TAG, "light background: " + getFixedBackgroundLight());
		Log.d(LOG_TAG, "alignment: " + getAlignment());
		Log.d(LOG_TAG, "width (inches): " + getCellWidth());
		// Converts inches at 72 per inch; a width of 1.5 logs as 108.0.
		Log.d(LOG_TAG, "width: (pixels): i" + (getCellWidth() * 72));
	}
}
