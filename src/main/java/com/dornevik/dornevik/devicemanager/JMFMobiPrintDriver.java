/*
 * Prints by rendering the page set to a PDF with JMFPdfPrintHelper and sending it to an external
 * printing app by explicit intent, instead of using the system print framework. The driver counts
 * as available only when that package is installed. After launching the app, the calling thread
 * blocks up to four seconds on a fresh JMFDriverInputSemaphore. A one-off broadcast receiver,
 * registered on a unique action string sent with the intent, releases that semaphore. A timeout is
 * logged and execution continues without an error.
 */
package com.dornevik.dornevik.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.print.PrintAttributes;
import android.util.Log;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.externalapps.ExternalApplicationManager;
import com.dornevik.dornevik.printing.JMFPdfPrintHelper;

import java.io.File;

public class JMFMobiPrintDriver extends JMFPrinterDriver {
    /**
     * Replaced with a new helper on every print job.
     */
    private JMFPdfPrintHelper mPdfHelper = null;
    /**
     * Sent as the "PromptAlways" extra; nothing in this class changes it from false.
     */
    private boolean mPromptAlwaysFlag = false;
    private static final String LOG_TAG = "JMFMobiPrintDriver";

    public JMFMobiPrintDriver(String i_name) throws Exception {
        super(i_name);
    }

    @Override
    public boolean GetAvailableAndReady() {
        // Readiness depends only on whether the package is installed.
        return appInstalledOrNot("com.arrowhead.mobiprintpro.android");
    }

    private boolean appInstalledOrNot(String uri)    {
        PackageManager pm = DeviceDriverHelper.getInstance(null).getContext().getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // absence is detected.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    @Override
    protected boolean isPrinterSupported() throws Exception {
        // Also called from the JMFPrinterDriver constructor, so returning true means construction
        // and launchPrintJob never reject this printer.
        return true;
    }

    @Override
    protected void handlePrinterSetup(Object[] i_data)
    {
        // The superclass first parses orientation and margins into mPrintInfo; only then is the
        // external app's settings screen opened through the "isSettings" extra.
        super.handlePrinterSetup(i_data);
        Intent intent = JMFApplication.getIntentForPackage("com.arrowhead.mobiprintpro.android");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isSettings", true);
        Context context = DeviceDriverHelper.getInstance(null).getContext();
        context.startActivity(intent);
    }

    @Override
    protected void launchPrintJob(String i_jobName, PrintAttributes i_newAttr) throws Exception {
        if (isPrinterSupported())
        {
            // mPrintInfo must already have been filled by buildMFPrintInfo, which OutputSendData
            // does before printDocument calls this.
            mPdfHelper = new JMFPdfPrintHelper(mPrintInfo);
            mPdfHelper.initPdfDocument(i_newAttr);
            String pdfFileName = mPdfHelper.printAllPagesToPdf();
            // A null file name means no PDF was produced, so nothing is sent and no wait happens.
            if (pdfFileName != null) {
                invokeMobiPrintAndWaitForResult(pdfFileName);
            }

        }
    }

    /**
     * One-shot receiver: it unregisters itself after the first matching broadcast, so later
     * broadcasts with the same action are ignored.
     */
    private class MobiPrintResponseHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i_intent) {
            Log.d(LOG_TAG, "invokeMobiPrintAndWaitForResult.onReceive() Received intent: " + i_intent);
            // Releases the permit taken before the app launch, which lets the pending timed
            // acquire succeed.
            mInputSemaphore.notifyInputResult();
            context.unregisterReceiver(this);
        }
    }

    private void invokeMobiPrintAndWaitForResult(String i_pdfName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.arrowhead.mobiprintpro.android","com.arrowhead.mobiprintpro.android.ActivitySend");
        File file = new File(i_pdfName);
        // The action is passed to the app under "MF_RESULT_KEY" and is the only action the
        // receiver's filter matches.
        String uniqueAction = ExternalApplicationManager.GenerateUniqueActionString();
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra("MF_RESULT_KEY", uniqueAction);
        intent.setType("application/pdf");
        intent.putExtra("PromptAlways", mPromptAlwaysFlag);
        // setFlags replaces all flags, so NEW_TASK is OR-ed in on the next line rather than set in
        // a separate setFlags call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

        IntentFilter filter = new IntentFilter(uniqueAction);
        DeviceDriverHelper helper = DeviceDriverHelper.getInstance(null);
        Context context = helper.getContext();
        MobiPrintResponseHandler sExRes = new MobiPrintResponseHandler();
        // Registered before the app is started so that a fast reply is not missed.
        context.registerReceiver(sExRes, filter);

        // A fresh semaphore is used per job. Its single permit is taken before the launch so the
        // timed acquire below blocks until the receiver releases it.
        mInputSemaphore = new JMFDriverInputSemaphore();
        mInputSemaphore.acquireInputSemaphore();
        Log.d(LOG_TAG, "invokeMobiPrintAndWaitForResult() Starting MobiPrint for pdf " + file.getAbsolutePath() + " intent: " + intent);
        context.startActivity(intent);

        // Wait up to 4 seconds for the acknowledgement broadcast
        boolean result = mInputSemaphore.acquireTimedSemaphore(4);
        // On timeout the receiver is not unregistered here; it stays registered until a matching
        // broadcast arrives.
        if (result) {
            Log.d(LOG_TAG, "invokeMobiPrintAndWaitForResult() Wait for result completed; Continuing...");
        }
        else {
            // A timeout is reported only through logging; launchPrintJob returns normally either
            // way.
            JMFApplication.LogMessage("Timeout waiting for queuing acknowledgement from MobiPrint.", true);
            Log.w(LOG_TAG, "invokeMobiPrintAndWaitForResult() Wait for result TIMED OUT!!! Continuing...");
        }
    }

    private void invokeMobiPrint(String i_pdfName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.arrowhead.mobiprintpro.android","com.arrowhead.mobiprintpro.android.ActivitySend");
        File file = new File(i_pdfName);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setData(Uri.fromFile(file));
        intent.setType("application/pdf");
        intent.putExtra("PromptAlways", mPromptAlwaysFlag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

        Log.d(LOG_TAG, "invokeMobiPrint() Starting MobiPrint for pdf " + file.getAbsolutePath() + " intent: " + intent);
        Context context = DeviceDriverHelper.getInstance(null).getContext();
        context.startActivity(intent);
    }
}
