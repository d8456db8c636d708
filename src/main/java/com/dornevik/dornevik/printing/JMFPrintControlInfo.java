/*
 * Turns one control's print description, a positional array of strings and bitmaps, into typed
 * fields and a page rectangle in points. Sizes, colors, flags and font settings arrive as strings
 * and are parsed in the constructor, which throws if an entry is missing or not numeric. For grid
 * controls, the constructor then calls two native lookups keyed by page and control number to fill
 * a JMFGridPrintInfo with column and row data. Getters expose the parsed values, and
 * dumpPrintControlInfo writes them to the debug log.
 */
package com.dornevik.dornevik.printing;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.dornevik.dornevik.JMFResultInputMechanism;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.util.ControlType;

public class JMFPrintControlInfo {

	private static final String LOG_TAG = "JMFPrintControlInfo";
	
	private String mControlName = null;
	private ControlType mControlType = null;
	private JMFResultInputMechanism mInputMechanism = null;
	private JMFGridPrintInfo mGrid = null;
	private int mPageNum = 0;
	private int mControlNum = 0;
	private double mControlHeight = 0;
	private double mControlWidth = 0;
	private String mStringPrintValue = null;
	private int mForeColor = 0;
	private int mBackgroundColor = 0;
	private int mBackColorBlend = 0;
	private double mLeftOrigin = 0;
	private double mTopOrigin = 0;	
	private float mLineWidth = 0;
	private JMFFont mFont = null;	
	private RectF mControlRect = null;	
	private Bitmap mImageDown = null;
	private Bitmap mImageUp = null;
	private Bitmap mImagePrintValue = null;
	private double mCornerWidth = 0;	
	private String mBarcodeOptions = null;
	private int mShapeStyle = 0;
	private int mLabelAlignment = 0;

	/**
	 * Expects at least 24 entries in controlInfo, read by fixed index. Entries 11, 12 and 16 must
	 * be Bitmaps or null, and the rest must be Strings. A short array, a wrong type or a bad
	 * number string throws out of the constructor.
	 */
	public JMFPrintControlInfo(int pageNumber, int controlNumber, Object[] controlInfo){
		mPageNum = pageNumber;
		mControlNum = controlNumber;
		
		mControlName = (String) controlInfo[0];
		mControlHeight = Double.parseDouble((String)controlInfo[1]);
		mControlWidth = Double.parseDouble((String) controlInfo[2]);
		mStringPrintValue = (String) controlInfo[3];
		mBackgroundColor = Integer.parseInt((String) controlInfo[4]);
		mBackColorBlend = Integer.parseInt((String) controlInfo[5]);
		mForeColor = Integer.parseInt((String) controlInfo[6]);
		int controlType = Integer.parseInt((String) controlInfo[7]);
		// The type code picks the enum value, and what index 8 means depends on it. An unknown
		// code leaves mControlType null and only logs a warning, and the remaining fields are
		// still parsed.
		if(controlType == ControlType.Step.getType()){
			mControlType = ControlType.Step;
			String checkOperator = (String) controlInfo[8];
			// Only the exact string "checkbox" sets an input mechanism; any other value leaves it
			// null.
			if(checkOperator.equals("checkbox")){
				mInputMechanism = JMFResultInputMechanism.CheckBox;
			}
		}else if(controlType == ControlType.Shape.getType()){
			mControlType = ControlType.Shape;
			String shapeStyle = (String) controlInfo[8];
			// A null style keeps the default shape style of 0.
			if(shapeStyle != null){
				mShapeStyle = Integer.parseInt(shapeStyle);
			}
		}else if(controlType == ControlType.Grid.getType()){
			mControlType = ControlType.Grid;
		}else if(controlType == ControlType.GroupBox.getType()){
			mControlType = ControlType.GroupBox;
		}else{
			Log.w(LOG_TAG, "ControlType " + controlType + " not supported for printing operations.");			
		}
		
		mBarcodeOptions = (String) controlInfo[9];
		mCornerWidth = Double.parseDouble((String) controlInfo[10]);
		mImageUp = (Bitmap) controlInfo[11];
		mImageDown = (Bitmap) controlInfo[12];
		mLineWidth = (float) Double.parseDouble((String)controlInfo[13]);
		// Origins and sizes are in inches and are scaled by POINTS_PER_INCH for the rect below.
		// For example, a left origin of 1.0 and a width of 2.5 give a rect running from 72 to 252
		// points horizontally.
		mLeftOrigin = Double.parseDouble((String) controlInfo[14]);
		mTopOrigin = Double.parseDouble((String) controlInfo[15]);
		mImagePrintValue = (Bitmap) controlInfo[16];
		mLabelAlignment = Integer.parseInt((String) controlInfo[17]);
		mFont = new JMFFont((String) controlInfo[18], Double.parseDouble((String) controlInfo[19]), DeviceDriverHelper.boolFromString((String) controlInfo[20]), 
				DeviceDriverHelper.boolFromString((String) controlInfo[21]), DeviceDriverHelper.boolFromString((String) controlInfo[22]), DeviceDriverHelper.boolFromString((String) controlInfo[23]));
        // Right and bottom include the left and top offset; values are in points.
		mControlRect = new RectF((float)(mLeftOrigin * JMFPrintInfoObject.POINTS_PER_INCH), (float)(mTopOrigin * JMFPrintInfoObject.POINTS_PER_INCH), 
				(float)((mLeftOrigin + mControlWidth) * JMFPrintInfoObject.POINTS_PER_INCH), (float)((mTopOrigin + mControlHeight) * JMFPrintInfoObject.POINTS_PER_INCH));
		
		// This must run after mPageNum and mControlNum are set, because the native lookups are
		// keyed on them.
		if(mControlType == ControlType.Grid){
			requestGridInformation();
		}
	}
	
	/**
	 * Sets only the name, size and value. Type, font, grid and rect stay null, and no grid data is
	 * fetched.
	 */
	public JMFPrintControlInfo(String name, double height, double width, String printValue){
		mControlName = name;
		mControlHeight = height;
		mControlWidth = width;
		mStringPrintValue = printValue;
	}
	
	/**
	 * Columns are fetched first, and the JMFGridPrintInfo is built from them. Rows are requested
	 * only if that grid exists, so a null column result leaves mGrid null and skips the row
	 * lookup. The row data is added with the grid's current row count.
	 */
	private void requestGridInformation() {		
		Object[] columnInfo = JNIGetGridColumnInfo(mPageNum, mControlNum);
		if(columnInfo != null){
			mGrid = new JMFGridPrintInfo(this, columnInfo);
		}
		//Get row information for the grid that was created.
		if(mGrid != null){
			Object[] rowInfo = JNIGetGridInfo(mPageNum, mControlNum);
			if(rowInfo != null){
				mGrid.addRowInfo(rowInfo, mGrid.getNumRows());
			}
		}
	}
	
	/**
	 * Native lookups keyed by page and control number; a null result from either makes
	 * requestGridInformation skip the step that needs it.
	 */
	private native Object[] JNIGetGridColumnInfo(int pageNum, int controlNum);
	private native Object[] JNIGetGridInfo(int pageNum, int controlNum);
	
	public String getName() { return mControlName; }
	
	public double getHeight(){ return mControlHeight; }
	
	public double getWidth(){ return mControlWidth; }
	
	public float getLineWidth(){ return mLineWidth; }
	
	public String getStringPrintValue() { return mStringPrintValue; }
	
	public JMFFont getFont() { return mFont; }
		
	public int getForeColor() { return mForeColor; }
	
	public ControlType getControlType() { return mControlType; }
	
	public int getBackgroundColor() { return mBackgroundColor; }
	public int getBackColorBlend() { return mBackColorBlend; }

	public JMFGridPrintInfo getGrid() { return mGrid; }
		
	public double getLeftOrigin() { return mLeftOrigin; }

	public double getTopOrigin() { return mTopOrigin; }
	
	public RectF getControlRect() { return mControlRect; }
	
	public JMFResultInputMechanism getInputMechanism(){ return mInputMechanism; }
	
	public Bitmap getImageDownValue() { return mImageDown; }
	
	public Bitmap getImageUp() { return mImageUp; }
	
	/**
	 * controlOnPage is used only as a label in the log. Pixel dimensions are logged only for the
	 * up image, even when other bitmaps exist.
	 */
	public void dumpPrintControlInfo(int controlOnPage){
		Log.d(LOG_TAG, "Control number (on page): " + controlOnPage);
		Log.d(LOG_TAG, "Control name: "+ getName());
		Log.d(LOG_TAG, "Control type: " + getControlType());
		Log.d(LOG_TAG, "Control Input Mechanism: " + getInputMechanism());
		Log.d(LOG_TAG, "Control Height: "+ getHeight());
		Log.d(LOG_TAG, "Control Width: "+ getWidth());
		Log.d(LOG_TAG, "Control String value: "+ getStringPrintValue());
		if(mFont != null){
			Log.d(LOG_TAG, "Control Font: " + getFont().toString());
		}
		Log.d(LOG_TAG, "Control Top Origin: " + getTopOrigin());
		Log.d(LOG_TAG, "Control Left Origin: " + getLeftOrigin());
		Log.d(LOG_TAG, "Control BG color: " + getBackgroundColor());
		Log.d(LOG_TAG, "Control BG color blend: " + getBackColorBlend());
		Log.d(LOG_TAG, "Control Fore Color: " +getForeColor());
		Log.d(LOG_TAG, "Control Line Width: " + getLineWidth());
		Log.d(LOG_TAG, "Control rect: " + getControlRect());
		if(getImagePrintValue() != null){
			Log.d(LOG_TAG, "Control has image print bitmap.");
		}
		if(getImageDownValue() != null){
			Log.d(LOG_TAG, "Control has image down bitmap.");
		}
		if(getImageUp() != null){
			Log.d(LOG_TAG, "Control has image up bitmap.");
		}
		
		if(getImageDownValue() == null && getImageUp() == null && getImagePrintValue() == null){
			Log.d(LOG_TAG, "Control has no image content.");
		}else{
			
			Bitmap b;
			if((b = getImageUp()) != null){
				Log.d(LOG_TAG, "Control image is " + b.getWidth() + " pixels wide x " + b.getHeight() + " pixels high");
			}
		}
		
		// Grid details are dumped only for grid controls.
		if(mControlType == ControlType.Grid){
			mGrid.dumpGridInfo();
		}
		Log.d(LOG_TAG, "-----------------------------------------------------------------------");
	}

	public Bitmap getImagePrintValue() {
		return this.mImagePrintValue;
	}
	
	public double getCornerWidth(){
		return this.mCornerWidth;
	}
	
	public int getShapeStyle(){
		return this.mShapeStyle;
	}
	
	public int getLabelAlignment(){
		return this.mLabelAlignment;
	}
	
}
