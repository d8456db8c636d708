/*
 * Lists the user's instant message conversations, lets the user open or cancel one, and starts new
 * ones after recipients are chosen. refreshControls fetches conversations from native code and
 * rebuilds a DropDownList inside JMFMessengerBackground, which reports picks back through
 * SelectionMade. Before opening JMFConversationDisplayActivity, the code sets the static to and
 * conversationTo fields. An existing conversation sets conversationTo and clears to; a new one
 * sets to and clears conversationTo. MessageReceived posts a rebuild of the current screen to the
 * UI thread.
 */
package com.dornevik.dornevik.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.DropDownList;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.DropDownListReceiver;
import com.dornevik.dornevik.util.JMFClientInstantMessageConversation;
import com.dornevik.dornevik.util.Util;

public class JMFMessengerActivity extends JMFActivity {
	public static String to;
	public static String conversationTo;
	public static String[] userList;
	/**
	 * Static index of the last opened conversation, kept across rebuilds and passed to the list as
	 * its final element.
	 */
	private static int previousSelection = -1;
	private class JMFMessengerBackground extends MFViewGroup implements DropDownListReceiver {
		private DropDownList list;
		private Object[] conversations;
		private Paint textPaint;
		public JMFMessengerBackground(JMFActivity root, Object[] conversations) {
			super(root);
			toolbar = new JMFNewToolbar(root, height, width, loggedIn);
			addView(toolbar);
			topBar = new JMFTopBar(root, "Messenger", GetBitmap("CLIENT-BACK.PNG"), GetBitmap("CLIENT-ADD.PNG"), width);
			addView(topBar);
			list = new DropDownList(root);
			addView(list);
			this.conversations = AddSelectionNumber(conversations);
			textPaint = new Paint();
			textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(.125));
			SetList();
		}
		/**
		 * Copies the conversations into an array one slot longer and puts previousSelection in the
		 * last slot; SetList later overwrites that slot with the same number as a string.
		 */
		private Object[] AddSelectionNumber(Object[] toCopy) {
			Object[] ret = new Object[toCopy.length + 1];
			System.arraycopy(toCopy, 0, ret, 0, toCopy.length);
			ret[toCopy.length] = previousSelection;
			return ret;
		}
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
	        for (int i = 0; i < getChildCount(); i++) {
	            View v = getChildAt(i);
            	if (v instanceof ControlLocation) {
            		ControlLocation loc = (ControlLocation)v;
            		v.layout(loc.GetLeft(), loc.GetTop(), loc.GetRight(), loc.GetBottom());
            	}
	        }
		}
		public void SetNotDown(boolean notDown) {}	
		public void SelectionMade(final int index, boolean cancel) {
			if (cancel) {
				// Cancelling runs the native call on a new thread rather than the UI thread. Index
				// points into conversations, so it must be below the real conversation count.
				new Thread() { public void run() {
					CancelConversation(((JMFClientInstantMessageConversation)conversations[index]).GetConversationTo());
				} }.start();
			} else {
				previousSelection = index;
				GetConversation(((JMFClientInstantMessageConversation)conversations[index]).GetConversationTo());
			}
		}
		private void SetList() {
			conversations[conversations.length-1] = (previousSelection + "");
			// The row count is the band's height divided by one row's height, which is the toolbar
			// height plus a sixteenth; a 900 px band with 120 px rows gives 7.
			list.SetList(conversations, 0, Util.topBarHeight, width, height - Util.topBarHeight, textPaint.getTextSize(), (height - Util.topBarHeight) / Math.round(Util.toolbarHeight + Util.oneSixteenth), this, true, false);
		}
	}
	private void GetConversation(String to) {
		conversationTo = to;
		JMFMessengerActivity.to = "";
		startActivity(new Intent(this, JMFConversationDisplayActivity.class));
	}
	private void StartConversation() {
		userList = (String[]) GetUserList();
		JMFSelectUsersActivity.selectedUsers = new boolean[userList.length];
		startActivityForResult(new Intent(this, JMFSelectUsersActivity.class), 0);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one used by StartConversation; only Done opens a conversation.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// Joins the checked users with commas: users a, b and c with a and c checked give
			// "a,c".
			StringBuilder to = new StringBuilder();
			for (int i = 0; i < userList.length; i++) {
				if (JMFSelectUsersActivity.selectedUsers[i]) {
					if (to.length() != 0) {
						to.append(',');
					}
					to.append(userList[i]);
				}	
			}
			JMFMessengerActivity.to = to.toString();
			JMFMessengerActivity.conversationTo = "";
			startActivity(new Intent(this, JMFConversationDisplayActivity.class));
		}
	}
	public void LeftButtonPressed() {
		DoneMessengerLogs();
	}
	public void RightButtonPressed() {
		StartConversation();
	}
	private native Object[] GetConversations();
	private native Object[] GetUserList();
	private native void CancelConversation(String to);
	public native void DoneMessengerLogs();
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		SetSupportStatusBar(false);
	}
	protected void onStart() {
		super.onStart();
		setCurrentActivity(this);
		currScreenType = ClientScreenType.Messenger;
		// Stored so that the static MessageReceived can reach this screen.
		currentMFActivity = this;
		refreshControls();
	}
	public void onBackPressed() {}
	/**
	 * Rebuilds the layout so it matches the new screen size.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		refreshControls();
	}  
	protected void refreshControls() {
		Object[] conversations = GetConversations();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y - Util.toolbarHeight - getStatusBarHeight();
		mainRoot = new JMFMessengerBackground(this, conversations);
		setContentView(mainRoot);
		mainRoot.setBackgroundColor(Color.WHITE);
		loadToolbar();
		mainRoot.addView(new WaitingDialog(this, height, width));
	}
	public static void MessageReceived(String from) {
		currentMFActivity.runOnUiThread(new Runnable() {
            public void run() {
            	// A null sender only refreshes the screen. Otherwise the sender is also stored as
            	// conversationTo and to is cleared, the same way GetConversation sets them.
            	if (from != null) {
            		conversationTo = from;
            		to = "";
            	}
			    currentMFActivity.refreshControls();
            }
		});
	}
}
