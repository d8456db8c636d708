/*
 * Builds the splash screen, collects startup parameters and then hands them to the native client
 * after a short delay. onCreate stores the display metrics and the usable width and height before
 * building the layout, because the image view and the status bar size themselves from those
 * values. Intent extras and the parameters of a launch URI are folded into one space-separated
 * string. The exception is PUBLICFILES, which sets JMFApplication.public_files instead. onStart
 * posts createClientAndStart with that string to the main thread 250 ms later.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.JMFStatusBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.Util;

import java.util.Iterator;
import java.util.Set;

public class JMFSplashActivity extends JMFActivity
{
	
	/*************************************************************************************************************************************************************
	 * 																		CUSTOM INNER CLASSES                                                                 *
	 *************************************************************************************************************************************************************/
	private class SplashActivityLayout extends MFViewGroup
	{
		
		/*************************************************************************************************************************************************************
		 * 																		CUSTOM LAYOUT                                                                    *
		 *************************************************************************************************************************************************************/
		public SplashActivityLayout(Context context)
		{
			super(context);
			
			//Create the image view
			addView(new SplashImageView(context));
			
			//Add in the status bar
			statusBar=new JMFStatusBar(context, height, width, syncProgress, syncMessage);
			addView(statusBar);
		}
		
		/*************************************************************************************************************************************************************
		 *                                                                 LAYOUT OVERRIDE                                                                            *
		 *************************************************************************************************************************************************************/
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			//The ControlLocation children need reposition, all others can be placed anywhere
			int numChildren=getChildCount();
			
			for(int i=0; i<numChildren; i++)
			{
				View v=getChildAt(i);
				// Only views that report their own bounds through ControlLocation are placed here;
				// any other child, such as the waiting dialog added later, gets no layout call
				// from this method.
				if(v instanceof ControlLocation)
				{
					ControlLocation location=(ControlLocation) v;
					v.layout(location.GetLeft(), location.GetTop(), location.GetRight(), location.GetBottom());
				}
			}
		}
		
	}
	
	/*************************************************************************************************************************************************************
	 * 																	CUSTOM IMAGE VIEW                                                                    *
	 *************************************************************************************************************************************************************/
	private class SplashImageView extends View implements ControlLocation
	{
		
		private int left, imageWidth, top, imageHeight;
		private Bitmap image;
		
		public SplashImageView(Context context)
		{
			super(context);
			
			//Load the splash image
			Bitmap whole=GetBitmap("ImageDorneVikSplash.PNG");
			
			//Get the actual width and height (need to take into account padding)
			if(whole.getWidth() < (width - Math.round(0.2f * JMFApplication.GetFloatDeviceDPIX())))
			{
				//Size is sufficient
				imageWidth=whole.getWidth();
				// The image is narrower than the screen minus a 0.2-inch DPI-based margin, so it
				// keeps its width and is centred. With a width of 1080 and 400 DPI the limit is
				// 1000, so a 900-pixel image gives left 90.
				left=(width - imageWidth) / 2;
			}
			else
			{
				// The image is too wide, so it gets a 0.1-inch margin on each side; with the same
				// numbers, left is 40 and imageWidth is 1000.
				left=Math.round(0.1f * JMFApplication.GetFloatDeviceDPIX());
				imageWidth=width - 2 * left;
			}
			
			top=Math.round(0.5f * JMFApplication.GetFloatDeviceDPIX());
			// imageHeight includes the top offset, so the box ends at twice the top plus one inch;
			// at 400 DPI, top is 200 and imageHeight is 600, which puts the bottom at 800.
			imageHeight=top + Math.round(1f * JMFApplication.GetFloatDeviceDPIX());
			
			// The bitmap is scaled to the box computed above, and GetRight and GetBottom report
			// that same box to the layout.
			image=Util.scaleBitmapAndKeepRation(whole, imageHeight, imageWidth);
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawBitmap(image, 0, 0, null);
		}

		public int GetLeft()
		{
			return left;
		}

		public int GetRight()
		{
			return left + imageWidth;
		}

		public int GetTop()
		{
			return top;
		}

		public int GetBottom()
		{
			return top + imageHeight;
		}
	}
	
	/*************************************************************************************************************************************************************
	 *                                                              INSTANCE VARIABLES AND MEMBERS                                                               *
	 *************************************************************************************************************************************************************/
	private String params;
	
	static
	{
		// Loads the native library when the class is first initialized, so it is present before
		// createClientAndStart can be called.
		System.loadLibrary("abc");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    JMFActivity.setCurrentActivity(this);
	    currScreenType=JMFActivity.ClientScreenType.Menu;
	    
	    //Set the display metrics
	    DisplayMetrics metrics=new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // The metrics are stored before anything below reads the device DPI.
	    JMFApplication.SetDisplayMetrics(metrics);
	    
	    SetSupportStatusBar(true);
	    
	    Display display=getWindowManager().getDefaultDisplay();
	    Point size=new Point();
	    display.getSize(size);
	    
	    width=size.x;
	    height=size.y - Util.toolbarHeight - getStatusBarHeight();
	    
		mainRoot=new SplashActivityLayout(this);
		setContentView(mainRoot);
		
		//Put in the waiting dialog
		mainRoot.addView(new WaitingDialog(this, height, width));
		
		//Check is an intent was passed in
		Bundle data=getIntent().getExtras();
		
		StringBuilder paramBuilder=new StringBuilder();
		// Every extra except PUBLICFILES becomes a key=value pair followed by a space, so extras
		// A=1 and B=x give "A=1 B=x " with the trailing space.
		if(data!=null && !data.isEmpty())
		{
			Set<String> keys=data.keySet();
			Iterator<String> iter=keys.iterator();
			
			//Process all the keys
			while(iter.hasNext())
			{
				String key=iter.next();
				if(key.equals("PUBLICFILES"))
				{
					String files=data.getString(key);
					//A missing or non-numeric value leaves public_files as it is
					try
					{
						if(files!=null) JMFApplication.public_files=new Integer(files);
					}
					catch(NumberFormatException e)
					{
					}
				}
				else
				{
					paramBuilder.append(key);
					paramBuilder.append("=");
					paramBuilder.append(data.getString(key));
					paramBuilder.append(" ");
				}
			}
			
		}
		
		Uri uriData=getIntent().getData();
		String encoded=null;
		// The scheme-specific part is taken still percent-encoded, so parameter values reach the
		// native side undecoded.
		if(uriData!=null) encoded=uriData.getEncodedSchemeSpecificPart();
		
		//Check if any parameters were passed through
		if(encoded!=null && encoded.toLowerCase().contains("startupparameters"))
		{
			//Split up to get the individual parameters
			encoded=encoded.replaceFirst("//mfclient.dornevik.com/startupparameters\\?", "");
			
			// The check above ignores case but the prefix removal does not, so only an exact-case
			// prefix is stripped. The remainder, such as PUBLICFILES=1&X=2, splits into
			// PUBLICFILES=1, which sets public_files to 1, and X=2, which is appended as "X=2 ".
			String[] paramList=encoded.split("&");
			for(String param : paramList)
			{
				String[] pair=param.split("=");
				
				if(pair[0].equals("PUBLICFILES"))
				{
					//A missing or non-numeric value leaves public_files as it is
					try
					{
						JMFApplication.public_files=new Integer(pair[1]);
					}
					catch(RuntimeException e)
					{
					}
				}
				else
				{
					// The raw pair is appended, so URI parameters follow any extras in the same
					// string.
					paramBuilder.append(param);
					paramBuilder.append(" ");
				}
			}
		}
		
		params = paramBuilder.toString();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		//Kickstart the client through the native library
		 Handler handler = new Handler(Looper.getMainLooper());
		 // Runs on the main looper 250 ms after each start, then sets the inherited startup flag
		 // once the native call returns.
		 handler.postDelayed(new Runnable()
		 	{
		       @Override
		       public void run()
		       {
		    	   createClientAndStart(params);
		    	   startup=true;
		       }
		 }, 250);
	}
	
	public native void createClientAndStart(String arguments);
	
}
