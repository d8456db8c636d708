/* Stand-in for the Panasonic Toughpad API (outside code that cannot be had here): the members the app calls, on one simulated reader. */
package com.panasonic.toughpad.android.api.barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class BarcodeReader {
    private final String deviceName;
    private final List<BarcodeListener> listeners = new ArrayList<BarcodeListener>();
    private boolean enabled;

    BarcodeReader(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The timeout is ignored and nothing is ever thrown here. In the Toughpad API, enabling the
     * reader can fail or time out.
     */
    public void enable(long timeout) throws BarcodeException, TimeoutException {
        enabled = true;
    }

    public synchronized void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    /** The hardware trigger with a code under the beam; an enabled reader hands it to its listeners. */
    public void pullTrigger(String text) {
        if (!enabled) return;
        List<BarcodeListener> current;
        synchronized (this) {
            current = new ArrayList<BarcodeListener>(listeners);
        }
        for (BarcodeListener listener : current) {
            listener.onRead(this, new BarcodeData(text));
        }
    }
}
