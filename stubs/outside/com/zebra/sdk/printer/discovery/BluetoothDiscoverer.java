/* Stand-in for Zebra Link-OS (outside code that cannot be had here): the members the app calls; discovery lists the Bluetooth adapter's bonded devices. */
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zebra.sdk.comm.ConnectionException;

public class BluetoothDiscoverer {
    public static void findPrinters(Context context, DiscoveryHandler handler) throws ConnectionException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new ConnectionException("Bluetooth is not available");
        }
        // This reports to the handler synchronously, before findPrinters returns. Link-OS's
        // findPrinters returns at once and reports later, from another thread.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            handler.foundPrinter(device.getAddress(), device.getName());
        }
        handler.discoveryFinished();
    }
}
