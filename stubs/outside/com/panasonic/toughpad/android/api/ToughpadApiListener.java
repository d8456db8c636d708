/* Stand-in for the Panasonic Toughpad API (outside code that cannot be had here): the members the app calls, on one simulated reader. */
package com.panasonic.toughpad.android.api;

public interface ToughpadApiListener {
    void onApiConnected(int flags);
    void onApiDisconnected();
}
