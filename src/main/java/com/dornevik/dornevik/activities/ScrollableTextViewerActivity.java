/*
 * Shows text in a scrolling TextView, taken either from bytes in the launch Intent under
 * filecontent or from the file named by the filename extra, read line by line. The file is deleted
 * when the activity is finally destroyed.
 */
package com.dornevik.dornevik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dornevik.dornevik.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ScrollableTextViewerActivity extends Activity
{

	private TextView mTextView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrolling_text_layout);
		
		//Loading the TextView from the layout
		mTextView=(TextView)findViewById(R.id.textwindow);
		
		//Depending on the type of file we are trying to load, we set the
		//text in the window.
		
		Intent launchIntent=getIntent();
		
		//See if a simple string of data, such as an edittextbox, was passed
		//Or, is a temp file that we must load our text from.
		if (launchIntent.hasExtra("filecontent")){
			
			byte[] filedata = launchIntent.getByteArrayExtra("filecontent");
			
			//Simply load the text and display it
			StringBuilder text = new StringBuilder();
			
			// The bytes are decoded as UTF-8 whatever the platform default is.
			text.append(new String(filedata, StandardCharsets.UTF_8));
			
			mTextView.setText(text.toString());
		}
		else {
			//Load the text as a result of stored data in a text file.
			loadTextFromFile();
		}
		
		   
	}
	
	@Override
	public void onDestroy()
	{
		//Now that we are done, delete the file to prevent it from lying around; a rotation's new
		//screen still reads it
		Intent launchIntent=getIntent();
		// Deletion is skipped while isChangingConfigurations is true, so the recreated instance
		// can still open the file.
		if(launchIntent.hasExtra("filename") && !isChangingConfigurations())
			(new File(launchIntent.getStringExtra("filename"))).delete();
		
		super.onDestroy();
	}
	
	private void loadTextFromFile()
	{
		//Loads the text from a file into a TextView
		Intent launchIntent=getIntent();
		StringBuilder strBuild=new StringBuilder();
		
		if(launchIntent.hasExtra("filename"))
		{
			//Load from the filename
			//Open the file for reading
			String filename=launchIntent.getStringExtra("filename");
			
			FileInputStream fstream = null;
			
			//Open the input stream
			try {
				fstream = new FileInputStream(filename);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			
			//Nothing to show if the file could not be opened
			if (fstream == null) return;
			
			//Transform to a char buffer
			DataInputStream in=new DataInputStream(fstream);
			// An InputStreamReader with no charset uses the platform default, unlike the UTF-8
			// decoding of filecontent.
			BufferedReader reader=new BufferedReader(new InputStreamReader(in));
			
			//Reads a line at a time
			String line;
			try
			{
				line=reader.readLine();
				while(line!=null)
				{
					// Every line, the last included, gets a \n, so CRLF endings come out as \n and
					// non-empty text always ends with a newline.
					strBuild.append(line + "\n");
					line=reader.readLine();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// Closing the outer stream also closes the file stream it wraps.
					in.close();
				}
				catch (IOException e)
				{
					//Failure to close is ignored
				}
			}
			
			// If a read error happens partway through, the lines read before it are still shown.
			mTextView.setText(strBuild.toString());
		}
		
	}
	
}
