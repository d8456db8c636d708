/*
 * Each start rebuilds the screen: onStart records the screen type and calls refreshControls.
 * refreshControls measures the display, builds an AboutLayout sized to it, loads the toolbar and
 * lays a waiting dialog over everything. The layout places the bar controls by their own
 * coordinates and puts the text in the area below the top bar.
 */
package com.dornevik.dornevik.activities;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.Util;

/**
 * About screen: the app's name and version, read from the package, under the top bar, with the
 * toolbar below. Back returns to the menu.
 */
public class JMFAboutActivity extends JMFActivity {

	private class AboutLayout extends MFViewGroup {
		private TextView textView;

		public AboutLayout(JMFActivity root) {
			super(root);
			textView = new TextView(root);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(JMFApplication.font_arial);
			textView.setText(GetAboutText());
			addView(textView);
			// width, height and loggedIn must already be set when the layout is built;
			// refreshControls sets them before constructing it.
			toolbar = new JMFNewToolbar(root, height, width, loggedIn);
			addView(toolbar);
			topBar = new JMFTopBar(root, "About", GetBitmap("CLIENT-BACK.PNG"), width);
			addView(topBar);
		}

		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				// Controls that implement ControlLocation carry their own bounds; other children,
				// such as the text view, are placed separately.
				if (v instanceof ControlLocation) {
					ControlLocation loc = (ControlLocation) v;
					v.layout(loc.GetLeft(), loc.GetTop(), loc.GetRight(), loc.GetBottom());
				}
			}
			// The text fills the space from the top bar's bottom edge down to the usable height,
			// and its gravity centres it there.
			textView.layout(0, Util.topBarHeight, width, height);
		}
	}

	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		SetSupportStatusBar(false);
	}

	protected void onStart() {
		super.onStart();
		setCurrentActivity(this);
		currScreenType = ClientScreenType.About;
		refreshControls();
	}

	protected void refreshControls() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		// The usable height leaves out the toolbar and the status bar; for example, 1920 minus 150
		// minus 60 gives 1710.
		height = size.y - Util.toolbarHeight - getStatusBarHeight();
		mainRoot = new AboutLayout(this);
		setContentView(mainRoot);
		loadToolbar();
		// Added last, so it is drawn above the toolbar and the top bar.
		mainRoot.addView(new WaitingDialog(this, height, width));
	}

	private String GetAboutText() {
		String name = getApplicationInfo().loadLabel(getPackageManager()).toString();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return name + "\nVersion " + info.versionName;
		} catch (Exception e) {
			return name;
		}
	}

	public void onBackPressed() {
		// The top bar's left button calls this too, so both ways lead to the menu.
		switchScreen(ClientScreenType.Menu.getId(), loggedIn);
	}

	public void LeftButtonPressed() {
		onBackPressed();
	}
}
