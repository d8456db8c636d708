/*
 * Builds list rows from a layout, setting each row's icon from a resource-id array matched to the
 * list by position.
 */
package com.dornevik.dornevik.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dornevik.dornevik.R;

public class CustomListAdapter extends ArrayAdapter<String>{

	private final Activity context;
	private final Integer[] imgid;


	public CustomListAdapter(Activity context, String[] list, Integer[] imgid){
		super(context,R.layout.mylist, list);
		this.context = context;
		this.imgid = imgid;
	}

	/**
	 * Inflates a fresh row on every call and sets only its icon. imgid needs an entry for each
	 * position, or the lookup throws.
	 */
	public View getView(int position, View view, ViewGroup group){
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.mylist, null, true);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		imageView.setImageResource(imgid[position]);
		return rowView;
    }
}
