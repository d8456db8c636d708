/*
 * Blocks a driver thread until another thread reports a result, using a single-permit semaphore.
 * The expected order is that acquireInputSemaphore takes the permit first. Then waitForInputResult
 * or acquireTimedSemaphore waits, and either can only get a permit after notifyInputResult
 * releases one. Acquiring threads are serialized on lockObject, while the notify side locks a
 * separate object so it is never held up by a thread waiting on lockObject.
 */
package com.dornevik.dornevik.devicemanager;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 *
 * @hide
 *
 */
public class JMFDriverInputSemaphore {
    private static final String LOG_TAG = "JMFDriverInputSemaphore";

    /**
     * Held for the whole of an acquire, so a second acquiring thread blocks on this monitor until
     * the first one obtains its permit.
     */
    private Object lockObject = new Object();
    /**
     * Kept apart from lockObject because a waiter holds lockObject while blocked, and
     * notifyInputResult must still be able to release the permit.
     */
    private Object notifyObject = new Object();
    /**
     * This semaphore is used as a blocking mechanism to allow the application to wait for results returned by the user.
     * It starts with a single permit, which is taken by acquireInputSemaphore() and handed back by notifyInputResult().
     */
    private final Semaphore mInputWaitSemaphore = new Semaphore(1);

    /**
     * Lock the input lock. This is used in combination with waitForInputResult() and notifyInputResult().
     */
    public void acquireInputSemaphore() {
        mInputWaitSemaphore.availablePermits();
        synchronized (lockObject) {
            try {
                // Blocks until a permit is free; if interrupted, the stack trace is printed and
                // the method returns without holding a permit.
                mInputWaitSemaphore.acquire();
                Log.d(LOG_TAG, "Acquired driver semaphore.");
            }
            catch(InterruptedException ie) { ie.printStackTrace(); }
        }
    }
    public boolean acquireTimedSemaphore(long time) {
        boolean result = false;
        synchronized (lockObject) {
            try {
                result = mInputWaitSemaphore.tryAcquire(time, TimeUnit.SECONDS);
                Log.d(LOG_TAG, "Acquired driver semaphore.");
            } catch (InterruptedException e) {
                Log.d(LOG_TAG, "acquireTimedSemaphore() was interrupted.");
            }
        }
        // False both on timeout and on interrupt; for example, a time of 4 waits at most four
        // seconds.
        return result;
    }
    /**
     * Wait for the input result to be handed back. This is used after a dialog is displayed to get user input.
     */
    public void waitForInputResult() {
        synchronized (lockObject) {
            // Re-entering lockObject here is allowed because Java monitors are reentrant; the call
            // blocks until notifyInputResult hands the permit back.
            acquireInputSemaphore();
            // Returns the permit so the semaphore is back at one permit for the next
            // acquire-and-wait cycle.
            mInputWaitSemaphore.release();
            Log.d(LOG_TAG, "waitForInputResult() released driver semaphore.");

        }
    }
    /**
     * Let waiting thread know that user input has been received, or the dialog dismissed.
     */
    public void notifyInputResult() {
        synchronized (notifyObject) {
            // Semaphore.release adds a permit even if this thread never acquired one, so an
            // unmatched call raises the count above one.
            mInputWaitSemaphore.release();
            Log.d(LOG_TAG, "notifyInputResult() released driver semaphore.");
        }
    }
}
