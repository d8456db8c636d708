/*
 * Collects a server's connection details in five labelled text rows (server name, instance, port,
 * authorization key, display name) and passes them to the native RegisterServer when the top bar's
 * right button is pressed. refreshControls rebuilds the whole view tree on start and on each
 * configuration change, first copying the current field values into the static info snapshot so
 * typed text survives the rebuild; a server selected in the server manager takes priority over
 * that snapshot. Each row and the info button report their own bounds through ControlLocation, and
 * AddServerLayout places them at exactly those coordinates. Touches on blank space or on a row's
 * label clear focus from every field, and each field's focus listener then hides the soft
 * keyboard.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dornevik.dornevik.JMFServerInfo;
import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

public class JMFAddServerActivity extends JMFActivity
{
	/**
	 * Shared by every row: the first JMFEditText Init sets them, so serverText must be built
	 * before the layout reads textHeight to place the next row.
	 */
	private static int 		textWidth, textHeight;
	private static Paint 	textPaint;
	
	/**
	 * Vertical gap between rows in the layout built from a selected server; refreshControls sets
	 * it before building that layout.
	 */
	private int 			padding;
	private AddServerLayout currLayout;
	/**
	 * Being static, it outlives this activity instance: onDestroy writes it, so reopening with no
	 * server selected brings back the last typed values.
	 */
	public static SavedState info; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetSupportStatusBar(false);
	}
	
	@Override
    protected void onStart()
	{
        super.onStart();
        setCurrentActivity(this); 
        currScreenType = ClientScreenType.ServerManager;
        // This builds currLayout, which onResume relies on being non-null.
        refreshControls();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Besides taking focus, this posts a synthetic tap on the server box 200 ms later.
		currLayout.serverText.RequestFocus();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		info = currLayout.GetInfo();
		refreshControls();
	}

	@Override
	public void LeftButtonPressed()
	{
		finish();
	}
	
	@Override
	public void RightButtonPressed()
	{
		currLayout.DonePressed();
	}
	
	@Override
	protected void refreshControls()
	{
		Display 			display = getWindowManager().getDefaultDisplay();
		Point 				point 	= new Point();
		JMFServerInfo		selected = null;
		
		selected = JMFServerManagerActivity.GetSelectedServer();
		
		display.getSize(point);
		width = point.x;
		// Usable height excludes the toolbar and the status bar, e.g. a 1920 px screen with a 150
		// px toolbar and a 60 px status bar leaves 1710.
		height = point.y - Util.toolbarHeight - getStatusBarHeight();
		
		// Landscape uses Util.oneSixteenth. Portrait uses a tenth of the X density value, so a
		// density of 320 gives a padding of 32.
		if (width > height)
			padding = Math.round(Util.oneSixteenth);
		else
			padding = Math.round(JMFApplication.GetFloatDeviceDPIX() * 0.1f);
		
		// Snapshot the old layout's fields before it is replaced, so a rebuild keeps typed text.
		if (currLayout != null)
			info = currLayout.GetInfo();
		
		// A selected server always wins over the snapshot. With neither available, selected is
		// null and the fields get defaults ("MFServer", port 80).
		if (info != null && selected == null)
		{
			mainRoot = new AddServerLayout(this, info);
		}
		else
		{
			mainRoot = new AddServerLayout(this, selected);
		}
			
		currLayout = (AddServerLayout)mainRoot;
		setContentView(mainRoot);
		
		loadToolbar();
		// Added last, so it draws above every other child.
		mainRoot.addView(new WaitingDialog(this, height, width));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Saved for the next time this screen is created.
		info = currLayout.GetInfo();
	}
		
	/**
	 * Clearing focus fires each field's focus listener, which hides its cursor and the soft
	 * keyboard.
	 */
	private void RemoveFocuses()
	{
		currLayout.serverText.RemoveFocus();
		currLayout.instanceText.RemoveFocus();
		currLayout.portText.RemoveFocus();
		currLayout.authorizationText.RemoveFocus();
		currLayout.displayText.RemoveFocus();
	}
	
	public static native void setPrompt();
	/**
	 * Parameter order differs from the field order on screen; DonePressed passes the display name
	 * first and the server ID last.
	 */
	private native void RegisterServer(String displayName, String serverName, String instanceName, String authorizationText, int portNum, String serverID);
		
	/**
	 * Root view of the screen. One constructor fills the rows from a server (or defaults when
	 * null), the other from a SavedState snapshot.
	 */
	private class AddServerLayout extends MFViewGroup implements View.OnTouchListener
	{
		private JMFEditText displayText;
		private JMFEditText serverText;
		private JMFEditText instanceText;
		private JMFEditText portText;
		private JMFEditText authorizationText;		
		private String	serverID;
		
		public AddServerLayout(JMFActivity activity, JMFServerInfo info)
		{
			super(activity);
			int top;
			
			toolbar = new JMFNewToolbar(activity, height, width, loggedIn);
			addView(toolbar);
			
			// An empty ID is used when no server was selected.
			serverID = info == null ? "" : info.GetServerID();

			topBar = new JMFTopBar(activity, "Add Server", "Cancel", "Done", width);
			addView(topBar);
			
			// Rows stack downward by textHeight + padding. With a top bar of 100, padding 32 and
			// textHeight 60, rows start at 132, 224, 316, 408 and 500, and the info button area
			// starts at 592.
			top = Math.round(Util.topBarHeight + padding);
			serverText = new JMFEditText(activity, "Server Name:", top, info != null ? info.GetServerName() : "", "Server Name");
			
			top = top + textHeight + padding;
			instanceText = new JMFEditText(activity, "Instance Name:", top, info != null ? info.GetInstanceName() : "MFServer", null);
			
			top = top + textHeight + padding;
			portText = new JMFEditText(activity, "Port:", top, info != null ? info.GetPort() : 80, null);
			
			top = top + textHeight + padding;
			// The key is never prefilled from a server; only the snapshot constructor restores it.
			authorizationText = new JMFEditText(activity, "Authorization Key:", top, "", "(May be required)");
			
			top = top + textHeight + padding;
			displayText = new JMFEditText(activity, "Display Name:", top, info != null ? info.GetDisplayName() : "", "(Optional)");
			
			top = top + textHeight + padding;
			
			addView(serverText);
			addView(instanceText);
			addView(portText);
			addView(authorizationText);
			addView(displayText);
			
			setOnTouchListener(this);
			// JMFInfoButton centres itself using left = (width - buttonWidth) / 2, leaving one
			// sixteenth on each side.
			addView(new JMFInfoButton(activity, top, Math.round(width - Math.round(Util.oneSixteenth * 2))));
		}
		
		public AddServerLayout(JMFActivity activity, SavedState info)
		{
			super(activity);
			int top;
			
			toolbar = new JMFNewToolbar(activity, height, width, loggedIn);
			addView(toolbar);
			
			// Non-null here, since refreshControls only takes this path when info != null.
			serverID = info.serverID;
			
			topBar = new JMFTopBar(activity, "Add Server", "Cancel", "Done", width);
			addView(topBar);
			
			// Row gaps here come from Util.oneThirtySecond rather than padding.
			top = Math.round(Util.topBarHeight + Util.oneThirtySecond);
			serverText = new JMFEditText(activity, "Server Name:", top, info.serverText, "Server Name");
			
			top = top + JMFAddServerActivity.textHeight + Math.round(Util.oneThirtySecond);
			instanceText = new JMFEditText(activity, "Instance Name:", top, info.instanceText, null);
			
			top = top + JMFAddServerActivity.textHeight +Math.round(Util.oneThirtySecond);
			portText = new JMFEditText(activity, "Port:", top, info.portNum, null);
			
			top = top + JMFAddServerActivity.textHeight + Math.round(Util.oneThirtySecond);
			authorizationText = new JMFEditText(activity, "Authorization Key:", top, info.authorizationText, "(May be required)");
			
			top = top + JMFAddServerActivity.textHeight + Math.round(Util.oneThirtySecond);
			displayText = new JMFEditText(activity, "Display Name:", top, info.displayText, "(Optional)");
			
			top = top + (Math.round(Util.oneThirtySecond) + JMFAddServerActivity.textHeight);
			
			addView(serverText);
			addView(instanceText);
			addView(portText);
			addView(authorizationText);
			addView(displayText);
			
			setOnTouchListener(this);
			addView(new JMFInfoButton(activity, top, width - Math.round(Util.oneSixteenth * 2)));
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			// The l, t, r and b arguments are ignored. Children that don't implement
			// ControlLocation get no layout call from this loop.
			for (int i = 0; i < getChildCount(); ++i)
			{
				View view = getChildAt(i);
				
				if (view instanceof ControlLocation)
				{
					ControlLocation control = (ControlLocation)view;
					
					view.layout(control.GetLeft(), control.GetTop(), control.GetRight(), control.GetBottom());
				}
			}
		}
		
		private void DonePressed()
		{
			// An empty or over-large port is reported, and the screen stays.
			int port = GetPort();
			// A typed 0 also lands here, since GetPort returns it unchanged.
			if (port == 0)
				showPrompt("Add Server", "Please enter a valid port.", 0, 2);
			else
				RegisterServer(displayText.GetText(), serverText.GetText(), instanceText.GetText(),
							authorizationText.GetText(), port, serverID);
		}
		
		/**
		 * The port is stored already parsed, so an invalid port comes back as 0 and the rebuilt
		 * number field shows "0".
		 */
		private SavedState GetInfo()
		{
			return new SavedState(displayText.GetText(), serverText.GetText(), instanceText.GetText(),
							authorizationText.GetText(), GetPort(), serverID);
		}
		
		/**
		 * The port typed, or 0, which no server listens on, when it is empty or too large.
		 */
		private int GetPort()
		{
			try
			{
				return Integer.parseInt(portText.GetText());
			}
			catch (NumberFormatException e)
			{
				return 0;
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			// Consumes touches on the layout's blank space so that any open text box loses focus.
			RemoveFocuses();
			return true;
		}
	}
	
	/**
	 * One labelled input row spanning the full width: onDraw paints the label at the left and the
	 * EditText fills the space from textWidth to the right margin.
	 */
	private class JMFEditText extends ViewGroup implements ControlLocation, View.OnTouchListener
	{	
		
		private EditText textbox;
		private String	text;
		private int		top;
		
		public JMFEditText(Context context, String text, int top, int number, String hint)
		{
			super(context);
			
			// The numeric input type must be set after Init, because Init ends by setting
			// TYPE_CLASS_TEXT.
			Init(context, text, top, "" + number, hint);
			textbox.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		public JMFEditText(Context context, String text, int top, String text2, String hint)
		{
			super(context);
			Init(context, text, top, text2, hint);

		}
		
		private void Init(Context context, String text, int top, String text2, String hint)
		{
			GradientDrawable 	border;
			Rect				rect;
			
			// Measured once for all rows. The height is the "Xj_" bounds (tallest ascender plus
			// descender) plus two sixteenths. The width comes from "Authorization Key:", the label
			// with the most characters, so every text box starts at the same x.
			if (textPaint == null)
			{
				textPaint = new Paint();
				textPaint.setColor(Color.BLACK);
				textPaint.setTypeface(Typeface.DEFAULT);
				textPaint.setTextAlign(Paint.Align.LEFT);
				textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(1f / 9f));
				rect = new Rect();
				textPaint.getTextBounds("Xj_", 0, 3, rect);
				textHeight = rect.height() + Math.round(Util.oneSixteenth*2);
				textPaint.getTextBounds("Authorization Key:", 0, 18, rect);
				textWidth = rect.width() + Math.round(Util.oneSixteenth*2);
			}
			
			// ViewGroups skip onDraw by default; without this line the label would not be painted.
			setWillNotDraw(false);
			
			this.top = top;
			this.text = text;
			textbox = new EditText(context);
			textbox.setText(text2);
			textbox.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// The cursor shows only while the field has focus.
					textbox.setCursorVisible(hasFocus);
					if (!hasFocus)
					{
						InputMethodManager	mgr = (InputMethodManager)JMFActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						
							if (mgr != null)
								mgr.hideSoftInputFromWindow(getWindowToken(), 0);
					}
				}
			});
			
			textbox.setGravity(Gravity.LEFT);
			textbox.setPadding(Util.marginPadding, Util.marginPadding, Util.marginPadding, Util.marginPadding);
			textbox.setHint(hint);
			textbox.setHintTextColor(Util.silver);
			
			textbox.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			textbox.setMaxLines(1);
			textbox.setTypeface(Typeface.DEFAULT);
			textbox.setCursorVisible(false);
			textbox.setTextColor(Color.BLACK);
			
			border = new GradientDrawable();
			border.setColor(Color.WHITE);
			border.setStroke(Math.round(Util.textBoxBorderWidth), Color.BLACK);
			textbox.setBackground(border);
			
			textbox.setImeOptions(EditorInfo.IME_ACTION_DONE);
			textbox.setInputType(InputType.TYPE_CLASS_TEXT);
			addView(textbox);
			setOnTouchListener(this);
		}

		@Override
		public int GetLeft()
		{
			return 0;
		}
	
		public String GetText()
		{
			return textbox.getText().toString();
		}

		public void RemoveFocus()
		{
			textbox.clearFocus();
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			// Centres the label vertically in the row. With ascent -30 and descent 8 the offset is
			// 11, so for textHeight 60 the baseline is 30 + 11 = 41.
			canvas.drawText(text, Util.oneSixteenth, (textHeight / 2f) 
					- (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			// The box spans the full row height and stops one sixteenth short of the right edge.
			textbox.layout(textWidth, 0, width - Math.round(Util.oneSixteenth), textHeight);
		}

		@Override
		public int GetRight()
		{
			return width;
		}

		@Override
		public int GetTop()
		{
			return top;
		}

		@Override
		public int GetBottom()
		{
			return top + textHeight;
		}

		public void RequestFocus()
		{
			textbox.requestFocus();
			
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// A down/up pair at (1,1) inside the box makes the EditText handle it as a
					// tap.
					textbox.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0));
					textbox.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0));
				}
			}, 200);
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent event)
		{
			// Touches over the label area clear every field's focus and are consumed. Touches over
			// the box are passed on so the EditText gets them.
			if (event.getX() < textWidth)
			{
				RemoveFocuses();
				return true;
			}
			else
				return false;
		}
	}
	
	/**
	 * Rounded box of wrapped help text, centred in the space below the rows. Tapping it opens a
	 * web page in a viewer app.
	 */
	private class JMFInfoButton extends View implements ControlLocation, View.OnClickListener
	{
		/**
		 * These textPaint and textHeight fields shadow the activity's shared statics of the same
		 * names.
		 */
		private Paint backgroundPaint, strokePaint, textPaint;
		private int  top, left, buttonWidth, 
					textHeight, theHeight;
		private String text;
		private float rounded;
		
		public JMFInfoButton(Context context, int top, int buttonWidth)
		{
			super(context);
			ArrayList<String> lines;
			Rect 			  rect;
		
			setOnClickListener(this);
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.parseColor("#A0A0A0"));
			strokePaint.setStrokeWidth(Util.textBoxBorderWidth);
			
			backgroundPaint = new Paint();
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setColor(Color.parseColor("#F0F8FF"));
			
			textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTypeface(JMFApplication.font_arial);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.125));
			text = "Enter your ExampleCo server information or press here to learn more about ExampleCo";
			// Only the number of wrapped lines is used, to size the box.
			lines = DrawingHelpers.SeperateLabels(text, textPaint, buttonWidth - Util.oneSixteenth);
			rect = new Rect();
			textPaint.getTextBounds("Xj_", 0, 3, rect);

			textHeight = rect.height();
			// If lines + 1 line heights fit below top, the box takes that height and is centred in
			// the remaining space; otherwise it fills all of it. Example: height 1000, top 592,
			// textHeight 30 and 3 lines give 120 < 408, so the box is placed at 592 + 204 - 60 =
			// 736.
			if ((height - top) > (textHeight * (lines.size() + 1)))
			{
				theHeight = (textHeight * (lines.size() + 1));
				this.top = (top + ((height - top) / 2)) - (theHeight/2); //center vertically
			}
			else
			{
				this.top = top;
				theHeight = height - top;
			}
			
			this.buttonWidth = buttonWidth;
			left = (width - buttonWidth) / 2;
			// 12.5 dp converted to pixels, e.g. 25 px at a density of 320.
			rounded = (JMFApplication.GetFloatDeviceDPIX() / 160f) * 12.5f;
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			Rect rect;
			
			canvas.drawRoundRect(0, 0, buttonWidth, theHeight, rounded, rounded, backgroundPaint);
			// The stroke is inset by half its width, because strokes are centred on the path; the
			// whole border then stays inside the bounds.
			canvas.drawRoundRect(strokePaint.getStrokeWidth()/2, strokePaint.getStrokeWidth()/2, 
							buttonWidth - strokePaint.getStrokeWidth()/2, theHeight - strokePaint.getStrokeWidth()/2, rounded, rounded, strokePaint);
			
			rect = new Rect(Math.round(Util.oneSixteenth), Math.round(Util.oneThirtySecond),
							Math.round(buttonWidth - Util.oneSixteenth), Math.round(theHeight - Util.oneThirtySecond));
			
			Util.DrawGridFancyText(canvas, rect, text, textPaint, 11, textPaint.getColor());
		}
	
		@Override
		public int GetLeft()
		{
			return left;
		}

		@Override
		public int GetRight()
		{
			return left + buttonWidth;
		}

		@Override
		public int GetTop()
		{
			return top;
		}
		
		@Override
		public int GetBottom()
		{
			return top + theHeight;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent;
			
			// Drops focus, and with it the keyboard, before leaving for the browser.
			RemoveFocuses();
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://info.exampleco.example"));
			startActivity(intent);
		}
		
	}
	
	/**
	 * Plain holder for the field values across layout rebuilds.
	 */
	private class SavedState
	{	
		private String displayText;
		private String serverText;
		private String instanceText;
		private String authorizationText;
		private int portNum;
		private String serverID;
		
		SavedState(String displayText, String serverText, String instanceText, String authorizationText, int portNum, String id)
		{
			this.displayText 		 = displayText;
			this.serverText 		 = serverText;
			this.instanceText 		 = instanceText;
			this.authorizationText 	 = authorizationText;
			this.portNum			 = portNum;
			serverID 				 = id;
		}

	}
}
