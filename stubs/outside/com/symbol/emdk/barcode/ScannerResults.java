/* Stand-in for Zebra EMDK (outside code that cannot be had here): the members the app calls, on one simulated scanner. */
package com.symbol.emdk.barcode;

public enum ScannerResults { SUCCESS, FAILURE }
