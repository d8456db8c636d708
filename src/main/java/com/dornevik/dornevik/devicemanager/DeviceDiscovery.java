/*
 * Shows a Bluetooth printer discovery list and reports the chosen printer back to a waiting
 * driver. The launching intent carries a bundle holding a binder under "result_callback". onCreate
 * uses that binder to look up the callback the driver registered with DeviceDriverHelper, then
 * starts discovery on a background thread. Picking a printer sends its address as a String result,
 * cancelling sends a cancel, and both close the activity.
 */
package com.dornevik.dornevik.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dornevik.dornevik.ResultValueType;
import com.zebra.pdfprint.DiscoveryResultList;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;

public class DeviceDiscovery extends DiscoveryResultList {
    private JMFInputResultCallback mResultCallback = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("result_callback")) {
            Bundle bundle = intent.getBundleExtra("result_callback");
            if (bundle != null) {
                DeviceDriverHelper ddHelp = DeviceDriverHelper.getInstance(null);
                // Yields null when the binder was never registered or is already unregistered; the
                // select and cancel handlers then just finish.
                mResultCallback = ddHelp.getResultCallbackTarget(bundle.getBinder("result_callback"));
            }

        }

        Thread t = new Thread(new Runnable() {
            //must do inside a new thread, so as not to block the main UI thread
            public void run() {
                // The discoverer runs on this thread, so it gets its own Looper; the finally block
                // quits it whether findPrinters returns or throws.
                Looper.prepare();

                try {
                    BluetoothDiscoverer.findPrinters(DeviceDiscovery.this, DeviceDiscovery.this);
                } catch (ConnectionException e) {
                } finally {
                    Looper.myLooper().quit();
                }
            }
        });
        t.start();


    }

    @Override
    protected void onPrinterSelected(String address) {
        if (mResultCallback != null) {
            // Name and extension are passed empty; the printer address is the value.
            mResultCallback.gotInputResult(new JMFResultObject(ResultValueType.String, address, "", ""));
        }
        finish();
    }

    @Override
    protected void onCancel() {
        if (mResultCallback != null) {
            mResultCallback.gotInputCancelled();
        }
        finish();
    }

}
