/*
 * Static helpers for drawing text and images on an Android Canvas and for building step views and
 * input settings. Multi-line text is split on newlines, each line is word-wrapped to the target
 * width by DrawingHelpers.SeperateLabels, and baselines advance by the paint's descent minus
 * ascent. The fancy-text methods read style tags at the start of each line and build a styled
 * Paint copy for it. The top-aligned method draws each line at once, while the middle and bottom
 * ones first measure every section and then place the whole block. DrawGridFancyText chooses among
 * them from a two-digit gravity, and CalculateZoomedRect reads the same digit scheme to place a
 * scaled rectangle.
 */
package com.dornevik.dornevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.controls.JMFBarcodeStep;
import com.dornevik.dornevik.controls.JMFButtonStep;
import com.dornevik.dornevik.controls.JMFCheckBoxStep;
import com.dornevik.dornevik.controls.JMFFancyTextboxStep;
import com.dornevik.dornevik.controls.JMFLinkStep;
import com.dornevik.dornevik.controls.JMFSimpleStep;
import com.dornevik.dornevik.controls.JMFTextboxStep;

import java.util.ArrayList;

/**
 * Holds only static state and methods, so every caller shares the metric, fraction and color
 * fields below.
 */
public final class Util {

	/**
	 * Shared layout metrics; no method in this class assigns them, they are only declared here.
	 */
	public static int toolbarHeight;
	public static int topBarHeight;
	public static int marginPadding;
	public static float textBoxBorderWidth;

	/**
	 * Shared fraction values, declared here and read by callers as plain statics.
	 */
	public static float oneSixtyFourth;
	public static float oneThirtySecond;
	public static float oneSixteenth;
	public static float oneFifth;
	public static float oneThird;
	public static float oneHalf;
	public static float oneNinetySixth;

	/**
	 * Shared color ints for callers; this class does not set them.
	 */
	public static int silver;
	public static int whiteSmoke;
	public static int aliceBlue;
	public static int gainsboro;
	public static int projectBlue;
	public static int navy;
	public static int dimGray;

	/**
	 * Built lazily on the first lookup that is not a "#RRGGBB" string, then reused for every later
	 * call; keys are upper-case to match the upper-cased input.
	 */
	private static MFHashMap namedColors = null;
	/**
	 * Upper-casing first makes both hex and named lookups case-insensitive, e.g. "navy" and "Navy"
	 * both become "NAVY". A 7-character "#" string goes straight to Color.parseColor, and any
	 * other string must be a table name or the method throws, which the fancy-text callers catch.
	 */
	private static int ParseColor(String color) throws Exception
	{
		color = color.toUpperCase();

		if(color.length() == 7 && color.charAt(0) == '#')
			return Color.parseColor(color);

		if(namedColors == null)
		{
			namedColors = new MFHashMap();

			// The table entries are six hex digits, which Color.parseColor reads as opaque, so the
			// fully transparent value is added on its own.
			namedColors.Add("TRANSPARENT", Color.TRANSPARENT);
	
			// Alternating name and hex entries; the loop below reads them in pairs, so the list
			// must keep an even count or vals[i + 1] runs past the end.
			String[] vals = "ALICEBLUE;F0F8FF;ANTIQUEWHITE;FAEBD7;AQUA;00FFFF;AQUAMARINE;7FFFD4;AZURE;F0FFFF;BEIGE;F5F5DC;BISQUE;FFE4C4;BLACK;000000;BLANCHEDALMOND;FFEBCD;BLUE;0000FF;BLUEVIOLET;8A2BE2;BROWN;A52A2A;BURLYWOOD;DEB887;CADETBLUE;5F9EA0;CHARTREUSE;7FFF00;CHOCOLATE;D2691E;CORAL;FF7F50;CORNFLOWERBLUE;6495ED;CORNSILK;FFF8DC;CRIMSON;DC143C;CYAN;00FFFF;DARKBLUE;00008B;DARKCYAN;008B8B;DARKGOLDENROD;B8860B;DARKGRAY;A9A9A9;DARKGREEN;006400;DARKKHAKI;BDB76B;DARKMAGENTA;8B008B;DARKOLIVEGREEN;556B2F;DARKORANGE;FF8C00;DARKORCHID;9932CC;DARKRED;8B0000;DARKSALMON;E9967A;DARKSEAGREEN;8FBC8F;DARKSLATEBLUE;483D8B;DARKSLATEGRAY;2F4F4F;DARKTURQUOISE;00CED1;DARKVIOLET;9400D3;DEEPPINK;FF1493;DEEPSKYBLUE;00BFFF;DIMGRAY;696969;DODGERBLUE;1E90FF;FIREBRICK;B22222;FLORALWHITE;FFFAF0;FORESTGREEN;228B22;FUCHSIA;FF00FF;GAINSBORO;DCDCDC;GHOSTWHITE;F8F8FF;GOLD;FFD700;GOLDENROD;DAA520;GRAY;808080;GREEN;008000;GREENYELLOW;ADFF2F;HONEYDEW;F0FFF0;HOTPINK;FF69B4;INDIANRED;CD5C5C;INDIGO;4B0082;IVORY;FFFFF0;KHAKI;F0E68C;LAVENDER;E6E6FA;LAVENDERBLUSH;FFF0F5;LAWNGREEN;7CFC00;LEMONCHIFFON;FFFACD;LIGHTBLUE;ADD8E6;LIGHTCORAL;F08080;LIGHTCYAN;E0FFFF;LIGHTGOLDENRODYELLOW;FAFAD2;LIGHTGRAY;D3D3D3;LIGHTGREEN;90EE90;LIGHTPINK;FFB6C1;LIGHTSALMON;FFA07A;LIGHTSEAGREEN;20B2AA;LIGHTSKYBLUE;87CEFA;LIGHTSLATEGRAY;778899;LIGHTSTEELBLUE;B0C4DE;LIGHTYELLOW;FFFFE0;LIME;00FF00;LIMEGREEN;32CD32;LINEN;FAF0E6;MAGENTA;FF00FF;MAROON;800000;MEDIUMAQUAMARINE;66CDAA;MEDIUMBLUE;0000CD;MEDIUMORCHID;BA55D3;MEDIUMPURPLE;9370DB;MEDIUMSEAGREEN;3CB371;MEDIUMSLATEBLUE;7B68EE;MEDIUMSPRINGGREEN;00FA9A;MEDIUMTURQUOISE;48D1CC;MEDIUMVIOLETRED;C71585;MIDNIGHTBLUE;191970;MINTCREAM;F5FFFA;MISTYROSE;FFE4E1;MOCCASIN;FFE4B5;NAVAJOWHITE;FFDEAD;NAVY;000080;OLDLACE;FDF5E6;OLIVE;808000;OLIVEDRAB;6B8E23;ORANGE;FFA500;ORANGERED;FF4500;ORCHID;DA70D6;PALEGOLDENROD;EEE8AA;PALEGREEN;98FB98;PALETURQUOISE;AFEEEE;PALEVIOLETRED;DB7093;PAPAYAWHIP;FFEFD5;PEACHPUFF;FFDAB9;PERU;CD853F;PINK;FFC0CB;PLUM;DDA0DD;POWDERBLUE;B0E0E6;PURPLE;800080;RED;FF0000;ROSYBROWN;BC8F8F;ROYALBLUE;4169E1;SADDLEBROWN;8B4513;SALMON;FA8072;SANDYBROWN;F4A460;SEAGREEN;2E8B57;SEASHELL;FFF5EE;SIENNA;A0522D;SILVER;C0C0C0;SKYBLUE;87CEEB;SLATEBLUE;6A5ACD;SLATEGRAY;708090;SNOW;FFFAFA;SPRINGGREEN;00FF7F;STEELBLUE;4682B4;TAN;D2B48C;TEAL;008080;THISTLE;D8BFD8;TOMATO;FF6347;TURQUOISE;40E0D0;VIOLET;EE82EE;WHEAT;F5DEB3;WHITE;FFFFFF;WHITESMOKE;F5F5F5;YELLOW;FFFF00;YELLOWGREEN;9ACD32".split(";");
		
			for(int i = 0; i < vals.length; i += 2)
			{
				namedColors.Add(vals[i], Color.parseColor("#" + vals[i + 1]));
			}
		}

		if(!namedColors.HasValue(color))
			throw new Exception("Color not found");
	
		return namedColors.GetIntValue(color);
		
	}

	/**
	 * Draws lines that were already wrapped and styled by a UtilFancyTextHelper, starting at
	 * baseline top, and returns the baseline just below the last line so the next section can
	 * continue from it. It sets the alignment on the helper's own paint copy.
	 */
	private static float DrawStringsCentered(Canvas canvas, UtilFancyTextHelper helper, float top, int left, int right, Paint.Align alignment)
	{	
		helper.textPaint.setTextAlign(alignment);

		// The x value is the anchor the paint's alignment measures from; for CENTER it is the
		// midpoint, e.g. left 10 and right 110 give x 60.
		float x = 0f;
		if(alignment == Paint.Align.LEFT)
			x = left;
		else if(alignment == Paint.Align.CENTER)
			x = (right - left) / 2f + left;
		else
			x = right;
		
		for (int i = 0; i < helper.text.size(); i++)
		{
			canvas.drawText(helper.text.get(i), x, top, helper.textPaint);
			top += (helper.textPaint.descent() - helper.textPaint.ascent());
		}
	
		return top;
	}

	/**
	 * Wraps one label to the width right minus left and draws it with top as the first baseline.
	 * It returns the baseline after the last wrapped line, rounded to an int. The alignment is set
	 * on the given paint itself, so the caller's paint keeps it afterward.
	 */
	private static int DrawString(Canvas canvas, String label, Paint paint, int left, int top, int right, Paint.Align alignment)
	{
		float width = right - left;
	
		ArrayList<String> strings = DrawingHelpers.SeperateLabels(label, paint, width);
	
		float y = top;
		
		paint.setTextAlign(alignment);

		float x = 0f;
		if(alignment == Paint.Align.LEFT)
			x = left;
		else if(alignment == Paint.Align.CENTER)
			x = left + width / 2f;
		else
			x = right;
			
		for (int i = 0; i < strings.size(); i++)
		{
			canvas.drawText(strings.get(i), x, y, paint);
	
			y += (paint.descent() - paint.ascent());
		}

		// Rounding here means each paragraph's start can drift by up to half a pixel from the
		// exact float position.
		return Math.round(y);
	}

	/**
	 * Java's split drops trailing empty strings, so "a\n\n" yields just ["a"], while "" yields a
	 * single empty element.
	 */
	private static String[] SplitLines(String text)
	{
		String[] sArray = text.split("\n");

		// strip a trailing \r from every line except the last one
		int length = sArray.length - 1;
		for( int i = 0; i < length; i++ )
		{
			try
			{
				if( sArray[i].length() > 0 && sArray[i].charAt(sArray[i].length() - 1) == '\r' )
				{
					sArray[i] = sArray[i].substring(0, sArray[i].length() - 1);
				}
			}
			catch(Exception ex)
			{
			}
		}

		return sArray;
	}

	/**
	 * Plain text with no tag parsing: each newline-separated paragraph is wrapped and drawn below
	 * the previous one, all with the one given paint.
	 */
	public static void DrawNormalText(Canvas canvas, Rect fullRect, String fullText, Paint textPaint, Paint.Align alignment)
	{
		String[] sArray = SplitLines(fullText);

		int y = fullRect.top;
		boolean hasDrawn = true;
		for( String text : sArray)
		{
			if(hasDrawn)
			{
				// Ascent is negative, so subtracting it moves the first baseline below the rect
				// top by the font's ascent, e.g. top 50 and ascent -12 give baseline 62. Only the
				// first paragraph gets this, because later ones continue from the baseline
				// DrawString returns; y is an int, so the compound assignment truncates.
				y -= textPaint.ascent();
				hasDrawn = false;
			}
			y = DrawString(canvas, text, textPaint, fullRect.left, y, fullRect.right, alignment);
		}
	}

	/**
	 * Same layout as the Rect version, but the entries are not split on newlines; each list entry
	 * is still wrapped by DrawString, and the float rect edges are rounded first.
	 */
	public static void DrawNormalText(Canvas canvas, RectF fullRect, ArrayList<String> sArray, Paint textPaint, Paint.Align alignment)
	{
		int y = Math.round(fullRect.top);
		boolean hasDrawn = true;
		for( String text : sArray)
		{
			if(hasDrawn)
			{
				y -= textPaint.ascent();
				hasDrawn = false;
			}

			y = DrawString(canvas, text, textPaint, Math.round(fullRect.left), y, Math.round(fullRect.right), alignment);
		}
	}

	/**
	 * The ones digit of gravity picks horizontal alignment (0 left, 1 center, 2 right) and the
	 * tens digit picks vertical placement (0 top, 1 middle, 2 bottom). For example, 21 gives
	 * centered text at the bottom.
	 */
	public static void DrawGridFancyText(Canvas canvas, Rect fullRect, String fullText, Paint textPaint, int gravity, int textColor)
	{
		Paint.Align alignXHelper = Paint.Align.LEFT;
		// The color is set on the caller's paint, and the per-line copies in the fancy methods
		// inherit it unless a COLOR tag overrides it.
		textPaint.setColor(textColor);
		switch(gravity % 10)
		{
		// Any ones digit above 2 keeps LEFT alignment.
		default:
		case 0:
			break;
		case 1:
			alignXHelper = Paint.Align.CENTER;
			break;
		case 2:
			alignXHelper = Paint.Align.RIGHT;
			break;
		}

		switch(gravity / 10)
		{
		// A tens digit outside 0 to 2 falls here and draws nothing.
		default:
			break;
		case 0:
			DrawFancyText(canvas, fullRect, fullText, textPaint, alignXHelper);
			break;
		case 1:
			DrawCenteredFancyText(canvas, fullRect, fullText, textPaint, alignXHelper);
			break;
		case 2:
			DrawBottomFancyText(canvas, fullRect, fullText, textPaint, alignXHelper);
			break;
		}
	}

	/**
	 * One styled source line after wrapping: its lines, the paint they are drawn with, and their
	 * total height for the layout pass.
	 */
	private static class UtilFancyTextHelper
	{
		public ArrayList<String> text;
		public Paint textPaint;
		public float height;
	
		UtilFancyTextHelper(ArrayList<String> text, Paint textPaint)
		{
			this.text = text;
			this.textPaint = textPaint;
			// Height is lines times line height, e.g. 3 lines with descent 4 and ascent -16 give 3
			// × 20 = 60.
			this.height = text.size() * (textPaint.descent() - textPaint.ascent());
		}
	}

	/**
	 * Two passes: the first parses tags and wraps every line to measure the total height, and the
	 * second draws the sections one after another so the block is centered vertically in fullRect.
	 */
	private static void DrawCenteredFancyText(Canvas canvas, Rect fullRect, String fullText, Paint textPaint, Paint.Align alignment)
	{
		String[] sArray = SplitLines(fullText);
		ArrayList<UtilFancyTextHelper> textSections = new ArrayList<UtilFancyTextHelper>();
		float totalHeight = 0;
		for( String text : sArray )
		{
			// Empty lines are skipped, so they add no height and no gap.
			if(text.length() != 0)
			{
				// Each line gets its own Paint copy, so tag styles neither leak into the caller's
				// paint nor carry over to the next line.
				Paint paint = new Paint(textPaint);
				Typeface tf = textPaint.getTypeface();
				// isBold uses three levels: 0 regular, 1 semibold from an SB tag, and 2 bold from
				// a B tag or a bold base typeface.
				int isBold = 0;
				if(tf.isBold())
					isBold = 2;

				boolean isItalic = tf.isItalic();
				boolean isUnderline = textPaint.isUnderlineText();

				// No FONT tag keeps the base typeface's family: "" marks that.
				String typeface = "";
				float textSize = textPaint.getTextSize();
				int textColor = textPaint.getColor();

				boolean needToAdd = true;
				boolean needToAddResult = false;

				// Each pass strips at most one leading tag and repeats until the line starts with
				// ordinary text or becomes empty.
				while(true)
				{
					needToAdd = true;
					// Tags are recognized only at the start of the line; once the text starts
					// otherwise, the rest, including any later tags, is drawn literally.
					if(text.charAt(0) == '<')
					{
						// The search starts at index 1 because index 0 is the '<' itself.
						int ind = text.indexOf('>', 1);
						if(ind >= 0)
						{
							String sub = text.substring(0, ind + 1);
							// If Integer.parseInt or ParseColor throws, the exception is swallowed
							// before the text is trimmed, so needToAdd stays true and the tag is
							// drawn as text. For example, "<COLOR=NOSUCH>Hi" is drawn whole, with
							// the styles gathered so far.
							try
							{
								if(sub.equals("<B>"))
								{
									isBold = 2;
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.equals("<SB>"))
								{
									isBold = 1;
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.equals("<I>"))
								{
									isItalic = true;
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.equals("<U>"))
								{
									isUnderline = true;
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.startsWith("<FONT="))
								{
									// The name is whatever lies between "=" and ">", e.g.
									// "<FONT=X>" gives "X".
									typeface = sub.substring(6, sub.length() - 1);
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.startsWith("<SIZE="))
								{
									// The number is divided by 72 before conversion, e.g. SIZE=18
									// passes 0.25 to JMFApplication.GetPixelsFromInchesX.
									textSize = JMFApplication.GetPixelsFromInchesX((Integer.parseInt(sub.substring(6, sub.length() - 1)) / 72.0f));
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.startsWith("<COLOR="))
								{
									textColor = Util.ParseColor(sub.substring(7, sub.length() - 1));
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.startsWith("<LINESPACING="))
								{
									// the tag is dropped without changing the style
									text = text.substring(sub.length());
									// needToAddResult is not set here, so a line whose only tag is
									// LINESPACING keeps the copied base paint.
									needToAdd = false;
								}
							}
							catch(Exception e)
							{
							}
						}
					}
					// Reached once the line no longer starts with a recognized tag; an unknown tag
					// such as "<Q>x", or a '<' with no '>', is drawn as part of the text.
					if( needToAdd )
					{
						if(text.length() == 0)
						{
							break;
						}
						// The typeface is rebuilt only when some style tag applied, otherwise the
						// copy keeps the base paint's settings.
						if( needToAddResult )
						{
							// The semibold level changes only these two family names into their
							// medium or semibold names. For any other family, isBold == 1 is
							// passed to GetFont as not bold, so the regular weight is used.
							if(isBold == 1 && typeface.equals("Roboto"))
								typeface = "Roboto Medium";
							else if(isBold == 1 && typeface.equals("Open Sans"))
								typeface = "Open Sans SemiBold";

							// An empty typeface name, meaning no FONT tag, keeps the base
							// typeface's family with the new style bits.
							Typeface tface = Util.GetFont(typeface, tf, isBold == 2, isItalic);
							paint.setTypeface(tface);
							paint.setUnderlineText(isUnderline);
							paint.setTextSize(textSize);
							paint.setColor(textColor);
						}

						// Wrapping uses the styled paint, so a SIZE or FONT tag changes where
						// lines break.
						ArrayList<String> newStrings = DrawingHelpers.SeperateLabels(text, paint, fullRect.width());
						textSections.add(new UtilFancyTextHelper(newStrings, paint));

						totalHeight += textSections.get(textSections.size() - 1).height;

						break;
					}
					// if needToAdd is false, then we need to check if we've reached the end for the next loop
					if( text.length() == 0 )
						break;
				}
			}
		}

		// When every line was empty, nothing is drawn.
		if(textSections.size() > 0)
		{
			// The first baseline is the block's top plus the first section's ascent, e.g. rect top
			// 100, height 200, total 60 and ascent -15 give 100 - 30 + 100 + 15 = 185.
			float top = (fullRect.height() / 2.0f) - (totalHeight / 2.0f) + fullRect.top - textSections.get(0).textPaint.ascent();

			for(UtilFancyTextHelper text : textSections)
			{
				// Each call returns the baseline after its section, which becomes the next
				// section's start.
				top = DrawStringsCentered(canvas, text, top, fullRect.left, fullRect.right, alignment);
			}
		}
	}
	

	/**
	 * Same tag parsing and measuring pass as the centered version; only the start of the block
	 * differs, so the last line ends at fullRect.bottom.
	 */
	private static void DrawBottomFancyText(Canvas canvas, Rect fullRect, String fullText, Paint textPaint, Paint.Align alignment)
	{
		String[] sArray = SplitLines(fullText);
		ArrayList<UtilFancyTextHelper> textSections = new ArrayList<UtilFancyTextHelper>();
		float totalHeight = 0;
		for( String text : sArray )
		{
			if(text.length() != 0)
			{
				Paint paint = new Paint(textPaint);
				Typeface tf = textPaint.getTypeface();
				int isBold = 0;
				if(tf.isBold())
					isBold = 2;

				boolean isItalic = tf.isItalic();
				boolean isUnderline = textPaint.isUnderlineText();

				// No FONT tag keeps the base typeface's family: "" marks that.
				String typeface = "";
				float textSize = textPaint.getTextSize();
				int textColor = textPaint.getColor();

				boolean needToAdd = true;
				boolean needToAddResult = false;

				while(true)
				{
					needToAdd = true;
					if(text.charAt(0) == '<')
					{
						int ind = text.indexOf('>', 1);
						if(ind >= 0)
						{
							String sub = text.substring(0, ind + 1);
							try
							{
								if(sub.equals("<B>"))
								{
									isBold = 2;
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.equals("<SB>"))
								{
									isBold = 1;
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.equals("<I>"))
								{
									isItalic = true;
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.equals("<U>"))
								{
									isUnderline = true;
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.startsWith("<FONT="))
								{
									typeface = sub.substring(6, sub.length() - 1);
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.startsWith("<SIZE="))
								{
									textSize = JMFApplication.GetPixelsFromInchesX((Integer.parseInt(sub.substring(6, sub.length() - 1)) / 72.0f));
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.startsWith("<COLOR="))
								{
									textColor = Util.ParseColor(sub.substring(7, sub.length() - 1));
									text = text.substring(sub.length());
									needToAdd = false;
									needToAddResult = true;
								}
								else if(sub.startsWith("<LINESPACING="))
								{
									// the tag is dropped without changing the style
									text = text.substring(sub.length());
									needToAdd = false;
								}
							}
							catch(Exception e)
							{
							}
						}
					}
					if( needToAdd )
					{
						if(text.length() == 0)
						{
							break;
						}
						if( needToAddResult )
						{
							if(isBold == 1 && typeface.equals("Roboto"))
								typeface = "Roboto Medium";
							else if(isBold == 1 && typeface.equals("Open Sans"))
								typeface = "Open Sans SemiBold";

							Typeface tface = Util.GetFont(typeface, tf, isBold == 2, isItalic);
							paint.setTypeface(tface);
							paint.setUnderlineText(isUnderline);
							paint.setTextSize(textSize);
							paint.setColor(textColor);
						}

						ArrayList<String> newStrings = DrawingHelpers.SeperateLabels(text, paint, fullRect.width());
						textSections.add(new UtilFancyTextHelper(newStrings, paint));

						totalHeight += textSections.get(textSections.size() - 1).height;

						break;
					}
					// if needToAdd is false, then we need to check if we've reached the end for the next loop
					if( text.length() == 0 )
						break;
				}
			}
		}

		if(textSections.size() > 0)
		{
			// The block's top is the bottom edge minus the total height, e.g. bottom 300, total 60
			// and ascent -15 give a first baseline of 300 - 60 + 15 = 255.
			float top = fullRect.bottom - totalHeight - textSections.get(0).textPaint.ascent();

			for(UtilFancyTextHelper text : textSections)
			{
				top = DrawStringsCentered(canvas, text, top, fullRect.left, fullRect.right, alignment);
			}
		}
	}
	
	/**
	 * Single pass, top-aligned: each line is parsed for leading tags with the same rules as the
	 * measuring methods and drawn at once, continuing from the baseline the previous line
	 * returned.
	 */
	public static void DrawFancyText(Canvas canvas, Rect fullRect, String fullText, Paint textPaint, Paint.Align alignment)
	{		
		String[] sArray = SplitLines(fullText);

		int y = fullRect.top;

		boolean hasDrawn = true;
		for( String text : sArray )
		{
			// Empty lines are skipped, so blank lines leave no vertical gap.
			if( text.length() == 0 )
				continue;

			Paint paint = new Paint(textPaint);
			Typeface tf = textPaint.getTypeface();
			int isBold = 0;
			if( tf.isBold() )
				isBold = 2;

			boolean isItalic = tf.isItalic();
			boolean isUnderline = textPaint.isUnderlineText();

			// No FONT tag keeps the base typeface's family: "" marks that.
			String typeface = "";
			float textSize = textPaint.getTextSize();
			int textColor = textPaint.getColor();

			boolean needToAdd = true;
			boolean needToAddResult = false;

			while( true )
			{
				needToAdd = true;
				if(text.charAt(0) == '<')
				{
					int ind = text.indexOf('>', 1);
					if(ind >= 0)
					{
						String sub = text.substring(0, ind + 1);
						try
						{
							if(sub.equals("<B>"))
							{
								isBold = 2;
								text = text.substring(sub.length());
								needToAdd = false;
								needToAddResult = true;
							}
							else if(sub.equals("<SB>"))
							{
								isBold = 1;
								text = text.substring(sub.length());
								needToAdd = false;
								needToAddResult = true;
							}
							else if(sub.equals("<I>"))
							{
								isItalic = true;
								text = text.substring(sub.length());
								needToAdd = false;
								needToAddResult = true;
							}
							else if(sub.equals("<U>"))
							{
								isUnderline = true;
								text = text.substring(sub.length());
								needToAdd = false;
								needToAddResult = true;
							}
							else if(sub.startsWith("<FONT="))
							{
								typeface = sub.substring(6, sub.length() - 1);
								text = text.substring(sub.length());
								needToAdd = false;
								needToAddResult = true;
							}
							else if(sub.startsWith("<SIZE="))
							{
								textSize = JMFApplication.GetPixelsFromInchesX((Integer.parseInt(sub.substring(6, sub.length() - 1)) / 72.0f));
								text = text.substring(sub.length());
								needToAdd = false;
								needToAddResult = true;
							}
							else if(sub.startsWith("<COLOR="))
							{
								textColor = Util.ParseColor(sub.substring(7, sub.length() - 1));
								text = text.substring(sub.length());
								needToAdd = false;
								needToAddResult = true;
							}
							else if(sub.startsWith("<LINESPACING="))
							{
								// the tag is dropped without changing the style
								text = text.substring(sub.length());
								needToAdd = false;
							}
						}
						catch(Exception e)
						{
						}
					}
				}
				if( needToAdd )
				{
					if(text.length() == 0)
					{
						break;
					}
					if( needToAddResult )
					{
						if(isBold == 1 && typeface.equals("Roboto"))
							typeface = "Roboto Medium";
						else if(isBold == 1 && typeface.equals("Open Sans"))
							typeface = "Open Sans SemiBold";

						Typeface tface = Util.GetFont(typeface, tf, isBold == 2, isItalic);
						paint.setTypeface(tface);
						paint.setUnderlineText(isUnderline);
						paint.setTextSize(textSize);
						paint.setColor(textColor);
					}

					if(hasDrawn)
					{
						// The first-baseline offset uses the base paint's ascent, not the styled
						// one, so a SIZE tag on the first line does not change where that baseline
						// starts.
						y -= textPaint.ascent();
						hasDrawn = false;
					}

					// DrawString wraps with the styled paint and returns the next baseline for the
					// following line.
					y = DrawString(canvas, text, paint, fullRect.left, y, fullRect.right, alignment);

					break;
				}
				// if needToAdd is false, then we need to check if we've reached the end for the next loop
				if( text.length() == 0 )
					break;
			}
		}
	}

	/**
	 * Returns null for a null bitmap; otherwise scales uniformly so the image fits inside the
	 * requested box. Note that the parameter order is height first, then width.
	 */
	public static Bitmap scaleBitmapAndKeepRation(Bitmap targetBmp,int reqHeightInPixels,int reqWidthInPixels)
	{
		if(targetBmp == null)
			return null;
		Matrix m = new Matrix();
		// CENTER keeps the aspect ratio with the smaller of the two scale factors, e.g. 200×100
		// into 100×100 scales by 0.5.
		m.setRectToRect(new RectF(0, 0, targetBmp.getWidth(), targetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
		// With filtering on, the new bitmap takes the scaled size (100×50 in that example); the
		// matrix's centering shift does not change its dimensions.
		return Bitmap.createBitmap(targetBmp, 0, 0, targetBmp.getWidth(), targetBmp.getHeight(), m, true);
	}

	/**
	 * As GetFont, except that no name ("", a line with no FONT tag) keeps the base typeface's own
	 * family in that style.
	 */
	public static Typeface GetFont(String font, Typeface base, boolean isBold, boolean isItalic)
	{
		// The style flags combine by OR, so bold and italic together give BOLD | ITALIC, which
		// equals Typeface.BOLD_ITALIC.
		if(font.isEmpty())
			return Typeface.create(base, (isBold ? Typeface.BOLD : 0) | (isItalic ? Typeface.ITALIC : 0));
		return GetFont(font, isBold, isItalic);
	}

	/**
	 * Looks up the application's preloaded typefaces by name, ignoring case. Within each family
	 * the most specific combination is tested first, so bold with italic must come before bold
	 * alone. A name that matches none of the checks falls through to the application's generic
	 * faces chosen only by the bold and italic flags.
	 */
	public static Typeface GetFont(String font, boolean isBold, boolean isItalic)
	{
		if(font.equalsIgnoreCase("arial") && isBold && isItalic)
			return JMFApplication.font_arial_BoldItalic;
		else if(font.equalsIgnoreCase("arial") && isBold)
			return JMFApplication.font_arial_bold;
		else if(font.equalsIgnoreCase("arial") && isItalic)
			return JMFApplication.font_arial_italic;
		else if(font.equalsIgnoreCase("arial"))
			return JMFApplication.font_arial;
		else if(font.equalsIgnoreCase("Open Sans SemiBold") && isItalic)
			return JMFApplication.font_OpenSans_BoldItalic;
		else if(font.equalsIgnoreCase("Open Sans SemiBold"))
			return JMFApplication.font_OpenSans_SemiBold;
		else if(font.equalsIgnoreCase("Open Sans") && isBold)
			return JMFApplication.font_OpenSans_Bold;
		else if(font.equalsIgnoreCase("Open Sans") && isItalic)
			return JMFApplication.font_OpenSans_Italic;
		else if(font.equalsIgnoreCase("Open Sans"))
			return JMFApplication.font_OpenSans_Regular;
		else if(font.equalsIgnoreCase("Open Sans ExtraBold") && isItalic)
			return JMFApplication.font_OpenSans_ExtraBoldItalic;
		else if(font.equalsIgnoreCase("Open Sans ExtraBold"))
			return JMFApplication.font_OpenSans_ExtraBold;
		else if(font.equalsIgnoreCase("Open Sans Light") && isItalic)
			return JMFApplication.font_OpenSans_LightItalic;
		else if(font.equalsIgnoreCase("Open Sans Light"))
			return JMFApplication.font_OpenSans_Light;
		else if(font.equalsIgnoreCase("Times New Roman") && isBold && isItalic)
			return JMFApplication.font_TimesNewRoman_BoldItalic;
		else if(font.equalsIgnoreCase("Times New Roman") && isBold)
			return JMFApplication.font_TimesNewRoman_Bold;
		else if(font.equalsIgnoreCase("Times New Roman") && isItalic)
			return JMFApplication.font_TimesNewRoman_Italic;
		else if(font.equalsIgnoreCase("Times New Roman"))
			return JMFApplication.font_TimesNewRoman;
		else if(font.equalsIgnoreCase("Courier New") && isBold && isItalic)
			return JMFApplication.font_CourierNew_BoldItalic;
		else if(font.equalsIgnoreCase("Courier New") && isBold)
			return JMFApplication.font_CourierNew_Bold;
		else if(font.equalsIgnoreCase("Courier New") && isItalic)
			return JMFApplication.font_CourierNew_Italic;
		else if(font.equalsIgnoreCase("Courier New"))
			return JMFApplication.font_CourierNew;
		else if(font.equalsIgnoreCase("Roboto Black") && isItalic)
			return JMFApplication.font_Roboto_BlackItalic;
		else if(font.equalsIgnoreCase("Roboto Black"))
			return JMFApplication.font_Roboto_Black;
		else if(font.equalsIgnoreCase("Roboto") && isBold && isItalic)
			return JMFApplication.font_Roboto_BoldItalic;
		else if(font.equalsIgnoreCase("Roboto") && isBold)
			return JMFApplication.font_Roboto_Bold;
		else if(font.equalsIgnoreCase("Roboto") && isItalic)
			return JMFApplication.font_Roboto_Italic;
		else if(font.equalsIgnoreCase("Roboto"))
			return JMFApplication.font_Roboto_Regular;
		else if(font.equalsIgnoreCase("Roboto Light") && isItalic)
			return JMFApplication.font_Roboto_LightItalic;
		else if(font.equalsIgnoreCase("Roboto Light"))
			return JMFApplication.font_Roboto_Light;
		else if(font.equalsIgnoreCase("Roboto Medium") && isItalic)
			return JMFApplication.font_Roboto_MediumItalic;
		else if(font.equalsIgnoreCase("Roboto Medium"))
			return JMFApplication.font_Roboto_Medium;
		else if(font.equalsIgnoreCase("Roboto Thin") && isItalic)
			return JMFApplication.font_Roboto_ThinItalic;
		else if(isBold && isItalic)
			return JMFApplication.font_BoldItalic;
		else if(isItalic)
			return JMFApplication.font_Italic;
		else if(isBold)
			return JMFApplication.font_Bold;
		else
			return JMFApplication.font_Normal;
	}

	// <summary>
	// Returns a zoomed printing rectangle.
	// </summary>
	// <param name="suggestedZoomFactor">the maximum zoom factor to use; 0 or less means the rectangle is fitted to the printing area</param>
	public static Rect CalculateZoomedRect(Rect printingArea, int width, int height, int alignment, double suggestedZoomFactor)
	{
		// Scale factors that would fill the area on each axis; e.g. an area of 400×300 and content
		// of 200×100 give 2 and 3.
		double factorX = (double)printingArea.width() / width;
		double factorY = (double)printingArea.height() / height;

		// The smaller factor makes the content fit both ways, 2 in that example.
		double zoomFactor = (factorY < factorX) ? factorY : factorX;
		// A positive suggestion can only lower the factor, e.g. 1.5 caps the 2, while 0 or less
		// leaves the fitted factor.
		if( suggestedZoomFactor > 0 )
		{
			if(zoomFactor > suggestedZoomFactor)
				zoomFactor = suggestedZoomFactor;
		}

		float left = printingArea.left;
		float top = printingArea.top;
		float width2 = (float)(width * zoomFactor);
		float height2 = (float)(height * zoomFactor);

		// Same digit scheme as DrawGridFancyText: with factor 1.5 the content becomes 300×150, and
		// alignment 11 gives left 50 and top 75.
		switch( alignment % 10)
		{
		case 0:
		default:
			break;
		case 1:
			left += (printingArea.width() - width2) / 2f;
			break;
		case 2:
			left = printingArea.right - width2;
			break;
		}
		switch( alignment / 10)
		{
		case 0:
		default:
			break;
		case 1:
			top += (printingArea.height() - height2) / 2f;
			break;
		case 2:
			top = printingArea.bottom - height2;
			break;
		}
				
		// Rounding each float edge gives the integer rect, here (50, 75, 350, 225).
		RectF newRect = new RectF(left, top, left + width2, top + height2);

		Rect myRect = new Rect();
		newRect.round(myRect);

		return myRect;
	}


	/**
	 * Maps the map's "Step Type" code onto the view class for that step; several codes share one
	 * class, and some classes also receive the code to tell them apart.
	 */
	public static View GetStep(Context context, MFHashMap step)
	{
		int type = step.GetIntValue("Step Type");
		switch(type)
		{
		case 0:
		case 1:
		case 2:
		case 10:
		case 15:
		case 20:
			return new JMFFancyTextboxStep(context, step, type);
		case 3:
		case 4:
			return new JMFTextboxStep(context, step, type);
		case 5:
			return new JMFCheckBoxStep(context, step);
		case 6:
		case 7:
		case 8:
		case 11:
		case 13:
		case 14:
		case 16:
		case 22:
			return new JMFLinkStep(context, step);
		case 9:
		case 19:
			return new JMFButtonStep(context, step, type);
		case 12:
		case 17:
		case 18:
		case 23:
			return new JMFSimpleStep(context, step, type);
		case 21:
			return new JMFBarcodeStep(context, step);
		}

		// Any code not listed gives null, so callers must handle a missing view.
		return null;
	}

	/**
	 * Code 100 gives a signed integer field and codes 101 and 102 a signed decimal field, and
	 * isMultiline is ignored for both. Any other code gives a text field.
	 */
	public static void SetInputType(EditText et, int type, boolean isMultiline, boolean isPassword)
	{
		if(type == 100)
		{
			// Numeric password fields use the number password variation, which keeps the numeric
			// keypad.
			if(isPassword)
				et.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
			else
				et.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		}
		else if(type == 101 || type == 102)
		{
			if(isPassword)
				et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
			else
				et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		}
		else
		{
			// Text password fields also turn suggestions off, while multi-line only adds the
			// multi-line flag.
			if(isMultiline && isPassword)
				et.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			else if(isPassword)
				et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			else if(isMultiline)
				et.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
			else
				et.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
}
