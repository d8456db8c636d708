/*
 * Builds a grid's print layout from flat arrays of strings. The constructor reads a seven-slot
 * header and then three slots per column; addRowInfo appends batches of rows at eight slots per
 * cell. Column widths and row height arrive at 96 units per inch and are stored in inches. Cells
 * are read back 1-based through getCellInfo. All declared rows must have been added before
 * dumpGridInfo runs.
 */
package com.dornevik.dornevik.printing;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class JMFGridPrintInfo {
	private static final String LOG_TAG = "JMFGridPrintInfo";
	public static int MAX_FETCH_ROWS = 10;
	
	private int mNumRows = 0;
	private int mRowsAdded = 0;
	private int mNumColumns = 0;
	/**
	 * Sum of every column's width in inches, hidden columns included.
	 */
	private float mRawGridWidth = 0;
	private float mRowHeight = 0; 
	private int mBackgroundColor = 0;
	private int mTextColor = 0;
	private int mUnusedColor = 0;
	private int mExtendedColumn = 0;
	
	private JMFPrintControlInfo mParentControl = null;
	private ArrayList<JMFGridPrintColumnInfo> mColumnInfoList = new ArrayList<JMFGridPrintColumnInfo>();
	
	// cells are indexed by [row][column].
	// both row and column start at 1.
	private ArrayList<ArrayList<JMFGridPrintCellInfo>> mGridCellsArray = new ArrayList<ArrayList<JMFGridPrintCellInfo>>();
	
	public JMFGridPrintInfo(JMFPrintControlInfo parentControl, Object[] gridInfo) {
		// The header slots run: 0 columns, 1 rows, 2 row height, 3 background color, 4 text color,
		// 5 unused color, 6 extended column; the column triples (width, name, hidden) start at
		// slot 7.
		int idx = 0;
		int i = 0;
		
		mParentControl = parentControl;
		
		// everything here starts at 0
		mNumColumns = Integer.parseInt((String) gridInfo[idx++]);
		mNumRows = Integer.parseInt((String) gridInfo[idx++]);
		mRowHeight = Integer.parseInt((String) gridInfo[idx++]);
		// A zero height means measuring "Xj_" in the parent control's font, whose letters span
		// ascender and descender, so a parent with a font is required; a metrics height of 19.2
		// becomes 0.2 inch.
		if (mRowHeight == 0) {
			mRowHeight = (float) mParentControl.getFont().textSize("Xj_").getHeight();
			mRowHeight = (float) (mRowHeight / 96.0);
		} else {
			// An explicit height converts the same way; 24 becomes 0.25 inch.
			mRowHeight = (float) (mRowHeight / 96.0);
		}
		mBackgroundColor = Integer.parseInt((String) gridInfo[idx++]);
		mTextColor = Integer.parseInt((String) gridInfo[idx++]);
		mUnusedColor = Integer.parseInt((String) gridInfo[idx++]);
		
		// The extended column is 0 if not specified.
		mExtendedColumn = Integer.parseInt((String) gridInfo[idx++]);
		
		// Any failure here, such as a short array, a bad number or a null flag, is logged and
		// stops the loop. The columns read so far stay, so the list can hold fewer than
		// mNumColumns entries, and later getColumnInfo calls past its end throw.
		try {
			for (i = 0; i < mNumColumns; i++) {
				float width = Integer.parseInt((String) gridInfo[idx++]);
				width = (float) (width / 96.0);
				mRawGridWidth += width;
				String name = (String) gridInfo[idx++];
				String isHidden = (String) gridInfo[idx++];
				// Only the exact, case-sensitive string "true" marks a column hidden.
				JMFGridPrintColumnInfo columnInfo = new JMFGridPrintColumnInfo(name, width, isHidden.equals("true")); 
		        mColumnInfoList.add(columnInfo);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Caught exception ", e);
		}

		Log.d(LOG_TAG, "Added info for " + mNumColumns + " grid columns.");
	}

	public void addRowInfo(Object[] rowInfo, int numRows) {
		// Slot 0 of each batch is not read. A cell at 0-based batch row i and column j starts at 1
		// + (i * mNumColumns + j) * 8; with 3 columns, the second row's first cell starts at slot
		// 25.
		int idx = 1;
		int i = 0;
		int j = 0;
		
		for (i = 0; i < numRows; i++) {
			ArrayList<JMFGridPrintCellInfo> rowArray = new ArrayList<JMFGridPrintCellInfo>();
			for (j = 0; j < mNumColumns; j++) {
				JMFGridPrintCellInfo cellInfo = null;
				String cellText = (String) rowInfo[idx++];
				// Null text becomes empty, but the fixed text may stay null; a null color string
				// throws NumberFormatException.
				if (cellText == null) { cellText = ""; }
				String fixedText = (String) rowInfo[idx++];
				int bkColor = Integer.parseInt((String) rowInfo[idx++]);
				int txtColor = Integer.parseInt((String) rowInfo[idx++]);
				int fixedDarkColor = Integer.parseInt((String) rowInfo[idx++]);
				int fixedLightColor = Integer.parseInt((String) rowInfo[idx++]);
				Bitmap backgroundImg = (Bitmap) rowInfo[idx++];
				
				// a missing alignment arrives as null; use 0 in that case.
				String alignmentStr = (String) rowInfo[idx++];
				int alignment = 0;
				if (alignmentStr != null) {
					alignment = Integer.parseInt(alignmentStr);
				}
				// Column info is indexed from 0, unlike getCellInfo.
				JMFGridPrintColumnInfo columnInfo = getColumnInfo(j);
				cellInfo = new JMFGridPrintCellInfo(cellText, fixedText, bkColor, txtColor, fixedDarkColor,
						fixedLightColor, alignment, backgroundImg, columnInfo.getColWidth());
				rowArray.add(cellInfo);
				Log.d(LOG_TAG, "Added cell for row " + (mRowsAdded + i + 1) + " column " + (j + 1) + " with text value " + cellText);
			}
			// Rows are appended in arrival order, so the k-th row added across all calls is row k
			// for getCellInfo.
			mGridCellsArray.add(rowArray);
		}
		mRowsAdded += numRows;
	}
	
	private void checkCellArrays() {
		for (ArrayList<JMFGridPrintCellInfo> rowArray : mGridCellsArray) {
			rowArray.size();
			for (JMFGridPrintCellInfo cellInfo : rowArray) {
				Log.d(LOG_TAG, "Found cell with text: " + cellInfo.getTextContent());
			}
		}
	}
	
	public int getNumRows() { return mNumRows; }
	public int getNumColumns() { return mNumColumns; }
	public float getRowHeight() { return mRowHeight; }
	public int getBackgroundColor() { return mBackgroundColor; }
	public int getTextColor() { return mTextColor; }
	public int getUnusedColor() { return mUnusedColor; }
	/**
	 * Uses the declared row count, not the rows added; 12 rows of 0.25 inch give 3.0 inches.
	 */
	public float rawGridHeight() { return (mRowHeight * mNumRows); }
	public float rawGridWidth() { return mRawGridWidth; }
	public JMFGridPrintColumnInfo getColumnInfo(int whichColumn) {
		if (mColumnInfoList != null) {
			return mColumnInfoList.get(whichColumn);
		} else {
			return null;
		}
	}
	
	public JMFGridPrintCellInfo getCellInfo(int row, int column) {
		// Converts the 1-based indexes, so (1, 1) is the first cell of the first row added.
		return mGridCellsArray.get(row - 1).get(column - 1);
	}
	
	public int getExtendedColumn() { return mExtendedColumn; }
	
	public void dumpGridInfo() {
		Log.d(LOG_TAG, "Grid global data:");
		Log.d(LOG_TAG, "size: " + getNumRows() + " rows by " + getNumColumns() + " columns");
		Log.d(LOG_TAG, "background color: " + getBackgroundColor());
		Log.d(LOG_TAG, "row height: " + getRowHeight());
		Log.d(LOG_TAG, "text color: " + getTextColor());
		Log.d(LOG_TAG, "unused color: " + getUnusedColor());
		Log.d(LOG_TAG, "extended column: " + getExtendedColumn());
		
		Log.d(LOG_TAG, "Cell info::");
		
		for (int i = 1; i <= mNumRows; i++) {
			for (int j = 1; j <= mNumColumns; j++) {
				JMFGridPrintCellInfo grCellInfo = getCellInfo(i, j);
				Log.d(LOG_TAG, "Cell [" + i + ", " + j + "]:");
				grCellInfo.dumpCellInfo();
				Log.d(LOG_TAG, "******");
			}
		}
	}
}
