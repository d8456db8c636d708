/*
 * Enumerates three barcode scanner kinds as plain constants without extra data.
 */
package com.dornevik.dornevik.devicemanager;

public enum BarcodeScannerTypes {
    Internal,
    Panasonic,
    Sonim
}
