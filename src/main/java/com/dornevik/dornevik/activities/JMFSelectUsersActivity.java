/*
 * Shows the users in JMFMessengerActivity.userList as rows with checkboxes, and toggles entries of
 * the shared static selectedUsers array when their boxes are tapped. Drawing reads selectedUsers
 * by the same index as userList, so the array needs an entry for each listed user before the
 * screen draws. The controls are built once in onCreate and rebuilt on each configuration change,
 * not on every start. Cancel and Done both end the screen, and only Done sets a result.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.Util;

public class JMFSelectUsersActivity extends JMFActivity {
		
	public static boolean[] selectedUsers;
	
	private int statusBarHeight;
	/**
	 * Both heights are cached in onCreate, and each row of the list is topBarHeight tall.
	 */
	private int topBarHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentMFActivity = this;
		
		SetSupportStatusBar(false);
		// This is read before refreshControls, which subtracts it from the display height.
		statusBarHeight = getStatusBarHeight();
		topBarHeight = Math.round(Util.topBarHeight);		
		
		refreshControls();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		setCurrentActivity(this);		
		currScreenType = ClientScreenType.Messenger;
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		refreshControls();
	}	
	
	@Override
	protected void refreshControls() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();			
		display.getSize(size);
		width = size.x;
		height = size.y - Util.toolbarHeight - statusBarHeight;
				
		mainRoot = new SelectUserLayout(this);
		setContentView(mainRoot);
		mainRoot.setBackgroundColor(Color.WHITE);		
		
		loadToolbar();
		mainRoot.addView(new WaitingDialog(this,height,width));
	}
	
	@Override
	public void LeftButtonPressed() {
		// This also closes any activity that this one started with request code 1, and since no
		// result is set, the caller sees the default cancelled result.
		finishActivity(1);
		finish();
	}
	
	@Override
	public void RightButtonPressed() {
		// Done answers OK, so the messenger opens a conversation with the checked users.
		setResult(RESULT_OK);
		finish();
	}	
	
	private class SelectUserLayout extends MFViewGroup{
				
		public SelectUserLayout(JMFActivity parent) {
			super(parent);
			
			toolbar = new JMFNewToolbar(parent,height,width,loggedIn);
			addView(toolbar);
			
			topBar = new JMFTopBar(parent,"Select Users","Cancel","Done",width);
			addView(topBar);
			
			mainArea = new SelectMainArea(parent);
			addView(mainArea);
		}

		@Override
		protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
			// Only children that implement ControlLocation are placed here, each at the bounds it
			// reports, and any other child is left unpositioned by this layout.
			for(int i = 0; i < getChildCount(); i++) {
				View nextChild = getChildAt(i);
				if(nextChild instanceof ControlLocation) {
					ControlLocation childLocation = (ControlLocation)nextChild;
					nextChild.layout(childLocation.GetLeft(), childLocation.GetTop(), childLocation.GetRight(), childLocation.GetBottom());
				}
			}
		}
		
		private SelectMainArea mainArea;
	}
	
	private class SelectMainArea extends View implements ControlLocation, View.OnTouchListener{
		private Paint backgroundPaint;
		private Paint linePaint;
		private Paint textPaint;
		private int maxY;
		private int currY;
		private Bitmap image; //image for unchecked
		private Bitmap imageDown; // image for checked
		/**
		 * canScroll is set once, when the list is taller than the visible area, while canSelect is
		 * armed on each press and cleared by the release or by a drag beyond SCROLL_MIN.
		 */
		private boolean canScroll, canSelect;
		private float startPoint;
		private final int SCROLL_MIN = 5;
		
		public SelectMainArea(Context context) {
			super(context);
			backgroundPaint =  new Paint();
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setColor(Util.whiteSmoke);
			
			linePaint = new Paint();
			linePaint.setStrokeWidth(Util.textBoxBorderWidth);
			linePaint.setColor(Color.LTGRAY);
			linePaint.setStyle(Paint.Style.STROKE);
			
			textPaint = new Paint();
			textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.1111111119389534));
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.setTextAlign(Paint.Align.LEFT);
			
			setOnTouchListener(this);
			
			currY = 0;
			// Rows are topBarHeight tall and the area below the top bar shows height - topBarHeight
			// of them. For example, 20 users at 100 px with height 1500 gives 2000 - 1400 = 600.
			maxY = JMFMessengerActivity.userList.length*topBarHeight - (height - topBarHeight);
			canScroll = maxY > 0;

			// Both checkbox images are scaled to topBarHeight - oneSixteenth on each side,
			// rounded, which leaves room for the oneThirtySecond inset they are drawn at.
			image = Util.scaleBitmapAndKeepRation(currentMFActivity.GetBitmap("chkboxunchecked"), 
					Math.round(topBarHeight-Util.oneSixteenth),
					Math.round(topBarHeight-Util.oneSixteenth));
			imageDown = Util.scaleBitmapAndKeepRation(currentMFActivity.GetBitmap("chkboxchecked"), 
					Math.round(topBarHeight-Util.oneSixteenth),
					Math.round(topBarHeight-Util.oneSixteenth)); 
		}
		
		@Override
		protected void onDraw(Canvas canvas) {	
			//draw background
			canvas.drawRect(0, 0, width, JMFMessengerActivity.userList.length*topBarHeight, backgroundPaint);	
			
			// Rows start at minus the scroll offset, and drawing stops once the next row would
			// begin below height.
			int y = -currY;
			for(int i = 0; i < JMFMessengerActivity.userList.length; i++) {
				canvas.drawRect(0, y, width, y+topBarHeight, linePaint);
				// The text starts after the checkbox column, and because ascent is negative,
				// subtracting half of descent plus ascent centres the text vertically in the row.
				canvas.drawText( JMFMessengerActivity.userList[i] != null ? JMFMessengerActivity.userList[i] : "", 
							topBarHeight+Util.oneSixteenth, 
							y + topBarHeight / 2f - ((textPaint.descent() + textPaint.ascent()) / 2f), textPaint );
				if (JMFSelectUsersActivity.selectedUsers[i]) {
					canvas.drawBitmap(imageDown, Util.oneThirtySecond, y + Util.oneThirtySecond, null);
				}else{
					canvas.drawBitmap(image, Util.oneThirtySecond, y + Util.oneThirtySecond, null);
				}

				y = y + topBarHeight;
				if(y > height) break;
			}
		}
		
		@Override
		public int GetLeft() { return 0;}

		@Override
		public int GetTop() { return topBarHeight;	}

		@Override
		public int GetRight() { return width;	}

		@Override
		public int GetBottom() { return height;	}
		
		//OnTouchListener
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: //store the start point and begin checking if user is selecting a line
					startPoint = event.getY();
					canSelect = true;
					break;
				case MotionEvent.ACTION_UP:
					if(canSelect) {
						// Only taps in the checkbox column, left of topBarHeight +
						// oneThirtySecond, toggle a user, while a tap elsewhere on the row only
						// causes a redraw.
						if (event.getX() < topBarHeight + Util.oneThirtySecond) {
							// The row is the touch Y plus the scroll offset, divided by the row
							// height: with rows of 100, a currY of 250 and a tap at Y 80, (80 +
							// 250) / 100 gives index 3, which is the fourth user.
							int indexToToggle = (int) (Math.floor(event.getY() + currY) / topBarHeight);
							if (indexToToggle >= 0 && indexToToggle < JMFSelectUsersActivity.selectedUsers.length) {
								JMFSelectUsersActivity.selectedUsers[indexToToggle] = !JMFSelectUsersActivity.selectedUsers[indexToToggle];
							}
						}
						canSelect = false;
						invalidate();
					}
					// falls through: the release also applies the last scroll movement
				case MotionEvent.ACTION_MOVE:
					if(canScroll) {
						float distance = event.getY() - startPoint;						
						// A drag beyond SCROLL_MIN pixels cancels the pending toggle and scrolls,
						// clamping currY to 0..maxY, and startPoint then moves so that each step
						// counts only the new movement.
						if(Math.abs(distance) > SCROLL_MIN) {
							canSelect = false;
							currY = (int) (currY - distance);
							if(currY < 0)
								currY = 0;
							else if(currY > maxY)
								currY = maxY;							
							startPoint = event.getY();
						}
						view.invalidate();
					}
					break;
			}			
			
			return true;
		}		
	};
	
	@Override
	public void onBackPressed() {
		//back is disabled on this screen
	}
}
