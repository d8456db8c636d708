/* Stand-in for Zebra EMDK (outside code that cannot be had here): the members the app calls, on one simulated scanner. */
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class Scanner {
    public enum TriggerType { HARD, SOFT_ALWAYS }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public TriggerType triggerType = TriggerType.HARD;
    private ScannerConfig config = new ScannerConfig();
    private final List<DataListener> listeners = new ArrayList<DataListener>();
    private boolean enabled, reading;

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        reading = false;
    }

    public ScannerConfig getConfig() {
        return config;
    }

    public void setConfig(ScannerConfig config) {
        this.config = config;
    }

    public void addDataListener(DataListener listener) {
        listeners.add(listener);
    }

    /** One read: the next trigger pull is delivered, then read must be called again. */
    public void read() {
        // Nothing is thrown here: on a disabled scanner, read just leaves no read pending. EMDK's
        // read throws ScannerException when it fails.
        reading = enabled;
    }

    public void cancelRead() {
        reading = false;
    }

    /** The hardware trigger with a code under the beam; nothing is read unless a read is pending. */
    public void pullTrigger(String data) {
        if (!reading) return;
        reading = false;
        ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, data);
        for (DataListener listener : new ArrayList<DataListener>(listeners)) {
            listener.onData(collection);
        }
    }
}
