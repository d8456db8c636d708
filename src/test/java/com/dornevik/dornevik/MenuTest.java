/*
 * Walks every menu button from a logged-in menu. Each plain screen must open and come back through
 * toolbar button 0. Current App first prompts and later opens once an app runs, Reset drops the
 * running app, Log Off returns to login and Exit finishes the menu. Each step reuses the screen
 * the previous tap left, so the order of the steps matters.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.LoginTest.menuButton;
import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.dornevik.dornevik.activities.JMFAboutActivity;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.activities.JMFLoginActivity;
import com.dornevik.dornevik.activities.JMFLogsActivity;
import com.dornevik.dornevik.activities.JMFMenuActivity;
import com.dornevik.dornevik.activities.JMFMessengerActivity;
import com.dornevik.dornevik.activities.JMFProjectsActivity;
import com.dornevik.dornevik.activities.JMFRunningAppsActivity;
import com.dornevik.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void eachMenuButtonDoesItsJob() throws Exception {
        Activity menu = LoginTest.menu();
        // The index in this array is the menu button number; slot 2 is null because Current App
        // does not simply open a screen and is checked separately below.
        Class<?>[] screens = {JMFProjectsActivity.class, JMFRunningAppsActivity.class, null, JMFMessengerActivity.class,
                JMFAboutActivity.class, JMFLogsActivity.class};
        for (int button = 0; button < screens.length; button++) {
            if (screens[button] == null) continue;
            Activity screen = menuButton(menu, button);
            assertEquals(screens[button], screen.getClass());
            menu = toolbar(screen, 0);
            assertTrue(menu instanceof JMFMenuActivity);
        }

        // Current App: a prompt while no app runs, the app's page once one does.
        menu = menuButton(menu, 2);
        assertTrue(menu instanceof JMFMenuActivity);
        // With no app running, button 2 leaves the menu in place and shows a prompt, which gets
        // its positive answer before an app is started.
        assertTrue(dialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Starts the first app, then toolbar button 0 returns to the menu, where button 2 can now
        // open the running app.
        menu = toolbar(AppsTest.startApp(menu, 0), 0);
        assertTrue(menuButton(menu, 2) instanceof JMFCurrentAppActivity);

        // Reset asks, then drops the running app.
        menu = toolbar(JMFCurrentAppActivity.currentMFActivity, 0);
        menuButton(menu, 6);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Reset finishes on the worker, so the Running Apps list is read only after the worker is
        // done.
        Engine.awaitWorker();
        Activity running = menuButton(menu, 1);
        assertEquals(0, AppsTest.runningApps(running).length);

        // Log Off returns to the login screen; Exit closes the app.
        menu = toolbar(running, 0);
        assertTrue(menuButton(menu, 7) instanceof JMFLoginActivity);
        // Logging in again gives a fresh menu for Exit, because Log Off left the previous one.
        menu = LoginTest.login(JMFLoginActivity.currentMFActivity, "bob");
        menuButton(menu, 8);
        assertTrue(menu.isFinishing());
    }
}
