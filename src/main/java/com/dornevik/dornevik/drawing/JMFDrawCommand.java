/*
 * Holds one drawing command and renders it onto a Canvas. InitDrawingCommand parses a positional
 * attribute array, converts its inch values to pixels using the display's horizontal dpi, and
 * builds mRectf from the scaled origin and size. drawThisCommand then dispatches on mCommandType
 * to one private draw method, and each of those reads the shared fields and mRectf.
 * InitDrawingCommand must run before drawing or dumping, because mRectf and mTextFont stay null
 * until it completes.
 */
package com.dornevik.dornevik.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.Gravity;

import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.printing.JMFFont;
import com.dornevik.dornevik.util.Util;

public class JMFDrawCommand {

	private static final String LOG_TAG = "JMFDrawCommand";
    
    /**
     * Selects the drawing method: 0 text, 1 line, 2 rectangle, 3 rounded rectangle, 4 image, 5
     * arc.
     */
    private int mCommandType = 0;
    private float mInitialXcoord = 0;
    private float mInitialYcoord = 0;
    private float mWidth = 0;
    private float mHeight = 0;
    private float mLineWidth = 0;
    private float mCornerSize = 0;
   
    private int mInitialColor = 0;
    private int mGradientColor = 0;
	private int mBorderColor = 0;

    private JMFFont mTextFont = null;
    private Bitmap mImage = null;
    
    private String mLabel = null;
    private boolean mWordWrap = false;
    private int mHorzAlignment = Gravity.TOP;
    private int mVertAlignment = Gravity.TOP;
    private RectF mRectf = null;
    private float mStartAngle = 0;
    private float mEndAngle = 0;
    
	/**
	 * Index order is fixed: 0 type, 1–5 geometry, 6 corner size, 7–9 colours, 10 label, 11–16
	 * font, 17 bitmap, 18–19 alignment, 20–21 angles. If any parse or cast fails, the catch logs
	 * it, the fields set before the failure keep their values, and the later fields keep their
	 * defaults.
	 */
	public void InitDrawingCommand(Object[] attribs)
	{
    	try {
    		mCommandType = Integer.parseInt((String) attribs[0]);
        	mInitialXcoord = (float)Double.parseDouble((String) attribs[1]);
        	mInitialYcoord = (float)Double.parseDouble((String) attribs[2]);
        	// Taking the absolute value makes the size non-negative. With a positive dpi, mRectf
        	// therefore always extends right and down from the origin.
        	mWidth = (float) Math.abs(Double.parseDouble((String) attribs[3]));
        	mHeight = (float) Math.abs(Double.parseDouble((String) attribs[4]));
        	mLineWidth = (float) Double.parseDouble((String) attribs[5]);
        	
        	int numWidthPixels = DeviceDriverHelper.getInstance(null).getContext().getResources().getDisplayMetrics().widthPixels;
        	
        	// scale positions and sizes by the horizontal screen dpi
        	float dpi = DeviceDriverHelper.getInstance(null).getContext().getResources().getDisplayMetrics().xdpi;
        	// Inch values become pixels here. For example, an x of 1.5 at an xdpi of 160 becomes
        	// 240. The line width is scaled the same way.
        	mInitialXcoord = dpi * mInitialXcoord;
        	mInitialYcoord = dpi * mInitialYcoord;
        	mWidth = dpi * mWidth;
        	mHeight = dpi * mHeight;
        	mLineWidth = dpi * mLineWidth;
        	
        	// The corner size is in inches too, scaled like the rectangle.
        	mCornerSize = dpi * (float) Double.parseDouble((String) attribs[6]);
        	// These are packed ARGB ints as Paint.setColor takes them. A gradient colour of -1 is
        	// read by the draw methods as "no gradient".
        	mInitialColor = Integer.parseInt((String) attribs[7]);
        	mGradientColor = Integer.parseInt((String) attribs[8]);
        	mBorderColor = Integer.parseInt((String) attribs[9]);
 
        	mLabel = (String) attribs[10];
        	String fontName = (String) attribs[11];
        	double fontPixel = Double.parseDouble((String) attribs[12]);
        	boolean fontBold = DeviceDriverHelper.boolFromString((String) attribs[13]);
        	boolean fontItalic = DeviceDriverHelper.boolFromString((String) attribs[14]);
        	boolean fontUnderline = DeviceDriverHelper.boolFromString((String) attribs[15]);
        	boolean fontStrikethrough = DeviceDriverHelper.boolFromString((String) attribs[16]);
        	
        	mTextFont = new JMFFont(fontName, fontPixel, fontBold, fontUnderline,
        			fontItalic, fontStrikethrough);
 
        	// The bitmap is stored by reference rather than parsed from a string, so this element
        	// must already be a Bitmap or null.
        	mImage = (Bitmap) attribs[17];
 
        	mHorzAlignment = Integer.parseInt((String) attribs[18]);
        	mVertAlignment = Integer.parseInt((String) attribs[19]);
        	
        	// Built only after scaling, so its edges are in pixels. Every draw method except
        	// drawLine and drawRectangle takes its bounds from here.
        	mRectf = new RectF(mInitialXcoord, mInitialYcoord, mInitialXcoord+mWidth, mInitialYcoord+mHeight);
        	
            mStartAngle = (float) Double.parseDouble((String) attribs[20]);
            mEndAngle = (float) Double.parseDouble((String) attribs[21]);
            
    	} catch (Exception e) {
    		android.util.Log.d(LOG_TAG, "InitDrawingCommand() Caught exception ", e);
    		e.printStackTrace();
    	}
		
    }
	public int getCommandType() {
		return mCommandType;
	}
	public float getInitialXcoord() {
		return mInitialXcoord;
	}
	public double getInitialYcoord() {
		return mInitialYcoord;
	}
	public double getWidth() {
		return mWidth;
	}
	public double getHeight() {
		return mHeight;
	}
	public double getLineWidth() {
		return mLineWidth;
	}
	public double getCornerSize() {
		return mCornerSize;
	}
     public double getStartAngle() {
		return mStartAngle;
	}
	public double getEndAngle() {
		return mEndAngle;
	}
	public int getInitialColor() {
		return mInitialColor;
	}
	public int getGradientColor() {
		return mGradientColor;
	}
	public int getBorderColor() {
		return mBorderColor;
	}
	public JMFFont getTextFont() {
		return mTextFont;
	}
	public Bitmap getImage() {
		return mImage;
	}
	public String getLabel() {
		return mLabel;
	}
	public boolean isWordWrap() {
		return mWordWrap;
	}
	public int getHorzAlignment() {
		return mHorzAlignment;
	}
	public int getVertAlignment() {
		return mVertAlignment;
	}  
	
	public RectF getmRectf() {
		return mRectf;
	}

	/**
	 * Any type outside 0–5 draws nothing.
	 */
	public void drawThisCommand(Canvas canvas)
	{
		// dispatch on the command type
		switch (mCommandType)
		{
			case 0:
			{
				drawString(canvas);
				break;
			}
			case 1:
			{
				drawLine(canvas);
				break;
			}
			case 2:
			{
				drawRectangle(canvas);
				break;
			}
			case 3:
			{
				drawRoundedRect(canvas);
				break;
			}
			case 4:
			{
				drawImage(canvas);
				break;
			}
			case 5:
			{
				drawArc(canvas);
				break;
			}
		}
	}
	
	/**
	 * Logs every field for debugging. It reads getTextFont().toString(), so it expects mTextFont
	 * to have been set by InitDrawingCommand.
	 */
	public void dumpCommand() {
		String commandName = "unknown";
		switch (mCommandType)
		{
			case 0:
			{
				commandName = "DrawString";
				break;
			}
			case 1:
			{
				commandName = "Line";
				break;
			}
			case 2:
			{
				commandName = "Rectangle";
				break;
			}
			case 3:
			{
				commandName = "Rounded Rectange";
				break;
			}
			case 4:
			{
				commandName = "Image";
				break;
			}
			case 5:
			{
				commandName = "Arc";
				break;
			}
		}
		
		Log.d(LOG_TAG, "command type: " + Integer.toString(mCommandType) + " (" + commandName + ")");
		Log.d(LOG_TAG, "height: " + Double.toString(getHeight()));
		Log.d(LOG_TAG, "width: " + Double.toString(getWidth()));
		Log.d(LOG_TAG, "line width: " + Double.toString(getLineWidth()));
		Log.d(LOG_TAG, "label: " + getLabel());
		Log.d(LOG_TAG, "word wrap: " + Boolean.toString(isWordWrap()));
		Log.d(LOG_TAG, "corner size: " + Double.toString(getCornerSize()));
		Log.d(LOG_TAG, "initial x: " + Float.toString(getInitialXcoord()));
		Log.d(LOG_TAG, "initial y: " + Double.toString(getInitialYcoord()));
		Log.d(LOG_TAG, "base color: " + Integer.toString(getInitialColor()));
		Log.d(LOG_TAG, "gradient color: " + Integer.toString(getGradientColor()));
		Log.d(LOG_TAG, "border color: " + Integer.toString(getBorderColor()));
		Log.d(LOG_TAG, "text font: " + getTextFont().toString());
		Log.d(LOG_TAG, "horizontal alignment: " + Integer.toString(getHorzAlignment()));
		Log.d(LOG_TAG, "vertical alignment: " + Integer.toString(getVertAlignment()));
		Log.d(LOG_TAG, "start angle: " + Double.toString(getStartAngle()));
		Log.d(LOG_TAG, "end angle: " + Double.toString(getEndAngle()));
		if (getImage() != null) {
			Log.d(LOG_TAG, "has image of width: " + getImage().getWidth()
					+ " height: " + getImage().getHeight());
		}
		Log.d(LOG_TAG, "--------------------------------");
	}

	/**
	 * Draws each newline-separated part of the label as its own line. drawText treats y as the
	 * baseline, so with top alignment the first line's baseline sits on the rectangle's top edge.
	 */
	private void drawString(Canvas canvas) {
		Log.d(LOG_TAG, "drawString() called; mRectf: " + this.mRectf + " mLineWidth: " + mLineWidth +
				" color: " + mInitialColor + " gradient: " + mGradientColor);

		if (mLabel == null) {
			return;
		}
		
		String[] lines = mLabel.split("\n");
	    
		Paint textColor = new Paint();
		textColor.setColor(mInitialColor);
		textColor.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		int line_height = 0;
		// Horizontal alignment: 0 starts at the origin plus the shared margin, 1 centres on
		// mRectf, and any other value right-aligns one pixel inside the right edge.
		float xpos = mInitialXcoord + Util.marginPadding;
		float ypos = this.mRectf.top;
		if (getHorzAlignment() == 0) {
			textColor.setTextAlign(Paint.Align.LEFT);
		} else if (getHorzAlignment() == 1) {
			xpos = this.mRectf.centerX();
			textColor.setTextAlign(Paint.Align.CENTER);
		} else {
			// right align: set xpos to right margin
			xpos = this.mRectf.right-1;
			textColor.setTextAlign(Paint.Align.RIGHT);
		}
		textColor.setTextSize((float)mTextFont.getFontSize());
		
		Rect fontBounds = new Rect();
		this.mRectf.round(fontBounds);
	
		// Only value 2, meaning bottom, moves the first baseline to mRectf.bottom. Any other value
		// keeps it at the top.
		if (getVertAlignment() == 2) {
			// bottom align: set ypos to bottom margin
			textColor.getTextBounds(lines[0], 0, lines[0].length(), fontBounds);
			ypos = this.mRectf.bottom;
		}
		
		for (int i = 0; i < lines.length; i++) {
			// Draw each line below the previous one
			canvas.drawText(lines[i], xpos, line_height + ypos, textColor);
			textColor.getTextBounds(lines[i], 0, lines[i].length(), fontBounds);
			line_height += fontBounds.height();
		}
	}

	/**
	 * Draws from the origin to the opposite corner of mRectf. Because the sizes are non-negative,
	 * the line always runs right and down, or is horizontal or vertical.
	 */
	private void drawLine(Canvas canvas) {
		Log.d(LOG_TAG, "drawLine() called; mRectf: " + this.mRectf + " mLineWidth: " + mLineWidth +
				" color: " + mInitialColor + " gradient: " + mGradientColor);
		
		Paint myRectPaint = new Paint();
		myRectPaint.setColor(mInitialColor);
		myRectPaint.setStyle(Paint.Style.STROKE);
		myRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		myRectPaint.setStrokeWidth(mLineWidth);
		canvas.drawLine(mInitialXcoord, mInitialYcoord, this.mRectf.right, this.mRectf.bottom, myRectPaint);
	}

	private void drawRectangle(Canvas canvas) {
		Log.d(LOG_TAG, "drawRectangle() called; mRectf: " + this.mRectf + " mLineWidth: " + mLineWidth +
				" color: " + mInitialColor + " gradient: " + mGradientColor);

		// A colour of -1 means a solid fill. Any other value makes a vertical gradient from the
		// initial colour at the top to the gradient colour at the bottom, clamped outside that
		// span.
		Paint myRectPaint = new Paint();

		// gradient for base -> gradient, just take a guess for now
		if (mGradientColor == -1) {
			myRectPaint.setColor(mInitialColor);
		}
		else {
			myRectPaint.setShader(
					new LinearGradient(this.mRectf.left, this.mRectf.top, this.mRectf.left, this.mRectf.bottom, 
							mInitialColor, mGradientColor, Shader.TileMode.CLAMP));
		}
		
		// mLineWidth is not applied, so the stroke part of FILL_AND_STROKE uses the Paint's
		// default width.
		myRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	 	canvas.drawRect(mInitialXcoord, mInitialYcoord, this.mRectf.right, this.mRectf.bottom, myRectPaint);
	}

	private void drawRoundedRect(Canvas canvas) {
		Log.d(LOG_TAG, "drawRoundedRect() called; mRectf: " + this.mRectf + " mLineWidth: " + mLineWidth +
				" color: " + mInitialColor + " gradient: " + mGradientColor);
		
		// The corner size acts as a diameter, so it is halved to get the radius, then capped. For
		// example, a corner of 100 on a 300×60 rectangle gives 50, capped to 30.
		float rx = mCornerSize / 2.0f;
	    float maxRadius = Math.min(mRectf.width(), mRectf.height()) / 2; 
	    // corner radius can't exceed half of the shorter side
	    if (rx > maxRadius) { 
	    	rx = maxRadius;
	    }
		float ry = rx;

		Paint myRectPaint = new Paint();
		
		// gradient for base -> gradient, just take a guess for now
		if (mGradientColor == -1) {
			myRectPaint.setColor(mInitialColor);
		}
		else {
			myRectPaint.setShader(
					new LinearGradient(this.mRectf.left, this.mRectf.top, this.mRectf.left, this.mRectf.bottom, 
							mInitialColor, mGradientColor, Shader.TileMode.CLAMP));
		}
		
		myRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    canvas.drawRoundRect (this.mRectf, rx, ry, myRectPaint);
	}

	/**
	 * The same -1 colour rule as the other shapes decides between a plain colour and a gradient on
	 * the Paint.
	 */
	private void drawImage(Canvas canvas) {
		Log.d(LOG_TAG, "drawImage() called; mRectf: " + this.mRectf + " mLineWidth: " + mLineWidth +
				" color: " + mInitialColor + " gradient: " + mGradientColor);
		
		// A command with no image draws nothing.
		if (mImage == null)
			return;

		Paint myRectPaint = new Paint();

		// gradient for base -> gradient, just take a guess for now
		if (mGradientColor == -1) {
			myRectPaint.setColor(mInitialColor);
		}
		else {
			myRectPaint.setShader(
					new LinearGradient(this.mRectf.left, this.mRectf.top, this.mRectf.left, this.mRectf.bottom, 
							mInitialColor, mGradientColor, Shader.TileMode.CLAMP));
		}
		
		// Resamples the bitmap with filtering to the rounded pixel size of mRectf. For example,
		// 120.4×80.6 becomes 120×81. It is then drawn with its top-left corner at the origin.
		Bitmap scaled = Bitmap.createScaledBitmap(mImage, Math.round(this.mRectf.width()), Math.round(this.mRectf.height()), true);
		
		canvas.drawBitmap(scaled, mInitialXcoord, mInitialYcoord, myRectPaint);	
	}
	
	/**
	 * useCenter is true, so the arc is drawn as a filled wedge joined to the oval's centre.
	 * mStartAngle and mEndAngle are passed straight through as the start and sweep arguments of
	 * Canvas.drawArc.
	 */
	private void drawArc(Canvas canvas) {
		Log.d(LOG_TAG, "drawArc() called; mRectf: " + this.mRectf + " mLineWidth: " + mLineWidth +
				" color: " + mInitialColor + " gradient: " + mGradientColor);
		
	    Paint pathPaint = new Paint();
	    
	    // gradient for base -> gradient, just take a guess for now
		if (mGradientColor == -1) {
			pathPaint.setColor(mInitialColor);
		}
		else {
			pathPaint.setShader(
					new LinearGradient(this.mRectf.left, this.mRectf.top, this.mRectf.left, this.mRectf.bottom, 
							mInitialColor, mGradientColor, Shader.TileMode.CLAMP));
		}
	    
	    // A copy, so that the command draws the same arc every time it runs.
	    RectF oval = new RectF(this.mRectf);
	    // when height > width, shrink the bounding box vertically by (height diff) / 2 on each side
	    if (mHeight > mWidth ) {
	    	oval.bottom -= (mHeight - mWidth)/2;
	    	oval.top += (mHeight - mWidth)/2;
	    }
	    canvas.drawArc(oval, mStartAngle, mEndAngle, true, pathPaint);
	}
	
}
