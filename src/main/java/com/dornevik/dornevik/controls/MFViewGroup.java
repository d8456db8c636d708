/*
 * Base ViewGroup that remembers a WaitingDialog added through addView(View) and toggles the
 * waiting flag, redrawing that dialog; the flag is static, so it applies to every WaitingDialog.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class MFViewGroup extends ViewGroup {
	private WaitingDialog wd;
	public MFViewGroup(Context context) {
		super(context);
	}

	@Override
	public void addView(View view) {
		if(view instanceof WaitingDialog)
			this.wd = (WaitingDialog)view;
		super.addView(view);
	}
	public void SetWaitingDialogVisible(boolean active) {
		WaitingDialog.visible = active;
		if(wd != null) {
			wd.Redraw();
		}
	}
	

}
