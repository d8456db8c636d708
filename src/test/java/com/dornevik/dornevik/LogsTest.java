/*
 * Opens the log screen from the menu, checks that a tap on the first entry shows its message,
 * clears the log with the top bar's right button, then returns to the menu with the left button.
 * Every helper returns the screen that AppStart.follow() reports, so each step acts on whatever
 * screen the previous tap left.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dornevik.dornevik.activities.JMFLogsActivity;
import com.dornevik.dornevik.activities.JMFMenuActivity;
import com.dornevik.dornevik.util.JMFClientLogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Test
    public void logsShowAnEntryClearAndGoBack() {
        Activity screen = LoginTest.menuButton(LoginTest.menu(), 5);
        assertTrue(screen instanceof JMFLogsActivity);

        // The first entry is the client's start; a tap shows the whole message.
        tap(find(screen, "JMFLogsList"), 4, JMFClientLogEntry.GetHeight() / 2f);
        assertEquals("Client started with: ", ((TextView) find(screen, TextView.class)).getText().toString());

        // The trash clears the log; the empty list draws and takes a tap.
        screen = topBarRight(screen);
        View list = find(screen, "JMFLogsList");
        tap(list, 4, 4);
        // Drawing into an off-screen bitmap makes the list run its draw code with zero entries;
        // the test only needs this to finish without an exception.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // After clearing, the detail text is empty instead of keeping the entry tapped before.
        assertEquals("", ((TextView) find(screen, TextView.class)).getText().toString());

        assertTrue(topBarLeft(screen) instanceof JMFMenuActivity);
    }
}
