/* Stand-in for the native library `abc` (see Engine): JMFMenuActivity's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFMenuActivity;
import com.dornevik.dornevik.controls.JMFMenuScreenButton;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JMFMenuActivity.class)
public class ShadowJMFMenuActivity extends ShadowJMFActivity {

    @Implementation
    protected static JMFMenuScreenButton[] GetVisibleMenuButtons() {
        JMFMenuScreenButton[] buttons = new JMFMenuScreenButton[9];
        for (int i = 0; i < buttons.length; i++) buttons[i] = JMFMenuScreenButton.CreateMenuButton(i, true);
        return buttons;
    }

    /** My Apps, Running Apps, Current App, Messenger, About, Logs, Reset, Log Off, Exit. */
    @Implementation
    protected static void PressMenuButton(int id) {
        switch (id) {
            case 0: JMFActivity.switchScreen(10, true); break;
            case 1: JMFActivity.switchScreen(12, true); break;
            case 2:
                if (Engine.current == null) JMFActivity.showPrompt("DorneVik", "No app is running.", 0, 1);
                else JMFActivity.switchScreen(11, true);
                break;
            case 3: JMFActivity.switchScreen(13, true); break;
            case 4: JMFActivity.switchScreen(14, true); break;
            case 5: JMFActivity.switchScreen(15, true); break;
            case 6:
                Engine.background(() -> {
                    if (JMFActivity.showPrompt("DorneVik", "Delete all data of this client?", 4, 2) == 6) {
                        Engine.resetData();
                        JMFApplication.LogMessage("The client's data was reset.", true);
                    }
                });
                break;
            case 7:
                Engine.loggedIn = null;
                JMFActivity.switchScreen(0, false);
                break;
            case 8: JMFActivity.Exit(); break;
        }
    }
}
