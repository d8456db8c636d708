/*
 * Keeps one response receiver and one random broadcast action per external package, registered
 * with the context obtained from DeviceDriverHelper. RegisterAppPackage creates or reuses that
 * pair and writes the action into the launch intent, so the external app knows where to broadcast
 * its reply. UnregisterAppPackage removes both entries and unregisters the receiver. The two maps
 * are only accessed while holding the lock of mBroadcastActionMap. launchIntentNoWait starts an
 * activity without registering anything.
 */
package com.dornevik.dornevik.externalapps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ExternalApplicationManager {
    private static final String LOG_TAG = "ExternalApplicationM...";
    public static final String MF_EXTERNAL_API_BROADCAST_TOPIC = "MF_RESULT_KEY";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ExternalApplicationManager sInstance;

    /**
     * Maps package name to action string, alongside a map from package name to its receiver; both
     * are filled and emptied together.
     */
    private HashMap<String, String> mBroadcastActionMap = new HashMap<String, String>();
    private HashMap<String, AppResponseHandler> mBroadcastReceiverMap = new HashMap<String, AppResponseHandler>();
    private IntentFilter mIntentFilter = null;
    private Context mAppContext = null;

    private ExternalApplicationManager() {
        mAppContext = DeviceDriverHelper.getInstance(null).getContext();
    }


    public static ExternalApplicationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalApplicationManager();
        }
        return sInstance;
    }

    /**
     * Returns the same one-element array {"0"} as a no-data success, without waiting for any
     * response.
     */
    public static Object [] launchIntentNoWait(Intent intent) {
        DeviceDriverHelper.getInstance(null).getContext().startActivity(intent);
        return new Object[]{ AppResponseHandler.ExternalLaunchResponseType.MF_SUCCESS_NO_DATA.toString() };
    }

    public AppResponseHandler RegisterAppPackage(final String externalLaunchPackage, Intent intent, final String steplistName) {

        // Each package gets its own unique broadcast action, passed to it in the launch intent.
        synchronized (mBroadcastActionMap) {
            String actionName;
            AppResponseHandler appReceiver;

            // A repeat call for a registered package reuses its action and receiver, so launches
            // of one package share one AppResponseHandler.
            if (!mBroadcastActionMap.containsKey(externalLaunchPackage)) {
                actionName = GenerateUniqueActionString();
                mBroadcastActionMap.put(externalLaunchPackage, actionName);
                IntentFilter intentFilter = new IntentFilter(actionName);
                appReceiver = new AppResponseHandler(this, externalLaunchPackage);
                mAppContext.registerReceiver(appReceiver, intentFilter);
                mBroadcastReceiverMap.put(externalLaunchPackage, appReceiver);
            } else {
                actionName = mBroadcastActionMap.get(externalLaunchPackage);
                appReceiver = mBroadcastReceiverMap.get(externalLaunchPackage);
            }
            // The external app reads this extra to address its reply broadcast to the matching
            // receiver.
            intent.putExtra(MF_EXTERNAL_API_BROADCAST_TOPIC, actionName);
            return appReceiver;
        }
    }

    /**
     * Does nothing for a package that is not registered.
     */
    public void UnregisterAppPackage(String externalLaunchPackage) {
        synchronized (mBroadcastActionMap) {
            if (mBroadcastActionMap.containsKey(externalLaunchPackage)) {
                mBroadcastActionMap.remove(externalLaunchPackage);

                if (mBroadcastReceiverMap.containsKey(externalLaunchPackage)) {
                    mAppContext.unregisterReceiver(mBroadcastReceiverMap.get(externalLaunchPackage));
                    mBroadcastReceiverMap.remove(externalLaunchPackage);
                }

                mBroadcastActionMap.remove(externalLaunchPackage);
            }
        }
    }

    /**
     * UnregisterAppPackage takes the same lock again, which Java monitors allow for the thread
     * already holding it.
     */
    public void RemoveAllPackages() {
        synchronized (mBroadcastActionMap) {
            // Iterate over a copy, since UnregisterAppPackage removes entries from the map
            for (String extractedPackage : new ArrayList<String>(mBroadcastActionMap.keySet()))
                UnregisterAppPackage(extractedPackage);
        }
    }

    /**
     * A random UUID gives each package a distinct action, so a broadcast reaches only the receiver
     * registered for it.
     */
    public static String GenerateUniqueActionString() {
        return UUID.randomUUID().toString();
    }
}
