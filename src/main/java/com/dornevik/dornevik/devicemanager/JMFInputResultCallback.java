/*
 * Lets a driver report the outcome of an input request to its caller: a result object, an error
 * message, an output file Uri, or cancellation.
 */
package com.dornevik.dornevik.devicemanager;

import android.net.Uri;

public interface JMFInputResultCallback {
	
	/**
	 * @param result
	 * @hide
	 */
	public void gotInputResult(JMFResultObject result);
	/**
	 * 
	 * @hide
	 */
	public void errorOccurred( String error);
	/**
	 * 
	 * @hide
	 */
	public void putOutputfileUri(Uri result);
	public void gotInputCancelled();

}
