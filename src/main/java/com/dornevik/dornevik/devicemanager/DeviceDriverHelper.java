/*
 * Holds process-wide driver state in a lazily created singleton: the latest activity passed in,
 * and two maps keyed by a driver's binder. Before starting an input activity, a driver registers
 * itself as the result callback and optionally its previous value. The activity looks both up
 * through the binder it received in its intent, and the driver removes them once its wait ends.
 * Map access is synchronized because a blocked driver and its activity reach the maps from
 * different threads.
 */
package com.dornevik.dornevik.devicemanager;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import com.dornevik.dornevik.activities.JMFActivity;

import java.util.HashMap;

public class DeviceDriverHelper {
    private static final String LOG_TAG = "DeviceDriverHelper";
    private static DeviceDriverHelper sInstance = null;
    private static Activity sActivity;
    private HashMap<IBinder, JMFInputResultCallback> mCallbackMap = new HashMap<IBinder, JMFInputResultCallback>();
    private HashMap<IBinder, JMFResultObject> mPrivateData = new HashMap<IBinder, JMFResultObject>();

    private DeviceDriverHelper(Activity activity) {
        sActivity = activity;
    }

    /**
     * Only a non-null activity can create the instance or replace the stored activity;
     * getInstance(null) just returns what exists, which is null until some caller has passed an
     * activity.
     */
    public static DeviceDriverHelper getInstance(Activity activity) {
        if (activity != null) {
            if (sInstance == null) {
                sInstance = new DeviceDriverHelper(activity);
            } else {
                sActivity = activity;
            }
        }
        return sInstance;
    }

    public Context getContext() {
        // Uses the application context of JMFActivity.currentMFActivity, not the stored activity.
        return JMFActivity.currentMFActivity.getApplicationContext();
    }

    public Activity getActivity() {
        return sActivity;
    }

    public static boolean boolFromString(String itemStr) {
        // Case-insensitive: "TRUE" gives true, "yes" gives false; itemStr must not be null.
        if (itemStr.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    public synchronized void registerResultCallback(IBinder binder, JMFInputResultCallback inputResultCallback) {
        mCallbackMap.put(binder, inputResultCallback);
    }

    public synchronized void unregisterResultCallback(IBinder binder) {
        mCallbackMap.remove(binder);
    }

    public synchronized JMFInputResultCallback getResultCallbackTarget(IBinder binder) {
        if (mCallbackMap.containsKey(binder)) {
            return mCallbackMap.get(binder);
        }
        return null;
    }

    public synchronized void setPrivateData(IBinder binder, JMFResultObject privateData) {
        mPrivateData.put(binder, privateData);
    }

    public synchronized JMFResultObject getPrivateData(IBinder binder) {
        if (mPrivateData.containsKey(binder)) {
            return mPrivateData.get(binder);
        }
        return null;
    }

    public synchronized void removePrivateData(IBinder binder) {
        mPrivateData.remove(binder);
    }
}
