/* Stand-in for the native library `abc` (see Engine): JMFAddServerActivity's native method. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFAddServerActivity;
import com.dornevik.dornevik.activities.JMFApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFAddServerActivity.class)
public class ShadowJMFAddServerActivity extends ShadowJMFActivity {

    /** serverID "" registers a new server, any other edits that one; a server needs a name. */
    @Implementation
    protected void RegisterServer(String displayName, String serverName, String instanceName, String authorizationText, int portNum, String serverID) {
        if (serverName.trim().isEmpty()) {
            JMFActivity.showPrompt("DorneVik", "Please enter a server name.", 0, 2);
            JMFActivity.ServerChangeCompleted("");
            return;
        }
        Engine.Server server = Engine.server(serverID);
        if (server == null) {
            server = new Engine.Server();
            server.id = JMFApplication.CreateGUID();
            Engine.servers.add(server);
        }
        server.displayName = displayName;
        server.serverName = serverName;
        server.instanceName = instanceName;
        server.port = portNum;
        JMFActivity.ServerChangeCompleted(server.id);
    }
}
