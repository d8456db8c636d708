/*
 * Drives the app's custom views under Robolectric. It finds views in the content tree, dispatches
 * raw touch events to them, and returns AppStart.follow(), the screen the app is on afterwards, so
 * tests can chain steps without tracking activity changes. Views match by class or by simple class
 * name, which reaches classes that are not public. await() and dialog() poll while other threads
 * finish, and let queued work run through follow().
 */
package com.dornevik.dornevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.util.Util;
import com.dornevik.start.AppStart;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Touches on the app's own views, followed as the start follows the screens. */
public class Screens {

    public static View root(Activity screen) {
        // The first child of android.R.id.content is the view the screen set as its content.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Views of the given class, or of the given simple class name, depth first. */
    public static List<View> all(View root, Object type) {
        List<View> found = new ArrayList<>();
        // A Class matches subclasses too, through isInstance; a String matches only the exact
        // simple class name.
        if (type instanceof Class ? ((Class<?>) type).isInstance(root) : root.getClass().getSimpleName().equals(type)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            // A parent is added before its children, so the first match in the list is the
            // shallowest one on the first branch.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity screen, Object type) {
        List<View> found = all(root(screen), type);
        // A missing view fails with an AssertionError naming the type and the screen, instead of
        // returning null.
        if (found.isEmpty()) throw new AssertionError("no " + type + " on " + screen);
        return (T) found.get(0);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0; the event is recycled once
        // the view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at (x, y) in the view's own coordinates; returns the screen the app is on then. */
    public static Activity tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Down and up at the same point make a tap rather than a drag; follow() then picks up any
        // screen change the tap started.
        return AppStart.follow();
    }

    public static Activity topBarLeft(Activity screen) {
        // Just inside the left button: a sixteenth plus 2 pixels from the left edge, halfway down
        // the bar.
        return tap(find(screen, JMFTopBar.class), Util.oneSixteenth + 2, Util.topBarHeight / 2f);
    }

    public static Activity topBarRight(Activity screen) {
        View bar = find(screen, JMFTopBar.class);
        // The mirror of topBarLeft: a thirty-second plus 2 pixels in from the right edge.
        return tap(bar, bar.getWidth() - Util.oneThirtySecond - 2, Util.topBarHeight / 2f);
    }

    /** The toolbar's buttons from the left: 0 menu, 1 sync, 2 home. */
    public static Activity toolbar(Activity screen, int button) {
        List<View> toolbars = all(root(screen), JMFNewToolbar.class);
        // When several toolbars are found, the last one in depth-first order is used; its buttons
        // are found by simple class name, in left-to-right order.
        View view = all(toolbars.get(toolbars.size() - 1), "MenuBarButtonView").get(button);
        return tap(view, 2, 2);
    }

    public static EditText field(Activity screen, int index) {
        return (EditText) all(root(screen), EditText.class).get(index);
    }

    public static EditText textBox(Activity screen, String text) {
        for (View view : all(root(screen), EditText.class)) {
            if (((EditText) view).getText().toString().equals(text)) return (EditText) view;
        }
        throw new AssertionError("no text box with \"" + text + "\"");
    }

    /** The prompt showing now, waiting for the thread that asks for it. */
    public static AlertDialog dialog() throws InterruptedException {
        // The prompt may be shown from another thread, so this polls until the latest dialog
        // exists and is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Answers the showing prompt with one of its buttons (DialogInterface.BUTTON_...). */
    public static Activity answer(int button) throws InterruptedException {
        // The click runs on the main thread; follow() then reports the screen the answer led to.
        dialog().getButton(button).performClick();
        return AppStart.follow();
    }

    /** Installs another app with a launcher screen, as the device's user would. */
    public static void install(String packageName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package, and a launcher activity named package + ".Main" for that
        // package's MAIN/LAUNCHER intent, so a lookup of the app's launch intent finds it.
        shadowOf(pm).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /** Follows the app until the condition holds, as work on other threads finishes. */
    public static Activity await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds; each round lets queued work run through
        // follow() before the next check.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppStart.follow();
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so a timeout fails with an
        // AssertionError.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
        return AppStart.follow();
    }
}
