/*
 * Base driver that supplies defaults for the device interface and the machinery for blocking input
 * through an activity. Subclasses call getDataUsingActivity, which registers this object as
 * callback under its binder, optionally shares the previous value, starts the activity and waits
 * on a fresh semaphore. gotInputResult, gotInputCancelled and errorOccurred each record their
 * outcome in fields and end the wait. Defaults report NoDevice, not available, no input and status
 * 0. CheckPermissions turns certain missing runtime permissions into exceptions with user-facing
 * messages.
 */
package com.dornevik.dornevik.devicemanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dornevik.dornevik.ResultValueType;

public class JMFDeviceBase implements JMFDeviceInterface, JMFInputResultCallback {
    private static final String LOG_TAG = "JMFDeviceBase";
    protected String mDeviceId;
    protected Object mCapturedData = null;
    protected String errorMessage;
    protected boolean errorHappened;

    protected JMFResultObject mPreviousValue = null;
    protected JMFResultObject mResult = null;
    protected boolean mCancelRequested = false;
    /**
     * Created once per driver and used both as the key in DeviceDriverHelper's maps and as the
     * handle passed to the activity in the intent bundle.
     */
    protected Binder mNotifierBinder = new Binder();
    /**
     * Null until the first blocking read creates one; each read makes a new instance, and the
     * callbacks notify whichever is current.
     */
    protected JMFDriverInputSemaphore mInputSemaphore = null;

    public JMFDeviceBase(String deviceId) {
        mDeviceId = deviceId;
    }

    public void Close() throws Exception {
    }

    public String GetName() {
        return mDeviceId;
    }

    public int GetDeviceType() {
        return IODeviceTypes.NoDevice.getId();
    }

    public String GetVersionAndAuthor() {
        return "Version 1.0 DorneVik";
    }

    public boolean GetAvailableAndReady() {
        return false;
    }

    public Object[] InputGetData(Object previousValue, int maxSize) throws Exception {
        return null;
    }

    public int OutputSendData(Object[] outputDataArray) throws Exception {
        return 0;
    }

    public void putOutputfileUri(Uri outputFileUri) {
    }

    /**
     * Returns normally when the permission is granted. When it is not, only the five permissions
     * in the switch throw; any other permission leaves requestType at -1 and returns without
     * error. Example: a denied CAMERA maps to 1 and throws the camera message.
     */
    protected void CheckPermissions(String strPermission) throws Exception {
        Context context = DeviceDriverHelper.getInstance(null).getContext();
        if (ContextCompat.checkSelfPermission(context, strPermission) != PackageManager.PERMISSION_GRANTED) {
            int requestType = -1;
            switch(strPermission) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    requestType = 0;
                    break;
                case Manifest.permission.CAMERA:
                    requestType = 1;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    requestType = 2;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    requestType = 3;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    requestType = 4;
                    break;

            }

            if (requestType == 0) {
                throw new Exception("DorneVik does not have permission to use the gps. You can change these permissions via the app settings on your device.");
            } else if (requestType == 1) { //camera
                throw new Exception("DorneVik does not have permission to use the camera. You can change these permissions via the app settings on your device.");
            } else if (requestType == 2) { //READ_EXTERNAL
                throw new Exception("DorneVik does not have permission to read files. You can change these permissions via the app settings on your device.");
            } else if (requestType == 3) { //WRITE_EXTERNAL
                throw new Exception("DorneVik does not have permission to write files. You can change these permissions via the app settings on your device.");
            } else if (requestType == 4) { //RECORD AUDIO
                throw new Exception("DorneVik does not have permission to record audio. You can change these permissions via the app settings on your device.");
            }
        }
    }

    public void NotifyInputReceived(int count, JMFResultObject result) {
        // Forwards the packed result array with this driver's id to native code; result must not
        // be null.
        JNINotifyInputReceived(mDeviceId, result.getResultArray());
    }

    protected static native void JNINotifyInputReceived(String deviceId, Object resultArray);

    /**
     * Launch an activity and wait for its result
     *
     * @param previousValue
     * @param maxSize
     * @param targetActivity
     */
    protected Object[] getDataUsingActivity(Object previousValue, int maxSize, Class targetActivity) {
        Object[] resultArray = null;
        // Parses the previous value and clears the outcome of any earlier read; errorHappened is
        // not reset here.
        saveCurrentValue(previousValue);
        mResult = null;
        mCancelRequested = false;

        DeviceDriverHelper ddHelp = DeviceDriverHelper.getInstance(null);
        Context context = ddHelp.getContext();

        Intent intent = new Intent(context, targetActivity);
        Bundle bundle = new Bundle();
        bundle.putBinder("result_callback", mNotifierBinder);
        intent.putExtra("result_callback", bundle);
        // Registered before the activity starts, since the activity looks the callback up by
        // binder as soon as it runs.
        ddHelp.registerResultCallback(mNotifierBinder, this);

        // The activity can read the previous value from DeviceDriverHelper through the same
        // binder.
        if (mPreviousValue != null) {
            ddHelp.setPrivateData(mNotifierBinder, mPreviousValue);
        }


        // Start the activity in a new task, since it is launched from a non-activity context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Created before startActivity because the callbacks notify it, possibly before this
        // thread reaches the wait.
        mInputSemaphore = new JMFDriverInputSemaphore();
        mInputSemaphore.acquireInputSemaphore();
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            // No activity will answer, so the error ends the wait.
            errorOccurred(ex.toString());
        }
        // Blocks until one of the three callbacks calls notifyInputResult.
        mInputSemaphore.waitForInputResult();
        ddHelp.unregisterResultCallback(mNotifierBinder);

        if (mPreviousValue != null) {
            ddHelp.removePrivateData(mNotifierBinder);
            mPreviousValue = null;
        }

        // A cancel or error never sets mResult, so both return null; the error text stays in
        // errorMessage and errorHappened.
        if (mResult != null) {
            resultArray = mResult.getResultArray();
        }
        return resultArray;
    }

    /**
     * previousValue must be an Object[] as getResultArray packs it: the type as a decimal string,
     * the value, the extension and the file name. A non-numeric type is logged and treated as 0.
     * Only Blob and String are stored; other types leave mPreviousValue as it was.
     */
    protected void saveCurrentValue(Object previousValue) {
        if (previousValue != null) {

            Object[] prevVal = (Object[]) previousValue;
            int iResultType = 0;
            // prevVal[0] must be a String; any other type raises ClassCastException.
            String previousStrValue = (String) prevVal[0];
            try {
                iResultType = Integer.parseInt(previousStrValue);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            if (iResultType == ResultValueType.Blob.getType()) {
                // Slot 3 (file name) goes before slot 2 (extension) because the constructor takes
                // the name first, as the camera driver's (Blob, bytes, "Picture", "PNG") shows.
                mPreviousValue = new JMFResultObject(ResultValueType.Blob, (byte[]) prevVal[1], (String) prevVal[3], (String) prevVal[2]);
            } else if (iResultType == ResultValueType.String.getType()) {
                mPreviousValue = new JMFResultObject(ResultValueType.String, (String) prevVal[1], (String) prevVal[3], (String) prevVal[2]);
            } else if (iResultType == ResultValueType.DateTime.getType()) {

            } else if (iResultType == ResultValueType.Double.getType()) {

            } else if (iResultType == ResultValueType.Int64.getType()) {

            } else if (iResultType == ResultValueType.Grid.getType()) {

            }
        }
    }

    public void gotInputResult(JMFResultObject inputResult) {
        Log.d(LOG_TAG, "gotInputResult() inputResult: " + inputResult);
        // Set before notifying so the woken thread finds the result.
        mResult = inputResult;
        mInputSemaphore.notifyInputResult();
    }

    public void gotInputCancelled() {
        // Leaves mResult null, which getDataUsingActivity turns into a null return.
        mCancelRequested = true;
        mInputSemaphore.notifyInputResult();
    }

    public void errorOccurred(String errorMessage) {
        // Also marks the read as cancelled, so callers that check only mCancelRequested treat an
        // error as a cancel; the camera driver checks errorHappened inside that branch to throw.
        mCancelRequested = true;
        this.errorMessage = errorMessage;
        errorHappened = true;
        mInputSemaphore.notifyInputResult();
    }

}
