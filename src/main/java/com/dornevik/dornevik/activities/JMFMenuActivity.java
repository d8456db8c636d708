/*
 * Shows the native menu's visible buttons as one vertically scrolling list over the screen above
 * the toolbar. refreshControls fetches the buttons, measures the screen and rebuilds the layout,
 * adding the busy overlay last. The list view turns a tap on a button into a native
 * PressMenuButton call with that button's ID, and drags scroll the list between 0 and maxY.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.controls.JMFMenuScreenButton;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.Util;

public class JMFMenuActivity extends JMFActivity {
	private class JMFMenuListView extends View implements View.OnTouchListener {
		private static final int SCROLL_MIN = 5;
		private int buttonHeight = JMFMenuScreenButton.GetHeight();
		private float startPoint;
		private int selection = -1;
		private int currentTouch;
		/**
		 * The scroll range is the height of all visible buttons with their spacing, minus the
		 * screen height. For 8 buttons of 100 px plus 10 px spacing on a 700 px screen it is 180;
		 * a zero or negative value turns scrolling off.
		 */
		private int currY = 0, maxY = (buttonHeight + Math.round(Util.oneThirtySecond)) * JMFMenuScreenButton.GetVisibleCount(arrMenus) - height;
		private boolean canScroll = (maxY > 0), pressed;
		public JMFMenuListView(Context context) {
			super(context);
			setOnTouchListener(this);
		}
		/**
		 * Walks the buttons, adding the height of each visible one, and returns the first index
		 * whose running bottom passes y. With 100 px buttons, y 250 gives index 2, and a y below
		 * the last visible button gives -1.
		 */
		private int GetSelection(float y) {
			int minY = 0;
			for (int i = 0; i < arrMenus.length; i++) {
				if (arrMenus[i].IsVisible()) {
					minY += buttonHeight;
				}
				if (minY > y) {
					return i;
				}
			}
			return -1;
		}
		@Override
		protected void onDraw(Canvas c) {
			int startY = -currY;
			for (int i = 0; i < arrMenus.length; i++) {
				if (arrMenus[i].IsVisible()) {
					startY = arrMenus[i].DrawButton(c, startY, width);
				}
			}
		}
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startPoint = event.getY();
					// Uses the content y of the press, so the chosen button accounts for how far
					// the list has scrolled.
					currentTouch = GetSelection(event.getY() + currY);
					pressed = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (canScroll) {
						float move = (event.getY() - startPoint);
						if (Math.abs(move) > SCROLL_MIN) {
							currY -= move;
							pressed = false;
							if (currY < 0) {
								currY = 0;
							} else if (currY > maxY) {
								currY = maxY;
							}
							startPoint = event.getY();
						}
						invalidate();
					}
					break;
				case MotionEvent.ACTION_UP:
					int yPressed = GetSelection(event.getY() + currY);
					// Fires only for a press that did not turn into a scroll and that ends on the
					// same button it began on.
					if (pressed && yPressed != -1 && yPressed == currentTouch) {
						selection = yPressed;
						PressMenuButton(arrMenus[selection].GetID());
						pressed = false;
					}
					break;
			}
			invalidate();
			return true;
		}
	}
	private class JMFMenuLayout extends MFViewGroup {
		private JMFMenuListView listView;
		public JMFMenuLayout(Context context) {
			super(context);
			toolbar = new JMFNewToolbar(context, height, width, loggedIn);
			addView(toolbar);
			listView = new JMFMenuListView(context);
			addView(listView);
		}
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			listView.layout(0, 0, width, height);
			toolbar.layout(toolbar.GetLeft(), toolbar.GetTop(), toolbar.GetRight(), toolbar.GetBottom());
			// The busy overlay, added last, covers the screen above the toolbar.
			getChildAt(getChildCount() - 1).layout(0, 0, width, height);
		}
	}
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		SetSupportStatusBar(false);
	}
	protected void onStart() {
		super.onStart();
		setCurrentActivity(this);
		currScreenType = ClientScreenType.Menu;
		loadToolbar();
		refreshControls();
	}
	public void refreshControls() {
		arrMenus = GetVisibleMenuButtons();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y - Util.toolbarHeight - getStatusBarHeight();
		mainRoot = new JMFMenuLayout(this);
		setContentView(mainRoot);
		loadToolbar();
		mainRoot.addView(new WaitingDialog(this, height, width));
	}
	private static native JMFMenuScreenButton[] GetVisibleMenuButtons();
	private static native void PressMenuButton(int id);
	/**
	 * Back presses are ignored on this screen.
	 */
	public void onBackPressed() {}
}
