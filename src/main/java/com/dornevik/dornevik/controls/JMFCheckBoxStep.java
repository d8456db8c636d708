/*
 * Shows a check box whose look and layout come from an attribute map, and reports taps to native
 * code instead of toggling itself. UpdateControl reads geometry, flags, bitmaps, font and label
 * position, wraps the label with SeperateLabels and computes the image and label rectangles.
 * onDraw then paints the background, the focus shade, the checked or unchecked bitmap and the
 * label lines. The touch listener arms pressed on a down inside the image and sends
 * FunctionStepPressed on the matching up, while the checked state changes only when Update or
 * UpdateControl supplies a new value.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

public class JMFCheckBoxStep extends JMFControl {
	/**
	 * Set by the touch listener on a down inside imageLoc and cleared on any up or when a move
	 * leaves imageLoc; an up reports a press only while it is true.
	 */
	public boolean pressed;
	public boolean enabled;
	public boolean focused;
	public boolean readOnly;
	public boolean isChecked;
	
	private String stepName;
	/**
	 * image is drawn when unchecked and imageDown when checked; UpdateControl scales both to the
	 * same box.
	 */
	private Bitmap image;
	private Bitmap imageDown;	
	/**
	 * Used both to place the bitmap in onDraw and as the hit area for touches.
	 */
	public RectF imageLoc;
	private RectF labelLoc;
	/**
	 * 0 image only, 1 image right of the label, 2 image below the label, 3 image left of the
	 * label.
	 */
	private int labelPosition;
	/**
	 * imageSize is the box width the image is fitted to; imageHeight is the bitmap's height, used
	 * to center it vertically in onDraw.
	 */
	private int imageSize;
	private int imageHeight;
	private Paint.Align alignment;
	
	/**
	 * Label lines already wrapped to the width left beside the image.
	 */
	private ArrayList<String> multiLineText;
	
	private Paint textPaint;
	
	public JMFCheckBoxStep(Context context, MFHashMap attr) {
		super(context);
		
		this.setOnTouchListener(new CheckBoxListener());
		
		UpdateControl(attr);
	}

	@Override
	public void Update(Object value, String stepName) {
		// Any value other than the string "1" clears the check, and a null value throws; the view
		// is then redrawn.
		isChecked = value.equals("1");
		this.invalidate();
	}
	
	@Override
	public String GetStepName() {
		return stepName;
	}

	@Override
	public void UpdateControl(MFHashMap attr) {
		stepName = attr.GetStringValue("Step Name");
		
		visible = attr.GetBooleanValue("Visible");
		left = attr.GetIntValue("Left");
		top = attr.GetIntValue("Top");
		width = attr.GetIntValue("Width");
		height = attr.GetIntValue("Height");
		
		showFocus = attr.GetBooleanValue("Show Focus");
		enabled = attr.GetBooleanValue("Enabled");
		readOnly = attr.GetBooleanValue("Read Only");
		
		if (attr.HasValue("Image")) {
			image = (Bitmap)attr.GetObjectValue("Image");
			imageDown = (Bitmap)attr.GetObjectValue("Image Down");

			// When the image is wider than the control is high, both bitmaps shrink so that width
			// equals height: a 64x48 image in a 32-pixel-high control gives imageHeight
			// round(32/64*48) = 24 and imageSize 32.
			imageSize = image.getWidth();
			imageHeight = image.getHeight();
			if (imageSize > height) {
				imageHeight = Math.round(((float)height / imageSize) * imageHeight);
				imageSize = height;
				
				image = Util.scaleBitmapAndKeepRation(image, imageHeight, imageSize);
				imageDown = Util.scaleBitmapAndKeepRation(imageDown, imageHeight, imageSize);
			}
		} else {
			//no image so use the default ones
			imageSize = imageHeight = (int) JMFApplication.GetPixelsFromInchesX(.1875);
			image = JMFActivity.GetBitmap("chkboxunchecked");
			image = Util.scaleBitmapAndKeepRation(image, imageSize, imageSize);
			imageDown = JMFActivity.GetBitmap("chkboxchecked");
			imageDown = Util.scaleBitmapAndKeepRation(imageDown, imageSize, imageSize);
		}
		
		isChecked = attr.GetStringValue("Value").equals("1");
		// <BR> markers become "\r\n"; SeperateLabels breaks on the '\n' and its trim drops the
		// '\r'.
		String labelText = attr.GetStringValue("Text").replace("<BR>", "\r\n");
		Typeface tf = Util.GetFont(attr.GetStringValue("Font Name"), attr.GetBooleanValue("Bold"), attr.GetBooleanValue("Italic"));
		double fontSize = attr.GetDoubleValue("Font Size");
		boolean strikeThrough = attr.GetBooleanValue("Strikethrough");
		boolean underLine = attr.GetBooleanValue("Underline");

		backColor = attr.GetIntValue("Back Color");
		
		// With a blend color, SetPaints fills with a vertical gradient instead of the flat
		// backColor.
		backColorBlendExists = attr.HasValue("Back Color Blend");
		if (backColorBlendExists) {
			backColorBlend = attr.GetIntValue("Back Color Blend");
		}
		
		int foreColor = attr.GetIntValue("Fore Color");
		
		// Clearing the paints makes the next onDraw rebuild them through SetPaints with the new
		// colors.
		fillPaint = null;
		strokePaint = null;
		
		switch (attr.GetIntValue("Label Alignment")) {
		case 0: alignment = Paint.Align.LEFT; break;
		case 1: alignment = Paint.Align.CENTER; break;
		case 2: alignment = Paint.Align.RIGHT; break;
		}		
		
		textPaint = new Paint();
		
		if (strikeThrough && underLine) {
			textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG |Paint.STRIKE_THRU_TEXT_FLAG);
		} else if (strikeThrough) {
			textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else if (underLine) {
			textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		
		// Font size is in points, so dividing by 72 gives inches; a 12-point font becomes 1/6 inch
		// in pixels.
		textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(fontSize / 72));
		textPaint.setTypeface(tf);
		textPaint.setColor(foreColor);
		textPaint.setAntiAlias(true);
		
		labelPosition = attr.GetIntValue("Label Position");
		RectF r0;
		if (labelPosition == 1 || labelPosition == 3) {
			//image on right or left - leave room for the image beside the text
			r0 = new RectF(0f, 0f, width - imageSize - Util.oneSixteenth, height);
		} else {
			r0 = new RectF(0f, 0f, width, height);
		}
		multiLineText = SeperateLabels(labelText, textPaint, r0);

		Rect bounds = new Rect();
		// The bounds of "Xj_" span cap height and descender, so labelHeight is the line count
		// times one full line.
		textPaint.getTextBounds("Xj_", 0, 3, bounds);
		int lineHeight = bounds.height();
		int labelHeight = multiLineText.size() * lineHeight;		
		
		switch (labelPosition) {
		case 0://image instead of text
			labelLoc = null;
			imageLoc = new RectF(0, 0, imageSize, imageSize);
			break;
		case 1://image to right
			labelLoc = new RectF(0f, 0f, (width - imageSize - Util.oneThirtySecond), height);
			// Centers the image against the label block but never above its top: three 15-pixel
			// lines beside an 18-pixel image give (45-18)/2 = 13.5.
			float imgOffset1 = (labelHeight - imageSize)/2f;
			if (imgOffset1 < 0) {
				imgOffset1 = 0;
			}
			imageLoc = new RectF(width - imageSize, imgOffset1, width, imgOffset1 + imageSize);
			break;
		case 2://image on bottom
			labelLoc = new RectF(0f, 0f, width, labelHeight);
			// The image sits below the label block, separated by a gap of Util.oneThirtySecond.
			imageLoc = new RectF(0, labelLoc.bottom + Util.oneThirtySecond, imageSize, labelLoc.bottom + Util.oneThirtySecond + imageSize);
			break;
		case 3://image on left
			// The label starts past the image plus the same gap.
			labelLoc = new RectF((imageSize + Util.oneThirtySecond), 0, width, height);
			float imgOffset2 = (labelHeight - imageSize)/2f;
			if (imgOffset2 < 0) {
				imgOffset2 = 0;
			}
			imageLoc = new RectF(0, imgOffset2, imageSize, imgOffset2 + imageSize);
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!visible) {
			return;
		}
		Bitmap b;
		if (isChecked) {
			b = imageDown;
		} else {
			b = image;
		}
		
		// Paints are built lazily because UpdateControl nulls them whenever the attributes change.
		if (fillPaint == null) {
			SetPaints();
		}

		DrawRectangle(canvas, fillPaint, strokePaint, 0, 0, width, height, cornerWidth, lineWidth);
		
		// Only the label area is shaded for focus, so with labelPosition 0 focus shows nothing.
		if (focused && showFocus) {
			if (labelLoc != null) {
				canvas.drawRect(labelLoc, focusPaint);
			}
		}
		
		// Shifts the bitmap down by half the gap between box size and bitmap height, so a 32x24
		// bitmap is drawn 4 pixels lower.
		canvas.drawBitmap(b, imageLoc.left, imageLoc.top + (imageSize - imageHeight)/2f, null);
		
		if (labelPosition != 0) {
			DrawTextTop(canvas, textPaint, labelLoc, alignment, multiLineText);
		}
	}

	@Override
	public void ChangeFocus(boolean hasFocus) {
		focused = hasFocus;
		this.invalidate();
	}
	
	@Override
	public void SelectionMade(int selection) {
	}

	class CheckBoxListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Disabled controls still consume every event, since onTouch returns true either way.
			if (enabled) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
					JMFCheckBoxStep step = (JMFCheckBoxStep)v;
					// A touch on an unfocused control asks native code to make this step current,
					// even when it is read-only.
					if (!step.focused) {
						CurrentStepChangeRequest(JMFCurrentAppActivity.sessionID, step.GetStepName());
					}
					if (!step.readOnly) {
						// Only a down inside the image arms a press; touching the label just
						// requests focus.
						if (step.imageLoc.contains((int)event.getX(), (int)event.getY())) {
							step.pressed = true;
						}
					}			
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					JMFCheckBoxStep step = (JMFCheckBoxStep)v;
					if (step.pressed) {
						// Reports the press to native code; the check mark changes only once
						// Update delivers the new value.
						FunctionStepPressed(JMFCurrentAppActivity.sessionID, step.GetStepName());
					}
					step.pressed = false;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					JMFCheckBoxStep step = (JMFCheckBoxStep)v;
					if (!step.imageLoc.contains((int)event.getX(), (int)event.getY())) {
						step.pressed = false;
					}
				}
			}
			// Returning true keeps the move and up events of this gesture coming to the listener.
			return true;
		}
	}

}
