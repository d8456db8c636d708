/*
 * Drives the barcode scanner on a Zebra device through the EMDK library, delivering scans by push
 * instead of by polling. The constructor checks the manufacturer and requests an EMDK manager,
 * giving ZebraBarcodeReceiver as the listener. When EMDK opens, the receiver enables the default
 * scanner with a hardware trigger, applies optional key:value settings from a config file and arms
 * a read. Each successful scan is handed to NotifyInputReceived as a String result. The scanner is
 * then disabled, re-enabled, given its settings again and re-armed for the next trigger press.
 */
package com.dornevik.dornevik.devicemanager;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.dornevik.dornevik.ResultValueType;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerResults;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Device driver whose scanning work all happens in the inner receiver once EMDK calls back; the
 * outer class only starts EMDK and answers the base class queries.
 */
public class JMFZebraBarcodeDriver extends JMFDeviceBase {

    /**
     * Serves as both the EMDK listener and the scan data listener, so EMDK's scanner objects live
     * in this one instance for the driver's lifetime.
     */
    private ZebraBarcodeReceiver mBarcodeReceiver = null;

    public JMFZebraBarcodeDriver(String id) throws Exception {
        super(id);
        // The match is case-insensitive and accepts any manufacturer string containing "zebra", so
        // non-Zebra hardware fails at construction with DriverNotAvailableException.
        if(!Build.MANUFACTURER.toLowerCase().contains("zebra"))
        {
            throw new DriverNotAvailableException("Unable to load Zebra barcode driver because this device is not a Zebra device.");
        }


        Context context = DeviceDriverHelper.getInstance(null).getContext();
        mBarcodeReceiver = new ZebraBarcodeReceiver();

        // Only the request is made here; the scanner is set up later in the receiver's onOpened
        // callback.
        EMDKResults results = EMDKManager.getEMDKManager(context, mBarcodeReceiver);

        // A successful status only means the manager request was accepted; scanner setup errors in
        // onOpened are logged, not thrown back to the caller.
        if(results.statusCode != EMDKResults.STATUS_CODE.SUCCESS)
        {
            throw new Exception("Unable to load Zebra barcode driver, could not get emdkManager");
        }
    }



    @Override
    public int GetDeviceType() {
        return IODeviceTypes.BarcodeScanner.getId();
    }

    @Override
    public Object[] InputGetData(Object i_inputData, int i_timeout) throws Exception {
        // Every call throws, because scans arrive only through the trigger and the onData
        // callback.
        throw new Exception("Please press the barcode trigger on the device.");
    }

    @Override
    public boolean GetAvailableAndReady() {
        // Reports ready whether or not onOpened has finished or the scanner enabled.
        return true;
    }

    @Override
    public String GetName() {
        return "Zebra Barcode Driver";
    }




    /**
     * Receives EMDK's open and close events and scan data; its emdkManager, barcodeManager and
     * scanner fields are set in onOpened and cleared in onClosed.
     */
    class ZebraBarcodeReceiver implements EMDKManager.EMDKListener, Scanner.DataListener
    {
        /**
         * Looked for first in the Plugins folder under the app's files directory, then anywhere
         * beneath that directory.
         */
        private static final String configFileName = "ZebraDriverConfig.mfconfig";

        private EMDKManager emdkManager = null;
        private BarcodeManager barcodeManager = null;
        private Scanner scanner = null;

        public ZebraBarcodeReceiver() {
        }

        public void onOpened(EMDKManager manager) {
            emdkManager = manager;
            JMFApplication.LogAndSaveMessage("Zebra Barcode Loading.",false,true);

            if (emdkManager != null) {
                barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
            }

            try{
                scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
                scanner.enable();
                ScannerConfig config = scanner.getConfig();
                // Set before SetUpCustomSettings runs, so a triggertype line in the config file
                // can override this default.
                scanner.triggerType = Scanner.TriggerType.HARD;

                // The listener is registered before read() so that the first scan reaches onData.
                scanner.addDataListener(this);
                SetUpCustomSettings(config);
                // Arms a read; if anything above throws, including a config file read error, the
                // catch logs it and no read is armed.
                scanner.read();
            }
            catch (Exception ex){
                JMFApplication.LogAndSaveMessage("Error loading Zebra barcode driver: " + ex.getMessage(), true, true);
            }

            JMFApplication.LogAndSaveMessage("Zebra Barcode Finished Loading",false,true);
        }

        /**
         * Reads the config file, turns it into lowercase key and value pairs and applies each one
         * to the given config, then pushes the config to the scanner. With no file, the scanner
         * keeps its current config.
         */
        private void SetUpCustomSettings(ScannerConfig config) throws Exception {

            //below is for custom config loaded externally
            File filesDir = JMFActivity.currentMFActivity.getFilesDir();
            File configFile = new File(filesDir.getAbsolutePath() + File.separator + "Plugins" + File.separator + configFileName);

            if(!configFile.exists()){
                // The fallback returns null when no file matches, which the check below handles.
                configFile = FindFile(configFileName,filesDir);
            }

            if(configFile != null && configFile.exists()){


                // Each file line becomes one or more lines here, so the line
                // picklist:enabled\ntriggertype:soft with a literal backslash-n yields two
                // settings.
                StringBuilder settingString = new StringBuilder();
                try {

                    FileReader fstream = new FileReader(configFile);
                    BufferedReader br = new BufferedReader(fstream);
                    String strLine;

                    //Read File Line By Line
                    while ((strLine = br.readLine()) != null)   {
                        // add in newline
                        strLine = strLine.replace("\\n","\n");
                        settingString.append(strLine);
                        settingString.append('\n');
                    }

                    br.close();

                } catch (IOException ex) {
                    // Wraps the read failure so it reaches the caller's catch, where onOpened logs
                    // it and onData ignores it.
                    throw new Exception("Error opening " + configFileName + ": "+ex.getLocalizedMessage());
                }


                // Keys and values arrive lowercased, so the case labels below match whatever case
                // the file uses.
                ArrayList<Pair<String,String>> pairs = GetPairs(settingString.toString());

                //cycle through settings in zebra config file
                for(Pair<String,String> item: pairs){
                    // Each setting has its own try, so a bad key or value is logged and skipped
                    // while later settings still apply.
                    try {
                        switch (item.first){
                            case "picklist":
                                switch (item.second){
                                    case "enabled":
                                        config.readerParams.readerSpecific.imagerSpecific.pickList = ScannerConfig.PickList.ENABLED;
                                        JMFApplication.LogAndSaveMessage("Success updating picklist setting to ENABLED.",false,true);
                                        break;
                                    case "disabled":
                                        config.readerParams.readerSpecific.imagerSpecific.pickList = ScannerConfig.PickList.DISABLED;
                                        JMFApplication.LogAndSaveMessage("Success updating picklist setting to DISABLED.",false,true);
                                        break;
                                    default:
                                        throw new Exception("Invalid option for pick list: " + item.second);
                                }
                                break;
                            case "illuminationmode":
                                switch (item.second){
                                    case "on":
                                        config.readerParams.readerSpecific.imagerSpecific.illuminationMode = ScannerConfig.IlluminationMode.ON;
                                        JMFApplication.LogAndSaveMessage("Success updating illumination mode setting to ON.",false,true);
                                        break;
                                    case "off":
                                        config.readerParams.readerSpecific.imagerSpecific.illuminationMode = ScannerConfig.IlluminationMode.OFF;
                                        JMFApplication.LogAndSaveMessage("Success updating illumination mode setting to OFF.",false,true);
                                        break;
                                    default:
                                        throw new Exception("Invalid option for illumination mode: " + item.second);
                                }
                                break;
                            case "aimtimer":
                                // The file gives seconds and the config takes milliseconds, so
                                // aimtimer:5 sets 5000 on the imager, camera and laser. A
                                // non-numeric value throws NumberFormatException, which the
                                // per-item catch logs.
                                config.readerParams.readerSpecific.imagerSpecific.beamTimer =(Integer.parseInt(item.second)* 1000);
                                config.readerParams.readerSpecific.cameraSpecific.beamTimer =(Integer.parseInt(item.second)* 1000);
                                config.readerParams.readerSpecific.laserSpecific.beamTimer =(Integer.parseInt(item.second)* 1000);
                                JMFApplication.LogAndSaveMessage("Success updating aim timer setting to " + item.second + " seconds.",false,true);
                                break;
                            case "triggertype":
                                switch (item.second){
                                    case "hard":
                                        // Trigger type is set on the scanner object, not on
                                        // config, so it holds even though setConfig only covers
                                        // the config fields.
                                        scanner.triggerType = Scanner.TriggerType.HARD;
                                        JMFApplication.LogAndSaveMessage("Success updating trigger type setting to HARD.",false,true);
                                        break;
                                    case "soft":
                                        scanner.triggerType = Scanner.TriggerType.SOFT_ALWAYS;
                                        JMFApplication.LogAndSaveMessage("Success updating trigger type setting to SOFT ALWAYS.",false,true);
                                        break;
                                    default:
                                        throw new Exception("Invalid option for trigger type: " + item.second);
                                }
                                break;
                            case "picklistex":
                                switch (item.second){
                                    case "hardware":
                                        // Both the imager and camera readers get the same
                                        // picklistEx value, so the setting holds whichever reader
                                        // the device uses.
                                        config.readerParams.readerSpecific.imagerSpecific.picklistEx =  ScannerConfig.PicklistEx.HARDWARE;
                                        config.readerParams.readerSpecific.cameraSpecific.picklistEx =  ScannerConfig.PicklistEx.HARDWARE;
                                        JMFApplication.LogAndSaveMessage("Success updating picklistEx setting to HARDWARE.",false,true);
                                        break;
                                    case "software":
                                        config.readerParams.readerSpecific.imagerSpecific.picklistEx =  ScannerConfig.PicklistEx.SOFTWARE;
                                        config.readerParams.readerSpecific.cameraSpecific.picklistEx =  ScannerConfig.PicklistEx.SOFTWARE;
                                        JMFApplication.LogAndSaveMessage("Success updating picklistEx setting to SOFTWARE.",false,true);
                                        break;
                                    case "disabled":
                                        config.readerParams.readerSpecific.imagerSpecific.picklistEx =  ScannerConfig.PicklistEx.DISABLED;
                                        config.readerParams.readerSpecific.cameraSpecific.picklistEx =  ScannerConfig.PicklistEx.DISABLED;
                                        JMFApplication.LogAndSaveMessage("Success updating picklistEx setting to DISABLED.",false,true);
                                        break;
                                    default:
                                        throw new Exception("Invalid option for pick list ex: " + item.second);
                                }
                                break;
                            default:
                                // Unknown keys are logged like invalid values and do not stop the
                                // loop.
                                throw new Exception("Unable to find option: "+ item.first);
                        }
                    } catch (Exception ex) {
                        JMFApplication.LogAndSaveMessage("Error adding custom setting to zebra barcode driver: " + ex.getMessage(),true,true);
                    }
                }

                JMFApplication.LogAndSaveMessage("Using ZebraDriverConfig file found in plugins directory to apply optional settings",false,true);
                // Called once after every pair is processed, and only when a config file was
                // found.
                scanner.setConfig(config);

            }
            else {
                JMFApplication.LogAndSaveMessage("Using default zebra barcode settings as no config file was found.",false,true);
            }
        }

        /**
         * Depth-first search that returns the first file whose name matches case-insensitively,
         * going through each directory's entries in listFiles order. It returns null when nothing
         * matches or a directory cannot be listed.
         */
        private File FindFile(String filename, File dir) {
            File returnVal = null;

            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        returnVal = FindFile(filename, file);
                        if (returnVal != null) {
                            break;
                        }
                    } else if (filename.equalsIgnoreCase(file.getName())) {
                        returnVal = file;
                        break;
                    }
                }
            }

            return returnVal;
        }

        /**
         * Splits the text into lines and each line on ':', keeping only lines with exactly one
         * colon whose key does not start with '#'. For example, aimtimer:3 gives (aimtimer, 3),
         * while a:b:c gives three parts and is dropped. Spaces are not trimmed, so "
         * picklist:enabled" gives a key that matches no option.
         */
        public ArrayList<Pair<String,String>> GetPairs(String rawText){

            String[] tokens = rawText.split("\n");
            ArrayList<Pair<String,String>> resultPairs = new ArrayList<Pair<String,String>>();

            for(String pair : tokens){
                String[] items = pair.split(":");
                if(items.length != 2) continue;
                if(!items[0].startsWith("#")){
                    resultPairs.add(new Pair<String,String>(items[0].toLowerCase(),items[1].toLowerCase()));
                }
            }
            return resultPairs;
        }

        /**
         * Cancels any pending read and disables the scanner before releasing EMDK; scanner errors
         * during this are swallowed so the release still happens.
         */
        public void onClosed() {
            if (emdkManager != null) {
                if (barcodeManager != null) {
                    barcodeManager = null;
                }
                if (scanner != null) {
                    try {
                        scanner.cancelRead();
                        scanner.disable();
                    } catch (Exception e) {
                    }
                    scanner = null;
                }
                // Releases the manager, after which the scanner objects obtained from it are no
                // longer used; the fields are nulled to match.
                emdkManager.release();
                emdkManager = null;
            }
        }


        /**
         * Ignores null or unsuccessful collections; a successful one may hold several scans, each
         * forwarded separately.
         */
        public void onData(ScanDataCollection scanDataCollection) {
            if ((scanDataCollection != null) && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {

                ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();
                for (final ScanDataCollection.ScanData data : scanData) {
                    String contents = data.getData();
                    ResultValueType contentType = ResultValueType.String;
                    // Each scan is passed on as plain String data with both trailing fields empty.
                    JMFResultObject result = new JMFResultObject(contentType, contents, "", "");
                    NotifyInputReceived(contentType.getType(), result);
                }

                try {
                    // Cycles the scanner after every successful scan: cancel, disable, enable,
                    // fetch a fresh config, apply settings again, then arm another read for the
                    // next trigger press.
                    scanner.cancelRead();
                    scanner.disable();
                    scanner.enable();
                    // Re-enabling gives a fresh config, so the file's settings are read and
                    // applied again after each scan, and edits to the file take effect on the next
                    // cycle.
                    ScannerConfig config = scanner.getConfig();

                    // re-apply the custom settings after re-enabling the scanner
                    SetUpCustomSettings(config);

                    scanner.read();
                } catch (Exception ex) {

                }
            }
        }
    }





}
