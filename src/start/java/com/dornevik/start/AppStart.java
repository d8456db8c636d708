/*
 * Static state ties the steps together: stack holds one controller per open screen, origins maps
 * each screen to its starter and intent, and outside collects the intents sent to other apps.
 * launch resets all three and the engine, opens the resolved launcher and calls follow; tests call
 * follow again after each action so the app can move on. open and close keep stack and origins in
 * step, and close hands a finished screen's result to the screen that started it.
 */
package com.dornevik.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dornevik.android.MediaStoreProvider;
import com.dornevik.dornevik.externalapps.ExternalApplicationManager;
import com.dornevik.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app under Robolectric as Android would, on a device with a media store.
 * Robolectric creates the manifest's application; the launcher activity is resolved from the
 * manifest and started with the intent extras ("key=value;...", system property "extras") and the
 * startupparameters link (system property "link"). Each screen the app switches to is followed
 * and printed.
 * Run: mvn -q test -Dtest=AppStart [-Dextras=...] [-Dlink=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Bottom screen first; top() is the last element.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Who started each open screen, and with which intent: the result goes back there. */
    private static final Map<Activity, Object[]> origins = new HashMap<>();
    /** Intents for activities outside the app (permission requests, the camera, other apps), in order. */
    public static final List<Intent> outside = new ArrayList<>();

    @Test
    public void start() {
        launch(System.getProperty("extras"), System.getProperty("link"));
        System.out.println("Client started with: " + Engine.startArguments);
    }

    /** Starts the launcher activity, then follows the app to the screen it settles on. */
    public static Activity launch(String extras, String link) {
        // These lists are static and outlive a single launch, so each launch starts them empty.
        stack.clear();
        origins.clear();
        outside.clear();
        Engine.reset();
        // A new process: no other app's answer is awaited from an earlier run.
        ReflectionHelpers.setStaticField(ExternalApplicationManager.class, "sInstance", null);
        // Registers the provider under the media store's authority so the app's MediaStore calls
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // With a link, a VIEW intent for that Uri finds the activity that handles the link;
        // without one, the MAIN and LAUNCHER pair finds the launcher.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(app.getPackageName());
        // The manifest must have a matching activity; with none, resolveActivity gives null and
        // this line throws.
        ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setComponent(new ComponentName(launcher.packageName, launcher.name));
        if (extras != null) {
            for (String pair : extras.split(";")) {
                // The limit of 2 keeps later '=' signs in the value: "q=a=b" gives q = "a=b", and
                // a pair with no '=', such as "flag", gives flag = "".
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        open(intent);
        return follow();
    }

    /**
     * Lets the main looper run, opens each screen the app started, closes the finished ones and
     * brings back the one below; returns the screen on top once nothing more happens.
     */
    public static Activity follow() {
        // At most 100 steps, so an app that keeps starting screens still returns. Each step runs
        // the main looper over 500 ms of simulated time, including delayed messages that fall due
        // in it.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents that name no class of the app are kept in outside for the test to answer;
            // they are never opened.
            if (next != null && screen(next) == null) {
                outside.add(next);
            } else if (next != null) {
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                    // Finished screens are closed first, over a copy of the stack, so their
                    // results are handed back before the new screen opens; the top is then paused
                    // and stopped, as a covered activity would be.
                    if (c.get().isFinishing()) close(c);
                }
                if (!stack.isEmpty()) top().pause().stop();
                open(next);
            } else if (!stack.isEmpty() && top().get().isFinishing()) {
                // No new screen, but the top is finishing: it closes, and the screen below comes
                // back through restart and resume.
                close(top());
                if (!stack.isEmpty()) top().restart().resume();
            } else {
                break;
            }
        }
        return stack.isEmpty() ? null : top().get();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The app's screen that the intent names; null for another app's (no component, or a class the app has not). */
    private static Class<? extends Activity> screen(Intent intent) {
        try {
            // An intent with only an action, or one naming a class that is not on the class path,
            // counts as another app's.
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException anotherApp) {
            return null;
        }
    }

    private static void open(Intent intent) {
        Class<? extends Activity> type = screen(intent);
        // Called only with intents that screen() resolves to a class.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Recorded before the new controller joins the stack, so the starter is the screen on top
        // now; it is null for the first screen.
        origins.put(controller.get(), new Object[]{stack.isEmpty() ? null : top().get(), intent});
        stack.add(controller);
        System.out.println("Screen: " + type.getSimpleName());
        // setup drives create, start, resume and makes the window visible, so the screen is laid
        // out before follow goes on.
        controller.setup();
    }

    /** A finished screen started for a result hands it to the screen that started it. */
    private static void close(ActivityController<? extends Activity> controller) {
        stack.remove(controller);
        Activity closed = controller.get();
        Object[] origin = origins.remove(closed);
        // A root screen has no starter and hands back no result.
        if (origin != null && origin[0] != null && closed.isFinishing()) {
            try {
                // receiveResult matches the stored intent against what the starter started for a
                // result.
                shadowOf((Activity) origin[0]).receiveResult((Intent) origin[1], shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result to hand back
            }
        }
        // A screen the app has already destroyed is not driven through the lifecycle again.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }
}
