/*
 * Runs each input and output driver as the device library would. The driver call runs on a
 * separate single thread and returns a Future, while the test thread keeps running
 * AppStart.follow, taps the screen the driver opened and answers outside intents itself. Result
 * arrays are read by position: index 1 holds the value, 2 the extension and 3 the name. Each test
 * starts from a fresh launch with camera, microphone and storage permissions granted.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevik.dornevik.activities.CaptureSignature;
import com.dornevik.dornevik.activities.Drawing;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFCameraCaptureActivity;
import com.dornevik.dornevik.activities.PDFViewerActivity;
import com.dornevik.dornevik.activities.ScrollableTextViewerActivity;
import com.dornevik.dornevik.activities.Transparent;
import com.dornevik.dornevik.activities.ViewImage;
import com.dornevik.dornevik.controls.fileattachment.FileChooser;
import com.dornevik.dornevik.controls.fileattachment.FileexplorerActivity;
import com.dornevik.dornevik.controls.fileattachment.Item;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.devicemanager.IODeviceTypes;
import com.dornevik.dornevik.devicemanager.JMFAudioRecorder;
import com.dornevik.dornevik.devicemanager.JMFBarcodeScanner;
import com.dornevik.dornevik.devicemanager.JMFCameraDriver;
import com.dornevik.dornevik.devicemanager.JMFDeviceBase;
import com.dornevik.dornevik.devicemanager.JMFFileSelector;
import com.dornevik.dornevik.devicemanager.JMFFileViewer;
import com.dornevik.dornevik.devicemanager.JMFResultObject;
import com.dornevik.dornevik.devicemanager.JMFSignatureCapture;
import com.dornevik.engine.Engine;
import com.dornevik.start.AppStart;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * A single thread, so at most one driver call is pending at a time and calls run in the order
     * they were submitted.
     */
    private final ExecutorService library = Executors.newSingleThreadExecutor();
    private Application app;

    /** From the start, on a device with a camera whose user granted the app's permissions. */
    @Before
    public void start() {
        // Permissions and camera features are set before the launch, so the app sees them from its
        // first screen.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        AppStart.launch(null, null);
    }

    @After
    public void stop() {
        // System properties are global to the JVM, so a test that sets camera.image must not leave
        // it for the next; shutdownNow interrupts any driver call still waiting.
        System.clearProperty("camera.image");
        library.shutdownNow();
    }

    /** The driver's InputGetData on the library's thread, as the library calls it. */
    Future<Object[]> input(JMFDeviceBase driver, Object previous) {
        // The driver blocks until its screen answers, so the call runs on the library thread and
        // the test waits on the Future.
        return library.submit(() -> driver.InputGetData(previous, 0));
    }

    /** Follows the app until a screen of that type is on top. */
    static Activity opened(Class<?> type) throws InterruptedException {
        // follow is repeated because the screen may start only after the driver's thread gets to
        // it.
        return await(() -> type.isInstance(AppStart.follow()));
    }

    static Object[] result(Future<Object[]> input) throws Exception {
        await(input::isDone);
        // get rethrows an exception from the driver wrapped in ExecutionException, which the
        // camera test relies on.
        return input.get();
    }

    static File png(File file, int color) throws Exception {
        // A 40 by 30 image in one colour, so any pixel read back shows whether the right file came
        // through.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        return file;
    }

    static Bitmap decode(byte[] png) {
        // Returns null for bytes that are not an image.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void barcodeScansFromThePageAndThroughTheDriver() throws Exception {
        // Encodes a known text as a 120 by 120 QR code and copies its modules pixel by pixel,
        // black for set cells.
        BitMatrix matrix = new MultiFormatWriter().encode("DV-42", BarcodeFormat.QR_CODE, 120, 120);
        Bitmap qr = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File image = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            qr.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        // Points camera.image at the QR file; clearing the property later is what leaves nothing
        // under the camera.
        System.setProperty("camera.image", image.getPath());

        // The page's barcode style scans through driverLaunch.
        Activity screen = ServersTest.addServer(AppStart.follow(), "alpha.example", "80");
        // Adds a server, logs in as bob and opens app 0, whose Scan Code step has the barcode
        // style.
        AppsTest.startApp(LoginTest.login(topBarLeft(screen), "bob"), 0);
        CurrentAppTest.function("Scan Code");
        // The scan result comes back through the looper, so the box is polled until it shows the
        // text.
        await(() -> CurrentAppTest.box("Scan Code").getText().toString().equals("DV-42"));

        // The driver gets the same text; with nothing under the camera, Cancel gives nothing.
        assertEquals("DV-42", result(input(new JMFBarcodeScanner("scanner"), null))[1]);
        System.clearProperty("camera.image");
        // Typed, then a cancelled scan from the page: the step keeps what was typed.
        CurrentAppTest.box("Scan Code").setText("HAND-TYPED-9");
        CurrentAppTest.tapStep("Inspector");
        CurrentAppTest.function("Scan Code");
        // The capture screen's button is pressed at (2, 2) to cancel; with the property cleared,
        // nothing was scanned.
        tap(find(opened(CaptureActivity.class), Button.class), 2, 2);
        Engine.awaitWorker();
        AppStart.follow();
        assertEquals("HAND-TYPED-9", CurrentAppTest.box("Scan Code").getText().toString());
        Future<Object[]> cancelled = input(new JMFBarcodeScanner("scanner"), null);
        tap(find(opened(CaptureActivity.class), Button.class), 2, 2);
        // A cancelled scan through the driver gives a null array, not an empty value.
        assertNull(result(cancelled));
    }

    @Test
    public void cameraGivesThePictureThroughTheDriverAndDriverLaunch() throws Exception {
        // No folder for the picture: the capture reports an error; a later cancel gives nothing.
        File pictures = app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // A plain file in place of the pictures folder stops the capture from storing its picture,
        // so the driver call fails through the Future.
        assertTrue(pictures.delete() && pictures.createNewFile());
        JMFCameraDriver driver = new JMFCameraDriver("camera");
        try {
            result(input(driver, null));
            fail("the error was not reported");
        } catch (ExecutionException reported) {
            // the capture's error
        }
        // Restoring the folder lets the later captures work.
        assertTrue(pictures.delete() && pictures.mkdirs());
        Future<Object[]> cancelled = input(driver, null);
        // Waits for both the capture screen and its camera intent, which lands in outside because
        // another app would handle it.
        Activity capture = await(() -> AppStart.follow() instanceof JMFCameraCaptureActivity && !AppStart.outside.isEmpty());
        // The test answers the camera intent itself; RESULT_CANCELED with no data ends the call
        // with null.
        shadowOf(capture).receiveResult(AppStart.outside.remove(0), Activity.RESULT_CANCELED, null);
        assertNull(result(cancelled));

        Future<Object[]> picture = input(new JMFCameraDriver("camera"), null);
        capture = await(() -> AppStart.follow() instanceof JMFCameraCaptureActivity && !AppStart.outside.isEmpty());
        Intent camera = AppStart.outside.remove(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the picture the camera would have saved, under the name the capture screen reads,
        // before answering OK.
        png(new File(capture.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "MF_Temp_Pic.jpg"), Color.RED);
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        Object[] taken = result(picture);
        assertEquals("PNG", taken[2]);
        // Red at (5, 5) shows that the bytes are those of the written file.
        assertEquals(Color.RED, decode((byte[]) taken[1]).getPixel(5, 5));

        // driverLaunch asks for a picture without any driver call; the camera intent carries the
        // output file in EXTRA_OUTPUT.
        JMFActivity.driverLaunch(IODeviceTypes.Camera.getId());
        await(() -> !AppStart.outside.isEmpty());
        camera = AppStart.outside.remove(0);
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        // The result goes to the current JMFActivity, which then holds the picture that getPicture
        // returns.
        shadowOf(JMFActivity.currentMFActivity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Color.BLUE, decode(JMFActivity.getPicture()).getPixel(5, 5));
    }

    @Test
    public void audioRecordsAndPlays() throws Exception {
        // Any bytes will do: the result is compared byte for byte with what the file held.
        byte[] sound = {1, 2, 3, 4, 5, 6, 7, 8};
        Future<Object[]> recording = input(new JMFAudioRecorder("mic"), null);
        Activity recorder = opened(Transparent.class);
        View record = ReflectionHelpers.getField(recorder, "recordAudio");
        // The first click starts recording into audiofile; the second click stops it.
        record.performClick();
        // The microphone's sound lands in the recorder's file; Stop shows its length.
        Files.write(((File) ReflectionHelpers.getStaticField(Transparent.class, "audiofile")).toPath(), sound);
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the most recently created player, so each player the screen makes can be checked.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // Every source reports a length of 3000 ms, which the screen shows as 3.0 seconds after
        // Stop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        record.performClick();
        assertEquals("3.0", ((TextView) ReflectionHelpers.getField(recorder, "seekvalues2")).getText().toString());
        // Play, pause and play again work on one player; at its end the next play starts anew.
        View play = ReflectionHelpers.getField(recorder, "playaudio");
        play.performClick();
        MediaPlayer playing = player[0];
        play.performClick();
        // A second click on play pauses the same player; a third resumes it.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(playing).getState());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
        // Four seconds runs past the 3-second clip's end, so the player completes and the next
        // click creates a new player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        play.performClick();
        assertTrue(player[0] != playing);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        ((View) ReflectionHelpers.getField(recorder, "btnDone")).performClick();
        Object[] recorded = result(recording);
        // Done returns the file's bytes unchanged, with WAV as the extension.
        assertArrayEquals(sound, (byte[]) recorded[1]);
        assertEquals("WAV", recorded[2]);

        // The recording's file is gone: Done with no new recording gives nothing.
        Future<Object[]> none = input(new JMFAudioRecorder("mic"), null);
        ((View) ReflectionHelpers.getField(opened(Transparent.class), "btnDone")).performClick();
        // Done with no new recording gives null, not the earlier recording.
        assertNull(result(none));

        // A clip played through the service is released once it ends.
        JMFActivity.playMp3(sound);
        // playMp3 creates its player the same way; completion releases it, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        shadowOf(player[0]).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void cancelAndBackStopTheRecorder() throws Exception {
        // Runs twice, with Cancel on the first pass and back on the second; both must release the
        // recorder and end the driver call with null.
        for (boolean back : new boolean[]{false, true}) {
            Future<Object[]> recording = input(new JMFAudioRecorder("mic"), null);
            Transparent recorder = (Transparent) opened(Transparent.class);
            ((View) ReflectionHelpers.getField(recorder, "recordAudio")).performClick();
            if (back) recorder.onBackPressed();
            else ((View) ReflectionHelpers.getField(recorder, "btnCancel")).performClick();
            // Reads the shadow recorder's state field, which must show released after either way
            // out.
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, (int) ReflectionHelpers.getField(shadowOf(recorder.mrec), "state"));
            assertNull(result(recording));
        }
    }

    @Test
    public void signatureAndSketchGiveTheDrawing() throws Exception {
        // A previous value shaped as a result array: the blob bytes, the name old.png and the PNG
        // extension.
        Object[] previous = new JMFResultObject(com.dornevik.dornevik.ResultValueType.Blob, new byte[]{9}, "old.png", "PNG").getResultArray();
        Future<Object[]> signing = input(new JMFSignatureCapture("pen"), previous);
        Activity pad = opened(CaptureSignature.class);
        // The driver hands the pad the previous value, with its name and extension.
        Bundle callback = pad.getIntent().getBundleExtra("result_callback");
        // The private data behind the binder is the previous value the driver was given.
        JMFResultObject handed = DeviceDriverHelper.getInstance(null).getPrivateData(callback.getBinder("result_callback"));
        assertEquals("PNG", handed.getExtension());
        assertEquals("old.png", handed.getResultArray()[3]);

        // The canvas is the root layout's first child; the buttons follow in their own row.
        View canvas = ((android.view.ViewGroup) root(pad)).getChildAt(0);
        touch(canvas, MotionEvent.ACTION_DOWN, 5, 5);
        touch(canvas, MotionEvent.ACTION_MOVE, 35, 25);
        // A stroke from (5, 5) to (35, 25), 6 px wide, passes through its midpoint (20, 15), which
        // must come back black.
        touch(canvas, MotionEvent.ACTION_UP, 35, 25);
        // Button 1 is Done, which answers both the callback and the activity result.
        tap(all(root(pad), Button.class).get(1), 1, 1);
        Object[] signed = result(signing);
        assertEquals("PNG", signed[2]);
        assertEquals(Color.BLACK, decode((byte[]) signed[1]).getPixel(20, 15));

        // driverLaunch's sketch pad; then Cancel leaves the driver with nothing.
        JMFActivity.driverLaunch(IODeviceTypes.SketchPad.getId());
        tap(all(root(opened(Drawing.class)), Button.class).get(1), 1, 1);
        // Nothing was drawn, so the corner pixel keeps the pad's white background.
        assertEquals(Color.WHITE, decode(JMFActivity.getSketchPadPic()).getPixel(1, 1));
        Future<Object[]> cancelled = input(new JMFSignatureCapture("pen"), null);
        // Button 2 is Cancel; the callback hears the cancel and the driver returns null.
        tap(all(root(opened(CaptureSignature.class)), Button.class).get(2), 1, 1);
        assertNull(result(cancelled));

        // A pad that cannot be started gives nothing, and the wait ends.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, CaptureSignature.class));
        assertNull(result(input(new JMFSignatureCapture("pen"), null)));
    }

    @Test
    public void fileAttachmentBrowsesAndGivesThePickedFile() throws Exception {
        // The chooser starts at /sdcard, the device's shared storage.
        boolean hadStorage = new File("/sdcard").exists();
        // A nanoTime suffix keeps the folder name clear of earlier runs.
        File folder = new File("/sdcard/dornevik-" + System.nanoTime());
        File pictures = new File(folder, "pics");
        assertTrue(pictures.mkdirs());
        Files.write(new File(folder, "notes.txt").toPath(), "site notes".getBytes());
        png(new File(pictures, "dot.png"), Color.GREEN);
        try {
            Future<Object[]> picking = input(new JMFFileSelector("files"), null);
            // The explorer's button opens the chooser.
            tap(find(opened(FileexplorerActivity.class), Button.class), 2, 2);
            Activity chooser = opened(FileChooser.class);
            pick(chooser, folder.getName());
            pick(chooser, "pics");
            // The title names only the current folder, not its full path.
            assertEquals("Current Dir: pics", chooser.getTitle().toString());
            // The ".." row returns to the parent folder.
            pick(chooser, "..");
            pick(chooser, "notes.txt");
            Object[] picked = result(picking);
            assertArrayEquals("site notes".getBytes(), (byte[]) picked[1]);
            assertEquals("txt", picked[2]);
            // Index 2 is the extension without its dot; index 3 is the bare file name.
            assertEquals("notes.txt", picked[3]);
        } finally {
            // Deleted innermost first, because File.delete removes only empty folders.
            new File(pictures, "dot.png").delete();
            pictures.delete();
            new File(folder, "notes.txt").delete();
            folder.delete();
            if (!hadStorage) new File("/sdcard").delete();
        }
    }

    /** Taps the chooser's row with that name. */
    static void pick(Activity chooser, String name) {
        ListView list = ((FileChooser) chooser).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getName().equals(name)) {
                // Clicks by position with no row view, passing the position as the row's id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no row has that name.
        throw new AssertionError("no " + name);
    }

    @Test
    public void fileViewerShowsTextImagesPdfPagesAndPlaysAudio() throws Exception {
        JMFFileViewer viewer = new JMFFileViewer("viewer");
        // The array holds the bytes, an extension that decides which viewer opens, and a third
        // value.
        viewer.OutputSendData(new Object[]{"line one\nline two".getBytes(), "txt", "false"});
        Activity text = opened(ScrollableTextViewerActivity.class);
        // Each line is shown followed by a newline, the last one included.
        assertEquals("line one\nline two\n", ((TextView) find(text, TextView.class)).getText().toString());
        // Turned, the screen reads its file again.
        text.recreate();
        assertEquals("line one\nline two\n", ((TextView) find(AppStart.follow(), TextView.class)).getText().toString());

        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Files.copy(png(new File(app.getCacheDir(), "view.png"), Color.GREEN).toPath(), image);
        viewer.OutputSendData(new Object[]{image.toByteArray(), "png", "true"});
        View shown = root(opened(ViewImage.class));
        Bitmap screen = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new android.graphics.Canvas(screen));
        // The corner pixel of the drawn screen is the image's green.
        assertEquals(Color.GREEN, screen.getPixel(2, 2));

        // A PDF opens on its first page; Next shows the second.
        PdfDocument document = new PdfDocument();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // Two 60 by 80 pages, red then blue; (30, 40) is the centre of each page.
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(60, 80, 1).create());
            page.getCanvas().drawColor(color);
            document.finishPage(page);
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        document.writeTo(pdf);
        viewer.OutputSendData(new Object[]{pdf.toByteArray(), "pdf", "false"});
        Activity pages = opened(PDFViewerActivity.class);
        // The title shows the app label with the page number and the page count.
        assertEquals("Dornevik (1/2)", pages.getTitle().toString());
        ImageView page = pages.findViewById(R.id.image);
        assertEquals(Color.RED, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(30, 40));
        pages.findViewById(R.id.next).performClick();
        assertEquals("Dornevik (2/2)", pages.getTitle().toString());
        assertEquals(Color.BLUE, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(30, 40));
        // Left for another file and back, the PDF shows the same page.
        viewer.OutputSendData(new Object[]{"notes".getBytes(), "txt", "false"});
        opened(ScrollableTextViewerActivity.class).finish();
        assertEquals(pages, opened(PDFViewerActivity.class));
        // Still page 2: the page shown is kept while the viewer is covered.
        assertEquals(Color.BLUE, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(30, 40));

        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An mp3 with a null third value starts playing at once.
        viewer.OutputSendData(new Object[]{new byte[]{1, 2, 3}, "mp3", null});
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
    }
}
