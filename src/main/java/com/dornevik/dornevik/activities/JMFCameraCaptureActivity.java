/*
 * Runs a single photo capture for a caller that passes a result-callback binder in the launching
 * intent. It starts the system image-capture activity writing to a FileProvider URI for a fixed
 * temp file, then reports success, cancellation or failure back through that callback and
 * finishes. The static flag stops a second capture from launching while one is outstanding.
 */
package com.dornevik.dornevik.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.devicemanager.IODeviceTypes;
import com.dornevik.dornevik.devicemanager.JMFInputResultCallback;

import java.io.File;

public class JMFCameraCaptureActivity extends Activity
{
	private JMFInputResultCallback mResultCallback = null;
	/**
	 * Set by launchCamera and read in onActivityResult; being static, it is visible to any
	 * instance that receives the result.
	 */
	private static Uri outputFileUri;
	/**
	 * True while a picture request is being processed by this activity.
	 */
	private static boolean isProcessingCameraRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		JMFActivity.makeApplicationFree();

		final Intent intent = getIntent();
		// The callback is optional; without it, every outcome is silently dropped.
		if (intent.hasExtra("result_callback")) {
			final Bundle b = intent.getBundleExtra("result_callback");
			if (b != null) {
				mResultCallback = DeviceDriverHelper.getInstance(null).
						getResultCallbackTarget(b.getBinder("result_callback"));
			}
		}

		final String action = getIntent().getStringExtra("result-action");
		if (action == null)
		{
			// No action was requested.
			finish();
		}
		else if (action.equals("picture") && !isProcessingCameraRequest)
		{
			try {
				launchCamera();
			} catch (Exception e) {
				if (mResultCallback != null) {
					mResultCallback.errorOccurred(e.getLocalizedMessage());
				}
				finish();
				return;
			}
			// The flag is set only after a successful launch, so a failed launch leaves later
			// requests free to retry.
			isProcessingCameraRequest = true;
		}
	}
	
	@Override
    protected void onDestroy() {

		super.onDestroy();
		JMFActivity.makeApplicationBusy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result code other than OK or CANCELED is reported as a null URI. Every path clears
		// the flag and finishes.
		if (resultCode == Activity.RESULT_OK)
		{
			if (mResultCallback != null) {
				mResultCallback.putOutputfileUri(outputFileUri);
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			if (mResultCallback != null) {
				mResultCallback.gotInputCancelled();
			}
		}
		else
		{
			if (mResultCallback != null) {
				mResultCallback.putOutputfileUri(null);
			}
		}

		isProcessingCameraRequest = false;
		finish();
	}
	
	private void launchCamera() throws Exception {
		String cameraDIR = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
		String tempFileName = cameraDIR + "MF_Temp_Pic.jpg";
		
		File tempPic = new File (tempFileName);

		// The file name is fixed, so each capture replaces the previous one. Any I/O exception
		// propagates to onCreate, which reports it through errorOccurred.
		if (tempPic.exists())
			tempPic.delete();

		tempPic.createNewFile();

		// The authority string must match a FileProvider declared in the app manifest, or this
		// call throws.
		outputFileUri = FileProvider.getUriForFile(
				DeviceDriverHelper.getInstance(null).getContext(),
				"com.dornevik.dornevik.fileprovider",
				tempPic);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// Using the camera device ID as request code; onActivityResult does not check it.
		startActivityForResult(intent, IODeviceTypes.Camera.getId());
	}
}
