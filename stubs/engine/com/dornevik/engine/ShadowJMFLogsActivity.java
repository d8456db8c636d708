/* Stand-in for the native library `abc` (see Engine): JMFLogsActivity's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFLogsActivity;
import com.dornevik.dornevik.util.JMFClientLogEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFLogsActivity.class)
public class ShadowJMFLogsActivity extends ShadowJMFActivity {

    @Implementation
    protected JMFClientLogEntry[] GetLogs() {
        return Engine.logEntries();
    }

    @Implementation
    protected void ClearLogs() {
        Engine.logs.clear();
        JMFActivity.refreshScreen(15);
    }

    @Implementation
    protected void DoneClientLogs() {
        JMFActivity.switchScreen(2, Engine.loggedIn != null);
    }
}
