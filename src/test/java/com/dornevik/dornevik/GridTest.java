package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.controls.BackgroundLayout;
import com.dornevik.dornevik.controls.GenericCache;
import com.dornevik.dornevik.controls.GridTextBox;
import com.dornevik.dornevik.controls.JMFGrid;
import com.dornevik.dornevik.util.GridState;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    /** From the start: the inspection app's second page, which has the grids. */
    static void open() {
        // A new process starts with no grid state kept.
        BackgroundLayout.cache = new GenericCache<GridState>(50);
        AppsTest.startApp(0);
        CurrentAppTest.tapStep("Next");
    }

    /** The grid as it is now on the page, drawn. */
    static JMFGrid grid(String name) {
        JMFGrid grid = (JMFGrid) JMFCurrentAppActivity.controls.get(name);
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        return grid;
    }

    /** A cell's rectangle in the grid's own coordinates (column 0 is the row-drag handle). */
    static Rect cell(JMFGrid grid, int row, int column) {
        Rect r = ReflectionHelpers.callInstanceMethod(grid, "FindLocation", ClassParameter.from(int.class, row), ClassParameter.from(int.class, column));
        r.offset(-grid.GetLeft(), -grid.GetTop());
        return r;
    }

    static void tapCell(JMFGrid grid, int row, int column) {
        Rect r = cell(grid, row, column);
        tap(grid, r.centerX(), r.centerY());
    }

    static String text(JMFGrid grid, int row, int column) {
        return ((MFHashMap) grid.GetCellDisplayInfo(row, column, "", grid.GetStepName())).GetStringValue("Text");
    }

    static int currentRow(JMFGrid grid) {
        return ReflectionHelpers.getField(grid, "currentRow");
    }

    @Test
    public void headingSortsAndRowsChangeAndEdit() {
        open();
        JMFGrid grid = grid("Items");
        assertEquals("Item", text(grid, 0, 1));
        assertEquals("Bolts", text(grid, 1, 1));

        // The heading sorts by its column.
        tapCell(grid, 0, 1);
        assertEquals("Anchors", text(grid, 1, 1));
        assertEquals("Drills", text(grid, 4, 1));
        // A numeric column sorts by number (Parts has no drag handle: Count's heading is at 1).
        JMFGrid parts = grid("Parts");
        tapCell(parts, 0, 1);
        assertEquals("8", text(parts, 1, 2));
        assertEquals("90", text(parts, 6, 2));

        // Another row becomes current; a tap on its current text cell edits it.
        tapCell(grid, 3, 1);
        assertEquals(3, currentRow(grid));
        tapCell(grid, 3, 1);
        EditText box = (EditText) all(find(JMFCurrentAppActivity.currentMFActivity, GridTextBox.class), EditText.class).get(0);
        assertEquals("Cables", box.getText().toString());
        box.setText("Cable ties");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.follow();
        assertEquals("Cable ties", text(grid, 3, 1));
    }

    @Test
    public void dropDownCheckboxAndFunctionCells() throws Exception {
        open();
        JMFGrid grid = grid("Items");
        tapCell(grid, 1, 2);
        tapCell(grid, 1, 2);
        View list = find(JMFCurrentAppActivity.currentMFActivity, "DropDownList");
        tap(list, 8, list.getHeight() / 2f);
        assertEquals("Closed", text(grid, 1, 2));

        grid = grid("Items");
        tapCell(grid, 1, 3);
        assertEquals("1", text(grid, 1, 3));

        grid = grid("Items");
        tapCell(grid, 2, 4);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void rowsMoveByTheirHandle() {
        open();
        JMFGrid grid = grid("Items");
        // A tap on the handle only makes the row current.
        tapCell(grid, 2, 0);
        assertEquals(2, currentRow(grid));

        Rect from = cell(grid, 1, 0), to = cell(grid, 3, 0);
        touch(grid, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
        touch(grid, MotionEvent.ACTION_MOVE, to.centerX(), to.centerY() + 2);
        touch(grid, MotionEvent.ACTION_UP, to.centerX(), to.centerY() + 2);
        AppStart.follow();
        assertEquals("Cables", text(grid, 1, 1));
        assertEquals("Bolts", text(grid, 3, 1));
    }

    @Test
    public void gridsKeepTheirPlaceAcrossPagesInAndOutOfGroupBoxes() {
        open();
        for (String name : new String[]{"Items", "Parts"}) {
            JMFGrid grid = grid(name);
            int column = 1;
            assertEquals(0, grid.GetCurrentColumn());
            tapCell(grid, 1, column);
            assertEquals(column, grid.GetCurrentColumn());
            CurrentAppTest.tapStep("Previous");
            CurrentAppTest.tapStep("Next");
            assertEquals(name, column, ((JMFGrid) JMFCurrentAppActivity.controls.get(name)).GetCurrentColumn());
        }
    }
}
