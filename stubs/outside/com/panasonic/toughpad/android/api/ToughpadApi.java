/* Stand-in for the Panasonic Toughpad API (outside code that cannot be had here): the members the app calls, on one simulated reader. */
package com.panasonic.toughpad.android.api;

import android.content.Context;
import android.os.Handler;

public class ToughpadApi {
    /** As on the device, the connection is reported later, on the main thread. */
    public static void initialize(Context context, ToughpadApiListener listener) {
        new Handler(context.getMainLooper()).post(() -> listener.onApiConnected(0));
    }
}
