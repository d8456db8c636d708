/*
 * Displays a byte payload according to its extension. i_data holds the bytes in slot 0, the
 * extension in slot 1 and an optional boolean string in slot 2. Audio is written to a cache temp
 * file and played, PDFs and text go to temp files opened in in-app viewer activities, and other
 * types are shown as an image only when slot 2 is "true". Temp paths are kept in static fields so
 * Close can delete them, which means every instance shares them.
 */
package com.dornevik.dornevik.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.PDFViewerActivity;
import com.dornevik.dornevik.activities.ScrollableTextViewerActivity;
import com.dornevik.dornevik.activities.ViewImage;
import com.dornevik.dornevik.util.FileHelper;

import java.io.File;

/**
 * @hide
 */
public class JMFFileViewer extends JMFDeviceBase {
    /**
     * Most recent audio temp file; it is overwritten on each audio send, so only the latest is
     * deleted by Close.
     */
    private static File sTempMp3File;
    /**
     * Path of the most recent PDF temp file; an empty string means there is none.
     */
    private static String pdfFileName;

    public JMFFileViewer(String i_name) {
        super(i_name);
        // Because the field is static, building a new viewer clears the path recorded by any
        // earlier viewer.
        pdfFileName = "";
    }

    /* (non-Javadoc)
     * @see com.dornevik.dornevik.devicemanager.JMFDeviceBase#GetDeviceType()
     */
    @Override
    public int GetDeviceType() {
        return IODeviceTypes.OutputFileViewer.getId();
    }

    @Override
    public int OutputSendData(Object[] i_data)
            throws Exception {
        // Never changed, so a call that does not throw always returns 0.
        int result = 0;
        DeviceDriverHelper dHelper = DeviceDriverHelper.getInstance(null);
        Context context = dHelper.getContext();
        // Compared case-insensitively below, so "PDF" and "pdf" take the same branch.
        String extension = (String) i_data[1];
        boolean launchExternally = false;

        if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wav")) {
            // WAV data also goes through playMp3. createTempFile uses "mp3" as a literal suffix
            // without a dot, so the name ends like "Sound123mp3".
            sTempMp3File = File.createTempFile("Sound", "mp3", DeviceDriverHelper.getInstance(null).getContext().getCacheDir());
            JMFAudioPlayer.playMp3(sTempMp3File, (byte[])i_data[0]);
        } else {
            // Slot 2 is read only for non-audio types. If it is null, launchExternally stays
            // false; Boolean.parseBoolean gives true only for "true" in any case.
            if (i_data[2] != null)
            {
                String parseThisAsBoolean = (String)i_data[2];
                launchExternally = Boolean.parseBoolean(parseThisAsBoolean);
            }

            if (extension.equalsIgnoreCase("pdf"))  //No UIIntent, just show PDF
            {
                // Deletes the previous PDF before writing a new one, so at most one PDF temp file
                // is tracked at a time.
                if (pdfFileName != null && pdfFileName.length() > 0) {
                    File oldFileToDelete = new File (pdfFileName);
                    if (oldFileToDelete.exists()) {
                        oldFileToDelete.delete();
                    }
                    pdfFileName = "";
                }
                pdfFileName = FileHelper.createTempPDFFile((byte[])i_data[0], false);
                // If createTempPDFFile returns null, no viewer is started and the method still
                // returns 0.
                if (pdfFileName != null) {
                    Intent intent = new Intent(context, PDFViewerActivity.class);;
                    // The helper's context is not guaranteed to be an Activity, and starting an
                    // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("filename", pdfFileName);
                    context.startActivity(intent);
                }
            } else if (extension.equalsIgnoreCase("txt"))  //No UIIntent, just show a text window
            {
                Intent intent = new Intent(context, ScrollableTextViewerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This text temp path is not stored anywhere, so Close does not delete it.
                String filename = FileHelper.createTemporaryFile("TXT",(byte[])i_data[0],false);
                if (filename != null)
                {
                    intent.putExtra("filename", filename);
                    context.startActivity(intent);
                }
            } else {
                if (launchExternally) {
                    // The bytes are handed to ViewImage through a static setter before the
                    // activity starts, so they are in place when it opens.
                    ViewImage.setImage((byte[])i_data[0]);
                    Intent intent = new Intent(context, ViewImage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // Any extension other than mp3, wav, pdf or txt with slot 2 not "true" ends
                    // here, and the exception goes to the caller.
                    throw new Exception("The Android client does not support direct display of this file type.");
                }
            }
        }

        return result;
    }

    /**
     * Returns the launch intent for the given package, or null if there is none.
     */
    private Intent getLaunchIntentForExternalApp(String packageName){

        PackageManager packageManager = JMFActivity.currentMFActivity.getPackageManager();
        packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        return packageManager.getLaunchIntentForPackage(packageName);

    }

    @Override
    public void Close() throws Exception {
        // Deletes only the latest PDF and audio temp files; the fields are not cleared, but the
        // exists check keeps a repeat Close harmless for the PDF.
        if (pdfFileName != null && pdfFileName.length() > 0) {
            File oldFileToDelete = new File (pdfFileName);
            if (oldFileToDelete.exists()) {
                oldFileToDelete.delete();
            }
        }
        if (sTempMp3File != null) {
            sTempMp3File.delete();
        }
    }

    /* (non-Javadoc)
     * @see com.dornevik.dornevik.devicemanager.JMFDeviceBase#GetAvailableAndReady()
     */
    @Override
    public boolean GetAvailableAndReady() { return true; }
}
