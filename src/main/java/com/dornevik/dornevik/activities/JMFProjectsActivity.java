/*
 * Shows the apps that a native call returns as a scrolling list under a top bar, and launches the
 * tapped app through another native call. Each start rebuilds the screen: refreshControls fetches
 * the list, measures the usable area, builds the layout and then adds a busy overlay. The list
 * view reads appList, projectHeight, width and height from the activity, so these are set before
 * the view is built. The static refresh reloads the list on the UI thread while this screen is
 * current.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.JMFAppListEntry;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFStatusBar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.Util;

public class JMFProjectsActivity extends JMFActivity {
	private static native void StartApp(String appID);
	private static native JMFAppListEntry[] GetProjectApps();
	
	private JMFAppListEntry[] appList;
	private int projectHeight;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		SetSupportStatusBar(true);
		// This is half of GetFloatDeviceDPIX, rounded, so a value of 320 gives 160-pixel rows, and
		// each row then takes projectHeight + round(oneSixteenth) pixels.
		projectHeight = Math.round(JMFApplication.GetFloatDeviceDPIX() * 0.5f);		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		setCurrentActivity(this);
		currScreenType = ClientScreenType.Projects;
		updateStatusBar();		
		refreshControls();
	}
	
	static public void refresh() {
		// Because this is reached from a static context, currentMFActivity and mainRoot are shared
		// static fields, and the check skips the reload if another screen became current before
		// this runs.
		currentMFActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(currentMFActivity instanceof JMFProjectsActivity) {
					((JMFProjectsActivity)currentMFActivity).appList = GetProjectApps();
					((JMFProjectsLayout)mainRoot).listView.Update();		
				}				
			}			
		});
	}
	
	@Override
	protected void refreshControls() {
		appList = GetProjectApps();
				
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();			
		display.getSize(size);
		width = size.x;
		// The usable height leaves out the toolbar and the status bar, so a 1920-pixel display
		// with a 150 toolbar and a 60 status bar leaves 1710.
		height = size.y - Util.toolbarHeight - getStatusBarHeight();		
				
		mainRoot = new JMFProjectsLayout(this);
		setContentView(mainRoot);
		loadToolbar();
		// The overlay is added after the layout and the toolbar so that it ends up as the last
		// child.
		mainRoot.addView(new WaitingDialog(this,height,width));
	}
	
	private class JMFProjectsListView extends View implements View.OnTouchListener {
		private int maxY;
		private int currY;
		private int theHeight;
		private boolean pressed;
		private int pressedIndex;
		private float startPoint;
		
		private final int SCROLL_MIN = 5;	
		
		private boolean canScroll;
		
		public JMFProjectsListView(Context context) {
			super(context);
			
			Update();			
			
			setOnTouchListener(this);			
		}
		
		private void Update() {
			// The scroll range is the total row height minus the area below the top bar, so 10
			// rows at a 170 pitch in 1400 visible pixels give 300, and a list that fits gives maxY
			// <= 0, which turns off scrolling. Each update also scrolls back to the top.
			maxY = (projectHeight + Math.round(Util.oneSixteenth)) * appList.length - (height - Util.topBarHeight);			
			canScroll = maxY > 0;
			theHeight = height - Util.topBarHeight;			
			currY = 0;
			
			invalidate();
		}
		
		private int GetStartingIndex(int assumedY) {					
			// Integer division by the row pitch maps a content Y to a row, so with a pitch of 170,
			// Y 400 gives row 2.
			int index = assumedY / (projectHeight + Math.round(Util.oneSixteenth));
			
			if(index < 0 || index > appList.length)
				return -1;
			
			return index;	
		}
		
		@Override
		protected void onDraw(Canvas canvas) {	
			int startingIndex = GetStartingIndex(currY);
			
			if(startingIndex == -1)
				return;
			
			// Drawing begins at the top of the first visible row, shifted up by the scroll offset
			// and down by the border width. DrawEntry returns where the next row begins, and
			// drawing stops once that passes the visible height.
			int y = ((projectHeight + Math.round(Util.oneSixteenth)) * startingIndex) - currY + Math.round(Util.textBoxBorderWidth); 
			
			for(int i = startingIndex; i < appList.length; i++) {
				y = appList[i].DrawEntry(canvas, y, width);
				if(y > theHeight) break;
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startPoint = event.getY();
					// The row under the finger is remembered so that the release launches an app
					// only when it lands on the same row.
					pressedIndex = GetStartingIndex(currY + Math.round(event.getY()));					
					pressed = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if(canScroll) {
						float distance = event.getY() - startPoint;						
						// Moves under SCROLL_MIN pixels are ignored so that small jitter keeps the
						// tap armed, while a longer drag scrolls, cancels the tap and clamps currY
						// to 0..maxY.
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
					if(pressed) {
						int index = GetStartingIndex(currY + Math.round(event.getY()));
						if(index >= 0 && index < appList.length && index == pressedIndex) {
							pressed = false;
							StartApp(appList[index].GetAppID());
						}						
					}					
					break;
			}
			
			return true;
		}
	}
	
	private class JMFProjectsLayout extends MFViewGroup {
		private JMFProjectsListView listView;
		
		public JMFProjectsLayout(JMFActivity parent) {
			super(parent);
			
			toolbar = new JMFNewToolbar(parent,height,width,loggedIn);
			addView(toolbar);
			
			listView = new JMFProjectsListView(parent);
			addView(listView);
			
			topBar = new JMFTopBar(parent,"My Apps",width);
			addView(topBar);
			
			statusBar = new JMFStatusBar(parent,height,width,syncProgress,syncMessage);
			addView(statusBar);

			toolbar = new JMFNewToolbar(parent,height,width,loggedIn);
			addView(toolbar);
		}

		@Override
		protected void onLayout(boolean arg0, int arg1, int arg2, int arg3,
				int arg4) {
			JMFProjectsActivity.this.topBar.layout(
					JMFProjectsActivity.this.topBar.GetLeft(),
					JMFProjectsActivity.this.topBar.GetTop(),
					JMFProjectsActivity.this.topBar.GetRight(),
					JMFProjectsActivity.this.topBar.GetBottom());
			JMFProjectsActivity.this.statusBar.layout(
					JMFProjectsActivity.this.statusBar.GetLeft(),
					JMFProjectsActivity.this.statusBar.GetTop(),
					JMFProjectsActivity.this.statusBar.GetRight(),
					JMFProjectsActivity.this.statusBar.GetBottom());
			// The list fills the space from the top bar's height down to height, and the bars are
			// placed at the bounds they report.
			listView.layout(0, Util.topBarHeight, width, height);
			toolbar.layout(toolbar.GetLeft(),toolbar.GetTop(),toolbar.GetRight(),toolbar.GetBottom());
			// The busy overlay, added last, covers the screen above the toolbar.
			getChildAt(getChildCount() - 1).layout(0, 0, width, height);
		}
	}
	
	@Override
	public void onBackPressed() {
		//back is disabled on this screen
	}
}
