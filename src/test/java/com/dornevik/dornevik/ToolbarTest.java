/*
 * Runs a sync endpoint on a local HttpServer and drives the app against it: add the server, log
 * in, move between screens with toolbar buttons, then sync twice. The handler holds each answer on
 * a latch, so the test can see the busy state while the request is still open. Then it releases
 * the reply and checks the idle result. The test and the server thread share one-element arrays:
 * the test sets the HTTP status to return, and the handler stores the posted body. The second sync
 * is answered with 500 to check the failure state.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.dornevik.dornevik.activities.JMFMenuActivity;
import com.dornevik.dornevik.activities.JMFProjectsActivity;
import com.dornevik.dornevik.controls.JMFMenuBarButton;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFStatusBar;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.drawing.JMFBitmapDrawable;
import com.dornevik.dornevik.util.Util;
import com.dornevik.start.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    /**
     * Takes the last JMFNewToolbar in the view tree and its second MenuBarButtonView, the button
     * pressed as toolbar(screen, 1). It reads that button's private image field. Callers compare
     * the result by identity with JMFMenuBarButton.GetSyncImage(n).
     */
    static Object syncImage(Activity screen) {
        List<View> toolbars = all(root(screen), JMFNewToolbar.class);
        View sync = all(toolbars.get(toolbars.size() - 1), "MenuBarButtonView").get(1);
        return ReflectionHelpers.getField(sync, "image");
    }

    @Test
    public void toolbarSwitchesScreensAndSyncsWithTheServer() throws Exception {
        // Arrays let the lambda on the server thread read a status the test changes later and hand
        // the request body back.
        final int[] status = {200};
        final String[] posted = new String[1];
        // Opened only once, so after the first countDown every later request is answered without
        // waiting.
        final CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is passed to addServer below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/MFServer/sync", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                posted[0] = body.toString("UTF-8");
            }
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(status[0], 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            Activity screen = ServersTest.addServer(AppStart.launch(null, null), "127.0.0.1", "" + server.getAddress().getPort());
            screen = LoginTest.login(topBarLeft(screen), "bob");

            // Home opens My Apps, menu the main menu.
            screen = toolbar(screen, 2);
            assertTrue(screen instanceof JMFProjectsActivity);
            assertTrue(toolbar(screen, 0) instanceof JMFMenuActivity);
            // Button 0 opens the menu, and button 2 there returns to My Apps.
            screen = toolbar(toolbar(screen, 0), 2);

            // The processing animation's three frames.
            AnimationDrawable frames = ReflectionHelpers.getField(find(screen, JMFNewToolbar.class), "frameAnimation");
            assertEquals(3, frames.getNumberOfFrames());
            assertTrue(frames.getFrame(2) instanceof JMFBitmapDrawable);

            // Sync posts the client's state while the app is busy, then shows idle.
            final Activity apps = toolbar(screen, 1);
            // Polls until the waiting dialog is showing and the handler has read the body, while
            // the handler still blocks on the latch.
            await(() -> WaitingDialog.visible && posted[0] != null);
            assertTrue(posted[0].contains("\"user\":\"bob\""));
            // The busy overlay takes the tap on an app's row.
            assertTrue(tap(root(apps), 4, Util.topBarHeight + AppsTest.row(0)) instanceof JMFProjectsActivity);
            answer.countDown();
            // Image 0 is the idle icon; the check waits for the dialog to close and the icon to
            // change after the reply.
            await(() -> !WaitingDialog.visible && syncImage(apps) == JMFMenuBarButton.GetSyncImage(0));
            assertEquals("Synchronized", ReflectionHelpers.getField(find(apps, JMFStatusBar.class), "syncMessage"));
            assertEquals(100.0, ReflectionHelpers.getField(find(apps, JMFStatusBar.class), "syncProgress"), 0);

            // A refusal shows the failed icon and status.
            status[0] = 500;
            toolbar(apps, 1);
            // Image 2 is the failed icon.
            await(() -> syncImage(apps) == JMFMenuBarButton.GetSyncImage(2));
            assertEquals("Sync failed", ReflectionHelpers.getField(find(apps, JMFStatusBar.class), "syncMessage"));
        } finally {
            // Runs even when an assertion fails, so the port is always released; 0 means no delay
            // before stopping.
            server.stop(0);
        }
    }
}
