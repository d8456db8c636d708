/* Stand-in for Zebra EMDK (outside code that cannot be had here): the members the app calls, on one simulated scanner. */
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {
    public enum FEATURE_TYPE { BARCODE }

    public interface EMDKListener {
        void onOpened(EMDKManager manager);
        void onClosed();
    }

    private final EMDKListener listener;

    private EMDKManager(EMDKListener listener) {
        this.listener = listener;
    }

    /** As on the device, the manager reaches the listener later, on the main thread. */
    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        final EMDKManager manager = new EMDKManager(listener);
        new Handler(context.getMainLooper()).post(() -> listener.onOpened(manager));
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public Object getInstance(FEATURE_TYPE type) {
        return new BarcodeManager();
    }

    /**
     * This is empty here. In EMDK, release frees the manager and its feature objects.
     */
    public void release() {
    }
}
