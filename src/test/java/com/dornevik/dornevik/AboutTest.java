/*
 * Reaches About as menu button 4 from the logged-in menu, then checks the centred text, the
 * toolbar and the top bar's way back. The expected text follows from the test app's label and
 * version name.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dornevik.dornevik.activities.JMFAboutActivity;
import com.dornevik.dornevik.activities.JMFMenuActivity;
import com.dornevik.dornevik.controls.JMFNewToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheAppsNameAndVersionAndGoesBack() {
        Activity screen = LoginTest.menuButton(LoginTest.menu(), 4);
        assertTrue(screen instanceof JMFAboutActivity);
        assertEquals("Dornevik\nVersion 1.0", ((TextView) find(screen, TextView.class)).getText().toString());
        find(screen, JMFNewToolbar.class);
        assertTrue(topBarLeft(screen) instanceof JMFMenuActivity);
    }
}
