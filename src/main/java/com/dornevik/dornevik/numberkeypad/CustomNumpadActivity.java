/*
 * Shows an edit field prefilled from the launching intent's "value" extra above a custom keypad,
 * then passes the edited text to the native SetStepValue, together with the "sessionid" and
 * "stepname" extras, and closes. Two paths submit: the editor's Done action, and any touch event
 * that reaches the activity itself. The cancel button closes without submitting. The keypad view
 * is handed this activity in onCreate so that its key presses are dispatched here and reach the
 * focused field.
 */
package com.dornevik.dornevik.numberkeypad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.dornevik.dornevik.R;
import com.dornevik.dornevik.activities.JMFActivity;

public class CustomNumpadActivity extends Activity {
    EditTextBackEvent editText;
    String sessionID;
    String stepName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_key);

        editText = (EditTextBackEvent) findViewById(R.id.editText1);
        // Done is requested so that the editor action listener below receives IME_ACTION_DONE, the
        // only action it submits on.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((CustomNumpadView) findViewById(R.id.keyboardView)).setActionListenerActivity(this);
        
        Bundle extras = getIntent().getExtras(); 
        String value = extras.getString("value");
        sessionID = extras.getString("sessionid");
        stepName = extras.getString("stepname");
        
        editText.setText(value);
        // Setting both selection ends to the text length puts the cursor after the prefilled
        // value, so typed digits append to it.
        editText.setSelection(editText.getText().length(), editText.getText().length());
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ( actionId == EditorInfo.IME_ACTION_DONE )
				{
					CustomNumpadActivity.this.SetStepValue(sessionID, stepName, editText.getText().toString());
					CustomNumpadActivity.this.finish();
				}
				// Returning false leaves the action unconsumed, so default handling still runs
				// after submit and finish.
				return false;
			}});

        Button cancelKeyboard = (Button) this.findViewById(R.id.cancelKeyboard);
        cancelKeyboard.setOnClickListener(new View.OnClickListener(){@Override
			public void onClick(View v) {
				InputMethodManager mgr = (InputMethodManager) JMFActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				CustomNumpadActivity.this.finish();
			}});
    }

    @Override  
    public boolean onTouchEvent(MotionEvent event) {
		// A touch not consumed by a child view submits the current text, just as Done does.
		SetStepValue(sessionID, stepName, editText.getText().toString());
		finish();
    	return super.onTouchEvent(event);  
    }
    
    public native void SetStepValue(String sessionID, String stepName, String value);
}
