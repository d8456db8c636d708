/*
 * Shows the client log as a scrollable, tappable list above a text area that shows the full
 * message of the selected entry. Each start rebuilds the whole layout from the native GetLogs
 * result and the screen size. The list fills the band from the top bar down to
 * scrollableAreaStart, and the text view fills the half inch below it. Tapping a row updates the
 * static selection and the text view, and dragging scrolls the list. The top bar buttons call
 * native code to finish with the logs or clear them.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.JMFClientLogEntry;
import com.dornevik.dornevik.util.Util;

public class JMFLogsActivity extends JMFActivity {
	private JMFClientLogEntry[] logList;
	/**
	 * Static, so the highlighted entry survives rebuilds and later starts of the activity; the
	 * list opens scrolled to put this row at the top when the scroll range allows.
	 */
	private static int selected = 0;
	/**
	 * Y pixel where the list ends and the message text begins; refreshControls sets it before it
	 * builds the layout.
	 */
	private int scrollableAreaStart;
	private class JMFLogsList extends View implements View.OnTouchListener, ControlLocation {
		private int logHeight, theHeight;
		private boolean canScroll;
		private int maxY;
		private int currY;
		private Paint rectPaint;
		private float startPoint;
		private boolean pressed;
		private int touchedIndex;
		private final int SCROLL_MIN = 5;
		public JMFLogsList(Context context) {
			super(context);
			setOnTouchListener(this);
			logHeight = JMFClientLogEntry.GetHeight();
			theHeight = GetBottom() - GetTop();
			// Example: 10 rows of 50 px in a 400 px band total 500, so maxY is 100. When all rows
			// fit, maxY stays 0 and the clamp below keeps currY at 0.
			if (logHeight * logList.length > theHeight) {
				canScroll = true;
				maxY = logHeight * logList.length - theHeight;
			} else {
				canScroll = false;
			}
			currY = Math.min(selected * logHeight, maxY);
			rectPaint = new Paint();
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(Util.oneNinetySixth);
		}
		private int GetStartingIndex(int startpoint) {
			// Converts a content y offset to a row index. For example, 130 with logHeight 50 is
			// row 2. A negative offset gives -1, and so does an empty log, whose rows have no height.
			if (logHeight == 0) return -1;
			int i = startpoint / logHeight;
			if (i >= 0 && i <= logList.length) {
				return i;
			} else {
				return -1;
			}
		}
		protected void onDraw(Canvas c) {
			c.drawRect(0, 0, width, theHeight, rectPaint);
			int startIndex = GetStartingIndex(currY);
			if (startIndex == -1)
				return;
			// Offset of the first visible row: with currY 130 and logHeight 50 it is row 2,
			// starting at -30, partly above the top edge.
			int startY = logHeight * startIndex - currY;
			for (int i = startIndex; i < logList.length; i++) {
				// DrawLog returns the y where the next row starts, and drawing stops once that
				// passes the band's bottom.
				startY = logList[i].DrawLog(c, startY, width, (i == selected));
				if (startY > theHeight) {
					break;
				}
			}		
		}
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startPoint = event.getY();
					// Remembers the row under the finger, because a tap only selects if the finger
					// lifts on the same row.
					touchedIndex = GetStartingIndex(currY + Math.round(event.getY()));
					pressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (pressed) {
						int currIndex = GetStartingIndex(currY + Math.round(event.getY()));
						if (currIndex >= 0 && currIndex < logList.length && currIndex == touchedIndex) {
							selected = currIndex;
							SetTextView(logList[selected].GetMessage());
						}
						pressed = false;
					}
					view.invalidate();
					// Do NOT break here. We want it to move as if it was a move as well.
				case MotionEvent.ACTION_MOVE:
					if (canScroll) {
						float move = (event.getY() - startPoint);
						if (Math.abs(move) > SCROLL_MIN) {
							// A real drag cancels the pending tap. startPoint is reset so each
							// step scrolls by the distance since the last one, and drags of
							// SCROLL_MIN pixels or fewer add up until they pass it.
							pressed = false;
							currY -= move;
							if (currY < 0) {
								currY = 0;
							} else if (currY > maxY) {
								currY = maxY;
							}
							startPoint = event.getY();
						}
						view.invalidate();
					}
					break;
			}
			return true;
		}
		public int GetRight() {
			return width;
		}
		public int GetTop() {
			return Util.topBarHeight;
		}
		public int GetBottom() {
			return scrollableAreaStart;
		}
		public int GetLeft() {
			return 0;
		}
	}
	private class LogsLayout extends MFViewGroup {
		private TextView textView;
		public LogsLayout(JMFActivity root) {
			super(root);
			textView = new TextView(root);
			textView.setMovementMethod(new ScrollingMovementMethod());
			textView.setTextIsSelectable(true);
			textView.setVerticalScrollBarEnabled(true);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			// Guards against an empty log and against a selection left over from a longer log.
			if (logList.length > 0 && selected < logList.length)
				textView.setText(logList[selected].GetMessage());
			addView(textView);
			toolbar = new JMFNewToolbar(root, height, width, loggedIn);
			addView(toolbar);
			topBar = new JMFTopBar(root, "Client Logs", GetBitmap("CLIENT-BACK.PNG"), GetBitmap("CLIENT-TRASH.PNG"), width);
			addView(topBar);
			addView(new JMFLogsList(root));
		}
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
	        for (int i = 0; i < getChildCount(); i++) {
	            View v = getChildAt(i);
            	// Each child implementing ControlLocation, such as the log list, supplies its own
            	// bounds; the text view does not, so it is laid out separately below the list.
            	if (v instanceof ControlLocation) {
            		ControlLocation loc = (ControlLocation)v;
            		v.layout(loc.GetLeft(), loc.GetTop(), loc.GetRight(), loc.GetBottom());
            	}
	        }
	        textView.layout(0, scrollableAreaStart, width, height);
		}
	}
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		SetSupportStatusBar(false);
	}
	protected void onStart() {
		super.onStart();
		setCurrentActivity(this);
		currScreenType = ClientScreenType.ClientLogs;
		refreshControls();
	}
	protected void refreshControls() {
		logList = GetLogs();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y - Util.toolbarHeight - getStatusBarHeight();
		// Reserves half an inch, measured with the horizontal DPI, at the bottom for the message
		// text.
		scrollableAreaStart = height - Math.round(JMFApplication.GetFloatDeviceDPIX() * 0.5F);
		mainRoot = new LogsLayout(this);
		setContentView(mainRoot);
		loadToolbar();
		// Added after the layout's own children, so it draws over them.
		mainRoot.addView(new WaitingDialog(this, height, width));		
	}
	private void SetTextView(String msg) {
		((LogsLayout)mainRoot).textView.setText(msg);
	}
	public native void DoneClientLogs();
	public native JMFClientLogEntry[] GetLogs();
	public native void ClearLogs();
	public void onBackPressed() {
		DoneClientLogs();
	}
	public void LeftButtonPressed() {
		DoneClientLogs();
	}
	public void RightButtonPressed() {
		ClearLogs();
	}
}
