/* Stand-in for the native library `abc` (see Engine): JMFApplication's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.JMFServerInfo;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.controls.JMFMenuBarButton;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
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

    @Resetter
    public static void reset() {
        Engine.reset();
    }
}
