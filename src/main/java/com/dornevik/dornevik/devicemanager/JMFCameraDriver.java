/*
 * Camera input driver that opens JMFCameraCaptureActivity and turns the saved photo into PNG
 * bytes. InputGetData registers itself as callback under its binder, starts the activity and
 * blocks. The wait ends through the inherited cancel and error callbacks or through
 * putOutputfileUri, which stores the image URI. The driver then reads the EXIF orientation, loads
 * and rotates the bitmap, compresses it to PNG, deletes the image file and returns a Blob result.
 */
package com.dornevik.dornevik.devicemanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.dornevik.dornevik.ResultValueType;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCameraCaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class JMFCameraDriver extends JMFDeviceBase {
    private static final String LOG_TAG = "JMFCameraDriver";
    private byte[] mPictureData = null;
    private Exception mRuntimeException = null;
    private static Uri mOutputFileUri = null;


    public JMFCameraDriver(String deviceId) {
        super(deviceId);
    }

    public int GetDeviceType() {
        return IODeviceTypes.Camera.getId();
    }

    public Object[] InputGetData(Object previousValue, int maxSize) throws Exception {
        Object[] resultArray = null;
        Bitmap bmp = null;

        DeviceDriverHelper ddHelp = DeviceDriverHelper.getInstance(null);
        Context context = ddHelp.getContext();

        boolean hasCameraFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!hasCameraFeature) {
            throw new Exception("This device currently has no active or available camera.");
        }
        CheckPermissions(Manifest.permission.CAMERA);
        CheckPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Same preparation as getDataUsingActivity, plus resetting errorHappened so an earlier
        // failure cannot make this read throw; the previous value is parsed but not handed to the
        // activity.
        saveCurrentValue(previousValue);
        mResult = null;
        mCancelRequested = false;
        errorHappened = false;

        Intent intent = new Intent(context, JMFCameraCaptureActivity.class);
        intent.putExtra("result-action", "picture");
        Bundle bundle = new Bundle();
        bundle.putBinder("result_callback", mNotifierBinder);
        intent.putExtra("result_callback", bundle);
        // Registered before the activity starts so the activity can find this driver through the
        // binder in its intent.
        ddHelp.registerResultCallback(mNotifierBinder, this);

        // Start the activity in a new task, since it is launched from a non-activity context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Start Activity to take Picture
        mInputSemaphore = new JMFDriverInputSemaphore();
        // The semaphore must exist before startActivity because putOutputfileUri and the callbacks
        // notify it; the current thread then blocks in waitForInputResult until one of them does.
        mInputSemaphore.acquireInputSemaphore();
        context.startActivity(intent);
        mInputSemaphore.waitForInputResult();

        ddHelp.unregisterResultCallback(mNotifierBinder);

        // An error also sets mCancelRequested, so both end here: an error is logged and thrown
        // with its message, while a plain cancel returns null.
        if (mCancelRequested) {
            if (errorHappened) {
                JMFApplication.LogAndSaveMessage(errorMessage, true, true);
                Exception ex = new Exception(errorMessage);
                throw ex;
            }
            return resultArray;
        }
        // Without a URI there is no image to load, so the result is null.
        if (mOutputFileUri == null) {
            return resultArray;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        mRuntimeException = null;
        try {
            // Orientation is read from the EXIF data of the file at this fixed path; any failure
            // leaves orientation at 0, which means no rotation.
            String filename = "/storage/emulated/0/Android/data/com.dornevik.dornevik/files/Pictures/MF_Temp_Pic.jpg";
            File imgFile = new  File(filename);
            ExifInterface exif = null;
            int orientation = 0;
            try {
                exif = new ExifInterface(imgFile.getAbsolutePath());
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //fix picture orientation
            int rotation = 0;
            // Only the three pure rotations are handled; any other tag leaves rotation at 0.
            // Example: ROTATE_90 turns a 4000x3000 bitmap into 3000x4000.
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
                rotation = 90;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                rotation = 180;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                rotation = 270;
            }
            bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mOutputFileUri);

            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }

            if (bmp != null) {
                bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, byteArrayOutputStream);
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Got runtime exception ", ex);
            // Kept instead of thrown so the finally block can delete the image file first.
            mRuntimeException = ex;
            ex.printStackTrace();
        } finally {
            try {
                // Deletes the image at the URI path whether or not decoding worked. If deleting
                // throws, the saved decode error is rethrown, or else null is returned from inside
                // finally.
                File imageFile = new File(mOutputFileUri.getPath());
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
                Log.w(LOG_TAG, "Got final exception ", ex1);
                if (mRuntimeException != null) {
                    throw mRuntimeException;
                }
                return null;
            }


            if (mRuntimeException != null) {
                throw mRuntimeException;
            }
        }

        if (bmp == null) {
            throw new Exception("Camera returned a null image object.");
        }

        JMFResultObject result = new JMFResultObject(ResultValueType.Blob, byteArrayOutputStream.toByteArray(), "Picture", "PNG");
        resultArray = result.getResultArray();

        return resultArray;
    }


    /**
     * Stores the URI before notifying, because the waiting thread reads the static field as soon
     * as it wakes.
     */
    public void putOutputfileUri(Uri outputFileUri) {
        mOutputFileUri = outputFileUri;
        mInputSemaphore.notifyInputResult();
    }


    public boolean GetAvailableAndReady() {
        return true;
    }

}
