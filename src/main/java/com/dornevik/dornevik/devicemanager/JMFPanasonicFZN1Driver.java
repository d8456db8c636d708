/*
 * Provides a barcode driver that works only on one rugged tablet model; the constructor rejects
 * any other device and starts ToughpadApi with this object as its listener. Once the API connects,
 * the first barcode reader is enabled on an AsyncTask, and this object is registered as its
 * barcode listener. Each scan becomes a String JMFResultObject pushed through NotifyInputReceived.
 * A direct InputGetData call always throws, so scans arrive only through the hardware trigger.
 */
package com.dornevik.dornevik.devicemanager;

import android.os.AsyncTask;
import android.os.Build;

import com.dornevik.dornevik.ResultValueType;
import com.panasonic.toughpad.android.api.ToughpadApi;
import com.panasonic.toughpad.android.api.ToughpadApiListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeData;
import com.panasonic.toughpad.android.api.barcode.BarcodeException;
import com.panasonic.toughpad.android.api.barcode.BarcodeListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeReader;
import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class JMFPanasonicFZN1Driver extends JMFDeviceBase implements ToughpadApiListener, BarcodeListener {
	
	/**
	 * Enabling may wait up to ten seconds, so it runs on the AsyncTask's background thread. The
	 * returned Boolean is false on failure or timeout, and onPostExecute does nothing with it.
	 */
	class EnableReaderTask extends AsyncTask<BarcodeReader, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(BarcodeReader... params) {
            try {
                // The 10 * 1000 ms gives a 10,000 ms timeout. The listener is added only after
                // enable succeeds, so a failed enable means no scans are ever delivered.
                params[0].enable(10 * 1000);
                params[0].addBarcodeListener(JMFPanasonicFZN1Driver.this);
                return true;
            } catch (BarcodeException e) {
                return false;
            } catch (TimeoutException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
        }
    }
	
	@Override
	public void onApiConnected(final int flags) {
        final List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();
        final List<String> readerNames = new ArrayList<String>();
        for (BarcodeReader reader : readers) {
            readerNames.add(reader.getDeviceName());
        }
        // Assumes at least one reader is present; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        final BarcodeReader reader = readers.get(0);
        new EnableReaderTask().execute(reader);
    }
	
	@Override
	public void onRead(BarcodeReader barcodeReader, BarcodeData data) {
		// The file name and extension are empty because getResultArray ignores them for String
		// results.
		JMFResultObject result = new JMFResultObject(ResultValueType.String,data.getTextData(),"","");
		NotifyInputReceived(ResultValueType.String.getType(), result);
	}
	

	public JMFPanasonicFZN1Driver(String i_name)
			throws Exception {
		super(i_name);

        final String vendor = android.os.Build.MANUFACTURER;
        final String model = Build.MODEL;
        // Both manufacturer and model must match, ignoring case; for example, "Panasonic" with
        // "fz-n1" passes.
        if( !"panasonic".equalsIgnoreCase(vendor) || !"FZ-N1".equalsIgnoreCase(model) )
        {
            throw new DriverNotAvailableException("Unable to load Panasonic FZN1 barcode driver because this device " +
            		"is not a Panasonic FZN1 device.");
        }

        // Initialize the API
        final DeviceDriverHelper dHelper = DeviceDriverHelper.getInstance(null);
        // Readers are not set up here but later, in onApiConnected.
        ToughpadApi.initialize(dHelper.getContext(), this);
    }

	@Override
	public void onApiDisconnected() {
	}
	
	@Override
	public int GetDeviceType() {
		return IODeviceTypes.BarcodeScanner.getId();
	}
	
	@Override
	public Object[] InputGetData(Object i_inputData, int i_timeout) throws Exception {
		// Always throws, telling the user to press the device's trigger instead.
		throw new Exception("Please press the barcode trigger on the device.");
	}
	
	@Override
	public boolean GetAvailableAndReady() { return true; }

}
