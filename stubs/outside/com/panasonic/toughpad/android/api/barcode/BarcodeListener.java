/* Stand-in for the Panasonic Toughpad API (outside code that cannot be had here): the members the app calls, on one simulated reader. */
package com.panasonic.toughpad.android.api.barcode;

public interface BarcodeListener {
    void onRead(BarcodeReader barcodeReader, BarcodeData data);
}
