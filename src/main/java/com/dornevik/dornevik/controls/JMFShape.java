/*
 * Draws one of five simple shapes (rectangle, horizontal or vertical line, image, or text label)
 * from a property map. UpdateControl reads the map into the inherited geometry, color and paint
 * fields, picks the shape from a numeric code, prepares the data that shape needs and then calls
 * SetPaints. onDraw paints according to the chosen shape. Shapes take no input: focus, selection
 * and value updates are ignored and the step name is empty.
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

public class JMFShape extends JMFControl
{
	private enum ShapeType
	{
		RECTANGLE,
		LABEL,
		IMAGE,
		HORIZONTAL_LINE,
		VERTICAL_LINE
	}

	private ShapeType type;
	
	private String text;
	
	private Paint.Align alignment;
	private Bitmap image;
	
	//font variables
	private Typeface font;
	private double fontSize;
	private boolean strikethrough;
	private boolean underline;
	
	public JMFShape(Context context, MFHashMap values)
	{
		super(context);

		UpdateControl(values);
	}

	@Override
	public void UpdateControl(MFHashMap values)
	{
		// Line width is multiplied by the horizontal device DPI to get pixels, and the image and
		// text insets below depend on it.
		lineWidth = (float)(values.GetDoubleValue("Line Width") * JMFApplication.GetDeviceDPIX());
		
		visible = values.GetBooleanValue("Visible");

		left = values.GetIntValue("Left");
		top = values.GetIntValue("Top");

		width = values.GetIntValue("Width");
		height = values.GetIntValue("Height");
		
		fillPaint = null;
		strokePaint = null;
		
		// Codes: 0 rectangle, 1 horizontal line, 2 vertical line, 3 image, 4 label; any other code
		// leaves type as it was.
		int shape = values.GetIntValue("Shape Type");
		
		// The fore color is read only when a border is drawn or for labels, which also use it as
		// text color; otherwise both colors keep their earlier values.
		if(lineWidth > 0 || shape == 4)
		{
			borderColor = values.GetIntValue("Fore Color");
			textColor = borderColor;
		}
		
		switch(shape)
		{
			case 0:
				type = ShapeType.RECTANGLE;
				backColor = values.GetIntValue("Back Color");
				
				// The assignment both records whether a blend color exists and guards the read.
				if(backColorBlendExists = values.HasValue("Back Color Blend"))
					backColorBlend = values.GetIntValue("Back Color Blend");
				
				cornerWidth = (float)(values.GetDoubleValue("Corner Width") * JMFApplication.GetDeviceDPIX());
				break;
				
			case 1:
			case 2:
				type = shape == 1 ? ShapeType.HORIZONTAL_LINE : ShapeType.VERTICAL_LINE;
				// Lines get their own stroke paint in the line width and border color.
				strokePaint = new Paint();
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setStrokeWidth(lineWidth);
				strokePaint.setColor(borderColor);
				break;
				
			case 3:
				type = ShapeType.IMAGE;
				backColor = values.GetIntValue("Back Color");
				
				if(backColorBlendExists = values.HasValue("Back Color Blend"))
					backColorBlend = values.GetIntValue("Back Color Blend");
				
				//Get the image, scaled to fit inside the border
				image = Util.scaleBitmapAndKeepRation((Bitmap)values.GetObjectValue("Image"), height - Math.round(lineWidth * 2), width - Math.round(lineWidth * 2));
				
				//Align the image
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
				
				break;
				
			case 4:
				type = ShapeType.LABEL;
				backColor = values.GetIntValue("Back Color");
				
				if(backColorBlendExists = values.HasValue("Back Color Blend"))
					backColorBlend = values.GetIntValue("Back Color Blend");
				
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
				
				text = values.GetStringValue("Text");
				
				// "<BR>" markers become real line breaks before the text is drawn.
				text = text.replace("<BR>", "\n");
				
				//font stuff
				font = Util.GetFont(values.GetStringValue("Font Name"), values.GetBooleanValue("Bold"), values.GetBooleanValue("Italic"));
				fontSize = values.GetDoubleValue("Font Size");

				//Strike-through and underline
				strikethrough = values.GetBooleanValue("Strikethrough");
				underline = values.GetBooleanValue("Underline");
				break;
		}

		SetPaints();
	}
	
	@Override
	public void ChangeFocus(boolean gotFocus)
	{}

	@Override
	public String GetStepName()
	{
		return "";
	}

	@Override
	public void SelectionMade(int selectedItem)
	{}

	@Override
	public void Update(Object newValue, String name)
	{}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (!visible)
			return;
		
		float line_border;

		switch(type)
		{
			case LABEL:
				// Background and border come first so the text draws over them.
				DrawRectangle(canvas);
				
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
				paint.setAntiAlias(true);
				
				// The text area is inset by half the line width on each side: lineWidth 4 on a 100
				// by 40 label gives (2, 2) to (98, 38).
				Util.DrawFancyText(canvas, new Rect(Math.round(lineWidth / 2), Math.round(lineWidth / 2), width - Math.round(lineWidth / 2), height - Math.round(lineWidth / 2)), text, paint, alignment);
				
				break;

			case RECTANGLE:
				// No rounded rectangle
				if (cornerWidth == 0)
				{
					if (strokePaint != null)
					{
						canvas.drawRect(0, 0, width, height, fillPaint);
						// Strokes are centered on their path, so insetting by half the stroke
						// width keeps the whole border inside the view: a width of 4 draws along
						// (2, 2) to (width - 2, height - 2).
						canvas.drawRect(strokePaint.getStrokeWidth() / 2, strokePaint.getStrokeWidth() / 2, width - strokePaint.getStrokeWidth() / 2, height - strokePaint.getStrokeWidth() / 2, strokePaint);
					}
					else
					{
						canvas.drawRect(0, 0, width, height, fillPaint);
					}
				}
				else
				{
					if (strokePaint != null)
					{
						// cornerWidth is halved to give the corner radius.
						canvas.drawRoundRect(0, 0, width, height, cornerWidth / 2, cornerWidth / 2, fillPaint);
						canvas.drawRoundRect(strokePaint.getStrokeWidth() / 2, strokePaint.getStrokeWidth() / 2, width - strokePaint.getStrokeWidth() / 2, height - strokePaint.getStrokeWidth() / 2, cornerWidth / 2, cornerWidth / 2, strokePaint);
					}
					else
					{
						canvas.drawRoundRect(0, 0, width, height, cornerWidth / 2, cornerWidth / 2, fillPaint);
					}
				}
				break;

			case HORIZONTAL_LINE:
				canvas.drawLine(0, 0, width, 1, strokePaint);
				break;

			case VERTICAL_LINE:
				canvas.drawLine(0, 0, 1, height, strokePaint);
				break;
				
			case IMAGE:
				// line_border ends as the full stroke width so the image starts just inside the
				// border, or at 0 with no border.
				line_border = 0f;
				
				if(strokePaint != null)
				{
					line_border = strokePaint.getStrokeWidth() / 2;
					canvas.drawRect(line_border, line_border, width - line_border, height - line_border, strokePaint);
					line_border *= 2;
				}
				
				// With no image, only the border is drawn.
				if(image == null) return;
				
				switch(alignment)
				{
					case LEFT:
						canvas.drawBitmap(image, line_border, line_border, null);
						break;
						
					case RIGHT:
						canvas.drawBitmap(image, width - image.getWidth() - line_border, line_border, null);
						break;
						
					// Centering ignores the border and uses the whole control: an 80 by 40 image
					// in a 200 by 100 control lands at (60, 30) to (140, 70).
					case CENTER:
						//Center the image in the control
						canvas.drawBitmap(image, null, new Rect(width / 2 - image.getWidth() / 2,
						                                        height / 2 - image.getHeight() / 2,
						                                        width / 2 + image.getWidth() / 2,
						                                        height / 2 + image.getHeight() / 2), null);
						break;
				}
				break;
		}
	}
}
