/* Stand-in for the native library `abc` (see Engine): JMFRunningAppsActivity's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.JMFRunningAppsEntry;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFRunningAppsActivity;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;

@Implements(JMFRunningAppsActivity.class)
public class ShadowJMFRunningAppsActivity extends ShadowJMFActivity {

    /** The constructor is package-private: reached by reflection, as JNI reaches it. */
    @Implementation
    protected JMFRunningAppsEntry[] GetRunningApps() throws Exception {
        Constructor<JMFRunningAppsEntry> create = JMFRunningAppsEntry.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, boolean.class, Bitmap.class);
        create.setAccessible(true);
        JMFRunningAppsEntry[] entries = new JMFRunningAppsEntry[Engine.sessions.size()];
        for (int i = 0; i < entries.length; i++) {
            Engine.Session session = Engine.sessions.get(i);
            String stats = "Page " + (session.page + 1) + " of " + session.app.optJSONArray("pages").length();
            entries[i] = create.newInstance(session.id, stats, session.app.optString("name"), session.app.optString("project"),
                    session == Engine.current, session.app.has("image") ? Engine.image(session.app.optString("image")) : null);
        }
        return entries;
    }

    @Implementation
    protected void ResumeRunningApp(String sessionID) {
        Engine.current = Engine.session(sessionID);
        JMFActivity.switchScreen(11, true);
    }

    @Implementation
    protected void CancelRunningApp(String sessionID) {
        Engine.Session session = Engine.session(sessionID);
        Engine.sessions.remove(session);
        if (Engine.current == session) Engine.current = null;
        JMFActivity.refreshScreen(12);
    }
}
