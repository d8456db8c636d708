/*
 * Names each main-menu button kind with the id used by the factory switch and the label text that
 * DrawButton paints.
 */
package com.dornevik.dornevik.controls;

public enum JMFMenuScreenButtonType
{
	PROJECTS(0, "My Apps"), 
	RUNNINGAPPS(1, "My Running Apps"), 
	CURRENTAPP(2, "Resume Current App"), 
	MESSENGER(3, "Messenger"), 
	ABOUT(4, "About"), 
	LOGS(5, "View Logs"),
	RESETDB(6, "Reset Database"), 
	LOGOFF(7, "Log Off"), 
	EXIT(8, "Exit DorneVik");

	private final int buttonType;
	private final String displayString;

	JMFMenuScreenButtonType(int buttonType, String str)
	{		
		this.buttonType = buttonType;
		displayString = str;
	}
	
	/**
	 * The returned label is drawn as-is on the button row.
	 */
	public String GetDisplayString(){
		return displayString;
	};
	
	public int GetID() {
		return buttonType;
	}
}
