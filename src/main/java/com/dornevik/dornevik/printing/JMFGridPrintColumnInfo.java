/*
 * Holds one print-grid column: its name, its width in inches (already divided by 96 in
 * JMFGridPrintInfo) and whether it is hidden. All of these are fixed at construction.
 */
package com.dornevik.dornevik.printing;

public class JMFGridPrintColumnInfo {

	private static final String LOG_TAG = "JMFGridPrintColumnInfo";
	
	private String mColName = null;
	private float mColWidth = (float) 0.0;
	private boolean mIsHidden = false;
	
	public JMFGridPrintColumnInfo(String colName, float colWidth, boolean isHidden) {
		mColName = colName;
		mColWidth = colWidth;
		mIsHidden = isHidden;
	}
	
	public String getColName() { return mColName; }
	public float getColWidth() { return mColWidth; }
	public boolean isHidden() { return mIsHidden; }
}
