/*
 * Launches the app through AppStart.launch, as a launcher would, with a parameter string and a
 * startup URL. It then checks what the start leaves in static state: the application class and its
 * font, Engine's argument string, the public-files setting and the current screen. A lifecycle
 * listener records each created activity so the splash layout can be measured afterwards. A second
 * launch feeds malformed public-files values.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.view.View;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFAddServerActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.engine.Engine;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheClientWithItsParametersAndOpensTheServerManager() {
        // Activities are kept in creation order, and index 0 is the first screen created, measured
        // below for the splash image. The listener must be registered before launch, or that first
        // creation is missed.
        List<Activity> started = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { started.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        // Both sources set PUBLICFILES, and the asserted 2 shows that the URL's value overrides
        // the launcher's 1.
        Activity screen = AppStart.launch("PUBLICFILES=1;user=bob",
                "http://mfclient.dornevik.com/startupparameters?server=demo&PUBLICFILES=2");

        assertTrue(RuntimeEnvironment.getApplication() instanceof JMFApplication);
        assertNotNull(JMFApplication.font_CourierNew_BoldItalic);
        // Every other parameter is joined with a trailing space, the launcher's first: user=bob,
        // then the URL's server=demo.
        assertEquals("user=bob server=demo ", Engine.startArguments);
        assertEquals(2, JMFApplication.public_files);
        // No server registered: the server manager opens its Add Server screen at once.
        assertTrue(screen instanceof JMFAddServerActivity);
        assertEquals(screen, JMFActivity.currentMFActivity);

        // The splash image, wider than the screen, keeps the same margin on each side.
        View splash = all(root(started.get(0)), "SplashImageView").get(0);
        assertTrue(splash.getLeft() > 0);
        assertEquals(splash.getLeft(), root(started.get(0)).getWidth() - splash.getRight());

        // A public-files key with no value, or not a number, leaves the setting and starts all the same.
        screen = AppStart.launch("PUBLICFILES=many", "http://mfclient.dornevik.com/startupparameters?PUBLICFILES&server=demo");
        assertTrue(screen instanceof JMFAddServerActivity);
        assertEquals("server=demo ", Engine.startArguments);
        assertEquals(2, JMFApplication.public_files);
    }
}
