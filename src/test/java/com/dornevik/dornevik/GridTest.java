/*
 * Drives the grids on the inspection app's second page under Robolectric, touching cells at the
 * rectangles each grid reports and reading back what a cell would display. The helpers build on
 * each other: open swaps in an empty grid-state cache and walks to the page, grid fetches a
 * control by name and draws it, cell turns a row and column into view coordinates, and tapCell and
 * text act on those. Most cases must call open first, because the controls map and the current
 * activity are static and hold whatever page was shown last.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.controls.BackgroundLayout;
import com.dornevik.dornevik.controls.GenericCache;
import com.dornevik.dornevik.controls.GridTextBox;
import com.dornevik.dornevik.controls.JMFGrid;
import com.dornevik.dornevik.util.GridState;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    /** From the start: the inspection app's second page, which has the grids. */
    static void open() {
        // A new process starts with no grid state kept.
        BackgroundLayout.cache = new GenericCache<GridState>(50);
        // The cache is swapped before the app starts, so the pages built next read from the empty
        // one; app 0 is the inspection app, and Next leads from its first page to the grids.
        AppsTest.startApp(0);
        CurrentAppTest.tapStep("Next");
    }

    /** The grid as it is now on the page, drawn. */
    static JMFGrid grid(String name) {
        JMFGrid grid = (JMFGrid) JMFCurrentAppActivity.controls.get(name);
        // The grid is drawn once, on a throwaway bitmap of its own size, before any cell is
        // located or tapped; createBitmap throws if either size is still zero.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        return grid;
    }

    /** A cell's rectangle in the grid's own coordinates (column 0 is the row-drag handle). */
    static Rect cell(JMFGrid grid, int row, int column) {
        // FindLocation is called by reflection and answers in page coordinates; offsetting by
        // minus GetLeft and GetTop turns, for example, a rectangle at left 120 on a grid whose
        // left is 100 into one starting at 20, which is what touch events on the view expect.
        Rect r = ReflectionHelpers.callInstanceMethod(grid, "FindLocation", ClassParameter.from(int.class, row), ClassParameter.from(int.class, column));
        r.offset(-grid.GetLeft(), -grid.GetTop());
        return r;
    }

    static void tapCell(JMFGrid grid, int row, int column) {
        Rect r = cell(grid, row, column);
        // The centre keeps clear of the right edge, where a combo box cell puts its arrow.
        tap(grid, r.centerX(), r.centerY());
    }

    static String text(JMFGrid grid, int row, int column) {
        // Reads the text the grid would show rather than a stored value: the display info map
        // comes back for the cell, and its Text entry is returned; row 0 is the heading.
        return ((MFHashMap) grid.GetCellDisplayInfo(row, column, "", grid.GetStepName())).GetStringValue("Text");
    }

    static int currentRow(JMFGrid grid) {
        // currentRow is read by reflection; because the heading is row 0, the first data row is 1.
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
        // Before the tap Bolts headed the list, so Anchors taking row 1 shows the sort ran.
        assertEquals("Anchors", text(grid, 1, 1));
        assertEquals("Drills", text(grid, 4, 1));
        // A numeric column sorts by number (Parts has no drag handle: Count's heading is at 1).
        JMFGrid parts = grid("Parts");
        tapCell(parts, 0, 1);
        // A text sort would put a value such as 12 ahead of 8; numerically 8 comes first and 90
        // last.
        assertEquals("8", text(parts, 1, 2));
        assertEquals("90", text(parts, 6, 2));

        // Another row becomes current; a tap on its current text cell edits it.
        tapCell(grid, 3, 1);
        assertEquals(3, currentRow(grid));
        // The first tap only moved the current row; this second tap on the same cell opens the
        // GridTextBox.
        tapCell(grid, 3, 1);
        // The editor is the first EditText inside the GridTextBox under the current activity, and
        // it starts with the cell's text.
        EditText box = (EditText) all(find(JMFCurrentAppActivity.currentMFActivity, GridTextBox.class), EditText.class).get(0);
        assertEquals("Cables", box.getText().toString());
        // An IME action other than Done comes with no key event and leaves the box open.
        box.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        box.setText("Cable ties");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.follow();
        // The new text is read back only after Done and AppStart.follow.
        assertEquals("Cable ties", text(grid, 3, 1));
    }

    @Test
    public void dropDownCheckboxAndFunctionCells() throws Exception {
        open();
        JMFGrid grid = grid("Items");
        // The grid's text box is open on Bolts; the Status combo box's arrow then opens its list.
        tapCell(grid, 1, 1);
        tapCell(grid, 1, 1);
        // The third tap moves the current cell to Status in the same row, so the arrow tap below
        // lands on a current cell.
        tapCell(grid, 1, 2);
        Rect status = cell(grid, 1, 2);
        // Two pixels inside the right edge hits the combo box arrow rather than the cell body.
        tap(grid, status.right - 2, status.centerY());
        View list = find(JMFCurrentAppActivity.currentMFActivity, "DropDownList");
        // x 8 and half the list's height pick the middle entry, which here is Closed.
        tap(list, 8, list.getHeight() / 2f);
        assertEquals("Closed", text(grid, 1, 2));

        // The grid is fetched and drawn again after each change, so cell lookups use its layout as
        // it is now; the column 3 tap sets its checkbox to 1.
        grid = grid("Items");
        tapCell(grid, 1, 3);
        assertEquals("1", text(grid, 1, 3));

        grid = grid("Items");
        // A tap on the column 4 function cell answers with a dialog.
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

        // Column 0 is the handle; the drop is two pixels below row 3's centre, so it lands inside
        // row 3.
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
        // Both grids go through the same steps, so each placement, in and out of a group box, is
        // covered; each starts at column 0.
        for (String name : new String[]{"Items", "Parts"}) {
            JMFGrid grid = grid(name);
            int column = 1;
            assertEquals(0, grid.GetCurrentColumn());
            tapCell(grid, 1, column);
            assertEquals(column, grid.GetCurrentColumn());
            CurrentAppTest.tapStep("Previous");
            CurrentAppTest.tapStep("Next");
            // The grid is looked up again by name rather than through the earlier reference, and
            // the name is the assertion's message, so a failure shows which grid lost its column.
            assertEquals(name, column, ((JMFGrid) JMFCurrentAppActivity.controls.get(name)).GetCurrentColumn());
        }
    }

    @Test
    public void headingTapsSortWhenScrolledAndTheFirstColumnShowsFocus() {
        open();
        JMFGrid parts = grid("Parts");
        // Dragging from four pixels above the bottom to four below the top scrolls the contents,
        // which the y field then shows as above zero.
        touch(parts, MotionEvent.ACTION_DOWN, 4, parts.getHeight() - 4);
        touch(parts, MotionEvent.ACTION_MOVE, 4, 4);
        touch(parts, MotionEvent.ACTION_UP, 4, 4);
        assertTrue((int) ReflectionHelpers.getField(parts, "y") > 0);
        // Row 4 reads 12 while scrolled, and the heading tap still sorts, giving 33 there.
        assertEquals("12", text(parts, 4, 2));
        tapCell(parts, 0, 1);
        assertEquals("33", text(parts, 4, 2));

        // Parts has no drag handle, so its first column is data and gets the focus frame.
        tapCell(parts, 6, 0);
        // dottedPaint is the focus paint; the Canvas subclass counts drawRect calls made with that
        // same Paint object and discards them, so exactly one call means one focus frame.
        Paint dotted = ReflectionHelpers.getField(parts, "dottedPaint");
        // A one-element array lets the anonymous class add to the count, since captured locals
        // must be effectively final.
        int[] frames = new int[1];
        parts.draw(new Canvas(Bitmap.createBitmap(parts.getWidth(), parts.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint == dotted) frames[0]++;
            }
        });
        assertEquals(1, frames[0]);
    }

    @Test
    public void cellTextIsClippedStackedWrappedAndStyledByItsTags() {
        open();
        List<String> lines = new ArrayList<>();
        List<Float> baselines = new ArrayList<>();
        List<Paint> paints = new ArrayList<>();
        // Each drawn line is kept with its baseline and a copy of its Paint; the copy keeps the
        // paint as it was, even if the drawing code changes that same Paint for a later line.
        Canvas recorder = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                lines.add(text.substring(start, end));
                baselines.add(y);
                paints.add(new Paint(paint));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The plain drawText form is routed to the ranged one, so both forms are recorded
                // once and the same way.
                drawText(text, 0, text.length(), x, y, paint);
            }
        };
        Paint paint = new Paint();
        paint.setTypeface(JMFApplication.font_arial);
        paint.setTextSize(20);
        // Bottom right: a line wider than the cell keeps its tail; the next line sits below it in
        // the base font made bold.
        JMFGrid.DrawFancyText(recorder, paint, Color.BLACK, 22, "ABCDEFGHIJKLMNOPQRSTUVWXYZ\n<B>Tail", new Rect(0, 50, 60, 150), 60, false);
        assertTrue(lines.get(0).endsWith("XYZ"));
        assertTrue(baselines.get(0) > 50);
        assertTrue(baselines.get(1) > baselines.get(0));
        // <B> changes only the style: the expected face is Arial bold made from the base font.
        assertSame(Typeface.create(JMFApplication.font_arial, Typeface.BOLD), paints.get(1).getTypeface());

        // A larger size wraps by its own measure.
        lines.clear();
        paints.clear();
        // The larger size is applied before wrapping, so eight letters cannot share one 200 wide
        // line.
        Util.DrawGridFancyText(recorder, new Rect(0, 0, 200, 300), "<SIZE=36>a b c d e f g h", paint, 11, Color.BLACK);
        assertTrue(lines.size() > 1);
        // Each recorded line is measured with the Paint it was drawn with, and none may exceed the
        // rectangle's width of 200.
        for (int i = 0; i < lines.size(); i++) assertTrue(lines.get(i), paints.get(i).measureText(lines.get(i)) <= 200);
    }

    @Test
    public void gridDefinitionsDataStylesAndCellInfo() {
        // Runs without open: definitions, display info and data styles are built directly.
        JMFGridDefinition definition = new JMFGridDefinition();
        definition.AddColumn(new JMFGridColumnDefinition("Unit Price", JMFResultType.Double, JMFResultInputMechanism.TextBox, "Price"));
        assertEquals(1, definition.Count());
        // Looking up unitprice finds Unit Price, so the lookup ignores case and the space.
        assertEquals(0, definition.GetColumnIndex("unitprice"));

        JMFGridDisplayInfo text = new JMFGridDisplayInfo("Bolts");
        assertEquals(Color.BLACK, text.getTextColor());
        assertEquals(Color.WHITE, text.getBackgroundColor());
        // Display info built from text alone still carries one-pixel-wide image and button bitmaps
        // rather than none.
        assertEquals(1, text.getImageContent().getWidth());
        assertEquals(1, text.getButtonImage().getWidth());

        JMFGridDataStyle open = new JMFGridDataStyle(new JMFValue("Open"), Color.RED, Color.WHITE);
        assertEquals(JMFValue.JMFValueType.String, new JMFValue("Open").getValueType());
        assertTrue(open.IsMatch(new JMFValue("Open")));
        assertFalse(open.IsMatch(new JMFValue("Closed")));
        // 5000000000 is beyond the int range, so the 64-bit read has to keep it whole.
        assertEquals(5000000000L, new JMFValue("5000000000").getInt64Value());
    }
}
