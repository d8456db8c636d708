/*
 * Lists the menu bar button kinds, each with the numeric id that touches report to the
 * application.
 */
package com.dornevik.dornevik.controls;

public enum JMFMenuBarButtonType {

	MENUBAR(0),
	MENUBAR_MENU(1),
	MENUBAR_SYNC(2),
	MENUBAR_HOME(3);
	
	int getId() {
		return buttonType;
	}
	
	private final int buttonType;	
	
	JMFMenuBarButtonType(int buttonType){
		this.buttonType = buttonType;
	}
	
}
