/*
 * Edit field whose onKeyPreIme shows a toast asking for the done button and returns true for every
 * key code, so Back, like any key routed there, never reaches the input method or the default key
 * handling.
 */
package com.dornevik.dornevik.numberkeypad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.dornevik.dornevik.activities.JMFActivity;

public class EditTextBackEvent extends EditText {

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextBackEvent(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			Toast.makeText(JMFActivity.currentMFActivity, "Please press the done button.",
				Toast.LENGTH_SHORT).show();
			return true;
		}

}
