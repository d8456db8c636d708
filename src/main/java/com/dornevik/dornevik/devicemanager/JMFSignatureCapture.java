/*
 * Provides the signature-capture input device. It gets its data by launching CaptureSignature
 * through the base class's activity-driven input flow, and it always reports itself ready.
 */
package com.dornevik.dornevik.devicemanager;

import com.dornevik.dornevik.activities.CaptureSignature;

public class JMFSignatureCapture extends JMFDeviceBase {

    private byte[] mSignature;
    private boolean mHaveValidData = false;


    public JMFSignatureCapture(String i_name) {
        super(i_name);
    }

    @Override
    public int GetDeviceType() {
        return IODeviceTypes.SignatureCapture.getId();
    }

    @Override
    public Object[] InputGetData(Object i_inputData, final int i_timeout) throws Exception {

        // The timeout is passed through, and the base class's result array is returned as is.
        return super.getDataUsingActivity(i_inputData, i_timeout, CaptureSignature.class);
    }

    @Override
    public boolean GetAvailableAndReady() { return true; }

    private static boolean TEST_EXCEPTION_CASE1 = false;
    private static boolean TEST_EXCEPTION_CASE2 = false;
    private static boolean TEST_FALSE_CASE = false;
    private Object mInputData = null;

}
