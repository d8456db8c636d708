/* Stand-in for the native library `abc` (see Engine): JMFApplication's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.JMFServerInfo;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.controls.JMFMenuBarButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(JMFApplication.class)
public class ShadowJMFApplication extends ShadowApplication {

    @Implementation
    protected static JMFMenuBarButton[] GetVisibleMenuBarButtons() {
        JMFMenuBarButton[] buttons = new JMFMenuBarButton[4];
        for (int i = 0; i < buttons.length; i++) buttons[i] = JMFMenuBarButton.CreateMenuBarButton(i, true);
        return buttons;
    }

    @Implementation
    protected static JMFServerInfo[] GetRegisteredServers() {
        return Engine.serverInfos();
    }

    /** With allowRepeat false, a message equal to the last one logged is not logged again. */
    @Implementation
    protected static void LogMessage(String message, boolean allowRepeat) {
        if (!allowRepeat && !Engine.logs.isEmpty() && String.valueOf(message).equals(Engine.logs.get(Engine.logs.size() - 1)[1])) return;
        Engine.log(message, false);
    }

    @Implementation
    protected static void LogAndSaveMessage(String message, boolean allowRepeat, boolean save) {
        LogMessage(message, allowRepeat);
    }

    /** Toolbar: 1 the menu, 2 sync, 3 home (My Apps). */
    @Implementation
    protected static void PressMenuBarButton(int id) {
        if (id == 1) JMFActivity.switchScreen(2, Engine.loggedIn != null);
        else if (id == 3) JMFActivity.switchScreen(10, Engine.loggedIn != null);
        else if (id == 2) Engine.background(ShadowJMFApplication::sync);
    }

    /** Posts the client's state to the logged-in server; the toolbar and status bar follow it. */
    private static void sync() {
        Engine.Server server = Engine.loggedIn;
        JMFActivity.syncStateChanged(3, 0, "Preparing data");
        JSONObject state = new JSONObject();
        try {
            state.put("user", server == null ? "" : server.lastUser);
            for (Engine.Session session : Engine.sessions) state.put(session.id, new JSONObject(session.values));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JMFActivity.makeApplicationBusy();
        JMFActivity.syncStateChanged(2, 50, "Transferring");
        JMFActivity.statusBarChanged(50, "Synchronizing");
        String failure;
        try {
            if (server == null) throw new Exception("not logged in");
            Object[] answer = JMFActivity.SendSecuredRawServerRequest(server.url() + "/sync", state.toString().getBytes("UTF-8"), 30);
            failure = "200".equals(answer[0]) ? null : "HTTP " + answer[0];
        } catch (Exception e) {
            failure = String.valueOf(e.getMessage());
        }
        JMFActivity.makeApplicationFree();
        if (failure == null) {
            JMFActivity.syncStateChanged(0, 100, "Synchronized");
            JMFActivity.statusBarChanged(100, "Synchronized");
        } else {
            Engine.log("Sync failed: " + failure, true);
            JMFActivity.syncStateChanged(4, -1, "Sync failed");
            JMFActivity.statusBarChanged(-1, "Sync failed");
        }
    }
}
