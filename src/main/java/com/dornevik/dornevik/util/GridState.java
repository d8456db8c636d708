/*
 * Mutable holder for an x, y position and a column index.
 */
package com.dornevik.dornevik.util;

public class GridState {
	
	public int x;
	public int y;
	public int column;
	
	public GridState(int x, int y, int column)
	{
		this.x = x;
		this.y = y;
		this.column = column;
	}
	
}
