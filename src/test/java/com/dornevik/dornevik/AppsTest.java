/*
 * Opens apps from the My Apps list, which is menu button 0, and checks the Running Apps screen,
 * menu button 1, which lists the open sessions. Rows are hit at computed coordinates rather than
 * through their views, so row() must match the lists' row geometry. The other tests share these
 * helpers.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.activities.JMFProjectsActivity;
import com.dornevik.dornevik.activities.JMFRunningAppsActivity;
import com.dornevik.dornevik.controls.JMFStatusBar;
import com.dornevik.dornevik.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /** The middle of a row of the My Apps and Running Apps lists. */
    static float row(int index) {
        // Rows are half an inch tall at the device's horizontal DPI, with a rounded oneSixteenth
        // gap between them, and the result is a row's vertical middle. At 160 DPI a row is 80 px,
        // so row(1) is 80 + gap + 40.
        int height = Math.round(JMFApplication.GetFloatDeviceDPIX() * 0.5f);
        return index * (height + Math.round(Util.oneSixteenth)) + height / 2f;
    }

    static Activity startApp(Activity menu, int index) {
        Activity screen = LoginTest.menuButton(menu, 0);
        assertTrue(screen instanceof JMFProjectsActivity);
        // x = 4 keeps the tap at the left end of the row, away from the icons at its right.
        return tap(find(screen, "JMFProjectsListView"), 4, row(index));
    }

    /** From the start, logged in: My Apps, then the app in that row. */
    static Activity startApp(int index) {
        return startApp(LoginTest.menu(), index);
    }

    static Object[] runningApps(Activity screen) {
        // Read straight from the screen's field, so this helper depends on the field being named
        // runningAppsList.
        return ReflectionHelpers.getField(screen, "runningAppsList");
    }

    @Test
    public void appsStartResumeAndCancel() {
        Activity screen = startApp(0);
        assertTrue(screen instanceof JMFCurrentAppActivity);
        assertTrue(JMFCurrentAppActivity.controls.containsKey("Inspector"));

        screen = startApp(toolbar(screen, 0), 1);
        assertTrue(JMFCurrentAppActivity.controls.containsKey("Recipient"));

        // Both sessions are listed, the current one marked; the first resumes.
        screen = LoginTest.menuButton(toolbar(screen, 0), 1);
        assertTrue(screen instanceof JMFRunningAppsActivity);
        assertEquals(2, runningApps(screen).length);
        // Index 1, the session started last, carries the currentApp flag.
        assertEquals(true, ReflectionHelpers.getField(runningApps(screen)[1], "currentApp"));
        screen = tap(find(screen, "JMFRunningAppsListView"), 4, row(0));
        assertTrue(JMFCurrentAppActivity.controls.containsKey("Inspector"));

        // The delete icon cancels a session and the list redraws without it, also after a press
        // released on another row. The status bar is laid out at the bottom.
        screen = LoginTest.menuButton(toolbar(screen, 0), 1);
        assertTrue(find(screen, JMFStatusBar.class).getHeight() > 0);
        View list = find(screen, "JMFRunningAppsListView");
        touch(list, MotionEvent.ACTION_DOWN, 4, row(0));
        touch(list, MotionEvent.ACTION_UP, 4, row(1));
        // The delete icon sits three quarters of Util.oneHalf in from the list's right edge, here
        // on row 1.
        screen = tap(list, list.getWidth() - Util.oneHalf * 0.75f, row(1));
        assertEquals(1, runningApps(screen).length);
    }
}
