/*
 * Lists the kinds of grid action request, each with a fixed integer code returned by GetValue.
 */
package com.dornevik.dornevik.controls;

enum GridActionRequestType
{
	CurrentRowChange(0),
	CheckboxClick(1),
	FunctionButtonClick(2),
	UserSort(3),
	GridCellEdit(4), 
	RowPositionChange(5);
	
	private int value;
	
	public int GetValue()
	{
		return this.value;
	}
	
	private GridActionRequestType(int value)
	{
		this.value = value;
	}
}
