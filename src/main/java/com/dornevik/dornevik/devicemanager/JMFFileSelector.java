/*
 * Provides the file-attachment input device. It checks both external-storage permissions and then
 * delegates to the base class's activity-driven input flow with FileexplorerActivity, returning
 * that flow's result array unchanged.
 */
package com.dornevik.dornevik.devicemanager;

import android.Manifest;

import com.dornevik.dornevik.controls.fileattachment.FileexplorerActivity;

/**
 * @hide
 */
public class JMFFileSelector extends JMFDeviceBase {
    private byte[] mBlobData = null;

    public JMFFileSelector(String i_name)
    {
        super(i_name);
    }

    /* (non-Javadoc)
     * @see com.dornevik.dornevik.devicemanager.JMFDeviceBase#GetDeviceType()
     */
    @Override
    public int GetDeviceType() {
        return IODeviceTypes.FileAttachment.getId();
    }

    @Override
    public Object[] InputGetData(Object i_inputData, final int i_timeout)
            throws Exception {
        // Both permissions are checked before any activity is started.
        CheckPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The timeout is passed through as given.
        return super.getDataUsingActivity(i_inputData, i_timeout,
                FileexplorerActivity.class);
    }

    /* (non-Javadoc)
     * @see com.dornevik.dornevik.devicemanager.JMFDeviceBase#GetAvailableAndReady()
     */
    @Override
    public boolean GetAvailableAndReady() { return true; }
}
