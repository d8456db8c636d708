/*
 * Reads leading markup tags such as <B>, <SIZE=14> or <COLOR=...> from a line and holds them as
 * one-shot settings. CheckLine must run first: it strips the tags and keeps the rest for toString.
 * Each GetNext getter then returns the pending value, or the default, and clears it so the next
 * line starts plain.
 */
package com.dornevik.dornevik.util;

import android.graphics.Color;
import android.graphics.Typeface;

public class FancyTextHelper
{
	private float defaultFontSize;
	private Typeface defaultFont;
	private boolean nextBold;
	private boolean nextItalic;
	private boolean nextUnderline;
	private String fontName;
	private String nextFontName;
	private int defaultColor;
	/**
	 * -1 marks no pending size, so a <SIZE=-1> tag acts as unset.
	 */
	private float nextSize;
	private Integer nextColor;
	private String text;
	
	public FancyTextHelper(float defaultFontSize, String fontName, int defaultColor)
	{
		this.defaultColor = defaultColor;
		this.defaultFontSize = defaultFontSize;
		this.defaultFont = Util.GetFont(fontName, false, false);
		this.nextBold = false;
		this.nextUnderline = false;
		this.nextItalic = false;
		this.fontName = fontName;
		this.nextFontName = "";
		this.nextSize = -1;
		this.nextColor = null;
	}
	
	public boolean CheckLine(String s)
	{
		boolean result = false;
		
		// Only tags at the very start are read, they are matched case-sensitively, and an unknown
		// tag is removed without effect.
		while(!s.isEmpty() && s.charAt(0) == '<')
		{
			int index = s.indexOf('>');
			// A '<' with no closing '>' is text, not a tag.
			if(index < 0)
				break;
			String sTag = s.substring(0, index + 1);
			if(sTag.equals("<B>"))
			{
				this.nextBold = true;
			}
			else if(sTag.equals("<I>"))
			{
				this.nextItalic = true;
			}
			else if(sTag.equals("<U>"))
			{
				this.nextUnderline = true;
			}
			else if(sTag.startsWith("<COLOR"))
			{
				// The value after '=' loses the '>' and spaces, so <COLOR= #FF0000> yields #FF0000
				// for Color.parseColor.
				String[] a = sTag.split("=");
				String sColor = a[1].replace(">", "");
				sColor = sColor.trim();
				this.nextColor = Color.parseColor(sColor);
			}
			else if(sTag.startsWith("<SIZE"))
			{
				String[] a = sTag.split("=");
				String sSize = a[1].replace(">", "");
				sSize = sSize.trim();
				this.nextSize = Float.parseFloat(sSize);
			}
			else if(sTag.startsWith("<FONT"))
			{
				String[] a = sTag.split("=");
				String sFont = a[1].replace(">", "");
				sFont = sFont.trim();
				this.nextFontName = sFont;
			}
			
			// replace removes every copy of this tag in the line, not just the leading one.
			s = s.replace(sTag, "");
			result = true;
		}
		
		this.text = s;
		
		return result;
	}
	
	public Typeface GetNextTypeface()
	{	
		// A named font wins and takes the pending bold and italic with it. Otherwise bold or
		// italic restyle the default font name, and all three flags are reset once used.
		if(nextFontName.equals("") == false)
		{
			Typeface result = Util.GetFont(nextFontName, nextBold, nextItalic);
			this.nextFontName = "";
			this.nextBold = false;
			this.nextItalic = false;
			return result;
		}
		
		if(nextBold || nextItalic)
		{
			Typeface result = Util.GetFont(fontName, nextBold, nextItalic);
			this.nextBold = false;
			this.nextItalic = false;
			return result;
		}
		
		return this.defaultFont;
	}
	
	public boolean GetNextUnderline()
	{
		boolean result = this.nextUnderline;
		this.nextUnderline = false;
		return result;
	}
	
	public float GetNextTextSize()
	{
		float result = this.nextSize;
		
		if(result == -1)
		{
			result = this.defaultFontSize;
		}
		else
		{
			this.nextSize = -1;
		}
		
		return result;
	}
	
	public int GetNextColor()
	{
		// null is unset, so any colour, opaque white (-1) too, can be set.
		Integer result = this.nextColor;
		if(result == null)
		{
			result = this.defaultColor;
		}
		else
		{
			this.nextColor = null;
		}
		
		return result;
	}
	
	public String toString()
	{
		return this.text;
	}
}
