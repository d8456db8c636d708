/*
 * Builds main-menu buttons from ids 0 to 8 and draws the visible ones as stacked, outlined rows
 * with a left-aligned label. The paints and row height are static and are set up by the first
 * button constructed, so GetHeight returns 0 before then. Callers stack rows by passing each
 * DrawButton result as the next button's top. Hidden buttons return the top unchanged, so they
 * leave no gap.
 */
package com.dornevik.dornevik.controls;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.Util;

/**
 * Represents a button on the main menu screen/main menu toolbar
 */
public class JMFMenuScreenButton
{
	private JMFMenuScreenButtonType menuButtonType;
	private boolean present;
	
	//shared by all buttons
	private static Paint rectPaint, textPaint;	
	private static int buttonHeight;
	
	/**
	 * Creates the different buttons for the menu
	 */
	public static JMFMenuScreenButton CreateMenuButton(int buttonId, boolean visible) {
		// Cases follow the JMFMenuScreenButtonType ids; any other id returns null.
		switch (buttonId) {
			case 0: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.PROJECTS, visible);
			case 1: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.RUNNINGAPPS, visible);
			case 2: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.CURRENTAPP, visible);
			case 3: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.MESSENGER, visible);
			case 4: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.ABOUT, visible);
			case 5: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.LOGS, visible);
			case 6: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.RESETDB, visible);
			case 7: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.LOGOFF, visible);
			case 8: 
				return new JMFMenuScreenButton(JMFMenuScreenButtonType.EXIT, visible);
		}
		return null;
	}	
	
	/** Create a new MenuButton */
	private JMFMenuScreenButton(JMFMenuScreenButtonType type, boolean visible)
	{
		menuButtonType = type;
		present = visible;
		
		// Only the first construction creates the shared paints and height; later buttons reuse
		// them.
		if (rectPaint == null) {
			rectPaint = new Paint();
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(Util.oneNinetySixth);
			rectPaint.setColor(Util.whiteSmoke);
			
			// A row is 0.375 inch tall; at 160 dpi that is 60 pixels.
			buttonHeight = Math.round(JMFApplication.GetFloatDeviceDPIX() * .375f);
			
			textPaint = new Paint();
			textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(.125));
		}
		
	}
	
	/**
	 * Returns <b>true</b> if the button is not hidden
	 */
	public boolean IsVisible(){
		return present;
	}
	
	public static int GetHeight(){
		return buttonHeight;
	}
	
	public int GetID(){
		return menuButtonType.GetID();
	}
	
	/** Returns the number of visible buttons */
	public static int GetVisibleCount (JMFMenuScreenButton[] buttons){
		int count = 0;
		for (JMFMenuScreenButton button : buttons) {
			if (button.IsVisible())
				count++;
		}
		return count;		
	}
	
	public int DrawButton(Canvas canvas, int top, int width) {
		
		if (!present)
			return top;
				
		canvas.drawRect(0, top, width, top + buttonHeight, rectPaint);
		
		// The baseline centres the text vertically, because ascent is negative: with top 0, height
		// 60, ascent -15 and descent 5, y = 30 - (-10)/2 = 35.
		canvas.drawText(menuButtonType.GetDisplayString(), Util.oneThirtySecond, top + buttonHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);		
		
		// The returned value is the top of the next row.
		return top + buttonHeight;
	}
}
