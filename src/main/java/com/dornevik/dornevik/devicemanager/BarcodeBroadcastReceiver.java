/*
 * Logs the "data" string extra of each received broadcast at verbose level and does nothing else
 * with it.
 */
package com.dornevik.dornevik.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BarcodeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("BcodeBroadcastReceiver", "onReceive::" + intent.getStringExtra("data"));
    }

}
