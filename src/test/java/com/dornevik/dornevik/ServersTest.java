/*
 * Covers the server list: adding through Add Server, editing a row, deleting with a confirmation,
 * a press released on another row, an emptied port across a configuration change, and tapping a
 * row after scrolling. A row's y comes from JMFServerInfo.serverInfoHeight plus a rounded
 * thirty-second gap, the same step the list uses. The right end of a row is its delete area.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.activities.JMFAddServerActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFLoginActivity;
import com.dornevik.dornevik.activities.JMFServerManagerActivity;
import com.dornevik.dornevik.util.Util;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    /** Fills Add Server (server name, instance, port) and taps Done. */
    static Activity addServer(Activity addServer, String name, String port) {
        // Field 0 is the server name and field 2 the port; field 1, the instance, is left as it
        // is.
        assertTrue(addServer instanceof JMFAddServerActivity);
        field(addServer, 0).setText(name);
        field(addServer, 2).setText(port);
        // The top bar's right button is Done; it returns the screen the app moves to.
        return topBarRight(addServer);
    }

    /** A tap just below the top of the server list's row. */
    static Activity tapServerRow(Activity manager, int row, boolean delete) {
        View list = find(manager, "JMFServerManagerListView");
        // The row step is the info height plus the rounded gap; with a height of 60 and a gap
        // rounding to 5, row 1 is hit at 67, 2 pixels below its top.
        float y = row * (JMFServerInfo.serverInfoHeight + Math.round(Util.oneThirtySecond)) + 2;
        return tap(list, delete ? list.getWidth() - 4 : 4, y);
    }

    @Test
    public void serversAreAddedEditedAndRemoved() throws Exception {
        // With no servers registered, launching opens Add Server first, which addServer asserts.
        Activity screen = addServer(AppStart.launch(null, null), "alpha.example", "8080");
        assertTrue(screen instanceof JMFServerManagerActivity);
        screen = addServer(topBarRight(screen), "beta.example", "80");
        JMFServerInfo[] servers = JMFApplication.GetRegisteredServers();
        assertEquals(2, servers.length);
        // Servers are listed in the order they were added, so the first holds 8080.
        assertEquals(8080, servers[0].GetPort());

        // The second row opens that server for editing.
        screen = tapServerRow(screen, 1, false);
        assertEquals("beta.example", field(screen, 0).getText().toString());
        // Saving an edited server replaces it in place: the count stays 2, and the second entry
        // takes the new name and port.
        screen = addServer(screen, "gamma.example", "81");
        servers = JMFApplication.GetRegisteredServers();
        assertEquals(2, servers.length);
        assertEquals("gamma.example", servers[1].GetServerName());
        assertEquals(81, servers[1].GetPort());

        // Delete asks first; No keeps the server, Yes removes it.
        tapServerRow(screen, 0, true);
        answer(DialogInterface.BUTTON_NEGATIVE);
        screen = tapServerRow(screen, 0, true);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Removal happens after the answer, so the list is polled until one server is left.
        screen = await(() -> JMFApplication.GetRegisteredServers().length == 1);
        assertEquals("gamma.example", JMFApplication.GetRegisteredServers()[0].GetServerName());

        // A press on one row released on another leaves nothing armed: the next delete asks.
        screen = addServer(topBarRight(screen), "delta.example", "82");
        View list = find(screen, "JMFServerManagerListView");
        float step = JMFServerInfo.serverInfoHeight + Math.round(Util.oneThirtySecond);
        // Down on row 0 and up one row step lower, on row 1, must count as a tap on neither row.
        touch(list, MotionEvent.ACTION_DOWN, 4, 2);
        touch(list, MotionEvent.ACTION_UP, 4, step + 2);
        tapServerRow(screen, 0, true);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The delete after the stray press still asks, and No leaves the manager showing.
        assertTrue(AppStart.follow() instanceof JMFServerManagerActivity);

        // Back from the manager returns to the login screen.
        assertTrue(topBarLeft(screen) instanceof JMFLoginActivity);
    }

    @Test
    public void anEmptyPortIsReportedAndKeptThroughATurn() throws Exception {
        Activity screen = AppStart.launch(null, null);
        field(screen, 2).setText("");
        // onConfigurationChanged is called as it would be on a rotation; the screen must stay and
        // refill the empty port with 0.
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        AppStart.follow();
        // Turned with the port cleared, the screen stays and shows port 0.
        assertEquals("0", field(screen, 2).getText().toString());
        field(screen, 2).setText("");
        // Done reports the empty port.
        screen = addServer(screen, "alpha.example", "");
        // An empty port keeps Add Server open with a prompt and registers nothing.
        assertTrue(screen instanceof JMFAddServerActivity);
        assertTrue(dialog().isShowing());
        assertEquals(0, JMFApplication.GetRegisteredServers().length);
    }

    @Test
    public void aScrolledListOpensTheServerWhoseNameIsTapped() throws Exception {
        Activity screen = AppStart.launch(null, null);
        for (int i = 1; i <= 12; i++) {
            screen = addServer(i == 1 ? screen : topBarRight(screen), "s" + i + ".example", String.valueOf(8000 + i));
        }
        View list = find(screen, "JMFServerManagerListView");
        touch(list, MotionEvent.ACTION_DOWN, 4, list.getHeight() - 4);
        // Moving from near the bottom to one list height above the top drags far enough to reach
        // the end of twelve rows.
        touch(list, MotionEvent.ACTION_MOVE, 4, -list.getHeight());
        touch(list, MotionEvent.ACTION_UP, 4, -list.getHeight());

        // Where the list draws the last name, once dragged to its end.
        float[] drawn = new float[1];
        // The overridden drawText records the baseline y of the last name instead of painting it;
        // the bitmap only gives the canvas its size.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("s12.example")) drawn[0] = y;
            }
        });
        assertTrue(drawn[0] > 0);
        // 4 pixels above that baseline lies inside the row that draws the name, so the tap checks
        // that touch positions follow the scroll.
        screen = tap(list, 4, drawn[0] - 4);
        assertEquals("s12.example", field(screen, 0).getText().toString());
    }
}
