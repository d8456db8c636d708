/*
 * Declares the bounds a parent uses to place a control.
 */
package com.dornevik.dornevik.controls;

public interface ControlLocation
{
	public int GetLeft();
	public int GetRight();
	public int GetTop();
	public int GetBottom();
}
