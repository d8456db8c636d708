/* Stand-in for Zebra Link-OS (outside code that cannot be had here): the members the app calls; discovery lists the Bluetooth adapter's bonded devices. */
package com.zebra.sdk.printer.discovery;

/**
 * Link-OS passes foundPrinter a DiscoveredPrinter and also has discoveryError. Here foundPrinter
 * takes an address and a name, and there is no error callback.
 */
public interface DiscoveryHandler {
    void foundPrinter(String address, String friendlyName);
    void discoveryFinished();
}
