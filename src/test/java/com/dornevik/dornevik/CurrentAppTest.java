/*
 * Drives a running app's page through its steps. Steps are looked up by name in
 * JMFCurrentAppActivity's static controls map. Taps land at fixed points: x = 4 for the step
 * itself, 4 px from the right end for its function button, always at mid height. AppStart.follow
 * runs between actions whose effects are posted to the main looper.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.dornevik.dornevik.activities.Drawing;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.activities.JMFProjectsActivity;
import com.dornevik.dornevik.controls.JMFControl;
import com.dornevik.dornevik.controls.JMFLinkStep;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.Util;
import com.dornevik.engine.Engine;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrentAppTest {

    static View step(String name) {
        // Null when no step of that name is on the current page, so callers then fail with an
        // exception.
        return (View) JMFCurrentAppActivity.controls.get(name);
    }

    static EditText box(String name) {
        // The first EditText in the step's view tree; every step a test types into must have one.
        return (EditText) all(step(name), EditText.class).get(0);
    }

    static Activity tapStep(String name) {
        return tap(step(name), 4, step(name).getHeight() / 2f);
    }

    /** The function button at the right end of a step. */
    static Activity function(String name) {
        return tap(step(name), step(name).getWidth() - 4, step(name).getHeight() / 2f);
    }

    @Test
    public void typedValuesFocusAndPagesAreKept() {
        Activity screen = AppsTest.startApp(0);
        tapStep("Inspector");
        // Tapping a step makes it the activity's current step.
        assertEquals(step("Inspector"), JMFCurrentAppActivity.currentStep);
        box("Inspector").setText("Ann");

        // Next from the multiline box moves to the next text step; the typed value is stored.
        tapStep("Notes");
        box("Notes").onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The move to the next step is posted, so the looper must run before currentStep is
        // checked.
        AppStart.follow();
        assertEquals(step("Site"), JMFCurrentAppActivity.currentStep);
        box("Site").setText("Yard");
        // IME actions with no key event are passed on, in text boxes and fancy ones alike.
        box("Inspector").onEditorAction(EditorInfo.IME_ACTION_GO);
        box("Site").onEditorAction(EditorInfo.IME_ACTION_GO);
        tapStep("Quantity");

        // Next page and back: the values are still there.
        screen = tapStep("Next");
        // Remarks exists only on the second page, which shows that the page really changed.
        assertTrue(JMFCurrentAppActivity.controls.containsKey("Remarks"));
        screen = tapStep("Previous");
        // The typed values survive the rebuild of the first page.
        assertEquals("Ann", box("Inspector").getText().toString());
        assertEquals("Yard", box("Site").getText().toString());
    }

    @Test
    public void functionButtonsCheckboxAndDropDown() {
        AppsTest.startApp(0);
        View checkbox = step("Checked");
        // A tap 8 px from the right end lands on the check box, which toggles isChecked.
        tap(checkbox, checkbox.getWidth() - 8, checkbox.getHeight() / 2f);
        assertEquals(true, ReflectionHelpers.getField(checkbox, "isChecked"));

        // The drop-down lists the step's items; the pick is stored and shown.
        function("Site");
        // The list opens under the current activity, not inside the step.
        View list = find(JMFCurrentAppActivity.currentMFActivity, "DropDownList");
        // A point five sixths of the way down the list picks the entry the test expects to be
        // Warehouse.
        tap(list, 8, list.getHeight() * 5 / 6f);
        assertEquals("Warehouse", box("Site").getText().toString());

        function("Quantity");
        // Only the class bits are compared, so any variation or flag bits the box carries do not
        // matter. The function button switches Quantity's keyboard to numbers and Comment's to
        // text.
        assertEquals(InputType.TYPE_CLASS_NUMBER, box("Quantity").getInputType() & InputType.TYPE_MASK_CLASS);
        function("Comment");
        assertEquals(InputType.TYPE_CLASS_TEXT, box("Comment").getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void pageDrawsItsLabelsImagesShapesBarcodeAndGroupBox() {
        AppsTest.startApp(0);
        // The scroll view's first child is the whole page, drawn into a bitmap of its laid-out
        // size.
        View page = JMFCurrentAppActivity.scrollView.getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        View code = step("Code");
        // The barcode's modules are black, the page around it white.
        int dark = 0;
        for (int x = code.getLeft(); x < code.getRight(); x++) {
            // Counts pure black pixels along the barcode's middle row; more than 5 shows that
            // modules were drawn, not an empty box.
            if (bitmap.getPixel(x, code.getTop() + code.getHeight() / 2) == Color.BLACK) dark++;
        }
        assertTrue(dark > 5);
        // The group box's step of a type this client cannot show leaves its other steps there.
        assertTrue(JMFCurrentAppActivity.controls.keySet().containsAll(Arrays.asList("Title", "Logo", "Banner", "Zoom", "Phone", "Email")));
        // A grid's data change naming a plain step changes nothing.
        JMFCurrentAppActivity.DataChanged("Inspector", 3, 1);
        AppStart.follow();

        // A label wraps a word wider than its line, after a space, without losing text.
        String label = "ab " + "x".repeat(60) + " cd";
        Paint paint = new Paint();
        paint.setTextSize(10);
        // The private static method is reached by reflection; the rectangle leaves a usable width
        // of 100 once the margin is taken off, so the long word must be split.
        List<String> lines = ReflectionHelpers.callStaticMethod(JMFControl.class, "SeperateLabels", ClassParameter.from(String.class, label),
                ClassParameter.from(Paint.class, paint), ClassParameter.from(RectF.class, new RectF(0, 0, 100 + Util.marginPadding, 20)));
        // Spaces are stripped before comparing, so lines may break at spaces or drop them but must
        // keep every other character in order.
        assertEquals(label.replace(" ", ""), String.join("", lines).replace(" ", ""));

        // A button's lines are centred in its box wherever the box is.
        List<Float> baselines = new ArrayList<>();
        // The anonymous Canvas records each drawText baseline instead of drawing.
        DrawingHelpers.DrawTextCenter(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint p) {
                baselines.add(y);
            }
        }, paint, new RectF(0, 100, 200, 200), Paint.Align.CENTER, new ArrayList<>(Arrays.asList("one", "two")));
        // The box spans y 100 to 200; the first line must sit below its top and the second above
        // its bottom, which would fail if the lines were centred on the canvas instead of the box.
        assertTrue(baselines.get(0) > 100 && baselines.get(1) < 200);
    }

    @Test
    public void buttonFinishesTheAppAndALinkStepRunsItsDriver() throws Exception {
        Activity screen = AppsTest.startApp(0);
        // A press on the button that a parent takes over leaves nothing armed for a later tap.
        View link = step("Sketch");
        // DOWN then CANCEL on the function button, as when a scrolling parent takes the gesture;
        // the tap that follows at x = 4 must only trigger the step's own action.
        touch(link, MotionEvent.ACTION_DOWN, link.getWidth() - 4, link.getHeight() / 2f);
        touch(link, MotionEvent.ACTION_CANCEL, link.getWidth() - 4, link.getHeight() / 2f);
        tap(link, 4, link.getHeight() / 2f);
        // Waits for the engine's worker, so its outcome has been posted before follow runs.
        Engine.awaitWorker();
        assertTrue(AppStart.follow() instanceof JMFCurrentAppActivity);
        screen = function("Sketch");
        // The pad opens through the driver, so follow is repeated until it is on top.
        screen = await(() -> AppStart.follow() instanceof Drawing);
        // The sketch pad's Done hands the drawing back to the driver.
        screen = tap(all(root(screen), Button.class).get(1), 1, 1);
        Engine.awaitWorker();
        screen = AppStart.follow();
        // The link text takes the .png file name that Done sends through the callback.
        assertTrue(((JMFLinkStep) step("Sketch")).linkText.endsWith(".png"));

        // The long name's link ends where its text is clipped: the button opens the pad again.
        View sketch = step("Sketch");
        // Drawing once lays out the clipped link text, so the next tap is measured against the
        // link as drawn.
        sketch.draw(new Canvas(Bitmap.createBitmap(sketch.getWidth(), sketch.getHeight(), Bitmap.Config.ARGB_8888)));
        screen = function("Sketch");
        screen = await(() -> AppStart.follow() instanceof Drawing);
        screen = tap(all(root(screen), Button.class).get(1), 1, 1);
        Engine.awaitWorker();

        // Opens the second app from the toolbar's menu; its Done step ends the app and returns to
        // the projects list.
        screen = AppsTest.startApp(toolbar(screen, 0), 1);
        screen = tapStep("Done");
        assertTrue(screen instanceof JMFProjectsActivity);
    }

}
