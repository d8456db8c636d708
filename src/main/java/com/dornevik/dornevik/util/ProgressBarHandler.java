package com.dornevik.dornevik.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A helper class for using the ProgressBar. A single ProgressBar (spinner) can have its visibility turned on or off.
 */
public class ProgressBarHandler 
{
	private Context mContext;
	private ProgressBar mProgressBar;

	/**
	 * The context must be an Activity, or the cast fails. A full-size layout with a centred
	 * spinner is added to the root view and starts hidden.
	 */
	public ProgressBarHandler(Context context) 
	{
		mContext 				= context;

		ViewGroup rootView      = (ViewGroup)((Activity)mContext).findViewById(android.R.id.content).getRootView(); //must be added to the top view of the page
		mProgressBar 			= new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		mProgressBar.setIndeterminate(true);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		RelativeLayout layout = new RelativeLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(mProgressBar);
		rootView.addView(layout, params);
		hide();
	}

	public void show()
	{
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		// INVISIBLE keeps the overlay in the layout; only the spinner stops showing.
		mProgressBar.setVisibility(View.INVISIBLE);
	}
}
