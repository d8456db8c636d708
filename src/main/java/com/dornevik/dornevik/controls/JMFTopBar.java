/*
 * Draws a fixed-height title bar with an optional left and right button, each either a scaled
 * Bitmap or underlined text, and reports taps on them to the owning JMFActivity. The constructor
 * fixes each button's hit rectangle once, from the given width and Util.topBarHeight. onDraw
 * paints into those same rectangles and onTouch tests them, so drawing and hit-testing stay
 * aligned. Its ControlLocation bounds run from the origin to width by topBarHeight.
 */
package com.dornevik.dornevik.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.Util;

public class JMFTopBar extends View implements ControlLocation, View.OnTouchListener {
	/**
	 * Bar width in pixels as passed by the caller, not the measured view width; the title is
	 * centered on it and the right button is placed from it.
	 */
	private int width;
	private String titleText;
	private String leftString;
	private String rightString;
	private Bitmap rightImage;
	private Bitmap leftImage;
	private RectF rightButtonRect;
	private RectF leftButtonRect;
	private JMFActivity parent;
	private static Paint backgroundPaint;
	private static Paint buttonTextPaint;
	private static Paint textPaint;
	private boolean leftImagePressed;
	private boolean rightImagePressed;
	
	public JMFTopBar(JMFActivity parent, String title, int width) {
		this(parent, title, null, null, width);
	}
	public JMFTopBar(JMFActivity parent, String title, Object leftButton, int width) {
		this(parent, title, leftButton, null, width);
	}
	
	public JMFTopBar(JMFActivity parent, String title, Object leftButton, Object rightButton, int width) {	
		super(parent);
		// The three paints are static, so they are built on the first construction and shared by
		// all instances; only backgroundPaint is tested because all three are set together.
		if(JMFTopBar.backgroundPaint == null) {
			JMFTopBar.backgroundPaint = new Paint();
			JMFTopBar.backgroundPaint.setStyle(Paint.Style.FILL);
			JMFTopBar.backgroundPaint.setColor(Util.whiteSmoke);
			
			JMFTopBar.textPaint = new Paint();
			JMFTopBar.textPaint.setColor(Color.BLACK);
			JMFTopBar.textPaint.setTypeface(JMFApplication.font_arial);
			JMFTopBar.textPaint.setTextAlign(Paint.Align.CENTER);
			// Text sizes are given in inches and converted to pixels for the screen.
			JMFTopBar.textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.1527777761220932));
			JMFTopBar.textPaint.setAntiAlias(true);
			
			JMFTopBar.buttonTextPaint = new Paint();
			JMFTopBar.buttonTextPaint.setColor(Color.parseColor("#4876FF"));
			JMFTopBar.buttonTextPaint.setTypeface(JMFApplication.font_arial);
			JMFTopBar.buttonTextPaint.setTextAlign(Paint.Align.LEFT);
			JMFTopBar.buttonTextPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.125));
			JMFTopBar.buttonTextPaint.setAntiAlias(true);
			JMFTopBar.buttonTextPaint.setUnderlineText(true);
			
		}
		this.titleText=title;
		this.width=width;
		this.parent=parent;
		// A button argument that is neither a Bitmap nor a String leaves its rectangle null, so
		// that side neither draws nor responds to touch.
		if(leftButton != null) {
			if(leftButton instanceof Bitmap) {
				// The image is scaled against a bound of topBarHeight minus oneSixteenth on each
				// side and placed oneThirtySecond in from the top-left corner; the rectangle takes
				// the scaled size.
				this.leftImage = Util.scaleBitmapAndKeepRation((Bitmap)leftButton, Math.round(Util.topBarHeight - Util.oneSixteenth), Math.round(Util.topBarHeight - Util.oneSixteenth));
				this.leftButtonRect = new RectF(Util.oneThirtySecond, Util.oneThirtySecond, Util.oneThirtySecond + this.leftImage.getWidth(), Util.oneThirtySecond + this.leftImage.getHeight());
				this.leftString = null;
			} else if (leftButton instanceof String) {
				this.leftString = (String)leftButton;
				// Text buttons get a rectangle spanning the full bar height with a horizontal
				// extent from the measured text width, so taps above or below the glyphs still
				// count.
				this.leftButtonRect = new RectF(Util.oneSixteenth, 0, Util.oneThirtySecond + JMFTopBar.buttonTextPaint.measureText(this.leftString), Util.topBarHeight);
				this.leftImage = null;
			}
		}
		if(rightButton != null) {
			if(rightButton instanceof Bitmap) {
				this.rightImage = Util.scaleBitmapAndKeepRation((Bitmap)rightButton, Math.round(Util.topBarHeight - Util.oneSixteenth), Math.round(Util.topBarHeight - Util.oneSixteenth));
				this.rightButtonRect = new RectF(this.width - this.rightImage.getWidth() - Util.oneThirtySecond, Util.oneThirtySecond, this.width - Util.oneThirtySecond, Util.oneThirtySecond + this.rightImage.getHeight());
				this.rightString = null;
			} else if (rightButton instanceof String) {
				this.rightString = (String)rightButton;
				this.rightButtonRect = new RectF(this.width - Util.oneSixteenth - JMFTopBar.buttonTextPaint.measureText(this.rightString), 0, this.width - Util.oneThirtySecond, Util.topBarHeight);
				this.rightImage = null;
			}
		}
		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, this.width, Util.topBarHeight, JMFTopBar.backgroundPaint);
		// Subtracting half of descent plus ascent, where ascent is negative, centers the glyphs
		// vertically: with topBarHeight 100, ascent -20 and descent 6 the baseline is 50 + 7 = 57.
		canvas.drawText(this.titleText, this.width / 2.0F, Util.topBarHeight / 2.0F - (JMFTopBar.textPaint.descent() + JMFTopBar.textPaint.ascent()) / 2.0F, JMFTopBar.textPaint);
		if(this.leftImage != null) {
			canvas.drawBitmap(this.leftImage, null, this.leftButtonRect, null);
		}
		if(this.leftString != null) {
			canvas.drawText(this.leftString, Util.oneSixteenth, Util.topBarHeight / 2.0F - (JMFTopBar.buttonTextPaint.descent() + JMFTopBar.buttonTextPaint.ascent()) / 2.0F, JMFTopBar.buttonTextPaint);
		}
		if(this.rightImage != null) {
			canvas.drawBitmap(this.rightImage, null, this.rightButtonRect, null);
		}
		if(this.rightString != null) {
			// The x position comes from the button rectangle's width, so the text sits inside the
			// same area that onTouch tests.
			canvas.drawText(this.rightString, this.width - Util.oneSixteenth - this.rightButtonRect.width(), Util.topBarHeight / 2.0F - (JMFTopBar.buttonTextPaint.descent() + JMFTopBar.buttonTextPaint.ascent()) / 2.0F, JMFTopBar.buttonTextPaint);
		}
	}
	/**
	 * A button fires only when both the press and the release fall inside its rectangle; where the
	 * two rectangles overlap, the left button wins.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(this.leftButtonRect != null && this.leftButtonRect.contains(event.getX(), event.getY())) {
				this.leftImagePressed = true;
			} else if(this.rightButtonRect != null && this.rightButtonRect.contains(event.getX(), event.getY())) {
				this.rightImagePressed = true;
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			if(this.leftImagePressed && this.leftButtonRect != null && this.leftButtonRect.contains(event.getX(), event.getY())) {
				parent.LeftButtonPressed();
			} else if(this.rightImagePressed && this.rightButtonRect != null && this.rightButtonRect.contains(event.getX(), event.getY())) {
				this.parent.RightButtonPressed();
			}
			// Both flags are cleared on every release, so a press never carries over to a later
			// gesture.
			this.leftImagePressed = false;
			this.rightImagePressed = false;
		}
		// Returning true consumes every event, which is needed to receive the ACTION_UP that
		// follows an ACTION_DOWN.
		return true;
	}
	@Override
	public int GetRight() {
		return this.width;
	}
	@Override
	public int GetBottom() {
		return Util.topBarHeight;
	}
	@Override
	public int GetLeft() {
		return 0;
	}
	@Override
	public int GetTop() {
		return 0;
	}

	
}
