/*
 * Writes bitmaps and byte arrays to timestamped temporary files and returns their paths, or null
 * on failure. Every write goes through createTemporaryFilename, which maps the file type to an
 * extension and folder and then calls createTempDir. That call creates the folder if needed and
 * deletes any file in it older than 30 minutes, so old temporary files are purged whenever a new
 * name is made.
 */
package com.dornevik.dornevik.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.dornevik.dornevik.activities.Drawing;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    private static final String LOG_TAG = "FileHelper";
    private static final long FILE_RETENTION_MINUTES = 30;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long FILE_RETENTION_MILLIS = FILE_RETENTION_MINUTES * 60 * 1000;

    /**
     * Only PNG, PDF, TXT and BMP are mapped, case-insensitively. PNG, PDF and BMP share the
     * Drawing folder, and TXT uses Text.
     */
    public static String createTemporaryFilename(String fileType, boolean useSecureStorage)
    {
    	String extension = null;
    	String dirName = null;

    	if(fileType.equalsIgnoreCase("PNG"))
    	{
    		extension = ".png";
    		dirName = "Drawing";
    	}
        else if(fileType.equalsIgnoreCase("PDF"))
        {
            extension = ".pdf";
            dirName = "Drawing";
        }
    	else if(fileType.equalsIgnoreCase("TXT"))
    	{
    		extension = ".txt";
    		dirName = "Text";
    	}
    	else if(fileType.equalsIgnoreCase("BMP"))
    	{
    		extension = ".bmp";
    		dirName = "Drawing";
    	}
    	
		String tmpDir = createTempDir(dirName, useSecureStorage);
	
		if(tmpDir != null)
		{
			String todaysDate = Drawing.getTodaysDate();
			String currentTime = Drawing.getCurrentTime();
			String random = String.valueOf(Math.random());
			// The Math.random suffix keeps apart two names requested in the same instant, and
			// tmpDir already ends in '/'.
			String tempFileName = todaysDate + "_" + currentTime + "_" + random;
			return tmpDir + tempFileName + extension;
		}
		else
		{
			return null;
		}
    }

    // create a png file
    public static String createBitmapFile(Bitmap b, boolean useSecureStorage)
    {
    	// The path comes from the BMP mapping and so ends in .bmp, while the bytes written are PNG
    	// encoded.
    	String filename = createTemporaryFilename("BMP", useSecureStorage);
    	if(filename == null)
    		return filename;
        FileOutputStream out = null;
        
        try 
        {
            out = new FileOutputStream(filename);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // PNG is a lossless format, the compression factor (100) is ignored
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
            // A null return tells the caller that the file could not be opened.
            filename = null;
        } 
        finally 
        {
            try
            {
                if (out != null) 
                {
                    out.close();
                }
            }
            catch (IOException e) 
            {
                // ignore error
            }
        }
        
        return filename;
    }

	public static String createTemporaryFile(String fileType, byte [] data, boolean useSecureStorage)
	{
		// Any type that createTemporaryFilename maps is allowed, and open and write errors both
		// yield null.
		String filename = createTemporaryFilename(fileType, useSecureStorage);
		if(filename == null)
			return filename;
	    FileOutputStream out = null;
	    
	    try 
	    {
	        out = new FileOutputStream(filename);
	        out.write(data, 0, data.length);
	    } 
	    catch (FileNotFoundException e) 
	    {
	        e.printStackTrace();
	        filename = null;
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    	filename = null;
	    }
	    finally 
	    {
	        try
	        {
	            if (out != null) 
	            {
	                out.close();
	            }
	        }
	        catch (IOException e) 
	        {
	            // ignore error
	        }
	    }
	    
	    return filename;
	}
	
    public static String createTempPDFFile(byte [] data, boolean useSecureStorage)
    {
        // Same steps as createTemporaryFile with the PDF type.
        String filename = createTemporaryFilename("PDF", useSecureStorage);
        if(filename == null)
            return filename;
        FileOutputStream out = null;

        try
        {
            out = new FileOutputStream(filename);
            out.write(data, 0, data.length);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            filename = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            filename = null;
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                // ignore error
            }
        }

        return filename;
    }

    /*
	 * When the return value is non-null, this provides the directory where temporary files are to be placed.
     */
    private static String createTempDir(String dirName, boolean useSecureStorage)
    {
        File dir = null;
		String dirPath;

		// True builds a path under external storage. False uses the app's private directory from
		// the context that DeviceDriverHelper.getInstance(null) returns, given a trailing '/' like
		// the other branch.
		if (useSecureStorage)
		{
            dirPath = Environment.getExternalStorageDirectory() + "/" + dirName + "/";
			dir = new File(dirPath);
		}
		else
		{
	    	ContextWrapper cw = new ContextWrapper(DeviceDriverHelper.getInstance(null).getContext());
	    	dir = cw.getDir(dirName, Context.MODE_PRIVATE);
			dirPath = dir.getAbsolutePath() + "/";
		}

        if(!dir.exists())
    	{
    		// mkdirs also creates missing parent folders; its result is not checked, and
    		// isDirectory below guards the purge.
    		dir.mkdirs();
    	}
        
        if(dir.isDirectory())
        {
            // Purging runs on every name request, before the new file exists, so a file written
            // earlier stays for at least 30 minutes from its last change.
            File[] files = dir.listFiles();
            for(File f: files)
            {
                deleteOldFile(f);
            }
        }
        
        return dirPath;
    }

    private static void deleteOldFile(File f)
    {
    	// Age is measured from last modification. A file changed 95,000 ms ago is kept and logs as
    	// 1 minute old, since minutes use integer division.
    	long age = System.currentTimeMillis() - f.lastModified();
    	if (age > FILE_RETENTION_MILLIS)
    	{
    		boolean deleted = f.delete();
    		if(!deleted)
    		{
    			Log.w(LOG_TAG, "Failed to delete " + f + " of age " + (age/(60 * 1000)) + " minutes.");
    		}
    		else
    		{
    			Log.d(LOG_TAG, "Deleted " + f + " of age " + (age/(60 * 1000)) + " minutes.");
    		}
    	}
    	else
    	{
			Log.d(LOG_TAG, "Skipped deletion of file " + f + " of age " + (age/(60 * 1000)) + " minutes.");
    	}
    }
}
