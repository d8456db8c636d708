/*
 * Base view for the step controls: it holds the geometry and colors a subclass loads, builds fill
 * and border paints on demand, and offers static helpers that draw the framed background, wrap a
 * label into lines and draw those lines from the top of a rectangle. Each instance DrawRectangle
 * overload rebuilds the paints through SetPaints whenever fillPaint is null, so a subclass clears
 * it after changing colors. The four native methods send step events to the native session.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

public abstract class JMFControl extends View implements Updateable {
	protected int left;
	protected int top;
	protected int width;
	protected int height;
	protected boolean visible;
	protected boolean showFocus;
	protected float cornerWidth;
	protected float lineWidth;
	protected int backColor;
	protected int borderColor;
	protected int textColor;
	protected int backColorBlend;
	protected boolean backColorBlendExists;
	
	protected Paint fillPaint;
	protected Paint strokePaint;
	
	/**
	 * One translucent gray paint shared by every control for focus shading.
	 */
	protected static Paint focusPaint;

    static {
    	focusPaint = new Paint();
        focusPaint.setColor(Color.argb(128, 217,217,217));
        focusPaint.setStyle(Paint.Style.FILL);
    }
	
	JMFControl(Context context) {
		super(context);
	}
	
	@Override
	public abstract void Update(Object value, String stepName);
	
	@Override
	public void SetDataRevision(int rev) {
	}
	
	@Override
	public int GetLeft() {
		return left;
	}

	@Override
	public int GetRight() {
		return left + width;
	}
	
	@Override
	public int GetTop() {
		return top;
	}
	
	@Override
	public int GetBottom() {
		return top + height;
	}
	
	/**
	 * strokePaint is created only when lineWidth > 0, so it may stay null. A blend fills with a
	 * gradient running from backColor at the top to backColorBlend at height, mirrored beyond
	 * that.
	 */
	protected void SetPaints() {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		if (!backColorBlendExists) {
			fillPaint.setColor(backColor);
		} else {
			fillPaint.setShader(new LinearGradient(0, 0, 0, height, backColor, backColorBlend, Shader.TileMode.MIRROR)); 
		}

		if (lineWidth > 0) {
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(borderColor);
			strokePaint.setStrokeWidth(lineWidth);
			strokePaint.setAntiAlias(true);
		}
	}
	
	public static Paint GetTextPaint(Typeface tf, boolean strikeThrough, boolean underLine, double fontSize, int textColor) {
		Paint textPaint = new Paint();

		if (strikeThrough && underLine) {
			textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG |Paint.STRIKE_THRU_TEXT_FLAG);
		} else if (strikeThrough) {
			textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else if (underLine) {
			textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		
		textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(fontSize / 72));
		textPaint.setTypeface(tf);
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		
		return textPaint;
	}
	
	protected RectF DrawRectangle(Canvas canvas, boolean dimmed) {
		if (fillPaint == null) {
			SetPaints();
		}

		if (dimmed) {
			// LTGRAY multiplies each channel by 204/255, dimming the fill to 80 percent; the
			// filter stays on fillPaint until the next call.
			fillPaint.setColorFilter(new LightingColorFilter(Color.LTGRAY, 0x00000000));
		} else {
			fillPaint.setColorFilter(null);
		}
		return DrawRectangle(canvas);
	}

	/**
	 * The border is stroked on a rectangle inset by half the line width so it lies inside the
	 * bounds, then the fill is inset another half so it sits inside the stroke. For 100x40 with
	 * lineWidth 2, the stroke runs along 1..99 by 1..39 and the fill covers 2..98 by 2..38. Corner
	 * radius is half cornerWidth, and the fill rectangle is returned.
	 */
	protected static RectF DrawRectangle(Canvas canvas, Paint fillPaint, Paint strokePaint, int left, int top, int right, int bottom, float cornerWidth, float lineWidth) {
		RectF r = new RectF(left, top, right, bottom);
		if (cornerWidth > 0) {
			if (lineWidth > 0) {
				r.inset(lineWidth / 2, lineWidth / 2);
			}
			if (strokePaint != null) {
				canvas.drawRoundRect(r, cornerWidth/2f, cornerWidth/2f, strokePaint);
			}
			if (lineWidth > 0) {
				r.inset(lineWidth / 2, lineWidth / 2);
			}
			canvas.drawRoundRect(r, cornerWidth/2f, cornerWidth/2f, fillPaint);
		} else {
			if (lineWidth > 0) {
				r.inset(lineWidth / 2, lineWidth / 2);
			}
			if (strokePaint != null) {
				canvas.drawRect(r, strokePaint);
			}
			if (lineWidth > 0) {
				r.inset(lineWidth / 2, lineWidth / 2);
			}

			canvas.drawRect(r, fillPaint);
		}
		
		return r;
	}

	protected RectF DrawRectangle(Canvas canvas) {
		if (fillPaint == null) {
			SetPaints();
		}
		return (DrawRectangle(canvas, fillPaint, strokePaint, 0, 0, width, height, cornerWidth, lineWidth));
	}
	
	/**
	 * lineOverride changes only the insets; strokePaint keeps the stroke width SetPaints gave it.
	 */
	protected RectF DrawRectangle(Canvas canvas, float lineOverride) {
		if (fillPaint == null) {
			SetPaints();
		}
		return (DrawRectangle(canvas, fillPaint, strokePaint, 0, 0, width, height, cornerWidth, lineOverride));
	}
	
	/**
	 * Greedy wrap: characters are appended while the line measures under the rectangle width less
	 * Util.marginPadding, and '\n' closes a line. Once the line is too wide, characters are
	 * removed back to the last space, or until a single long word fits, and that line is emitted.
	 */
	protected static ArrayList<String> SeperateLabels(String text, Paint textPaint, RectF viewRect) {
		ArrayList<String> outList = new ArrayList<String>();
		
		char[] cArr = text.toCharArray();
		
		String line = "";
		for (int i = 0; i < cArr.length; i++) {
			if (textPaint.measureText(line) < (viewRect.width() - Util.marginPadding)) {
				if (cArr[i] == '\n') {
					outList.add(line.trim());
					line = "";
				} else {
					line += cArr[i];
				}
			} else {
				if (cArr[i] != ' ' && i > 0) {
					//step back to the last space where the line fits
					while (cArr[i] != ' ' && i > 0) {
						line = line.substring(0, line.length() - 1);
						i--;
						// The space a wrapped line starts with is no place to break.
						if (!line.trim().contains(" ") && textPaint.measureText(line) < (viewRect.width() - Util.marginPadding)) {
							break;
						}
					}
				}
				// A line stepped back to nothing ends wrapping, and the rest of the text is not
				// added.
				if (line.length() == 0) {
					break;
				}
				outList.add(line.trim());
				line = "";
				// Cancels the loop increment so the character at i starts the new line.
				i--;
			}
		}

		// Adds the last partial line, which no newline or overflow closed.
		if (!line.isEmpty()) {
			outList.add(line.trim());
		}
		
		return outList;
	}

	/**
	 * A single line gets its baseline at r.top minus ascent and descent plus Util.oneNinetySixth.
	 * Since ascent is negative, the text sits just under the top. Several lines get baselines at
	 * one, two and more lineHeights below r.top, and each line is measured separately for right or
	 * center alignment.
	 */
	protected static void DrawTextTop(Canvas canvas, Paint textPaint, RectF r, Paint.Align alignment, ArrayList<String> multiLineText) {
		Rect bounds = new Rect();
		textPaint.getTextBounds("Xj_", 0, 3, bounds);
		int lineHeight = bounds.height(); 

		if (multiLineText.size() == 1) {
			String s = multiLineText.get(0);
			float textWidth = textPaint.measureText(s);
			float ascent = textPaint.getFontMetrics().ascent;
			float descent = textPaint.getFontMetrics().descent;
			float y = r.top - ascent - descent + Util.oneNinetySixth;
			switch (alignment) {
			case LEFT:
				canvas.drawText(s, r.left, y, textPaint);
				break;
			case RIGHT:
				canvas.drawText(s, (r.left + (r.width() - textWidth)), y, textPaint);
				break;
			case CENTER:
				canvas.drawText(s, r.centerX() - textWidth / 2f, y, textPaint);
				break;
			}
		} else {
			int inc = lineHeight;
			switch (alignment) {
			case LEFT:
				for (int i = 0; i < multiLineText.size(); i++) {
					canvas.drawText(multiLineText.get(i), r.left, r.top + inc, textPaint);
					inc += lineHeight;
				}
				break;
			case RIGHT:
				for (int i = 0; i < multiLineText.size(); i++) {
					float newLeft = textPaint.measureText(multiLineText.get(i));
					canvas.drawText(multiLineText.get(i), r.right - newLeft, r.top + inc, textPaint);
					inc += lineHeight;
				}
				break;
			case CENTER:
				for (int i = 0; i < multiLineText.size(); i++) {
					float newCenter = textPaint.measureText(multiLineText.get(i));
					canvas.drawText(multiLineText.get(i), r.centerX() - newCenter / 2f, r.top + inc, textPaint);
					inc += lineHeight;
				}
				break;
			}
		}
	}

	/**
	 * Implemented in native code, these send the session and step name for focus requests,
	 * presses, value changes and link presses.
	 */
	public static native void CurrentStepChangeRequest(String sessionID, String stepName);
	public static native void FunctionStepPressed(String sessionID, String stepName);
	public static native void SetStepValue(String sessionID, String stepName, String resultText);
	public static native void StepLinkPressed(String sessionID, String stepName);
}
