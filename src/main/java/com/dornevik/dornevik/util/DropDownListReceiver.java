/*
 * Callback for drop-down lists: SelectionMade reports an index and a delete-click flag.
 */
package com.dornevik.dornevik.util;

public interface DropDownListReceiver
{
	public void SetNotDown(boolean noDown);
	public void SelectionMade(int sel, boolean deleteClicked);
}
