/* Stand-in for the native library `abc` (see Engine): JMFPrinterDriver's native methods, the current page's controls for printing. */
package com.dornevik.engine;

import android.graphics.Color;

import com.dornevik.dornevik.devicemanager.JMFPrinterDriver;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(JMFPrinterDriver.class)
public class ShadowJMFPrinterDriver {
    /** The page's controls as printing sees them, group boxes' children before their box (printing draws the list from its end). */
    static final List<JSONObject> controls = new ArrayList<JSONObject>();
    static final List<Object[]> infos = new ArrayList<Object[]>();

    @Implementation
    protected void JNIPrepareForPrinting(double width, double height) {
        controls.clear();
        infos.clear();
        add(Engine.current.controls(), 0, 0);
    }

    private static void add(org.json.JSONArray page, int left, int top) {
        for (int i = 0; i < page.length(); i++) {
            JSONObject control = Engine.defaults(page.optJSONObject(i));
            if (control.has("Children")) add(control.optJSONArray("Children"), left + control.optInt("Left"), top + control.optInt("Top"));
            controls.add(control);
            infos.add(info(control, left, top));
        }
    }

    @Implementation
    protected int[] JNIGetPrintControlCounts() {
        return new int[]{infos.size()};
    }

    @Implementation
    protected Object[] JNIGetPrintControlInfo(int page, int number) {
        return infos.get(number);
    }

    /** The 24 entries JMFPrintControlInfo reads; sizes in inches, numbers as strings. */
    private static Object[] info(JSONObject control, int left, int top) {
        double dpi = 160;
        String kind = control.optString("Control Type");
        int type = kind.equals("Step") ? 0 : kind.equals("Group Box") ? 1 : kind.equals("Shape") ? 2 : 3;
        int stepType = control.optInt("Step Type", -1);
        String name = control.optString("Step Name");
        String value = type == 1 ? control.optString("Title") : type == 2 || stepType == 9 || stepType == 19 ? control.optString("Text")
                : type == 3 ? "" : Engine.current.value(name);
        return new Object[]{name, "" + control.optInt("Height") / dpi, "" + control.optInt("Width") / dpi, value,
                "" + color(control, "Back Color", Color.WHITE), "" + color(control, "Back Color", Color.WHITE),
                "" + color(control, "Fore Color", Color.BLACK), "" + type,
                type == 2 ? control.optString("Shape Type") : stepType == 5 ? "checkbox" : "", null,
                "" + control.optDouble("Corner Width", 0), control.has("Image") ? Engine.image(control.optString("Image")) : null, null,
                "1", "" + (left + control.optInt("Left")) / dpi, "" + (top + control.optInt("Top")) / dpi, null,
                "" + control.optInt("Alignment", 0) % 10, control.optString("Font Name", "Arial"), "" + control.optDouble("Font Size", 10),
                "" + control.optBoolean("Bold"), "" + control.optBoolean("Underline"), "" + control.optBoolean("Italic"), "" + control.optBoolean("Strikethrough")};
    }

    private static int color(JSONObject control, String key, int otherwise) {
        return control.has(key) ? Color.parseColor(control.optString(key)) : otherwise;
    }
}
