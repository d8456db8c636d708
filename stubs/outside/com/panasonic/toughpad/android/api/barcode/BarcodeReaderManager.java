/* Stand-in for the Panasonic Toughpad API (outside code that cannot be had here): the members the app calls, on one simulated reader. */
package com.panasonic.toughpad.android.api.barcode;

import java.util.Collections;
import java.util.List;

public class BarcodeReaderManager {
    /** The device's one built-in reader. */
    private static final BarcodeReader reader = new BarcodeReader("Internal Barcode Reader");

    public static List<BarcodeReader> getBarcodeReaders() {
        return Collections.singletonList(reader);
    }
}
