/*
 * Lets the user browse the file system from /sdcard/, listing directories before files, and
 * returns a picked file's bytes. Directory clicks rebuild the list in place through fill. A file
 * click reads the file and publishes the bytes in the static JMFActivity.uploadFile. When the
 * launching intent carried a callback binder, it also sends them through JMFInputResultCallback,
 * then finishes with RESULT_OK.
 */
package com.dornevik.dornevik.controls.fileattachment;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dornevik.dornevik.R;
import com.dornevik.dornevik.ResultValueType;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.devicemanager.JMFInputResultCallback;
import com.dornevik.dornevik.devicemanager.JMFResultObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity{

	private File currentDir;
	private FileArrayAdapter adapter;
	private JMFInputResultCallback mResultCallback = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentDir = new File("/sdcard/");
		fill(currentDir);
		Intent intent = getIntent();
		// The callback is optional; without this extra, results travel only through
		// JMFActivity.uploadFile.
		if (intent.hasExtra("result_callback")){
			Bundle bundle = intent.getBundleExtra("result_callback");

			if (bundle != null)
			{
				DeviceDriverHelper helper = DeviceDriverHelper.getInstance(null);
				mResultCallback = helper.getResultCallbackTarget(bundle.getBinder("result_callback"));
			}
		}
	}

	private void fill(File f)
	{
		File[]dirs = f.listFiles();
		this.setTitle("Current Dir: "+f.getName());
		List<Item>dir = new ArrayList<Item>();
		List<Item>fls = new ArrayList<Item>();
		// Any exception while listing ends the loop silently, keeping the entries gathered so far.
		try{
			for(File ff: dirs)
			{
				Date lastModDate = new Date(ff.lastModified());
				DateFormat formater = DateFormat.getDateTimeInstance();
				String date_modify = formater.format(lastModDate);
				if(ff.isDirectory()){

					// The entry count is 0 when the subdirectory cannot be listed.
					File[] fbuf = ff.listFiles();
					int buf = 0;
					if(fbuf != null){ 
						buf = fbuf.length;
					}
					else buf = 0; 
					String num_item = String.valueOf(buf);
					if(buf == 0) num_item = num_item + " item";
					else num_item = num_item + " items";
					
					// The last argument is a type tag that onListItemClick reads to decide between
					// navigating and picking a file.
					dir.add(new Item(ff.getName(),num_item,date_modify,ff.getAbsolutePath(),"directory_icon"));
				}
				else
				{
					fls.add(new Item(ff.getName(),ff.length() + " Byte", date_modify, ff.getAbsolutePath(),"file_icon"));
				}
			}
		}catch(Exception e)
		{   

		}
		// Each group is sorted on its own before files are appended, so every directory precedes
		// every file.
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// The parent entry goes first in any folder whose name is not sdcard, compared without
		// case.
		if(!f.getName().equalsIgnoreCase("sdcard"))
			dir.add(0,new Item("..","Parent Directory","",f.getParent(),"directory_up"));
		adapter = new FileArrayAdapter(FileChooser.this,R.layout.file_view,dir);
		this.setListAdapter(adapter);	
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Item o = adapter.getItem(position);
		if(o.getImage().equalsIgnoreCase("directory_icon")||o.getImage().equalsIgnoreCase("directory_up")){
			currentDir = new File(o.getPath());
			fill(currentDir);
		}
		else
		{
			onFileClick(o);
		}
	}
	public static byte[] convertFileToByteArray(File f)
	{
		byte[] byteArray = null;
		try
		{
			InputStream inputStream = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads in 8192-byte chunks until read returns -1, so a 20000-byte file takes reads of
			// 8192, 8192 and 3616 bytes; returns null when an IOException occurs.
			byte[] b = new byte[8192];
			int bytesRead =0;

			while ((bytesRead = inputStream.read(b)) != -1)
			{
				bos.write(b, 0, bytesRead);
			}

			byteArray = bos.toByteArray();
			inputStream.close();
			bos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return byteArray;
	}

	private void onFileClick(Item o)
	{

		String name = o.getName();
		// Takes the text after the last dot, or the whole name when there is none: photo.PNG gives
		// PNG, README gives README.
		String extension = name.substring(name.lastIndexOf('.') + 1);
		if (extension.equalsIgnoreCase("MP3") || extension.equalsIgnoreCase("WAV"))
		{
			// audio files get no special handling
		}
		boolean gotBitmap = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] blob = null;
		// The image test is case-sensitive on the name, so photo.PNG falls through to the raw byte
		// path.
		if(o.getName().contains(".jpg")||o.getName().contains(".gif")||o.getName().contains(".png"))
		{	
			Bitmap bitmap ;
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

			bitmap = BitmapFactory.decodeFile(o.getPath(),bmOptions);
	
	    	// Images are decoded and re-encoded as PNG at quality 100, so the bytes sent are PNG
	    	// whatever the source format.
	    	try{ bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			} catch(Exception e){
				e.printStackTrace();
			}
			gotBitmap = true;
		}
		else
		{
			File file  = new File(o.getPath());
			// For a missing file blob stays null, and null is what gets published.
			if(file.exists())
			{
				try {
					blob = convertFileToByteArray(file);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		Intent intent = new Intent();

		if(gotBitmap)
		{		
			JMFActivity.uploadFile = baos.toByteArray();
			// When a callback exists, it gets a second toByteArray copy, an array separate from
			// the one stored in uploadFile.
			if (mResultCallback != null)
				mResultCallback.gotInputResult(new JMFResultObject(ResultValueType.Blob, baos.toByteArray(), name, extension));
			
		}else
		{
			
			JMFActivity.uploadFile = blob ;
			if (mResultCallback != null)
			mResultCallback.gotInputResult(new JMFResultObject(ResultValueType.Blob, blob, name, extension));

		}
		// The returned intent carries no data; callers receive the file through uploadFile or the
		// callback.
		setResult(RESULT_OK, intent);
		
		finish();        

	}


}
