/*
 * Builds the menu bar buttons from numeric ids, each holding an image scaled to a toolbar height
 * that is computed once on the first factory call. The constructor reads that height, so buttons
 * must come from CreateMenuBarButton rather than any other path. Constructing the first sync
 * button also loads and scales the alternate sync icons into static fields. GetSyncImage hands
 * those icons out and returns null until a sync button has been constructed.
 */
package com.dornevik.dornevik.controls;

import android.graphics.Bitmap;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.Util;

/**
 * MenuBarButton represents a button in the menu bar toolbar control
 */
public class JMFMenuBarButton {
	
	public static JMFMenuBarButton CreateMenuBarButton(int buttonId, boolean visible){
		if (toolbarHeight == -1) {
			// Height is 0.375 inch in pixels minus twice Util.oneSixteenth; at an xDPI of 160 the
			// first term is 60.
			toolbarHeight = Math.round(JMFApplication.xDPI * .375f) - Math.round(Util.oneSixteenth * 2);
		}
		// Ids 0 to 3 match the ids in JMFMenuBarButtonType; MENUBAR carries no image, and any
		// other id returns null.
		if (buttonId == 0)
			return new JMFMenuBarButton(JMFMenuBarButtonType.MENUBAR, visible, null);
		else if (buttonId == 1) {
			return new JMFMenuBarButton(JMFMenuBarButtonType.MENUBAR_MENU, visible, JMFActivity.GetBitmap("menuscreen"));
		}else if (buttonId == 2) {
			return new JMFMenuBarButton(JMFMenuBarButtonType.MENUBAR_SYNC, visible, JMFActivity.GetBitmap("CLIENTMENU-SYNCIDLE.PNG"));
		}else if (buttonId == 3) {
			return new JMFMenuBarButton(JMFMenuBarButtonType.MENUBAR_HOME, visible, JMFActivity.GetBitmap("homescreen"));
		}
		return null;
	}
	
	/**
	 * State 1 gives the transferring icon, 2 the failed icon, 3 the busy icon, and any other value
	 * the idle icon.
	 */
	public static Bitmap GetSyncImage(int type) {
		switch (type) {
			case 1:
				return transferringImage;
			case 2:
				return failedImage;
			case 3:
				return busyImage;
			default:
				return defaultSync;
		}		
	}
	
	private Bitmap image;
	private JMFMenuBarButtonType menuButtonType;
	private boolean present;
	/**
	 * The value -1 means not yet computed; the first factory call replaces it.
	 */
	private static int toolbarHeight = -1;
	//different sync icons
	private static Bitmap transferringImage, failedImage, busyImage, defaultSync;
	
	private JMFMenuBarButton(JMFMenuBarButtonType type, boolean visible, Bitmap img){
		menuButtonType = type;
		present = visible;
		// A null image stays null; otherwise it is rescaled with toolbarHeight and 0.4 inch in
		// pixels.
		image = img == null ? null : Util.scaleBitmapAndKeepRation(img, toolbarHeight, (int) JMFApplication.GetPixelsFromInchesX(.4));
		
		//if it's the sync button, make the other images
		if (type.equals(JMFMenuBarButtonType.MENUBAR_SYNC) && defaultSync == null) {
			// The defaultSync == null guard means the alternate icons load only once; defaultSync
			// then reuses this button's already scaled idle image.
			transferringImage = JMFActivity.GetBitmap("CLIENTMENU-SYNCTRANSFERRING.PNG");
			transferringImage = Util.scaleBitmapAndKeepRation(transferringImage, toolbarHeight, (int) JMFApplication.GetPixelsFromInchesX(.4));
			failedImage = JMFActivity.GetBitmap("CLIENTMENU-SYNCIDLELASTSYNCFAILED.PNG");
			failedImage = Util.scaleBitmapAndKeepRation(failedImage, toolbarHeight, (int) JMFApplication.GetPixelsFromInchesX(.4));
			busyImage = JMFActivity.GetBitmap("CLIENTMENU-SYNCIDLESERVERBUSY.PNG");
			busyImage = Util.scaleBitmapAndKeepRation(busyImage, toolbarHeight, (int) JMFApplication.GetPixelsFromInchesX(.4));
			defaultSync = image;
		}
	}
	
	public JMFMenuBarButtonType GetMenuButtonType(){
		return menuButtonType;
	}

	/**
	 * Returns <b>true</b> if the button is not hidden
	 */
	public boolean IsButtonVisible(){
		return present;
	}	
	
	public Bitmap GetImage(){
		return image;
	}
}
