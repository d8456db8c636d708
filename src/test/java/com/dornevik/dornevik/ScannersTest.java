/*
 * Checks that a scan from each built-in scanner driver lands in the focused text step. The
 * device's manufacturer and model are set through ShadowBuild before the app starts, so the app
 * picks the driver for that device. Each test then drives that driver's own input path: a library
 * trigger or a broadcast.
 */
package com.dornevik.dornevik;

import static com.dornevik.dornevik.CurrentAppTest.box;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dornevik.dornevik.activities.JMFActivity;
import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScannerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScannersTest {

    /** On the given device, an app started from the start, with the focus in its first text step. */
    static void startOn(String manufacturer, String model) {
        // These must be set before startApp, since the driver is chosen when the app starts.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        AppsTest.startApp(0);
        // Tapping the Inspector step gives it the focus that scans write into.
        CurrentAppTest.tapStep("Inspector");
    }

    @Test
    public void zebraScanLandsInTheFocusedStepWithTheConfiguredSettings() throws Exception {
        File plugins = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Plugins");
        plugins.mkdirs();
        // Config lines are key:value pairs; the '#' line is commented out, and the unknown key
        // does not stop the other keys from applying, as the assertions below show.
        Files.write(new File(plugins, "ZebraDriverConfig.mfconfig").toPath(), "AimTimer:3\npicklist:enabled\n#triggertype:soft\nbogus:1\n".getBytes());
        startOn("Zebra Technologies", "TC52");
        com.symbol.emdk.barcode.Scanner scanner = new BarcodeManager().getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
        // pullTrigger on the library's default scanner delivers "Z-100" as a scan.
        scanner.pullTrigger("Z-100");
        Screens.await(() -> box("Inspector").getText().toString().equals("Z-100"));
        ScannerConfig.ImagerSpecific imager = scanner.getConfig().readerParams.readerSpecific.imagerSpecific;
        // AimTimer 3 becomes a beam timer of 3000, the configured value times 1000.
        assertEquals(3000, imager.beamTimer);
        assertEquals(ScannerConfig.PickList.ENABLED, imager.pickList);
        // The trigger stays HARD because the soft trigger line is commented out.
        assertEquals(com.symbol.emdk.barcode.Scanner.TriggerType.HARD, scanner.triggerType);
    }

    @Test
    public void panasonicScanLandsInTheFocusedStep() throws Exception {
        startOn("Panasonic", "FZ-N1");
        // The reader is enabled on a background task; the trigger reads once it is.
        Screens.await(() -> {
            // The trigger is pulled again each round, so reading retries until the reader is
            // enabled and the value reaches the step.
            BarcodeReaderManager.getBarcodeReaders().get(0).pullTrigger("P-7");
            return box("Inspector").getText().toString().equals("P-7");
        });
    }

    @Test
    public void sonimScanLandsInTheFocusedStep() throws Exception {
        startOn("sonimtech", "XP7700");
        // This driver listens for a broadcast whose "data" extra carries the scan.
        JMFActivity.currentMFActivity.sendBroadcast(new Intent("com.sonim.barcode_read").putExtra("data", "S-9"));
        Screens.await(() -> box("Inspector").getText().toString().equals("S-9"));
    }
}
