/*
 * Lists the sessions that a native call reports as running. Tapping a row resumes its session, and
 * a tap that lands in a delete strip at the row's right end cancels the session instead. Each
 * start fetches the list, measures the usable screen and builds the layout, with a busy overlay
 * added last. The list view's field initializers read runningAppsList, projectHeight, width and
 * height while the view is being built, so refreshControls fetches the list before it creates the
 * layout.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.JMFRunningAppsEntry;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFStatusBar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.Util;

public class JMFRunningAppsActivity extends JMFActivity {	
	private native JMFRunningAppsEntry[] GetRunningApps();
	public native void ResumeRunningApp(String sessionID);
	public native void CancelRunningApp(String sessionID);
	
	private int projectHeight;
	private JMFRunningAppsEntry[] runningAppsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		SetSupportStatusBar(true);
		projectHeight = Math.round(JMFApplication.GetFloatDeviceDPIX() * 0.5f);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		setCurrentActivity(this);
		currScreenType = ClientScreenType.RunningApps;
		currentMFActivity = this;
		updateStatusBar();		
		refreshControls();
	}
	
	@Override
	protected void refreshControls() {
		// The list is fetched before the layout is built because the list view computes its scroll
		// range from this array's length when the view is constructed.
		runningAppsList = GetRunningApps();
				
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();			
		display.getSize(size);
		width = size.x;
		height = size.y - Util.toolbarHeight - getStatusBarHeight();		
				
		mainRoot = new JMFRunningAppsLayout(this);
		setContentView(mainRoot);
		
		loadToolbar();
		
		mainRoot.addView(new WaitingDialog(this,height,width));
	}
	
	private class JMFRunningAppsListView extends View implements View.OnTouchListener {
		/**
		 * The range counts one row more than the list holds, so the last entry can scroll up by
		 * one row pitch; with 5 sessions at a 170 pitch and 700 visible pixels, 170 × 6 - 700
		 * gives 320.
		 */
		private int maxY = (projectHeight + Math.round(Util.oneSixteenth))*(runningAppsList.length + 1) - (height - Util.topBarHeight);
		private int theHeight = height - Util.topBarHeight;
		private int currY = 0;
		
		private boolean pressed;
		private boolean deletePressed;
		private int pressedIndex;
		private float startPoint;
		private boolean canScroll = maxY > 0; 
		
		private final int SCROLL_MIN = 5;
		
		public JMFRunningAppsListView(Context context) {
			super(context);
			setOnTouchListener(this);
		}
		
		private int GetStartingIndex(int assumedY) {					
			int index = assumedY / (projectHeight + Math.round(Util.oneSixteenth));
			
			// Any Y beyond the last row returns -1, so onDraw draws nothing when the view is
			// scrolled past the list, and a touch there arms no row.
			if(index < 0 || index >= runningAppsList.length)
				return -1;
			
			return index;	
		}
		
		@Override
		protected void onDraw(Canvas canvas) {	
			int startingIndex = GetStartingIndex(currY);
			
			if(startingIndex == -1)
				return;
			
			// This is the top of the first visible row relative to the view, and after that
			// DrawEntry returns the top of each following row.
			int y = (projectHeight + Math.round(Util.oneSixteenth))*startingIndex - currY; 
			
			for(int i = startingIndex; i < runningAppsList.length; i++) {
				y = runningAppsList[i].DrawEntry(canvas, y, width);
				if(y > theHeight) break;
			}
		}
		
		/**
		 * The delete strip runs from width - oneHalf to that point plus round(oneHalf / 2), so
		 * with a width of 1080 and a oneHalf of 80 it covers X from 1000 to 1040, exclusive at
		 * both ends.
		 */
		private boolean InsideDelete(float assumedX) {
			return  assumedX > width - Util.oneHalf/2f*2
					&& assumedX < width - Util.oneHalf/2f*2 + Math.round(Util.oneHalf/2f);
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startPoint = event.getY();
					pressedIndex = GetStartingIndex(currY + Math.round(event.getY()));
					
					// A press arms either a resume or a delete, never both, and disarms what an
					// earlier press left armed.
					pressed = deletePressed = false;
					if(InsideDelete(event.getX()))
						deletePressed = true;
					else
						pressed = true;
					
					break;
				case MotionEvent.ACTION_MOVE:
					if(canScroll) {
						float distance = event.getY() - startPoint;						
						// Drags shorter than SCROLL_MIN pixels keep the resume tap armed, while a
						// longer drag disarms it and clamps currY to 0..maxY.
						if(Math.abs(distance) > SCROLL_MIN) {
							currY = (int) (currY - distance);
							pressed = false;
							if(currY < 0)
								currY = 0;
							else if(currY > maxY)
								currY = maxY;							
							startPoint = event.getY();
						}
						invalidate();
					}					
					break;
				case MotionEvent.ACTION_UP:
					// A resume needs the release on the same row where the press went down, and a
					// cancel also needs the release to stay inside the delete strip.
					int index = GetStartingIndex(currY + Math.round(event.getY()));
					
					if(pressed && index >= 0 && index < runningAppsList.length && index == pressedIndex) {
						pressed = false;
						ResumeRunningApp(runningAppsList[index].GetSessionID());
					} else if(deletePressed && InsideDelete(event.getX())
							&& index >= 0 && index < runningAppsList.length && index == pressedIndex) {
						deletePressed = false;
						CancelRunningApp(runningAppsList[index].GetSessionID());
					}
					
					break;
			}
			
			return true;
		}
	}
	
	private class JMFRunningAppsLayout extends MFViewGroup {
		private JMFRunningAppsListView listView;
		public JMFRunningAppsLayout(JMFActivity parent) {
			super(parent);

			toolbar = new JMFNewToolbar(parent,height,width,loggedIn);
			addView(toolbar);
			
			statusBar = new JMFStatusBar(parent,height,width,syncProgress,syncMessage);
			addView(statusBar);
			
			listView = new JMFRunningAppsListView(parent);
			addView(listView);			

			topBar = new JMFTopBar(parent,"My Running Apps",width);
			addView(topBar);
		}

		@Override
		protected void onLayout(boolean arg0, int arg1, int arg2, int arg3,
				int arg4) {
			// Children are placed at the bounds they report, and the list fills the space from the
			// top bar's height down to height.
			statusBar.layout(statusBar.GetLeft(), statusBar.GetTop(), statusBar.GetRight(), statusBar.GetBottom());
			listView.layout(0, Util.topBarHeight, width, height);
			toolbar.layout(toolbar.GetLeft(),toolbar.GetTop(),toolbar.GetRight(),toolbar.GetBottom());
			topBar.layout(topBar.GetLeft(), topBar.GetTop(),topBar.GetRight(),topBar.GetBottom());
			// The busy overlay, added last, covers the screen above the toolbar.
			getChildAt(getChildCount() - 1).layout(0, 0, width, height);
			
		}
	}
	
	@Override
	public void onBackPressed() {
		//back is disabled on this screen
	}
}
