/*
 * Provides the sketch pad input device. It collects a drawing by launching the Drawing activity
 * through the base class's activity-driven input flow, and it always reports itself ready.
 */
package com.dornevik.dornevik.devicemanager;

import com.dornevik.dornevik.activities.Drawing;

/**
 * @hide
 */
public class JMFSketchPad extends JMFDeviceBase
{
    private byte[] mSketchPadData;

    public JMFSketchPad(String i_name) {
        super(i_name);
    }

    /* (non-Javadoc)
     * @see com.dornevik.dornevik.devicemanager.JMFDeviceBase#GetDeviceType()
     */
    @Override
    public int GetDeviceType() {
        return IODeviceTypes.SketchPad.getId();
    }

    /* (non-Javadoc)
     * @see com.dornevik.dornevik.devicemanager.JMFDeviceBase#InputGetData(java.lang.Object, int)
     */
    @Override
    public Object[] InputGetData(Object i_inputData, int i_timeout)
            throws Exception {

        // The timeout is passed through unchanged, and the resulting array is returned as
        // produced.
        return super.getDataUsingActivity(i_inputData, i_timeout,
                Drawing.class);
    }

    @Override
    public boolean GetAvailableAndReady() { return true; }
}
