/* Stand-in for Zebra Link-OS (outside code that cannot be had here): the members the app calls; discovery lists the Bluetooth adapter's bonded devices. */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
