/*
 * Maps each printable control kind to the integer code used in print data.
 */
package com.dornevik.dornevik.util;

public enum ControlType {
	Step(0),
	GroupBox(1),
	Shape(2),
	Grid(3);
	
	private final int controlType;
	
	private ControlType(int type){
		controlType = type;
	}
	
	public int getType(){
		return controlType;
	}
}
