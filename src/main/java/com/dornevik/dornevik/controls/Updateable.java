/*
 * Contract for controls that have a location and accept selections, value updates, focus changes
 * and a data revision id.
 */
package com.dornevik.dornevik.controls;

import com.dornevik.dornevik.util.MFHashMap;

public interface Updateable extends ControlLocation  {
	void SelectionMade(int selectedIndex);
    void Update(Object object, String ID);
    void UpdateControl(MFHashMap updatedValues);
    String GetStepName();
    void ChangeFocus(boolean isOnScreen);
    void SetDataRevision(int id);
}
