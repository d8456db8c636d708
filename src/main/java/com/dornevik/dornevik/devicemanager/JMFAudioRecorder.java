/*
 * Audio input driver: after checking the record-audio permission it launches the Transparent
 * activity. It blocks until that activity returns a result, cancels or fails, then returns the
 * result array or null.
 */
package com.dornevik.dornevik.devicemanager;

import android.Manifest;

import com.dornevik.dornevik.activities.Transparent;

public class JMFAudioRecorder extends JMFDeviceBase {
    private byte[] mAudioData = null;

    public JMFAudioRecorder(String deviceId) {
        super(deviceId);
    }

    public int GetDeviceType() {
        return IODeviceTypes.AudioRecorder.getId();
    }

    public Object[] InputGetData(Object previousValue, int maxSize) throws Exception {
        CheckPermissions(Manifest.permission.RECORD_AUDIO);
        return getDataUsingActivity(previousValue, maxSize, Transparent.class);
    }

    public boolean GetAvailableAndReady() {
        return true;
    }

}
