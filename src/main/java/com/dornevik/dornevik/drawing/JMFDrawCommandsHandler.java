/*
 * Collects drawing commands and renders them into one bitmap of a fixed size. The command list
 * grows through InitDrawingCommands and AddDrawingCommand. ExecuteDrawingCommands draws every
 * command in insertion order onto a fresh ARGB_8888 bitmap and returns it PNG-encoded, so later
 * commands paint over earlier ones. The constructor also resolves the app's private "Drawing"
 * directory, which savePNGtoFile empties before writing a file.
 */
package com.dornevik.dornevik.drawing;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.dornevik.dornevik.activities.Drawing;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.printing.JMFFont;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class JMFDrawCommandsHandler {

	private static final String LOG_TAG = "JMFDrawCommandsHandler";
    
    private ArrayList<JMFDrawCommand> mDrawCommands = new ArrayList<JMFDrawCommand>();
    
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
	
	/**
	 * The size of the attribute array each command expects. JMFDrawCommand reads indices 0 through
	 * 21.
	 */
	public static final int COMMAND_ATTRIBS = 23;
	
	public JMFDrawCommandsHandler(int width, int height) {
		mBitmapWidth = width;
		mBitmapHeight = height;
		
		// prepare a temp dir
		ContextWrapper cw = new ContextWrapper(DeviceDriverHelper.getInstance(null).getContext());
        // Context.getDir creates the directory if needed, so mTempDir is set before any save.
        mTempDir = cw.getDir(mDrawingDirectory, android.content.Context.MODE_PRIVATE);

		Log.d(LOG_TAG, "JMFDrawCommandsHandler constructor called; width: " + width + "; height: " + height);
	}
	
	/**
	 * Each element must itself be an Object[] of command attributes, or the cast throws. The
	 * commands are appended, so repeated calls add to the list rather than replacing it.
	 */
	public void InitDrawingCommands(Object[] attribs)
	{
    	int count = attribs.length;
    	for (int i=0; i < count; i++)
    	{
    		Object[] currCmd = (Object[]) attribs[i];
    		JMFDrawCommand drawCommand = new JMFDrawCommand();
    		drawCommand.InitDrawingCommand(currCmd);
    		mDrawCommands.add(drawCommand);
    	}
		
    }
	
	public void AddDrawingCommand(Object[] attribs)
	{
		JMFDrawCommand drawCommand = new JMFDrawCommand();
		drawCommand.InitDrawingCommand(attribs);
		mDrawCommands.add(drawCommand);
    }
	
	/**
	 * Returns the width and height as strings in that order. A null text is measured as "Xj_",
	 * which gives a line height covering an ascender and a descender.
	 */
	public static Object[] GetTextPixelSize(String text, Object[] inFont)
    {
    	
    	JMFFont drawFont = new JMFFont(inFont);
    	
    	if (text == null) {
    		// 'text' is null so default to "Xj_" string
    		JMFTextSize textSizeXj = drawFont.textSize("Xj_");
    		return textSizeXj.toObjArray();
    	}
        
        JMFTextSize textSize = drawFont.textSize(text);
        
        return textSize.toObjArray();
    }
	
    public byte[] ExecuteDrawingCommands()
	{
		Bitmap bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bmp);
    	for (JMFDrawCommand drawCommand : mDrawCommands)
    	{
    		drawCommand.drawThisCommand(canvas);
    	}
		ByteArrayOutputStream out = null;
    	try
    	{
    		out = new ByteArrayOutputStream();
    		// for returning bytes
    		bmp.compress(Bitmap.CompressFormat.PNG, 0, out);

    	} catch (Exception e) {
    		Log.v("log_tag", e.toString());
    	}

		// out is null only if creating the stream itself threw. A compress failure after that
		// still returns the bytes written so far.
		if (out != null) {
			return out.toByteArray();
		} else {
			return null;
		}
	}

	private File mTempDir;
    private static final String mDrawingDirectory = "Drawing";
	private File mPNGSave = null;
    
    /**
     * Saves a PNG rendering of 'bmp' into the app's private "Drawing"
     * directory, under a name built from the current date, time and a
     * random number.
     * @param bmp Bitmap to be rendered to a file.
     */
	void savePNGtoFile(Bitmap bmp) {

		// Clears every file already in the directory first, so the new PNG is the only file left
		// unless a delete fails. The random suffix keeps names distinct when two saves fall within
		// the same time value.
		prepareDirectory();
		try {
			// open the file for output
			String baseName = Drawing.getTodaysDate() + "_" 
									+ Drawing.getCurrentTime() + "_" 
									+ Math.random();
			String newPNG = baseName + ".png";
	        File newImageFile = new File(mTempDir, newPNG);
			FileOutputStream stream = new FileOutputStream(newImageFile);

	        bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);   

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	private boolean prepareDirectory() 
	{
	    try 
	    {
	        if (makedirs())
	        {
	            return true;
	        } else {
	            return false;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	}
	/**
	 * Works on mTempDir, the app's private "Drawing" directory that savePNGtoFile writes to. It
	 * empties that directory's files on every call.
	 */
	private boolean makedirs()
	{
	    File tempdir = mTempDir;
	    if (!tempdir.exists())
	        tempdir.mkdirs();

	    if (tempdir.isDirectory())
	    {
	        File[] files = tempdir.listFiles();
	        for (File file : files)
	        {
	            // A subdirectory that is not empty cannot be deleted. It is reported and left in
	            // place.
	            if (!file.delete())
	            {
	                System.out.println("Failed to delete " + file);
	            }
	        }
	    }
	    return(tempdir.isDirectory());
	}
}
