/*
 * Holds page-level print settings and groups parsed controls by page number. One constructor sets
 * background, page count and page size through initPrintAttributes. The other sets orientation and
 * margins, and initPrintAttributes can be called later on that same instance to add the rest.
 * addControlsToMap parses each control as it arrives, and getPageControls hands back the list
 * built for a page.
 */
package com.dornevik.dornevik.printing;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class JMFPrintInfoObject {

	/**
	 * Used by JMFPrintControlInfo to turn inch values into points.
	 */
	public static final int POINTS_PER_INCH = 72;
	private int mBackgroundColor;
	private Bitmap mBackgroundImage = null;
	private boolean mIsLandscape = false;
	
	private double mPageHeight = 0;
	private double mPageWidth = 0;
	private double mLeftMargin = 0;
	private double mRightMargin = 0;
	private double mTopMargin = 0;
	private double mBottomMargin = 0;

	private int mPageCount = 0;
	
	/**
	 * The key is the page number, and each list keeps controls in the order addControlsToMap was
	 * called for that page.
	 */
	private HashMap<Integer, ArrayList<JMFPrintControlInfo>>mPageToControlsMap = new HashMap<Integer, ArrayList<JMFPrintControlInfo>>();
	
	public JMFPrintInfoObject(int backGroundColor, Bitmap backgroundImage, int pageCount,
			double pageHeight, double pageWidth){
		initPrintAttributes(backGroundColor, backgroundImage, pageCount, pageHeight, pageWidth);
	}
	
	/**
	 * A margin of exactly -1 becomes 0, and any other value is kept as given.
	 */
	public JMFPrintInfoObject(boolean isLandScape, double left, double right, double top, double bottom){
		mIsLandscape = isLandScape;
		mRightMargin = right;
		mLeftMargin = left;
		mTopMargin = top;
		mBottomMargin = bottom;
		
		//Just a check to make sure we're not sending back -1 as a margin value.
		//A margin of -1 is treated as zero.
		if(mRightMargin == -1){
			mRightMargin = 0;
		}
		
		if(mLeftMargin == -1){
			mLeftMargin = 0;
		}
		
		if(mTopMargin == -1){
			mTopMargin = 0;
		}
			
		if(mBottomMargin == -1){
			mBottomMargin = 0;
		}
	}
	
	public void initPrintAttributes(int backGroundColor, Bitmap backgroundImage, int pageCount,
			double pageHeight, double pageWidth){
		mBackgroundColor = backGroundColor;
		mBackgroundImage = backgroundImage;
		mPageCount = pageCount;
		mPageHeight = pageHeight;
		mPageWidth = pageWidth;
	}
	
	/**
	 * The control is parsed before it is added, and for grids this includes the native lookups. If
	 * parsing throws, nothing is added for that call. Putting an existing list back under its page
	 * number leaves the map unchanged.
	 */
	public void addControlsToMap(int pageNumber, int controlNumber, Object[] controlInfo){
		ArrayList<JMFPrintControlInfo> controlArray;
		if(mPageToControlsMap.containsKey(pageNumber)){
			controlArray = mPageToControlsMap.get(pageNumber);
		}else{
			controlArray = new ArrayList<JMFPrintControlInfo>();
		}
		controlArray.add(new JMFPrintControlInfo(pageNumber, controlNumber, controlInfo));
		mPageToControlsMap.put(pageNumber, controlArray);		
	}
	
	public int getPageCount() { return mPageCount; }
	
	public double getLeftMargin(){ return mLeftMargin; }
	
	public double getRightMargin(){ return mRightMargin; } 
	   
    public double getTopMargin(){ return mTopMargin; }
    
    public double getBottomMargin(){ return mBottomMargin; }
	
	/**
	 * Returns the stored list itself rather than a copy, or null for a page that never had a
	 * control added.
	 */
	public ArrayList<JMFPrintControlInfo> getPageControls(int pageNumber){
		if(mPageToControlsMap.containsKey(pageNumber)){
			return mPageToControlsMap.get(pageNumber);
		}
		return null;
	}
	
	public int getBackgroundColor() { return mBackgroundColor; }
	
	public Bitmap getBackgroundImage() { return mBackgroundImage; }
	
	public double getPageHeight(){ return mPageHeight; }
	
	public boolean isLandscape(){ return mIsLandscape; }
	
	public double getPageWidth(){ return mPageWidth; }
}
