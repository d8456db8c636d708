/* Stand-in for Zebra EMDK (outside code that cannot be had here): the members the app calls, on one simulated scanner. */
package com.symbol.emdk.barcode;

public class BarcodeManager {
    public enum DeviceIdentifier { DEFAULT }

    /** The device's one built-in scanner. */
    private static final Scanner scanner = new Scanner();

    public Scanner getDevice(DeviceIdentifier identifier) {
        return scanner;
    }
}
