/*
 * Provides a barcode driver that works only on one rugged handset model. The constructor rejects
 * any other device, then registers a broadcast receiver for the scanner's broadcast action. Each
 * broadcast's "data" extra is wrapped as a String result and pushed through NotifyInputReceived.
 * InputGetData always throws, so scans arrive only through the trigger.
 */
package com.dornevik.dornevik.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dornevik.dornevik.ResultValueType;

public class JMFSonimXP7700Driver extends JMFDeviceBase {
	
	class SonimBarcodeBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent i_intent) {
			// A broadcast without this extra yields null data in the result.
			String codeData = i_intent.getStringExtra("data");
			JMFResultObject result = new JMFResultObject( ResultValueType.String, codeData,"","");
			NotifyInputReceived(ResultValueType.String.getType(), result);
		}

	}
	
	private SonimBarcodeBroadcastReceiver mBarcodeReceiver = null;
	

	public JMFSonimXP7700Driver(String i_name)
			throws Exception {
		super(i_name);

         final String vendor = android.os.Build.MANUFACTURER;
         final String model = Build.MODEL;
         // Both manufacturer and model must match, ignoring case, or the driver refuses to load.
         if( !"sonimtech" .equalsIgnoreCase(vendor) || !"xp7700".equalsIgnoreCase(model) )
         {
             throw new DriverNotAvailableException("Unable to load Sonim XP7700 barcode driver because this device " +
            		 "is not a Sonim XP7700 device.");
         }
         
        // Register our barcode receiver class
        mBarcodeReceiver = new SonimBarcodeBroadcastReceiver();
        final DeviceDriverHelper dHelper = DeviceDriverHelper.getInstance(null);
        final Context context = dHelper.getContext();
        // Registration comes after the model check, so devices that fail the check never register
        // a receiver.
        context.registerReceiver(mBarcodeReceiver, new IntentFilter("com.sonim.barcode_read"));
    }
	
	@Override
	public int GetDeviceType() {
		return IODeviceTypes.BarcodeScanner.getId();
	}
	
	@Override
	public Object[] InputGetData(Object i_inputData, int i_timeout) throws Exception {
		// Always throws; results come only from broadcasts.
		throw new Exception("Please press the barcode trigger on the device.");
	}
	
	@Override
	public boolean GetAvailableAndReady() { return true; }

}
