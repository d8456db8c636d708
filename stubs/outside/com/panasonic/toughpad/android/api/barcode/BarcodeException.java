/* Stand-in for the Panasonic Toughpad API (outside code that cannot be had here): the members the app calls, on one simulated reader. */
package com.panasonic.toughpad.android.api.barcode;

public class BarcodeException extends Exception {
    public BarcodeException(String message) {
        super(message);
    }
}
