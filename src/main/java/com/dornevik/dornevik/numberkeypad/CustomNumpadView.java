/*
 * Keypad view that loads its key layout from R.xml.keyboard when it is built but shows it only
 * after setActionListenerActivity has attached a listener, so that call must follow construction,
 * as CustomNumpadActivity does in onCreate. Each key press becomes a synthetic key-down event
 * dispatched to the host activity, which delivers it to its focused view.
 */
package com.dornevik.dornevik.numberkeypad;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import com.dornevik.dornevik.R;

public class CustomNumpadView extends KeyboardView
{
	CustomOnKeyboardActionListener keyListener;
    Keyboard kb = null;

    public CustomNumpadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        kb = new Keyboard(context, R.xml.keyboard);
    }
    
    public void setActionListenerActivity(Activity activity)
    {
    	keyListener = new CustomOnKeyboardActionListener(activity);
    	this.setOnKeyboardActionListener(keyListener);
    	this.setKeyboard(kb);
    	
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
    
    private class CustomOnKeyboardActionListener implements OnKeyboardActionListener
    {
    	Activity owner;
    	
		public CustomOnKeyboardActionListener(Activity hostActivity) {
			super();
			owner = hostActivity;
		}
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
    		Log.d("Cust", "onkey " + primaryCode);
  	    	final long eventTime = System.currentTimeMillis();
  	    	// The key's primary code is used as the Android key code, so the layout's codes must
  	    	// be KeyEvent codes; only a down event is built, with no matching up event.
  	    	final KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
	    	owner.dispatchKeyEvent(event);
		}
		@Override
		public void onPress(int primaryCode) {}
		@Override
		public void onRelease(int primaryCode) {}
		@Override
		public void onText(CharSequence text) {}
		@Override
		public void swipeDown() {}
		@Override
		public void swipeLeft() {}
		@Override
		public void swipeRight() {}
		@Override
		public void swipeUp() {}
    }

}
