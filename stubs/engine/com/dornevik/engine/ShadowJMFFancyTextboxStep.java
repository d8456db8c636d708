/* Stand-in for the native library `abc` (see Engine): JMFFancyTextboxStep's native methods. */
package com.dornevik.engine;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.controls.JMFFancyTextboxStep;
import com.dornevik.dornevik.devicemanager.IODeviceTypes;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(JMFFancyTextboxStep.class)
public class ShadowJMFFancyTextboxStep extends ShadowViewGroup {

    /** The step's items, then the index of its value among them (-1 when none). */
    @Implementation
    protected static Object[] GetDropDownValues(String sessionID, String stepName) {
        Engine.Session session = Engine.session(sessionID);
        JSONArray items = session.step(stepName).optJSONArray("Items");
        Object[] values = new Object[items.length() + 1];
        int selected = -1;
        for (int i = 0; i < items.length(); i++) {
            values[i] = items.optString(i);
            if (values[i].equals(session.value(stepName))) selected = i;
        }
        values[items.length()] = String.valueOf(selected);
        return values;
    }

    /** A date step's value as a Calendar, read in the step's format; null when it is no date. */
    @Implementation
    protected Object GetStepEditValue(String sessionID, String stepName) throws Exception {
        Engine.Session session = Engine.session(sessionID);
        String parsed = JMFApplication.ParseDateTime(session.value(stepName), session.step(stepName).optString("Format"));
        if (parsed.equals("Invalid Format")) return null;
        String[] f = parsed.split("\\+");
        return JMFApplication.GetCalendar(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]));
    }

    /** Called with the step's name in "value". */
    @Implementation
    protected void SelectedItemFromList(String sessionID, String value, int selectedIndex) {
        Engine.Session session = Engine.session(sessionID);
        ShadowJMFControl.update(session, value, session.step(value).optJSONArray("Items").optString(selectedIndex));
    }

    /** The barcode style: the camera scanner through driverLaunch; its scan goes into the step, a cancel leaves it. */
    @Implementation
    protected void FunctionStepPressed(final String sessionID, final String stepName) {
        final Engine.Session session = Engine.session(sessionID);
        Engine.background(() -> {
            if (Engine.launch(IODeviceTypes.BarcodeScanner.getId()) && JMFActivity.getBarcode() != null) {
                ShadowJMFControl.update(session, stepName, JMFActivity.getBarcode());
            }
        });
    }

    @Implementation
    protected void RefreshTextBoxByName(String stepName) {
        ShadowJMFControl.refresh(stepName);
    }

    @Implementation
    protected void GetNext(String sessionID, boolean forward) {
        ShadowJMFControl.next(sessionID, forward);
    }
}
