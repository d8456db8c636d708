/* Stand-in for the native library `abc` (see Engine): JMFProjectsActivity's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.JMFAppListEntry;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFProjectsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFProjectsActivity.class)
public class ShadowJMFProjectsActivity extends ShadowJMFActivity {

    @Implementation
    protected static JMFAppListEntry[] GetProjectApps() {
        JSONArray apps = Engine.data().optJSONArray("apps");
        JMFAppListEntry[] entries = new JMFAppListEntry[apps.length()];
        for (int i = 0; i < entries.length; i++) {
            JSONObject app = apps.optJSONObject(i);
            entries[i] = new JMFAppListEntry(app.optString("id"), app.optString("name"), app.optString("description"),
                    app.optString("project"), app.has("image") ? Engine.image(app.optString("image")) : null);
        }
        return entries;
    }

    /** A new session of the app, on its first page. */
    @Implementation
    protected static void StartApp(String appID) {
        Engine.Session session = new Engine.Session();
        session.id = JMFApplication.CreateGUID();
        session.app = Engine.app(appID);
        Engine.sessions.add(session);
        Engine.current = session;
        Engine.attachScanner();
        JMFActivity.switchScreen(11, true);
    }
}
