/* Stand-in for the native library `abc` (see Engine): JMFActivity's native methods. */
package com.dornevik.engine;

import android.graphics.Bitmap;

import com.dornevik.dornevik.activities.JMFActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(JMFActivity.class)
public class ShadowJMFActivity extends ShadowActivity {

    @Implementation
    protected static boolean GetVisibleToolbar() {
        return true;
    }

    /** A driverLaunch activity has answered: the waiting worker reads the result from the getters. */
    @Implementation
    protected static void releasePrompt() {
        Engine.released.release();
    }

    @Implementation
    protected Bitmap GetJBitmapFromCache(String imgSource) {
        return Engine.image(imgSource);
    }
}
