/*
 * Draws a simple step that shows either a text label or an image, built from a property map and a
 * numeric step type. The constructor stores the step type before calling UpdateControl, because
 * UpdateControl chooses the kind of step from it and then reads geometry, colors and content
 * before calling SetPaints. Update replaces the shown text or image and redraws. onDraw fills the
 * background and border before drawing the content.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

public class JMFSimpleStep extends JMFControl
{
	private StepType type;
	
	/**
	 * Codes: 12 label, 17 image at its own size, 18 image stretched to the view, 23 image scaled
	 * to fit while keeping its proportions.
	 */
	private int stepType;

	//Step variables
	private String stepName;
	
	//Label variables
	private Paint.Align alignment;
	private String text;
	private Bitmap image;
	
	//font variables
	private Typeface font;
	private double fontSize;
	private boolean strikethrough;
	private boolean underline;
	
	public JMFSimpleStep(Context context, MFHashMap values, int stepType)
	{
		super(context);
		this.stepType = stepType;
		UpdateControl(values);
	}

	@Override
	public void UpdateControl(MFHashMap values)
	{
		lineWidth = (float)(values.GetDoubleValue("Line Width") * JMFApplication.GetDeviceDPIX());
		
		visible = values.GetBooleanValue("Visible");

		left = values.GetIntValue("Left");
		top = values.GetIntValue("Top");

		width = values.GetIntValue("Width");
		height = values.GetIntValue("Height");
		
		fillPaint = null;
		strokePaint = null;

		//Step name
		stepName = values.GetStringValue("Step Name");

		//Back color
		backColor = values.GetIntValue("Back Color");
		
		if(backColorBlendExists = values.HasValue("Back Color Blend"))
			backColorBlend = values.GetIntValue("Back Color Blend");

		switch(stepType)
		{
			case 12:
				type = StepType.LABEL_ONLY;

				//Align the text
				switch(values.GetIntValue("Alignment"))
				{
					case 0:
						alignment = Paint.Align.LEFT;
						break;
						
					case 1:
						alignment = Paint.Align.CENTER;
						break;
						
					case 2:
						alignment = Paint.Align.RIGHT;
						break;
				}
				
				//Get the text
				text = values.GetStringValue("Value");
				// "<BR>" markers become "\r\n" line breaks.
				text = text.replace("<BR>", "\r\n");
				
				//font stuff
				font = Util.GetFont(values.GetStringValue("Font Name"), values.GetBooleanValue("Bold"), values.GetBooleanValue("Italic"));
				fontSize = values.GetDoubleValue("Font Size");

				//Strike-through and underline
				strikethrough = values.GetBooleanValue("Strikethrough");
				underline = values.GetBooleanValue("Underline");
				
				break;
				
			case 17:
				type = StepType.IMAGE_ONLY;
				
				image = (Bitmap)values.GetObjectValue("Image");
				break;
				
			case 18:
				type = StepType.IMAGE_STRETCH;
				image = (Bitmap)values.GetObjectValue("Image");
				break;
				
			case 23:
				type = StepType.IMAGE_ZOOM;
				image = (Bitmap)values.GetObjectValue("Image");
				break;
		}
		
		// The fore color serves as both border and text color; it is read when a border is drawn
		// on anything but a function button, and always for labels.
		if((lineWidth > 0 && !type.equals(StepType.FUNCTION_BUTTON)) || type.equals(StepType.LABEL_ONLY))
		{
			borderColor = values.GetIntValue("Fore Color");
			textColor = borderColor;
		}

		SetPaints();
	}

	@Override
	public void ChangeFocus(boolean gotFocus)
	{}

	@Override
	public String GetStepName()
	{
		return stepName;
	}

	@Override
	public void Update(Object newValue, String name)
	{
		// New label text is stored as given, without the "<BR>" replacement done in UpdateControl.
		switch(type)
		{
			case IMAGE_ONLY:
				image = (Bitmap)newValue;
				break;
				
			case IMAGE_ZOOM:
				image = (Bitmap)newValue;
				break;
				
			case IMAGE_STRETCH:
				image = (Bitmap)newValue;
				break;
				
			case LABEL_ONLY:
				text = (String)newValue;
				break;
		}
		
		// invalidate schedules onDraw so the new content shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (!visible)
			return;
		
		Rect rect = new Rect(0, 0, width, height);
		
		// The background fills the whole view, and the border is inset by half its stroke so it
		// stays inside.
		canvas.drawRect(rect, fillPaint);
		
		if(strokePaint != null)
			canvas.drawRect(strokePaint.getStrokeWidth() / 2, strokePaint.getStrokeWidth() / 2, width - strokePaint.getStrokeWidth() / 2, height - strokePaint.getStrokeWidth() / 2, strokePaint);

		switch(type)
		{
			case LABEL_ONLY:
				Paint paint = new Paint();
				
				if(strikethrough && underline)
					paint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				else if(strikethrough)
					paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				else if(underline)
					paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
					
				//Font size is in points (1/72 inch)
				paint.setTextSize(JMFApplication.GetPixelsFromInchesX(fontSize / 72.0));

				paint.setTypeface(font);
				paint.setColor(textColor);
				
				// Label text uses the full view rectangle, not one inset by the border.
				Util.DrawNormalText(canvas, rect, text, paint, alignment);
				
				break;
				
			case IMAGE_ZOOM:
				if(image == null) return;
				
				// The image is rescaled on every draw to fit the view with its proportions kept,
				// then centered.
				Bitmap scaledImage = Util.scaleBitmapAndKeepRation(image, rect.height(), rect.width());
				Rect position = new Rect(rect.centerX() - scaledImage.getWidth() / 2, rect.centerY() - scaledImage.getHeight() / 2, rect.centerX() + scaledImage.getWidth() / 2, rect.centerY() + scaledImage.getHeight() / 2);
				
				canvas.drawBitmap(scaledImage, null, position, null);
				break;
				
			case IMAGE_STRETCH:
				if(image == null) return;
				
				// Stretching ignores proportions, and the stretched copy is then drawn into a
				// rectangle inset by lineWidth, so a 200 by 100 view with lineWidth 3 draws it at
				// (3, 3) to (197, 97).
				Bitmap scaledImageStretch = Bitmap.createScaledBitmap(image, rect.width(), rect.height(), true);
				
				Rect positionStretch = new Rect((int)lineWidth, (int)lineWidth, scaledImageStretch.getWidth()-(int)lineWidth, scaledImageStretch.getHeight()-(int)lineWidth);
				
				canvas.drawBitmap(scaledImageStretch, null, positionStretch, null);
				break;
				
			case IMAGE_ONLY:
				if(image == null) return;
				
				// The image is drawn unscaled with source and destination the same rectangle, so
				// lineWidth pixels are trimmed from every edge: a 300 by 200 image with lineWidth
				// 2 draws its (2, 2) to (298, 198) part at those same coordinates, and anything
				// past the view is clipped.
				Rect imagePosition = new Rect((int)lineWidth, (int)lineWidth, image.getWidth()-(int)lineWidth, image.getHeight()-(int)lineWidth);
				canvas.drawBitmap(image, imagePosition, imagePosition, null);
				break;
		}
	}

	@Override
	public void SelectionMade(int selectedItem)
	{
	}

	
}
