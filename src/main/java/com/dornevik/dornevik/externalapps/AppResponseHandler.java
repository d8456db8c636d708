/*
 * Receives the broadcasts an external app sends back after it is launched, and turns them into a
 * result array for the thread that launched it. launchAppAndWaitForResponse resets the per-launch
 * state, starts the activity and loops on a semaphore. onReceive and binderDied store the reply
 * intent or set a died flag, then signal that semaphore to end the wait. A binder sent by the
 * external app is linked for death notices, and a terminated broadcast unregisters this receiver
 * through ExternalApplicationManager. mResponseAllowed opens when a launch starts and closes when
 * it ends, so broadcasts outside that window are logged and dropped.
 */
package com.dornevik.dornevik.externalapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dornevik.dornevik.JMFResultType;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.devicemanager.JMFDriverInputSemaphore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves both as the receiver registered for one package's broadcast action and as the death
 * recipient for that package's binder, so one instance holds all reply state for that package
 * across its launches.
 */
public class AppResponseHandler extends BroadcastReceiver implements IBinder.DeathRecipient {
    /**
     * Status codes carried in MF_RETURN_STATUS. toString gives the numeric code, so MF_ERROR
     * becomes "2", which is the first element of the result arrays built below.
     */
    public enum ExternalLaunchResponseType {
        MF_SUCCESS_NO_DATA(0),
        MF_SUCCESS_WITH_DATA(1),
        MF_ERROR(2),
        MF_ERROR_WITH_FAIL(3),
        MF_UNKNOWN(999);

        private final int responseType;
        ExternalLaunchResponseType(int responseType) { this.responseType = responseType; }
        public int getType() { return responseType; }
        @Override
        public String toString() { return Integer.toString(responseType); }
    }

    private static final String LOG_TAG = "AppResponseHandler";

    // Keys for intent extras exchanged with external apps
    public static final String MF_EXTERNAL_API_STEP_NAME, MF_EXTERNAL_API_SESSION_ID;

    /**
     * Extras read from the external app's reply. MF_RETURN_STATUS and MF_RESULT_TYPE are read as
     * ints, and the data value's type follows MF_RESULT_TYPE.
     */
    public static final String MF_EXTERNAL_API_APP_TERMINATED, MF_EXTERNAL_API_RESULT_TYPE,
            MF_EXTERNAL_RETURN_STATUS, MF_EXTERNAL_API_SUCCESS_WITH_DATA,
            MF_EXTERNAL_API_ERRORMESSAGE;

    static {
        MF_EXTERNAL_API_STEP_NAME = "MF_STEPNAME";
        MF_EXTERNAL_API_SESSION_ID = "MF_SESSIONID";

        MF_EXTERNAL_API_APP_TERMINATED = "MF_APP_TERMINATED";
        MF_EXTERNAL_API_RESULT_TYPE = "MF_RESULT_TYPE";
        MF_EXTERNAL_RETURN_STATUS = "MF_RETURN_STATUS";
        MF_EXTERNAL_API_SUCCESS_WITH_DATA = "MF_SUCCESS_WITH_DATA";
        MF_EXTERNAL_API_ERRORMESSAGE = "MF_ERRORMESSAGE";
    }

    private AsyncResultHandler mResultHandler;
    private ExternalApplicationManager mManager = null;
    private String mPackageName = null;
    /**
     * Shared between the launching thread and the callbacks. mResponseAllowed is true only from
     * the start of a launch until it returns.
     */
    private AtomicBoolean mExternalAppDied = null, mResponseAllowed = null;
    /**
     * A value of -1 means no status has been received yet. Each launch resets it, so a broadcast
     * without MF_RETURN_STATUS is not taken under an earlier launch's status.
     */
    private int mResponseType = -1;
    /**
     * Recreated for each launch; onReceive and binderDied signal it to wake the waiting loop.
     */
    protected JMFDriverInputSemaphore mAppResponseWaitSemaphore = null;
    /**
     * Kept so cleanupResources can unlink this recipient later.
     */
    private IBinder mBinderForDeathNotices = null;
    /**
     * Set only when a broadcast with an accepted status arrives during the current launch; the
     * wait loop polls it to know a reply is ready.
     */
    private Intent mReceivedIntent = null;

    public AppResponseHandler(ExternalApplicationManager appManager, String packageName) {
        mPackageName = packageName;
        mManager = appManager;
        mExternalAppDied = new AtomicBoolean(false);
        mResponseAllowed = new AtomicBoolean(false);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        // The external app sends a binder so we can be notified if its process dies.
        if (intent.hasExtra("MF_DEATH_KEY")) {
            // The binder is nested in a bundle under the same MF_DEATH_KEY name; a missing bundle
            // or binder ends handling with a warning.
            Bundle deathBundle = intent.getBundleExtra("MF_DEATH_KEY");
            IBinder deathBinder = (deathBundle != null) ? deathBundle.getBinder("MF_DEATH_KEY") : null;
            if (deathBinder == null) {
                Log.w(LOG_TAG, "onReceive() Received MF_DEATH_KEY without a binder");
                return;
            }
            mBinderForDeathNotices = deathBinder;
            try {
                // Linking lets binderDied fire if the external app's process dies; if the binder
                // is already dead, linkToDeath throws RemoteException, which is only printed here.
                mBinderForDeathNotices.linkToDeath(this, 0);
            } catch (RemoteException remoteEx) {
                remoteEx.printStackTrace();
            }
            return;     // All we needed to do is get the IBinder hooked up, so we're done here.
        }

        // If the external app has self-terminated, we can just quit now!
        if (intent.hasExtra(MF_EXTERNAL_API_APP_TERMINATED)) {
            // Checked before the mResponseAllowed gate, so a termination notice is acted on even
            // after the launch has ended; a false value is ignored.
            boolean appCompleted = intent.getBooleanExtra(MF_EXTERNAL_API_APP_TERMINATED, false);
            if (appCompleted) {
                Log.i(LOG_TAG, "App with action " + intent.getAction() + " has terminated.");
                // Unregisters this receiver from the manager, so the next RegisterAppPackage for
                // this package builds a new handler and action.
                cleanupResources();
            }
            return;
        }

        // Drops replies that arrive while no launch is waiting, such as after a timeout or after a
        // reply was already taken.
        if (!mResponseAllowed.get()) {
            Log.w(LOG_TAG, "onReceive() Received a late broadcast from the external app");
            JMFApplication.LogMessage("Received a late broadcast from the external app package: " + mPackageName, true);
            return;
        }

        if (intent.hasExtra(MF_EXTERNAL_RETURN_STATUS)) {
            // A status extra of another type reads as 999. Without the extra, mResponseType keeps
            // its current value, which is -1 unless an earlier broadcast in this launch set it.
            mResponseType = intent.getIntExtra(MF_EXTERNAL_RETURN_STATUS, ExternalLaunchResponseType.MF_UNKNOWN.getType());
        }

        // Any value other than -1 and 999 counts as an answer, including codes outside 0 to 3.
        if (mResponseType != -1 && mResponseType != ExternalLaunchResponseType.MF_UNKNOWN.getType()) {
            // Finally, we got what we are looking for. Hand it to the waiting launcher.
            mReceivedIntent = intent;
            // The intent is stored before signaling so the woken loop finds it.
            mAppResponseWaitSemaphore.notifyInputResult();
            return;
        }

        // Reached for status -1 or 999, for example a first broadcast that has no MF_RETURN_STATUS
        // extra.
        JMFApplication.LogMessage("Received an unsupported broadcast message type from the external app package: " + mPackageName, true);
    }

    /**
     * Blocks the caller until a reply, a death notice or a timeout. The state reset must come
     * before startActivity, or a fast reply could be dropped as late or left over from the
     * previous launch.
     */
    public Object [] launchAppAndWaitForResponse(final Context context, Intent launchIntent) throws Exception {

            mReceivedIntent = null;
            mResponseType = -1;
            mExternalAppDied.set(false);
            // A new semaphore per launch keeps a signal from an earlier launch from affecting this
            // wait.
            mAppResponseWaitSemaphore = new JMFDriverInputSemaphore();
            mAppResponseWaitSemaphore.acquireInputSemaphore();
            mResponseAllowed.set(true);

            context.startActivity(launchIntent);

            // Loops while the timed acquire returns true, checking both exit conditions on each
            // pass; a false return falls through to the timeout result.
            while (mAppResponseWaitSemaphore.acquireTimedSemaphore(10L)) {
                // Once this launch has its answer or its app died, later broadcasts are late.
                if (mReceivedIntent != null) {
                    // Closing the window before parsing stops a later broadcast from replacing
                    // mReceivedIntent during processResponse.
                    mResponseAllowed.set(false);
                    return processResponse();
                }
                if (mExternalAppDied.get()) {
                    mResponseAllowed.set(false);
                    // Same four-slot layout as the error arrays from processResponse: status "2",
                    // two unused slots, then the message.
                    return new Object[]{ ExternalLaunchResponseType.MF_ERROR.toString(), "", "",
                            "External launch package " + mPackageName + " has terminated abnormally"};
                }
            }

            // If we've hit this, the response has timed out. At a minimum, we need to stop allowing
            // responses at this point.
            mResponseAllowed.set(false);

            return new Object[]{ ExternalLaunchResponseType.MF_ERROR.toString(), "", "",
                    "External launch package " + mPackageName + " exceeded ten second timeout limit!"};

    }

    /**
     * Builds the result from mReceivedIntent and mResponseType; called only after onReceive
     * accepted a reply.
     */
    private Object [] processResponse() {
        // Parse the received values from the Intent
        dumpIntentExtras(mReceivedIntent);
        // Layout is [status "1", result type code, session id, step name, value]; a missing step
        // name or session id is logged and left null.
        if (mResponseType == ExternalLaunchResponseType.MF_SUCCESS_WITH_DATA.getType()) {
            String stepName = null, sessionId = null;
            if (mReceivedIntent.hasExtra(MF_EXTERNAL_API_STEP_NAME)) {
                stepName = mReceivedIntent.getStringExtra(MF_EXTERNAL_API_STEP_NAME);
            } else {
                JMFApplication.LogMessage("Received MF_SUCCESS_WITH_DATA message with no MF_STEPNAME from the external app package: " + mPackageName, true);
            }
            if (mReceivedIntent.hasExtra(MF_EXTERNAL_API_SESSION_ID)) {
                sessionId = mReceivedIntent.getStringExtra(MF_EXTERNAL_API_SESSION_ID);
            } else {
                JMFApplication.LogMessage("Received MF_SUCCESS_WITH_DATA message with no MF_SESSIONID from the external app package: " + mPackageName, true);
            }
            // Get the result type. If not provided, presume a String.
            int resultType = mReceivedIntent.getIntExtra(MF_EXTERNAL_API_RESULT_TYPE, JMFResultType.String.getType());

            // Set the category based on the resultType
            Object [] resultValues = new Object[]{ ExternalLaunchResponseType.MF_SUCCESS_WITH_DATA.toString(),
                    new Integer(resultType).toString(), sessionId, stepName, null };
            // Get the one value from the result response packet, converting it to a string to satisfy the caller's API
            if (resultType == JMFResultType.String.getType() || resultType == JMFResultType.File.getType() || resultType == JMFResultType.DateTime.getType()) {
                resultValues[4] = mReceivedIntent.getStringExtra(MF_EXTERNAL_API_SUCCESS_WITH_DATA);        // Already a string
            } else if (resultType == JMFResultType.Double.getType()) {
                // A double extra of 2.5 becomes "2.5"; an absent extra reads as 0 and becomes
                // "0.0".
                resultValues[4] = (new Double(mReceivedIntent.getDoubleExtra(MF_EXTERNAL_API_SUCCESS_WITH_DATA, 0))).toString();
            } else if (resultType == JMFResultType.Integer.getType()) {
                // An int extra of 7 becomes "7". Any result type not matched above leaves the
                // value slot null.
                resultValues[4] = (new Integer(mReceivedIntent.getIntExtra(MF_EXTERNAL_API_SUCCESS_WITH_DATA, 0))).toString();
            }
            return resultValues;
        }

        // Success without data yields the one-element array {"0"}.
        if (mResponseType == ExternalLaunchResponseType.MF_SUCCESS_NO_DATA.getType()) {
            Log.d(LOG_TAG, "onReceive() Got success indication from external application.");
            return new Object[]{ ExternalLaunchResponseType.MF_SUCCESS_NO_DATA.toString() };
        }

        // Both error codes share the layout [status, null, null, message], with status "2" or "3".
        if (mResponseType == ExternalLaunchResponseType.MF_ERROR.getType() || mResponseType == ExternalLaunchResponseType.MF_ERROR_WITH_FAIL.getType()) {

            // The error message is also mandatory, but just in case...
            String errorMessage = "External application returned MF_ERROR but no error message was provided.";
            if (mReceivedIntent.hasExtra(MF_EXTERNAL_API_ERRORMESSAGE)) {
                errorMessage = mReceivedIntent.getStringExtra(MF_EXTERNAL_API_ERRORMESSAGE);
            }

            return new Object[]{ (mResponseType == ExternalLaunchResponseType.MF_ERROR.getType()) ?
                    ExternalLaunchResponseType.MF_ERROR.toString() : ExternalLaunchResponseType.MF_ERROR_WITH_FAIL.toString(), null, null, errorMessage };
        }

        // Reached for a status that onReceive accepted but that is not 0 to 3, such as 5.
        return null;
    }

    private class AsyncResultHandler extends AsyncTask<Object, Object, Object> {
        @Override
        protected String doInBackground(Object ... params) {
            Intent intent = (Intent)params[2];
            int resultType = intent.getIntExtra(MF_EXTERNAL_API_RESULT_TYPE, JMFResultType.String.getType());

            return null;
        }
    }

    /**
     * Runs on the termination broadcast. Unregistering removes this instance from the manager's
     * maps and from the context. The binder is unlinked only when a manager is set and the binder
     * is still alive.
     */
    private void cleanupResources() {
        // Remove the hash table entries, the broadcast receiver and clean up the binder for death notices
        if (mManager != null) {
            mManager.UnregisterAppPackage(mPackageName);
            if (mBinderForDeathNotices != null && mBinderForDeathNotices.isBinderAlive()) {
                mBinderForDeathNotices.unlinkToDeath(this, 0);
                mBinderForDeathNotices = null;
            }
        }
    }

    /**
     * The flag is set before signaling so the woken loop returns the abnormal-termination error.
     */
    @Override
    public void binderDied() {
        // Flag the death and wake up any waiting response processor.
        mExternalAppDied.set(true);
        JMFApplication.LogMessage("Detected a crash in external application package " + mPackageName, true);
        mAppResponseWaitSemaphore.notifyInputResult();
        Log.w(LOG_TAG, "binderDied() called. External application has apparently crashed.");
    }

    /**
     * Logs every extra of the reply before it is parsed, between a header and a separator line.
     */
    private void dumpIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Log.d(LOG_TAG, "Launch Intent for package: " + mPackageName + " action: " + intent.getAction());
            Log.d(LOG_TAG, "dumpLaunchIntentExtras() Dumping intent extras to log.");
            for (String key : extras.keySet()) {
                dumpLaunchIntentExtra(intent, key);
            }
            Log.d(LOG_TAG, "************************************************************");
        }
    }

    private void dumpLaunchIntentExtra(Intent intent, String keyName) {
        if (intent.hasExtra(keyName)) {
            // These two keys carry ints, so they are logged via getIntExtra, with -1 if the type
            // differs; other keys go through getStringExtra, which logs null for non-string
            // values.
            if (keyName.equals(MF_EXTERNAL_RETURN_STATUS) || keyName.equals(MF_EXTERNAL_API_RESULT_TYPE)) {
                Log.d(LOG_TAG, keyName + " : " + intent.getIntExtra(keyName, -1));
            } else {
                Log.d(LOG_TAG, keyName + " : " + intent.getStringExtra(keyName));
            }
        }
    }
}
