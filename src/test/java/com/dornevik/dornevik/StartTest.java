package com.dornevik.dornevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFAddServerActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.engine.Engine;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheClientWithItsParametersAndOpensTheServerManager() {
        Activity screen = AppStart.launch("PUBLICFILES=1;user=bob",
                "http://mfclient.dornevik.com/startupparameters?server=demo&PUBLICFILES=2");

        assertTrue(RuntimeEnvironment.getApplication() instanceof JMFApplication);
        assertNotNull(JMFApplication.font_CourierNew_BoldItalic);
        assertEquals("user=bob server=demo ", Engine.startArguments);
        assertEquals(2, JMFApplication.public_files);
        // No server registered: the server manager opens its Add Server screen at once.
        assertTrue(screen instanceof JMFAddServerActivity);
        assertEquals(screen, JMFActivity.currentMFActivity);
    }
}
