/* Stand-in for the native library `abc` (see Engine): JMFGrid's native methods, a grid's cells and what a touch does to them. */
package com.dornevik.engine;

import android.graphics.Color;

import com.dornevik.dornevik.ResultValueType;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.controls.JMFGrid;
import com.dornevik.dornevik.util.MFHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import java.util.Collections;

@Implements(JMFGrid.class)
public class ShadowJMFGrid extends ShadowView {

    /** Column 0 is the row-drag handle; the data's columns count from 1, as their "Column Number". */
    @Implementation
    protected Object GetCellDisplayInfo(int row, int col, String mfPageViewID, String gridStepName) {
        Engine.Session session = Engine.current;
        Engine.Grid grid = session.grid(gridStepName);
        if (row >= grid.rows.size()) return null;
        JSONObject column = col == 0 ? new JSONObject() : column(session, gridStepName, col);
        String text = col == 0 ? (row == 0 ? "" : "=") : grid.rows.get(row)[col - 1];
        MFHashMap cell = new MFHashMap();
        cell.Add("Text", row == 0 && col > 0 && col == grid.sortColumn ? text + " *" : text);
        cell.Add("Editable Text", text);
        cell.Add("Text Color", Color.BLACK);
        cell.Add("Alignment", column.optInt(row == 0 ? "Header Alignment" : "Cell Alignment", 10));
        cell.Add("Background Color", row == grid.currentRow ? Color.rgb(187, 222, 251) : Color.WHITE);
        int mechanism = column.optInt("Input Mechanism", -1);
        if (row == 0) {
            cell.Add("Content Type", 4);
            cell.Add("Light Background Color", Color.rgb(245, 245, 245));
            cell.Add("Dark Background Color", Color.rgb(189, 189, 189));
        } else if (mechanism == 5) {
            cell.Add("Content Type", 3);
            cell.Add("Image", Engine.image(text.equals("1") ? "chkboxchecked" : "chkboxunchecked"));
            cell.Add("Default Checkbox", true);
            cell.Add("Max Zoom", 1.0);
        } else if (mechanism == 101) {
            cell.Add("Content Type", 2);
            cell.Add("Rounded", true);
        } else {
            cell.Add("Content Type", 1);
        }
        return cell;
    }

    /** 0 row change, 1 checkbox, 2 function button, 3 sort by the column (a numeric one by number), 5 move row curRow to value. */
    @Implementation
    protected static void GridActionRequest(String sessionID, String stepName, int curRow, int column, int action, int value) {
        Engine.Session session = Engine.session(sessionID);
        Engine.Grid grid = session.grid(stepName);
        if (action == 0) {
            grid.currentRow = curRow;
            JMFCurrentAppActivity.CurrentRowChanged(stepName, curRow, grid.revision);
        } else if (action == 1) {
            String[] cells = grid.rows.get(curRow);
            cells[column - 1] = cells[column - 1].equals("1") ? "0" : "1";
            changed(stepName, grid);
        } else if (action == 2) {
            JMFActivity.showPrompt(grid.rows.get(curRow)[column - 1], grid.rows.get(curRow)[0], 0, 1);
        } else if (action == 3) {
            boolean descending = grid.sortColumn == column;
            int type = column(session, stepName, column).optInt("Data Type");
            boolean numeric = type == ResultValueType.Int64.getType() || type == ResultValueType.Double.getType();
            grid.rows.subList(1, grid.rows.size()).sort((a, b) -> numeric
                    ? Double.compare(Double.parseDouble(a[column - 1]), Double.parseDouble(b[column - 1])) : a[column - 1].compareTo(b[column - 1]));
            if (descending) Collections.reverse(grid.rows.subList(1, grid.rows.size()));
            grid.sortColumn = descending ? 0 : column;
            changed(stepName, grid);
        } else if (action == 5) {
            grid.rows.add(value, grid.rows.remove(curRow));
            grid.currentRow = value;
            changed(stepName, grid);
        }
    }

    /** 4: the edit box's text goes into the cell. */
    @Implementation
    protected static void GridActionRequestString(String sessionID, String stepName, int curRow, int column, int action, String value) {
        Engine.Grid grid = Engine.session(sessionID).grid(stepName);
        if (action == 4) {
            grid.rows.get(curRow)[column - 1] = value;
            changed(stepName, grid);
        }
    }

    /** The pick from a drop-down cell's list (its column's link step's items). */
    @Implementation
    protected static void SelectedItemFromGrid(String sessionID, String stepName, int selectedItem, int curRow, int column) {
        Engine.Session session = Engine.session(sessionID);
        String linkStep = column(session, stepName, column).optString("Link Step");
        session.grid(stepName).rows.get(curRow)[column - 1] = session.step(linkStep).optJSONArray("Items").optString(selectedItem);
        changed(stepName, session.grid(stepName));
    }

    private static JSONObject column(Engine.Session session, String gridName, int number) {
        JSONArray columns = session.step(gridName).optJSONArray("Columns");
        for (int i = 0; i < columns.length(); i++) {
            if (columns.optJSONObject(i).optInt("Column Number") == number) return columns.optJSONObject(i);
        }
        return new JSONObject();
    }

    private static void changed(String stepName, Engine.Grid grid) {
        JMFCurrentAppActivity.DataChanged(stepName, grid.rows.size() - 1, ++grid.revision);
    }
}
