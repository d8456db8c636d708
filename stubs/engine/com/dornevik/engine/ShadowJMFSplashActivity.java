/* Stand-in for the native library `abc` (see Engine): JMFSplashActivity's native method. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFSplashActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFSplashActivity.class)
public class ShadowJMFSplashActivity extends ShadowJMFActivity {

    /** The client is up: the login screen, or the server manager while no server is registered. */
    @Implementation
    protected void createClientAndStart(String arguments) {
        Engine.startArguments = arguments;
        JMFApplication.JNIReady();
        JMFApplication.LogMessage("Client started with: " + arguments, true);
        JMFActivity.switchScreen(Engine.servers.isEmpty() ? 1 : 0, false);
    }
}
