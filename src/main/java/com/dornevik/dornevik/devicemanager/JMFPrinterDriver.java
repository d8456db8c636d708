/*
 * Provides the printer output device. OutputSendData looks at i_data[0]: any value other than
 * "true" is a setup call that stores orientation and margins in mPrintInfo. "true" gathers page
 * data and per-control attributes from native code, builds a media size, and hands off to
 * launchPrintJob. By default that prints through Android's PrintManager with JMFPrintAdapter.
 * Subclasses replace isPrinterSupported, handlePrinterSetup and launchPrintJob. mPrintInfo
 * persists across calls until Close clears it, so a print after setup reinitializes the existing
 * object rather than creating a new one.
 */
package com.dornevik.dornevik.devicemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;

import com.dornevik.dornevik.printing.JMFPrintAdapter;
import com.dornevik.dornevik.printing.JMFPrintInfoObject;

public class JMFPrinterDriver extends JMFDeviceBase {

    private static String LOG_TAG = "JMFPrinterDriver";

    /**
     * Assigned only when the printer is supported; otherwise the constructor throws, so this is
     * non-null on every constructed driver.
     */
    private DeviceDriverHelper mHelper;
    protected JMFPrintInfoObject mPrintInfo = null;

    /**
     * @param i_name
     * @throws Exception if the printer is not supported
     */
    public JMFPrinterDriver(String i_name) throws Exception {
        super(i_name);

        // This virtual call runs before subclass field initializers, so overrides must not depend
        // on their own fields.
        if (isPrinterSupported())
        {
            mHelper = DeviceDriverHelper.getInstance(null);
        }
        else
        {
            throw new Exception("Printer " + i_name + " is not supported by this device.");
        }
    }

    /* (non-Javadoc)
     * @see com.dornevik.dornevik.devicemanager.JMFDeviceBase#GetDeviceType()
     */
    @Override
    public int GetDeviceType() {
        return IODeviceTypes.OutputPrinter.getId();
    }

    @Override
    public int OutputSendData(Object[] i_data) throws Exception {
        // Needs the exact string "true"; "TRUE" or any other value is treated as a setup request.
        if (!(i_data[0].equals("true"))) //Printer Setup Dialog
        {
            handlePrinterSetup(i_data);
        }
        else    //Print Page
        {
            buildMFPrintInfo(i_data);
            printDocument();
        }
        return 0;
    }

    protected void handlePrinterSetup(Object[] i_data) {
        // Setup layout: slot 1 is "true" for landscape, and slots 2 to 5 are the left, top, right
        // and bottom margins as decimal strings. Bad text throws NumberFormatException. The
        // constructor takes the margins in the order left, right, top, bottom.
        boolean landscape = (((String)i_data[1]).equals("true"));
        double marginLeft = Double.parseDouble((String) (i_data[2]));
        double marginTop = Double.parseDouble((String) i_data[3]);
        double marginRight = Double.parseDouble((String) i_data[4]);
        double marginBottom = Double.parseDouble((String) i_data[5]);
        mPrintInfo = new JMFPrintInfoObject(landscape, marginLeft, marginRight, marginTop, marginBottom);
    }

    /**
     * This will take the information necessary to print and populate the JMFPrintInfoObject
     * @param i_data
     */
    private void buildMFPrintInfo(Object[] i_data) {
        float pageWidth = 612.0F;
        float pageHeight = 793.0F;

        // Both dimensions are divided by the horizontal dpi xdpi; for example, at an xdpi of 320,
        // 612 gives 1.9125.
        JNIPrepareForPrinting(pageWidth/DeviceDriverHelper.getInstance(null).getContext().getResources().getDisplayMetrics().xdpi,
                pageHeight/DeviceDriverHelper.getInstance(null).getContext().getResources().getDisplayMetrics().xdpi);
        // Print layout: slot 1 is the page count, slot 2 the page number, slot 3 a Bitmap
        // background, and slots 4 and 5 the width and height.
        int numPages = Integer.parseInt((String) i_data[1]);
        int pageNumber = Integer.parseInt((String) i_data[2]);
        Bitmap background = (Bitmap)i_data[3];
        double width = Double.parseDouble((String)i_data[4]);
        double height = Double.parseDouble((String)i_data[5]);

        if (mPrintInfo == null)
        {
            // The constructor takes height before width, the reverse of the array order.
            mPrintInfo = new JMFPrintInfoObject(pageNumber, background, numPages, height, width);
        }
        else	//reinitialize the printInfo object with correct data
        {
            mPrintInfo.initPrintAttributes(pageNumber, background, numPages, height, width);
        }

        //Harvest the control data from the generator
        int[] controlCounts = JNIGetPrintControlCounts();
        // A null array means there is no control data. Otherwise it must hold at least numPages
        // counts; for example, numPages 2 with counts {3,0} fetches (0,0), (0,1) and (0,2).
        if (controlCounts != null)
        {
            for (int i = 0; i < numPages; i++)
            {
                for (int c = 0; c < controlCounts[i]; c++)
                {
                    Object[] controlData = JNIGetPrintControlInfo(i,c); //get the control attributes in generic object array
                    // Null entries are skipped, so the map has no key for that page and control
                    // pair.
                    if (controlData != null)
                    {
                        Log.d(LOG_TAG, "buildMFPrintInfo() Got control info array for page " + i + " control " + c + " size: " + controlData.length);
                        mPrintInfo.addControlsToMap(i,c,controlData);
                    }
                }
            }
        }

        Log.d(LOG_TAG, "buildMFPrintInfo() Page count requested is " + numPages);
    }

    /**
     * Native call to prepare for printing pages
     * @param i_width Width of page
     * @param i_height Height of page
     */
    private native void JNIPrepareForPrinting(double i_width, double i_height);
    /**
     * Native call to retrieve the number of controls for each page
     * @return array of integers signifying the number of controls for each page
     */
    private native int[] JNIGetPrintControlCounts();
    /**
     * Native call to retrieve control information for individual page/control indices
     * @param i_page page index (0 based)
     * @param i_cnum control index (0 based)
     * @return control attributes as a generic object array
     */
    private native Object[] JNIGetPrintControlInfo(int i_page, int i_cnum);

    @Override
    public boolean GetAvailableAndReady() { return true; }

    protected boolean isPrinterSupported() throws Exception {
        return true;
    }

    private int printDocument() throws Exception {
        PrintManager printManager = (PrintManager) mHelper.getActivity().getSystemService(Activity.PRINT_SERVICE);
        // Create a job name
        // This is the name which shows when the document is printed by the service
        String jobName = "MF Android print test";
        // PrintAttributes.MediaSize takes dimensions in thousandths of an inch, so a page width of
        // 8.5 becomes 8500; the int cast truncates any remainder.
        PrintAttributes.MediaSize mediaSize = new PrintAttributes.MediaSize("WTF","WTF2",(int)(mPrintInfo.getPageWidth() * 1000), (int)(mPrintInfo.getPageHeight() * 1000));
        // asLandscape and asPortrait order width and height to match the stored orientation.
        PrintAttributes.MediaSize newMediaSize = (mPrintInfo.isLandscape()) ? mediaSize.asLandscape() : mediaSize.asPortrait();
        PrintAttributes newAttr = new PrintAttributes.Builder()
                .setMediaSize(newMediaSize)
                .build();

        // Dispatches to the possibly overridden launchPrintJob; printDocument itself always
        // returns 0.
        launchPrintJob(jobName, newAttr);
        return 0;
    }

    /**
     * @hide
     * @param i_jobName Name of print job
     * @param i_newAttr Page attributes
     * @throws Exception
     */
    protected void launchPrintJob(String i_jobName, PrintAttributes i_newAttr) throws Exception {
        // PrintManager is obtained from the helper's activity, and JMFPrintAdapter produces the
        // pages from mPrintInfo.
        PrintManager printManager = (PrintManager) mHelper.getActivity().getSystemService(Activity.PRINT_SERVICE);

        //Adapter that just generates the bitmap with info from mPrintInfo
        JMFPrintAdapter printAdapter = new JMFPrintAdapter(mPrintInfo);

        // Print the document
        printManager.print(i_jobName, printAdapter, i_newAttr);
    }

    @Override
    public void Close() throws Exception {
        // Drops any stored setup, so the next print builds a new info object without earlier
        // orientation or margins.
        mPrintInfo = null;
    }

}
