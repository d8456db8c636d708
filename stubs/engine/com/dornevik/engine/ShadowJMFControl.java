/* Stand-in for the native library `abc` (see Engine): JMFControl's native methods, the steps of the current app. */
package com.dornevik.engine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.controls.JMFControl;
import com.dornevik.dornevik.devicemanager.DeviceDiscovery;
import com.dornevik.dornevik.devicemanager.JMFAudioRecorder;
import com.dornevik.dornevik.devicemanager.JMFCameraDriver;
import com.dornevik.dornevik.devicemanager.JMFDeviceBase;
import com.dornevik.dornevik.devicemanager.JMFFileSelector;
import com.dornevik.dornevik.devicemanager.JMFFileViewer;
import com.dornevik.dornevik.devicemanager.JMFMobiPrintDriver;
import com.dornevik.dornevik.devicemanager.JMFPrinterDriver;
import com.dornevik.dornevik.devicemanager.JMFSignatureCapture;
import com.dornevik.dornevik.devicemanager.JMFSketchPad;
import com.dornevik.dornevik.externalapps.AppResponseHandler.ExternalLaunchResponseType;
import com.dornevik.dornevik.numberkeypad.CustomNumpadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@Implements(JMFControl.class)
public class ShadowJMFControl extends ShadowView {

    @Implementation
    protected static void CurrentStepChangeRequest(String sessionID, String stepName) {
        Engine.Session session = Engine.session(sessionID);
        if (session == null || stepName.equals(session.currentStep)) return;
        session.currentStep = stepName;
        JMFCurrentAppActivity.SetCurrentFocus(stepName);
    }

    @Implementation
    protected static void SetStepValue(String sessionID, String stepName, String resultText) {
        Engine.Session session = Engine.session(sessionID);
        if (session == null) return;
        if (resultText == null) {
            session.values.remove(stepName);
            session.files.remove(stepName);
        } else {
            session.values.put(stepName, resultText);
        }
    }

    /** A checkbox toggles, a button runs its action, a link step's button runs its device driver. */
    @Implementation
    protected static void FunctionStepPressed(String sessionID, String stepName) {
        final Engine.Session session = Engine.session(sessionID);
        JSONObject step = session.step(stepName);
        int type = step.optInt("Step Type");
        if (type == 5) {
            update(session, stepName, session.value(stepName).equals("1") ? "0" : "1");
        } else if (type == 9 || type == 19) {
            action(session, step);
        } else {
            capture(session, stepName, type);
        }
    }

    /** The link (a value the driver gave) opens in the file viewer. */
    @Implementation
    protected static void StepLinkPressed(String sessionID, String stepName) {
        final Object[] file = Engine.session(sessionID).files.get(stepName);
        if (file == null) return;
        Engine.background(() -> {
            try {
                new JMFFileViewer(stepName).OutputSendData(new Object[]{file[1], file[2], "true"});
            } catch (Exception e) {
                JMFApplication.LogMessage(e.getMessage(), true);
            }
        });
    }

    /** Stores the value and shows it in the step. */
    static void update(Engine.Session session, String stepName, String value) {
        session.values.put(stepName, value);
        JMFCurrentAppActivity.UpdateStepByName(stepName, value, "", ++session.revision);
    }

    /** The step shows the value the client keeps, once the caller has handed its own over. */
    static void refresh(final String stepName) {
        onMainThread(() -> {
            Engine.Session session = Engine.current;
            if (session != null && session.step(stepName) != null) {
                JMFCurrentAppActivity.UpdateStepByName(stepName, session.value(stepName), "", ++session.revision);
            }
        });
    }

    /** Moves the focus to the next or previous text step of the page. */
    static void next(String sessionID, boolean forward) {
        Engine.Session session = Engine.session(sessionID);
        List<String> order = new ArrayList<String>();
        for (JSONObject step : Engine.steps(session.controls(), new ArrayList<JSONObject>())) {
            if ("0 1 2 3 4 10 15 20".contains(step.optString("Step Type", "x")) && step.has("Step Name")) order.add(step.optString("Step Name"));
        }
        int at = order.indexOf(session.currentStep) + (forward ? 1 : -1);
        if (at >= 0 && at < order.size()) CurrentStepChangeRequest(sessionID, order.get(at));
    }

    static void onMainThread(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** A button's action, named in the data. */
    private static void action(final Engine.Session session, JSONObject step) {
        String action = step.optString("Action");
        int pages = session.app.optJSONArray("pages").length();
        if (action.equals("next") || action.equals("previous")) {
            session.page = Math.max(0, Math.min(pages - 1, session.page + (action.equals("next") ? 1 : -1)));
            session.currentStep = null;
            onMainThread(() -> JMFCurrentAppActivity.CurrentAppStepPropertyChanged("", "Visible", ++session.revision));
        } else if (action.equals("finish")) {
            Engine.sessions.remove(session);
            Engine.current = null;
            JMFActivity.switchScreen(10, true);
        } else if (action.equals("print")) {
            Engine.background(() -> print(session, step));
        } else if (action.equals("location")) {
            Engine.background(() -> JMFApplication.LogMessage("Location: " + JMFActivity.getGPSInfo(), true));
        } else if (action.equals("keypad")) {
            String target = step.optString("Step");
            JMFActivity.currentMFActivity.startActivity(new Intent(JMFActivity.currentMFActivity, CustomNumpadActivity.class)
                    .putExtra("value", session.value(target)).putExtra("sessionid", session.id).putExtra("stepname", target));
        } else if (action.equals("printers")) {
            Engine.background(() -> discover(session, step.optString("Step")));
        } else if (action.equals("open app")) {
            Engine.background(() -> open(session, step));
        }
    }

    /** Printer discovery runs as the other driver screens do: getDataUsingActivity, protected, reached as JNI reaches it. */
    private static void discover(Engine.Session session, String stepName) {
        try {
            Method run = JMFDeviceBase.class.getDeclaredMethod("getDataUsingActivity", Object.class, int.class, Class.class);
            run.setAccessible(true);
            Object[] result = (Object[]) run.invoke(new JMFDeviceBase("printers"), null, 0, DeviceDiscovery.class);
            if (result != null) update(session, stepName, (String) result[1]);
        } catch (Exception e) {
            JMFApplication.LogMessage("Printers: " + e.getMessage(), true);
        }
    }

    /** Opens the app the button names with its extras; a waited-for answer goes into the step it names, a failure into the log. */
    private static void open(Engine.Session session, JSONObject button) {
        try {
            Object[] answer = JMFApplication.OSOpenDocument(button.optString("Package"), button.optString("Extras"), button.optBoolean("Wait"));
            if (answer != null && ExternalLaunchResponseType.MF_SUCCESS_WITH_DATA.toString().equals(answer[0])) {
                update(session, (String) answer[3], (String) answer[4]);
            } else if (answer != null && answer.length > 3) {
                JMFApplication.LogMessage("Open app: " + answer[3], true);
            }
        } catch (Exception e) {
            JMFApplication.LogMessage("Open app: " + e.getMessage(), true);
        }
    }

    /** Prints the page as the library does: MobiPrint when it is installed, else Android's printing; setup (margins left, top, right, bottom), then print. */
    private static void print(Engine.Session session, JSONObject button) {
        try {
            JMFPrinterDriver printer = new JMFMobiPrintDriver("printer");
            if (!printer.GetAvailableAndReady()) printer = new JMFPrinterDriver("printer");
            JSONObject page = session.app.optJSONArray("pages").optJSONObject(session.page);
            JSONArray margins = button.optJSONArray("Margins");
            printer.OutputSendData(new Object[]{"false", "false", margins.optString(0), margins.optString(1), margins.optString(2), margins.optString(3)});
            printer.OutputSendData(new Object[]{"true", "1", String.valueOf(Color.parseColor(page.optString("Background Color"))), null,
                    String.valueOf(page.optInt("Page Width") / 160.0 + 0.5), String.valueOf(page.optInt("Page Height") / 160.0 + 0.5)});
        } catch (Exception e) {
            JMFApplication.LogMessage("Print: " + e.getMessage(), true);
        }
    }

    /** Runs the link step's device driver on the library's worker thread and keeps what it gives. */
    private static void capture(final Engine.Session session, final String stepName, int type) {
        final JMFDeviceBase driver = type == 6 ? new JMFFileSelector(stepName) : type == 7 ? new JMFCameraDriver(stepName)
                : type == 8 ? new JMFAudioRecorder(stepName) : type == 11 ? new JMFSignatureCapture(stepName)
                : type == 13 ? new JMFSketchPad(stepName) : null;
        if (driver == null) {
            JMFActivity.showPrompt("DorneVik", "No device is available for this step.", 0, 2);
            return;
        }
        Engine.background(() -> {
            try {
                Object[] result = driver.InputGetData(session.files.get(stepName), 0);
                if (result == null) return;
                session.files.put(stepName, result);
                update(session, stepName, (String) result[3]);
            } catch (Exception e) {
                JMFApplication.LogMessage(stepName + ": " + e.getMessage(), true);
            }
        });
    }
}
