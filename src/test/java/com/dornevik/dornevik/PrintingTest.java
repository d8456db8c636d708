/*
 * Prints the inspection app's page, reads the written PDF back into bitmaps, and checks the page
 * colour, the margins and each control's pixels; it then checks the label tag parser. Two more
 * paths are covered. With the external print app's package installed, the PDF is handed over by
 * intent and the app's reply broadcast ends the wait. The Find Printer step opens device discovery
 * over the bonded Bluetooth printers, and the pick is written into the Printer step. points()
 * turns a control's on-screen bounds into printed points, so the pixel checks follow the layout
 * instead of fixed coordinates.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dornevik.android.PdfPages;
import com.dornevik.android.ShadowPrintManager;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.controls.JMFShape;
import com.dornevik.dornevik.devicemanager.DeviceDiscovery;
import com.dornevik.dornevik.util.FancyTextHelper;
import com.dornevik.engine.Engine;
import com.dornevik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    /**
     * Package name of the external print app that the second test installs, so that printing is
     * handed to it.
     */
    static final String MOBIPRINT = "com.arrowhead.mobiprintpro.android";

    /** From the start: the inspection app's second page, whose Print button prints it. */
    static void printPage() throws Exception {
        GridTest.open();
        CurrentAppTest.tapStep("Print");
        // Printing runs on the worker; waiting for it makes ShadowPrintManager.lastDocument the
        // finished document.
        Engine.awaitWorker();
    }

    /** Where a control of the page lands on the printed page (1/160 inch on screen, points on paper). */
    static int points(int pixels) {
        // 160 screen pixels and 72 points are each one inch, so 160 pixels map to 72 points and 80
        // pixels to 36.
        return Math.round(pixels / 160f * 72);
    }

    static int darkPixels(Bitmap page, View control) {
        // A pixel counts as dark when its red channel is below 100, whatever its green and blue.
        return pixels(page, control, pixel -> Color.red(pixel) < 100);
    }

    static int pixels(Bitmap page, View control, IntPredicate colour) {
        int found = 0;
        // Both bounds go through points(), so the scan covers the control's rectangle on the
        // printed page, with the right and bottom edges excluded.
        for (int x = points(control.getLeft()); x < points(control.getRight()); x++) {
            for (int y = points(control.getTop()); y < points(control.getBottom()); y++) {
                if (colour.test(page.getPixel(x, y))) found++;
            }
        }
        return found;
    }

    @Test
    public void printingWritesThePageWithItsStepsShapeGroupBoxAndGrid() throws Exception {
        printPage();
        List<Bitmap> pages = PdfPages.read(new FileInputStream(ShadowPrintManager.lastDocument));
        assertEquals(1, pages.size());
        Bitmap page = pages.get(0);
        // The page's width (2 inches) and the half inch the library adds; the page's colour fills
        // all but the margins (left half an inch, the others a quarter).
        assertEquals(180, page.getWidth());
        // x 32 lies inside the half-inch left margin (36 points) and x 40 just past it on the page
        // colour; x 178 lies inside the quarter-inch right margin, which starts at 180 − 18 = 162.
        assertEquals(Color.WHITE, page.getPixel(32, 150));
        assertEquals(0xFFEEEEEE, page.getPixel(40, 150));
        assertEquals(Color.WHITE, page.getPixel(178, 150));
        assertTrue(darkPixels(page, (View) JMFCurrentAppActivity.controls.get("Summary")) > 5);
        // The grid's cells have their backgrounds: white rows under a grey heading.
        View items = (View) JMFCurrentAppActivity.controls.get("Items");
        assertTrue(darkPixels(page, items) > 20);
        // More than 100 pixels of exactly the heading grey show that the cell backgrounds were
        // printed, not only the text.
        assertTrue(pixels(page, items, pixel -> pixel == 0xFFBDBDBD) > 100);
        assertTrue(darkPixels(page, (View) JMFCurrentAppActivity.controls.get("Parts")) > 20);
        // The shape is filled with its orange, and its text stays dark on it.
        View shape = find(JMFCurrentAppActivity.currentMFActivity, JMFShape.class);
        assertTrue(darkPixels(page, shape) > 20);
        assertTrue(pixels(page, shape, pixel -> pixel == 0xFFFF9800) > 100);

        // A label's tags: a '<' with no tag is text, and white is a colour like any other.
        FancyTextHelper tags = new FancyTextHelper(10, "Arial", Color.BLACK);
        tags.CheckLine("<no tag here");
        // A '<' that is not followed by a known tag stays in the text unchanged.
        assertEquals("<no tag here", tags.toString());
        tags.CheckLine("<COLOR=#FFFFFF>on dark");
        // A white colour tag is parsed like any other colour instead of being dropped.
        assertEquals(Color.WHITE, tags.GetNextColor());
    }

    @Test
    public void mobiPrintGetsThePdfAndItsBroadcastEndsTheWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(MOBIPRINT);

        GridTest.open();
        CurrentAppTest.tapStep("Print");
        Intent send = null;
        // Up to 200 rounds of 10 ms; each round follows the app and scans every intent sent
        // outside for the one carrying MF_RESULT_KEY, which hands over the PDF.
        for (int i = 0; i < 200 && send == null; i++) {
            AppStart.follow();
            for (Intent started : AppStart.outside) {
                if (started.hasExtra("MF_RESULT_KEY")) send = started;
            }
            Thread.sleep(10);
        }
        // The intent sent just before the last one carries isSettings set to true.
        assertTrue(AppStart.outside.get(AppStart.outside.size() - 2).getBooleanExtra("isSettings", false));
        // The EXTRA_STREAM Uri points at the written PDF file, which must hold exactly one page.
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(1, PdfPages.read(new FileInputStream(pdf)).size());
        long sent = System.nanoTime();
        // Broadcasting the hand-off's result key as an action is the reply that ends the app's
        // wait; the time from here must stay under 3 seconds.
        app.sendBroadcast(new Intent(send.getStringExtra("MF_RESULT_KEY")));
        AppStart.follow();
        Engine.awaitWorker();
        assertTrue(System.nanoTime() - sent < TimeUnit.SECONDS.toNanos(3));
    }

    /** The page's Printers button, then the discovery screen once it lists the two bonded printers. */
    static DeviceDiscovery discover() throws InterruptedException {
        CurrentAppTest.tapStep("Find Printer");
        // Discovery fills its list asynchronously, so await retries until follow() returns the
        // discovery screen with both bonded printers listed.
        return (DeviceDiscovery) await(() -> AppStart.follow() instanceof DeviceDiscovery
                && ((DeviceDiscovery) AppStart.follow()).getListView().getCount() == 2);
    }

    @Test
    public void discoveryFromThePagePutsThePickedPrinterInTheStep() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new HashSet<>();
        // Two bonded devices with the same name, so the list entries differ only in their address
        // line.
        for (String address : new String[]{"00:11:22:33:44:55", "00:11:22:33:44:66"}) {
            BluetoothDevice printer = adapter.getRemoteDevice(address);
            shadowOf(printer).setName("ZQ520");
            bonded.add(printer);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        GridTest.open();

        ListView list = discover().getListView();
        // Each list item's text has several lines; the second line of the item at position 1 is
        // what the Printer step should receive.
        String picked = list.getItemAtPosition(1).toString().split("\n")[1];
        list.performItemClick(null, 1, 1);
        await(() -> CurrentAppTest.box("Printer").getText().toString().equals(picked));

        // Back leaves the step as it was.
        discover().onBackPressed();
        Engine.awaitWorker();
        AppStart.follow();
        assertEquals(picked, CurrentAppTest.box("Printer").getText().toString());
    }
}
