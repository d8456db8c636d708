/* Stand-in for the native library `abc` (see Engine): JMFPrintControlInfo's native methods, a printed grid's columns and rows. */
package com.dornevik.engine;

import android.graphics.Color;

import com.dornevik.dornevik.printing.JMFPrintControlInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(JMFPrintControlInfo.class)
public class ShadowJMFPrintControlInfo {

    /** Columns, rows (the heading first), row height, colours, extended column, then width, name and hidden of each column. */
    @Implementation
    protected Object[] JNIGetGridColumnInfo(int pageNum, int controlNum) {
        JSONObject grid = ShadowJMFPrinterDriver.controls.get(controlNum);
        JSONArray columns = grid.optJSONArray("Columns");
        List<Object> info = new ArrayList<Object>();
        info.add("" + columns.length());
        info.add("" + Engine.current.grid(grid.optString("Step Name")).rows.size());
        info.add("0");
        info.add("" + Color.WHITE);
        info.add("" + Color.BLACK);
        info.add("" + Color.WHITE);
        info.add("0");
        for (int i = 0; i < columns.length(); i++) {
            info.add("" + columns.optJSONObject(i).optInt("Width"));
            info.add(columns.optJSONObject(i).optString("Header Name"));
            info.add("" + columns.optJSONObject(i).optBoolean("Hidden"));
        }
        return info.toArray();
    }

    /** After one unused entry, each row's cells: text, fixed text, colours (the heading's grey, as on screen), image and alignment. */
    @Implementation
    protected Object[] JNIGetGridInfo(int pageNum, int controlNum) {
        List<Object> info = new ArrayList<Object>();
        info.add(null);
        List<String[]> rows = Engine.current.grid(ShadowJMFPrinterDriver.controls.get(controlNum).optString("Step Name")).rows;
        for (String[] row : rows) {
            for (String cell : row) {
                info.add(cell);
                info.add("");
                info.add("" + (row == rows.get(0) ? Color.rgb(189, 189, 189) : Color.WHITE));
                info.add("" + Color.BLACK);
                info.add("" + Color.LTGRAY);
                info.add("" + Color.WHITE);
                info.add(null);
                info.add("10");
            }
        }
        return info.toArray();
    }
}
