/* Stand-in for the native library `abc` (see Engine): JMFServerManagerActivity's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFServerManagerActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFServerManagerActivity.class)
public class ShadowJMFServerManagerActivity extends ShadowJMFActivity {

    @Implementation
    protected void DoneServerManager() {
        JMFActivity.switchScreen(0, false);
    }

    @Implementation
    protected void UnregisterServer(String serverID) {
        Engine.Server server = Engine.server(serverID);
        Engine.servers.remove(server);
        if (Engine.lastServer == server) Engine.lastServer = null;
        JMFActivity.ServerChangeCompleted(serverID);
    }
}
