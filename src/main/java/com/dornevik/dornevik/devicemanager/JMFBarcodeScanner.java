/*
 * Camera-based barcode input driver. Construction fails on devices without any camera. Each read
 * checks for a camera and the camera permission, then opens CaptureActivity through
 * getDataUsingActivity and blocks until it reports back.
 */
package com.dornevik.dornevik.devicemanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.zxing.client.android.CaptureActivity;

public class JMFBarcodeScanner extends JMFDeviceBase {
    private static final String LOG_TAG = "JMFBarcodeScanner";
    private String mBarcode = null;
    private BarcodeScannerTypes mScannerType;

    public JMFBarcodeScanner(String deviceId) throws Exception {
        super(deviceId);
        // FEATURE_CAMERA_ANY accepts any camera, so only a device with no camera at all fails
        // here.
        boolean hasCameraFeature = DeviceDriverHelper.getInstance(null).getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!hasCameraFeature) {
            throw new Exception("Unable to load internal barcode driver because this device does not have a camera.");
        }
    }

    public int GetDeviceType() {
        return IODeviceTypes.BarcodeScanner.getId();
    }

    public Object[] InputGetData(Object previousValue, int maxSize) throws Exception {
        //CAN THROW EXCEPTION
        Context context = DeviceDriverHelper.getInstance(null).getContext();
        // FEATURE_CAMERA is narrower than the constructor's FEATURE_CAMERA_ANY, so a device with
        // only a front camera passes construction but throws here.
        boolean hasCameraFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!hasCameraFeature) {
            throw new Exception("This device currently has no active or available camera.");
        }
        CheckPermissions(Manifest.permission.CAMERA);
        // Returns null on cancel or error; otherwise it returns the result array the activity
        // supplied.
        return getDataUsingActivity(previousValue, maxSize, CaptureActivity.class);
    }

    public boolean GetAvailableAndReady() {
        return true;
    }


}
