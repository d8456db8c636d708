/*
 * Hosts a screen from which a file is chosen. getfile starts FileChooser, forwarding the caller's
 * callback bundle, and a successful pick closes this activity with RESULT_OK too. Pressing back
 * reports cancellation through the same callback before the default back handling runs.
 */
package com.dornevik.dornevik.controls.fileattachment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dornevik.dornevik.R;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.devicemanager.JMFInputResultCallback;

public class FileexplorerActivity extends Activity {

	String curFileName;

	EditText edittext;

	byte[] uploadFile;

	/**
	 * Request code that onActivityResult matches to recognize the FileChooser result.
	 */
	private static final int REQUEST_PATH = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fileexplorer);

		edittext = (EditText) findViewById(R.id.editText);

	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void getfile(View v){
		
		 Intent intent = new Intent(this,FileChooser.class);
		 if (getIntent().hasExtra("result_callback"))
		 {
			 intent.putExtra("result_callback", getIntent().getBundleExtra("result_callback"));
		 }
		 startActivityForResult(intent, REQUEST_PATH);


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_PATH)
		{
			// A cancelled or failed chooser leaves this screen open.
			if(resultCode == RESULT_OK)
			{
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();        
			}
		}   
	}


	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cancellation is sent before super.onKeyDown, which for back normally finishes the
			// activity.
			notifyCancelled();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void notifyCancelled()
	{
		// Each link from extra to bundle to binder to callback may be absent, and any missing one
		// means no notification is sent.
		if (getIntent().hasExtra("result_callback"))
		{
			Bundle bundle = getIntent().getBundleExtra("result_callback");
			if (bundle != null)
			{
				IBinder remote = bundle.getBinder("result_callback");
				if (remote != null)
				{
					DeviceDriverHelper helper = DeviceDriverHelper.getInstance(null);
					JMFInputResultCallback callback = helper.getResultCallbackTarget(remote);
					if (callback != null)
						callback.gotInputCancelled();
				}
			}
		}
	}
	
	private void notifyResult(boolean success)
	{
	}
}
