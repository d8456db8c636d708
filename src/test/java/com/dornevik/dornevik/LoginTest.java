/*
 * Walks through the login screen after two servers are registered, using the Screens helpers to
 * fill fields, tap controls and read back the activity left on top. loginScreen, login, menu and
 * menuButton build on each other, so a case can start from the main menu. The checks cover the
 * logo's place, the prompt for an empty user, picking the second server from its drop-down, the
 * user remembered per server, logging off and reaching the server manager.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFLoginActivity;
import com.dornevik.dornevik.activities.JMFMenuActivity;
import com.dornevik.dornevik.activities.JMFServerManagerActivity;
import com.dornevik.dornevik.controls.JMFMenuScreenButton;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** From the start: two servers registered, then Back to the login screen. */
    static Activity loginScreen() {
        Activity screen = ServersTest.addServer(AppStart.launch(null, null), "alpha.example", "80");
        // addServer is handed whatever screen topBarRight leads to, and topBarLeft then goes back.
        screen = ServersTest.addServer(topBarRight(screen), "beta.example", "80");
        return topBarLeft(screen);
    }

    static Activity login(Activity login, String user) {
        field(login, 0).setText(user);
        // Field 0 is the user name; the first LoginButton logs in, and the second opens the server
        // manager.
        return tap(all(root(login), "LoginButton").get(0), 2, 2);
    }

    /** Logged in to the first server: the main menu. */
    static Activity menu() {
        return login(loginScreen(), "bob");
    }

    /** Taps a main menu button by its position (0 My Apps ... 8 Exit). */
    static Activity menuButton(Activity menu, int index) {
        View list = find(menu, "JMFMenuListView");
        // Rows are one JMFMenuScreenButton height each, so index plus a half aims at a row's
        // middle: index 7 taps at 7.5 heights.
        return tap(list, 4, (index + 0.5f) * JMFMenuScreenButton.GetHeight());
    }

    @Test
    public void loginPicksAServerAndRemembersTheUser() throws Exception {
        Activity screen = loginScreen();
        assertTrue(screen instanceof JMFLoginActivity);
        // The default logo, drawn at a tenth of the height, ends above the User Login row.
        View layout = root(screen);
        layout.draw(new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888)));
        // Both are read by reflection: the static screen height in JMFActivity and the layout's
        // logo bitmap.
        int height = ReflectionHelpers.getStaticField(JMFActivity.class, "height");
        Bitmap logo = ReflectionHelpers.getField(layout, "image");
        assertTrue(height * 0.1f + logo.getHeight() <= all(layout, "LoginTextBox").get(0).getTop());

        // An empty user name is answered by a prompt, and the screen stays.
        screen = login(screen, "");
        assertTrue(dialog().isShowing());
        assertTrue(screen instanceof JMFLoginActivity);

        // The server picker lists both servers; the second is picked.
        tap(find(screen, "ServerBox"), 8, 8);
        View list = find(screen, "DropDownList");
        // Three quarters of the way down a two-entry list falls in the second entry.
        tap(list, 8, list.getHeight() * 0.75f);
        screen = login(screen, "bob");
        assertTrue(screen instanceof JMFMenuActivity);
        // Index 1 is the second server registered, and it now keeps bob as its last login.
        assertEquals("bob", JMFApplication.GetRegisteredServers()[1].GetLastUserLogin());

        // Log off: the login screen comes back with that server's last user.
        screen = menuButton(screen, 7);
        assertTrue(screen instanceof JMFLoginActivity);
        assertEquals("bob", field(screen, 0).getText().toString());

        // "..." opens the server manager.
        screen = tap(all(root(screen), "LoginButton").get(1), 2, 2);
        assertTrue(screen instanceof JMFServerManagerActivity);
    }
}
