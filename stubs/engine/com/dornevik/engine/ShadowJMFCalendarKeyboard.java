/* Stand-in for the native library `abc` (see Engine): JMFCalendarKeyboard's native method. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCalendarKeyboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(JMFCalendarKeyboard.class)
public class ShadowJMFCalendarKeyboard extends ShadowActivity {

    /** The date goes into the step in the step's format; month is 1..12 and hour 0..23. */
    @Implementation
    protected void SetStepValueDate(String sessionID, String stepName, int year, int monthNow, int day, int hour, int minute, int second, int type, String description) throws Exception {
        Engine.Session session = Engine.session(sessionID);
        String format = session.step(stepName).optString("Format");
        ShadowJMFControl.update(session, stepName, JMFApplication.FormatDateTime(year, monthNow, day, hour, minute, second, 0, format));
    }
}
