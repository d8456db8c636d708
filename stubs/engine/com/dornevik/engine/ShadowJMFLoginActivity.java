/* Stand-in for the native library `abc` (see Engine): JMFLoginActivity's native methods. */
package com.dornevik.engine;

import android.graphics.Bitmap;

import com.dornevik.dornevik.JMFLoginInfo;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFLoginActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFLoginActivity.class)
public class ShadowJMFLoginActivity extends ShadowJMFActivity {

    /** The logo at half size, which fits above the User Login row. */
    @Implementation
    protected Bitmap GetDefaultImage() {
        Bitmap logo = Engine.image("ImageDorneVikLogoLarge.PNG");
        return Bitmap.createScaledBitmap(logo, logo.getWidth() / 2, logo.getHeight() / 2, true);
    }

    /** The last server used and the last user who logged in to it. */
    @Implementation
    protected JMFLoginInfo GetLoginScreenInfo() {
        Engine.Server last = Engine.lastServer;
        return last == null ? new JMFLoginInfo("", "") : new JMFLoginInfo(last.lastUser, last.id);
    }

    @Implementation
    protected void GotoServerManager() {
        JMFActivity.switchScreen(1, false);
    }

    @Implementation
    protected void Login(String userName, String password, String serverId) {
        Engine.Server server = Engine.server(serverId);
        if (userName == null || userName.trim().isEmpty() || server == null) {
            JMFActivity.showPrompt("DorneVik", "Please enter a user name.", 0, 2);
            return;
        }
        server.lastUser = userName;
        Engine.lastServer = Engine.loggedIn = server;
        JMFActivity.switchScreen(2, true);
    }
}
