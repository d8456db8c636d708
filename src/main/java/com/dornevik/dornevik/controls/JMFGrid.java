/*
 * Draws a scrollable grid on a Canvas and turns touches on it into grid requests sent to native
 * code. Bind loads layout and style from an MFHashMap. ColumnCalcuations and EvaluateFullHeight
 * then derive column positions and the scroll range. onDraw asks the native GetCellDisplayInfo for
 * each visible cell and paints it through DrawGridDisplayInfo. GridTouchListener maps a touch
 * through HitTest to a row and column, then scrolls, resizes a column, drags a row or calls
 * HandleClick, which sends sort, row-change, checkbox or button requests or opens an editor over
 * the cell. Drawing, hit testing and editor placement all read the scroll offsets x and y.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.GridState;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

/**
 * Data rows are numbered from 1 and row 0 stands for the header, both in onDraw and in the row
 * numbers from GetRowNum.
 */
public class JMFGrid extends JMFControl
{
	/**
	 * Column widths are kept in units of 1/96 inch and multiplied by this to get pixels; at 288
	 * dpi it is 3, so a width of 50 draws 150 pixels wide.
	 */
	private final double scaleX = JMFApplication.GetDeviceDPIX() / 96.0;
	/**
	 * Scratch rectangle shared by every grid; DrawString overwrites it on each call and reads it
	 * only within that call.
	 */
	private static Rect textBounds = new Rect();
	private int totalRows;

	private JMFColumn[] columns;
	private int fixedRowHeight;
	
	/**
	 * Scroll offsets in pixels into the full content; touch scrolling keeps them between 0 and
	 * fullWidth or fullHeight.
	 */
	private int x, y;
	/**
	 * Largest vertical scroll offset. It is negative when every row fits, which is why the
	 * constructor and CenterRow clamp against zero instead.
	 */
	private int fullHeight;
	/**
	 * Largest horizontal scroll offset; ColumnCalcuations sets it to 0 when the columns fit.
	 */
	private int fullWidth;
	private int rowHeight;
	private Rect fixedRowArea;
	/**
	 * Region right of the drag column and below the header; EnsureVisible scrolls cells into it.
	 */
	private Rect dataArea;

	/**
	 * Row and column indexes into columns; when row dragging is on, column 0 is the added drag
	 * column.
	 */
	private int currentRow;
	private int currentCol;
	
	private boolean allowSorting;
	private boolean allowRowDragging;
	private boolean allowColumnResizing;
	private boolean showBorder;
	private boolean showVerticalLines;
	private boolean showHorizontalLines;
	private boolean showHeader;
	private boolean showHighlightedRow;
	private boolean showCellFocus;
	/**
	 * Zero-based index of the column that absorbs leftover width, or -1 for none.
	 */
	private int extendedColumn;
	/**
	 * Screen width kept clear for the drag column, and the left edge of dataArea.
	 */
	private int fixedColumnArea;
	private int border;

	/**
	 * These paints and sizes are static, so the first grid built creates them and every later grid
	 * shares them.
	 */
	private static int defaultInsetValue;
	private static Paint defaultButtonFillPaint;
	private static Paint defaultButtonStrokePaint;
	private static float defaultButtonLineWidth;
	private static float defaultButtonCornerWidth;

	private Paint borderPaint;
	private Paint fillPaint;
	private Paint focusPaint;
	private Paint fixedRowPaint;
	
	private RectF horizontalDivetDisplayRect;
	private RectF verticalDivetDisplayRect;
	private Paint defaultTextPaint;

	private String stepName;
	private boolean canScrollX;
	private boolean canScrollY;
	private boolean inFocus;
	
	private static Paint rowDragPaint;
	private static Paint divetPaint;
	private static Paint dottedPaint;
	
	/**
	 * Built as Point(row, col) in HandleClick, so x holds the row and y the column.
	 */
	private Point functionCellDown;
	/**
	 * Cell being edited, stored as (row, column); HandleTextbox and SelectionMade read it, so
	 * EditCell must run first.
	 */
	private Pair cellEdited;
	/**
	 * Target row of a row drag and the row whose bottom line is drawn red; -2 matches no drawn row
	 * and fails the > -1 test in the move handler.
	 */
	private int rowDragRow;
	private int drawDragRow;
	
	/**
	 * Only stored and returned here; Bind and SetDataRevision set it.
	 */
	private int dataRevision;
	
	private float[] hsl = new float[3];
	
	private static final double[] lineAlphas = new double[] { 0.7, 0.4, 0.25, 0.1 };
	private static final double[] lineLuminosity = new double[] { 1.1, 1.05, 1, 1.0 };
	private static final double[] lineSaturationFactor = new double[] { 1.15, 1.0, 1, 0.9 };

	/**
	 * Pair of ints whose meaning depends on the caller: HitTest stores (column, row), GetColNum
	 * stores (column index, left-edge offset) and EditCell stores (row, column).
	 */
	private class Pair
	{
		public int one, two;

		Pair(int y, int x)
		{
			one = y;
			two = x;
		}

		@Override
		public boolean equals(Object p)
		{
			if (p instanceof Pair)
			{
				Pair point = (Pair) p;
				return one == point.one && two == point.two;
			}
			return false;
		}
	}
	
	/**
	 * Casts the view to JMFGrid, so it works only when attached to a grid. It keeps one gesture's
	 * state from down to up.
	 */
	static class GridTouchListener implements OnTouchListener 
	{
		/**
		 * Pixels a finger must travel before a move resizes or scrolls; the start point is then
		 * reset, so movement is applied in steps of more than 15 pixels.
		 */
		private final int SCROLL_MIN = 15;
		private boolean touchDown;
		private Pair previousClick;
		private boolean columnResized;
		private boolean rowDragging;
		private int dragRow;
		private float startPointX;
		private float startPointY;

		public boolean onTouch(View v, MotionEvent event) 
		{
			JMFGrid grid = (JMFGrid) v;
			Pair p;
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// Makes this grid's step current before the touch is handled.
					JMFControl.CurrentStepChangeRequest(JMFCurrentAppActivity.sessionID, grid.GetStepName());
					// Adding the scroll offsets turns view coordinates into content coordinates,
					// which HitTest and GetDragRow expect.
					p = grid.HitTest(grid.x + (int)event.getX(), grid.y + (int)event.getY());
					previousClick = p;
					startPointX = event.getX();
					startPointY = event.getY();
					touchDown = true;
					// Row 0 comes back only for a touch on the header, so resizing starts only
					// from the header; dragRow is -1 unless the touch is near a column edge.
					if (grid.allowColumnResizing && p.two == 0)
					{
						columnResized = true;
						dragRow = grid.GetDragRow(grid.x + (int)event.getX());
					}
					// Column 0 is the drag column, so a touch there starts a row drag of the
					// touched row.
					if (grid.allowRowDragging && p.one == 0)
					{
						rowDragging = true;
						grid.rowDragRow = p.two;
						grid.invalidate();
					}
					break;
				case MotionEvent.ACTION_UP:
					p = grid.HitTest(grid.x + (int)event.getX(), grid.y + (int)event.getY());
					// A tap counts as a click only if the finger lifts on the cell it went down
					// on. Resizing, dragging and scrolling clear touchDown, so they never produce
					// a click.
					if (touchDown && p.equals(previousClick))
					{
						grid.HandleClick(previousClick.two, previousClick.one, (int)event.getX(), (int)event.getY());
					}
					// Reports the move of the touched row to the target chosen during the drag,
					// then clears the drag markers.
					if (rowDragging)
						grid.FinishedDragging(previousClick.two);
					touchDown = false;
					columnResized = false;
					rowDragging = false;
					previousClick = null;
					grid.invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					if (columnResized && dragRow > -1)
					{
						float x = event.getX() - startPointX;
						if (Math.abs(x) > SCROLL_MIN)
						{
							// The finger travel is divided by scaleX to get column units. For
							// example, 30 pixels at scale 2 adds 15, and the width never falls
							// below 5.
							int newWidth = (int) (grid.columns[dragRow].GetWidth() + (x / grid.scaleX));
							if (newWidth < 5)
								newWidth = 5;
							grid.columns[dragRow].SetWidth(newWidth);
							startPointX = event.getX();
							// Recomputes every column's left and display width so drawing and hit
							// testing use the new size at once.
							grid.ColumnCalcuations();
							grid.invalidate();
							touchDown = false;
						}
					}
					else if (rowDragging && grid.rowDragRow > -1)
					{
						// Converts the finger's content y into a target row and its marker line.
						grid.SetDragRow((int)event.getY() + grid.y, previousClick.two);
						grid.invalidate();
						touchDown = false;
					}
					else
					{
						// A move that is neither a resize nor a drag scrolls. Each axis scrolls
						// only when the content overflows on that axis.
						boolean viewChanged = false;
						float moveBy;
						if (grid.canScrollX)
						{
							moveBy = (event.getX() - startPointX);
							if (Math.abs(moveBy) > SCROLL_MIN)
							{
								// Dragging right moves the view left, so the drag distance is
								// subtracted from the offset before clamping.
								grid.x -= moveBy;
								grid.x = grid.Bound(grid.x, 0, grid.fullWidth);
								startPointX = event.getX();
								viewChanged = true;
							}
						}
						if (grid.canScrollY)
						{
							moveBy = (event.getY() - startPointY);
							if (Math.abs(moveBy) > SCROLL_MIN)
							{
								grid.y -= moveBy;
								grid.y = grid.Bound(grid.y, 0, grid.fullHeight);
								startPointY = event.getY();
								viewChanged = true;
							}
						}
						if (viewChanged)
						{
							((JMFControl) v).invalidate();
							previousClick = null;
							touchDown = false;
						}
					}
			}
			return true;
		}
	}

	/**
	 * Native bridge. Callers cast the result to MFHashMap, treat null as nothing to draw for that
	 * cell, and Clear it after use.
	 */
	public native Object GetCellDisplayInfo(int row, int col, String mfPageViewID, String gridStepName);
	private static native void GridActionRequest(String sessionID, String stepName, int curRow, int column, int action, int value);
	private static native void GridActionRequestString(String sessionID, String stepName, int curRow, int column, int action, String value);
	private static native void SelectedItemFromGrid(String sessionID, String stepName, int selectedItem, int curRow, int column );

	public JMFGrid(Context context, MFHashMap values, GridState state)
	{
		super(context);
		
		// Runs once per process, because defaultButtonFillPaint stays set after the first grid.
		if(defaultButtonFillPaint == null)
		{
			defaultButtonFillPaint = new Paint();
			defaultButtonFillPaint.setStyle(Paint.Style.FILL);
	
			defaultButtonStrokePaint = new Paint();
			defaultButtonStrokePaint.setStyle(Paint.Style.STROKE);
			defaultButtonStrokePaint.setColor(Color.BLACK);
	
			defaultButtonLineWidth = JMFApplication.GetPixelsFromInchesX(0.0078125);
			defaultButtonCornerWidth = JMFApplication.GetPixelsFromInchesX(0.0625);
			defaultInsetValue = Math.round(JMFApplication.GetPixelsFromInchesX(0.02083f));
			
			rowDragPaint = new Paint();
			rowDragPaint.setStyle(Paint.Style.STROKE);
			rowDragPaint.setColor(Color.RED);
			rowDragPaint.setStrokeWidth(4.0f);
			divetPaint = new Paint();
			divetPaint.setStyle(Paint.Style.FILL);
			divetPaint.setColor(Util.gainsboro);
			dottedPaint = new Paint();
			dottedPaint.setARGB(255, 0, 0, 0);
			dottedPaint.setStyle(Paint.Style.STROKE);
            dottedPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		}
		
		// Created before Bind because ColumnCalcuations and EvaluateFullHeight write into these
		// rectangles.
		horizontalDivetDisplayRect = new RectF();
		verticalDivetDisplayRect = new RectF();
		
		Bind(values);

		fillPaint = new Paint();
		focusPaint = new Paint();
		focusPaint.setStyle(Paint.Style.STROKE);
		
		fixedRowPaint = new Paint();
		fixedRowPaint.setStyle(Paint.Style.FILL);
		
		fillPaint.setStyle(Paint.Style.FILL);

		setOnTouchListener(new GridTouchListener());
		// A saved state restores the scroll position, clamped to the new range, and the current
		// column.
		if (state != null)
		{
			x = Bound(state.x, 0, fullWidth > 0 ? fullWidth : 0);
			y = Bound(state.y, 0, fullHeight > 0 ? fullHeight : 0);
			currentCol = state.column;
		}
		// May re-centre the restored scroll so the current row is shown.
		ChangeCurrentRow(currentRow);
	}

	public void Bind(MFHashMap values)
	{
		// -2 clears any drag marker left from an earlier bind.
		drawDragRow = -2;
		rowDragRow = -2;
		visible = values.GetBooleanValue("Visible");
		stepName = values.GetStringValue("Step Name");
		left = values.GetIntValue("Left");
		top = values.GetIntValue("Top");
		width = values.GetIntValue("Width");
		height = values.GetIntValue("Height"); 
		Typeface font = Util.GetFont(values.GetStringValue("Font Name"), values.GetBooleanValue("Bold"), values.GetBooleanValue("Italic"));
		allowSorting = values.GetBooleanValue("Allow Sorting");
		allowRowDragging = values.GetBooleanValue("Allow Row Dragging");
		allowColumnResizing = values.GetBooleanValue("Allow Column Resizing");
		showBorder = values.GetBooleanValue("Show Border");
		border = showBorder ? 1 : 0;
		showVerticalLines = values.GetBooleanValue("Show Vertical Grid Lines");
		showHorizontalLines = values.GetBooleanValue("Show Horizontal Grid Lines");
		showHeader = values.GetBooleanValue("Show Header");
		showHighlightedRow = values.GetBooleanValue("Show Highlighted Row");
		showCellFocus = values.GetBooleanValue("Show Cell Focus");
		columns = (JMFColumn[]) values.GetObjectArrayValue("Columns");
		// The stored value counts from 1, so 0 becomes -1, meaning no extended column.
		extendedColumn = values.GetIntValue("Extended Column") - 1;
		
		// Row dragging puts a read-only column of width 16 in front of the bound columns. The
		// extended column index shifts by one to keep pointing at the same column.
		if (allowRowDragging)
		{
			JMFColumn[] data = new JMFColumn[columns.length + 1];
			data[0] = new JMFColumn();
			data[0].Add("Column Number", 0);
			data[0].Add("Width", 16);
			data[0].Add("Hidden", false);
			data[0].Add("Read Only", true);
			System.arraycopy(columns, 0, data, 1, columns.length);
			columns = data;
			extendedColumn += 1;
			fixedColumnArea = 16;
		}
		else
			fixedColumnArea = 0;
		// Must run before EvaluateFullHeight, which reads the canScrollX flag set here.
		ColumnCalcuations();
		backColor = values.GetIntValue("Unused Color");
		backColorBlendExists = false;

		int textCol = values.GetIntValue("Row Text Color");
		defaultTextPaint = GetTextPaint(font, values.GetBooleanValue("Strikethrough"), values.GetBooleanValue("Underline"), values.GetDoubleValue("Font Size"), textCol);

		totalRows = values.GetIntValue("Total Rows");
		currentRow = values.GetIntValue("Current Row");
		
		borderPaint = new Paint();
		borderPaint.setColor(values.GetIntValue("Grid Lines Color"));
		borderPaint.setStrokeWidth(Util.textBoxBorderWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		// A zero height means text height plus Util.oneSixteenth. Any other value is taken in 1/96
		// inch, with 1/32 inch added; 24 gives 0.28125 inch, converted to pixels.
		rowHeight = values.GetIntValue("Row Height");
		if(rowHeight == 0)
			rowHeight = Math.round(defaultTextPaint.descent() - defaultTextPaint.ascent() + Util.oneSixteenth);
		else
			rowHeight = Math.round(JMFApplication.GetPixelsFromInchesX(rowHeight / 96.0f + (1/32.0f)));

		// The header is one line of text tall plus Util.oneSixteenth, and has no height when
		// hidden.
		fixedRowHeight = showHeader ? (int)(defaultTextPaint.descent() - defaultTextPaint.ascent() + Util.oneSixteenth) : 0;
		
		if (showHeader)
		{
			fixedRowArea = new Rect(0, 0, width, rowHeight);
		}
		EvaluateFullHeight();
		
		// Must follow the size fields above, since it is built from width, height and rowHeight.
		dataArea = new Rect(fixedColumnArea, showHeader ? rowHeight : 0, width, height);
		dataRevision = values.GetIntValue("Data Revision");
	}
	
	public int GetDataRevision()
	{
		return dataRevision;
	}
	
	public void SetDataRevision(int newValue)
	{
		dataRevision = newValue;
	}

	/**
	 * Lays visible columns side by side from 0, giving each a left edge and a pixel width. Hidden
	 * columns get left -1 and width 0.
	 */
	private void ColumnCalcuations()
	{
		int counter = 0;
		for(int i = 0; i < columns.length; i++)
		{
			if(columns[i].GetHidden())
			{
				columns[i].SetLeft(-1);
				columns[i].SetDisplayWidth(0);
			}
			else
			{
				columns[i].SetLeft(counter);
				// For example, a width of 40 at scaleX 2.5 rounds to 100 pixels, and the next
				// column starts 100 further right.
				int displayWidth = (int)Math.round(columns[i].GetWidth() * scaleX);
				counter += displayWidth;
				columns[i].SetDisplayWidth(displayWidth);
			}
		}
		
		// Overflow past the view width is the horizontal scroll range: 900 pixels of columns in a
		// 600-pixel view give 300.
		fullWidth = counter - width;
		this.canScrollX = fullWidth > 0;
		if (!canScrollX)
			fullWidth = 0;
		else
		{
			// A horizontal bar needs its strip at the bottom, so this sets the thumb's vertical
			// extent and adds room to the vertical scroll range.
			horizontalDivetDisplayRect.top = height - Util.oneThirtySecond * 1.5f;
			horizontalDivetDisplayRect.bottom = height;
			fullHeight += Util.oneSixteenth;
		}
		
		// When the columns end short of the view, the extended column takes the gap and later
		// visible columns move right by it. In a 500-pixel view with 420 used, it grows by 80.
		if (extendedColumn >= 0 && !columns[extendedColumn].GetHidden() && counter < width)
		{
			int adjSize = (width - counter);
			columns[extendedColumn].SetDisplayWidth(columns[extendedColumn].GetDisplayWidth() + adjSize);
			for(int i = extendedColumn + 1; i < columns.length; i++)
			{
				if (!columns[i].GetHidden())
					columns[i].SetLeft(columns[i].GetLeft() + adjSize);
			}
		}
	}

	/**
	 * Splits on newlines and strips a trailing carriage return from each line before the last, so
	 * CRLF text splits like LF text.
	 */
	public static String[] SplitLines(String value)
	{
		String[] lines = value.split("\n");
		for (int i = 0, n = lines.length - 1; i < n; i++)
		{
			try
			{
				if (lines[i].length() > 0 && lines[i].charAt(lines[i].length() - 1) == '\r')
					lines[i] = lines[i].substring(0, lines[i].length() - 1);
			}
			catch(Exception ex)
			{
			}
		}
		return lines;
	}
	
	/**
	 * Draws one line clipped to what fits in area. Alignment % 10 picks left, centre or right, and
	 * its tens digit picks top (0), middle (1) or bottom (2).
	 */
	static private void DrawString(Canvas canvas, String value, Paint textPaint, int textColor, Rect area, int alignment)
	{
		if(value.length() == 0)
			return;
		textPaint.setColor(textColor);

		float x = 0;
		int startIndex = 0;
		textPaint.getTextBounds(value, 0, value.length(), textBounds);
		
		// Count of characters from the start that fit in the area width; only that many are drawn.
		int count = textPaint.breakText(value, true, area.width(), null);
		
		switch(alignment % 10)
		{
			case 0:  // left
				textPaint.setTextAlign(Paint.Align.LEFT);
				x = area.left;
				break;
			case 1:  // center
				textPaint.setTextAlign(Paint.Align.CENTER);
				x = (area.left + area.width() / 2f);
				// Centred text drops equal parts from both ends. With 10 characters and 6 fitting,
				// characters 2 to 7 are drawn; right alignment would draw 4 to 9.
				startIndex = (value.length() - count);
				startIndex /= 2;
				break;
			case 2:  // right
				textPaint.setTextAlign(Paint.Align.RIGHT);
				x = area.right;
				startIndex = (value.length() - count);
				break;
		}
		
		float y;
		// Middle alignment puts the midpoint of ascent and descent at the area's centre. Top
		// alignment drops the baseline by the text's bound height.
		if (alignment >= 20)
			y = area.bottom - textPaint.descent();
		else if (alignment >= 10)
			y = area.top + (area.height() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f);
		else
			y = area.top + textBounds.height();
		canvas.drawText(value, startIndex, startIndex + count, x, y, textPaint);
	}
	
	/**
	 * Draws multi-line text in which each line may start with tags such as B, SB, I, U, FONT=,
	 * SIZE=, COLOR= or LINESPACING=. Lines stack downward. The width argument is used as the right
	 * edge of each line's rectangle, and when updatingControlHeight is true nothing is drawn.
	 */
	public static void DrawFancyText(Canvas canvas, Paint textPaint, int textColor, int alignment, String value, Rect area, int width, boolean updatingControlHeight)
	{
		String[] lines = SplitLines(value);

		Point drawPoint;
		int maxWidth = 0;
		drawPoint = new Point(area.left, area.top);
		for (String line : lines)
		{
			if (line.length() == 0)
				continue;
			// Each line starts from a copy of the base paint, so tags on one line do not carry to
			// the next.
			Paint drawPaint = new Paint(textPaint);
			Typeface baseFont = textPaint.getTypeface();
			boolean changeStyle = false;
			int lineSpacing = Math.round(Util.oneThirtySecond);
			// 2 = bold, 1 = semi-bold, 0 = normal
			int style = baseFont.isBold() ? 2 : 0;

			boolean italic = baseFont.isItalic();
			boolean underline = textPaint.isUnderlineText();
			// No FONT tag keeps the base typeface's family: "" marks that.
			String font = "";
			float size = textPaint.getTextSize();
			int color = textColor;
			// Leading tags are consumed one at a time. An unknown tag, or a value that fails to
			// parse, stops the loop and leaves the rest of the line as text.
			while (line.charAt(0) == '<')
			{
				int endIndex = line.indexOf('>', 1);
				if (endIndex >= 0)
				{
					endIndex++;
					String key = line.substring(0, endIndex);
					try
					{
						if (key.equals("<B>"))
							style = 2;
						else if (key.equals("<SB>"))
							style = 1;
						else if (key.equals("<I>"))
							italic = true;
						else if (key.equals("<U>"))
							underline = true;
						else if (key.startsWith("<FONT="))
							font = key.substring(6, key.length() - 1);
						else if (key.startsWith("<SIZE="))
							size = Integer.parseInt(key.substring(6, key.length() - 1));
						else if (key.startsWith("<COLOR="))
							color = Color.parseColor(key.substring(7, key.length() - 1));
						else if (key.startsWith("<LINESPACING="))
							lineSpacing = Integer.parseInt(key.substring(13, key.length() - 1));
						else
							break;
						changeStyle = true;
						if (key.length() != 0)
							line = line.substring(key.length());
						if (line.length() == 0)	break;
					}
					catch(Exception ex)
					{
						// A bad SIZE, COLOR or LINESPACING value lands here, and that tag stays in
						// the line.
						break;
					}
				}
				else
					break;
			}
			// A line made only of tags draws nothing and does not move the next line down.
			if (line.length() == 0)
				continue;

			if (changeStyle)
			{
				// Semi-bold is done by switching to the named medium or semibold family. For other
				// families style 1 gives regular weight, since bold is passed only for style 2.
				if (style == 1 && font.equals("Roboto"))
					font = "Roboto Medium";
				else if (style == 1 && font.equals("Open Sans"))
					font = "Open Sans SemiBold";
				Typeface newFont = Util.GetFont(font, baseFont, style == 2, italic);
				drawPaint.setTypeface(newFont);
				drawPaint.setUnderlineText(underline);
				drawPaint.setTextSize(size);
			}

			Rect bounds = new Rect();

			drawPaint.getTextBounds(line, 0, line.length(), bounds);
			if (bounds.width() > maxWidth)
				maxWidth = bounds.width();

			// A single line gets the whole area and its alignment; several lines each get a strip
			// one line tall.
			if (!updatingControlHeight && lines.length == 1)
				DrawString(canvas, line, drawPaint, color, area, alignment);
			else if (!updatingControlHeight)
				DrawString(canvas, line, drawPaint, color, new Rect(drawPoint.x, drawPoint.y, width, drawPoint.y + bounds.height()), alignment);
			// The next line starts below this one's text bounds plus the line spacing, which
			// defaults to Util.oneThirtySecond rounded.
			drawPoint = new Point(drawPoint.x, drawPoint.y + bounds.height() + lineSpacing);
		}
	}
	
	/**
	 * Returns null when there is no bitmap. A default checkbox is sized as a square three times
	 * Util.oneSixteenth on each side instead of the bitmap's own size.
	 */
	public Rect GetImageAreaRectangle(MFHashMap drawingInfo, Rect area, Bitmap bitmap)
	{
		Rect imageRect = null;
		if(bitmap != null)
		{
			int newWidth = bitmap.getWidth();
			int newHeight = bitmap.getHeight();
			int alignment = drawingInfo.GetIntValue("Alignment");
			if (drawingInfo.GetBooleanValue("Default Checkbox"))
			{
				newWidth = Math.round(Util.oneSixteenth * 3);
				newHeight = newWidth;
			}
			imageRect = Util.CalculateZoomedRect(area, newWidth, newHeight, alignment, drawingInfo.GetDoubleValue("Max Zoom"));
		}
		
		return imageRect;
	}
	
	/**
	 * Paints one cell from the native display info according to its content type. It then adds the
	 * focus frame, drag marker and grid lines, all clipped to drawArea.
	 */
	public void DrawGridDisplayInfo(Canvas canvas, Paint textPaint, MFHashMap drawingInfo, boolean down, Rect drawArea, int row, int col)
	{
		Rect insetArea;
		// The save and restore pair keeps the clip to this cell only.
		canvas.save();
		canvas.clipRect(drawArea);
		
		insetArea = new Rect(drawArea);
		// Content sits inside a small inset, while the fill and grid lines use the full cell.
		insetArea.inset(defaultInsetValue, defaultInsetValue);

		String value;
		int alignment = drawingInfo.GetIntValue("Alignment");
		
		// Content type 1 is a label, 2 a button, 3 a checkbox and 4 a heading.
		switch(drawingInfo.GetIntValue("Content Type"))
		{
			case 1:	// Label
				fillPaint.setColor(drawingInfo.GetIntValue("Background Color"));
				canvas.drawRect(drawArea, fillPaint);
				value = drawingInfo.GetStringValue("Text");
				if (value.length() > 0)
					Util.DrawGridFancyText(canvas, insetArea, value, textPaint, alignment, drawingInfo.GetIntValue("Text Color"));
				break;
			case 2:	// Button
			{
				fillPaint.setColor(drawingInfo.GetIntValue("Background Color"));
				canvas.drawRect(drawArea, fillPaint);
				if (!drawingInfo.HasValue("Image"))
				{
					float radius = 0;
					// The button's drawn rectangle is recorded per row so HandleClick can tell
					// whether a later tap landed on it.
					columns[col].AddContentRect(row, insetArea);
					int gradient = Color.parseColor("#f5f5f5");
					defaultButtonFillPaint.setShader(new LinearGradient(0, insetArea.top, 0, insetArea.bottom, gradient, Util.silver, Shader.TileMode.MIRROR));
					
					if (drawingInfo.GetBooleanValue("Rounded"))
					{
						radius = defaultButtonCornerWidth;
					}
					DrawingHelpers.DrawRectangle(canvas, defaultButtonFillPaint, defaultButtonStrokePaint, insetArea.left, insetArea.top, insetArea.right, insetArea.bottom, radius, defaultButtonLineWidth, down);
				}
				else
				{
					Bitmap bb;
					// The pressed image is used only when the cell is down and a down image
					// exists.
					if (!down || !drawingInfo.HasValue("Image Down"))
						bb = (Bitmap) drawingInfo.GetObjectValue("Image");
					else
						bb = (Bitmap) drawingInfo.GetObjectValue("Image Down");
					Rect imageArea = GetImageAreaRectangle(drawingInfo, insetArea, bb);
					columns[col].AddContentRect(row, imageArea);
					bb = Util.scaleBitmapAndKeepRation(bb, (int) Math.floor(imageArea.height()), (int) Math.floor(imageArea.width()));
					canvas.drawBitmap(bb, null, imageArea, null);
				}
				value = drawingInfo.GetStringValue("Text");
				if (value.length() > 0)
					DrawFancyText(canvas, textPaint, drawingInfo.GetIntValue("Text Color"), 11, value, insetArea, insetArea.width(), false);
				break;
			}
			case 3:	// Checkbox
			{
				fillPaint.setColor(drawingInfo.GetIntValue("Background Color"));
				canvas.drawRect(drawArea, fillPaint);
				Bitmap bb = (Bitmap)drawingInfo.GetObjectValue("Image");
				if (bb != null)
				{
					Rect imageArea = GetImageAreaRectangle(drawingInfo, insetArea, bb);
					columns[col].AddContentRect(row, imageArea);
					bb = Util.scaleBitmapAndKeepRation(bb, (int) Math.floor(imageArea.height()), (int) Math.floor(imageArea.width()));
					canvas.drawBitmap(bb, null, imageArea, null);
				}
				break;
			}
			case 4:	// Heading
				fixedRowPaint.setShader(new LinearGradient(0, 0, 0, drawArea.height(), drawingInfo.GetIntValue("Light Background Color"), drawingInfo.GetIntValue("Dark Background Color"), Shader.TileMode.MIRROR));
				canvas.drawRect(drawArea, fixedRowPaint);
				value = drawingInfo.GetStringValue("Text");
				if (value.length() > 0)
					DrawFancyText(canvas, textPaint, drawingInfo.GetIntValue("Text Color"), alignment, value, insetArea, insetArea.right, false);
			break;
		}
		
		// Focus is drawn only on the current cell, and never on the header row or the drag column.
		if (showCellFocus && inFocus && currentRow == row && currentCol == col && (currentRow != 0 || !showHeader) && (currentCol != 0 || !allowRowDragging))
			DrawFocus(canvas, drawArea);
		
		// During a row drag the target row's bottom line is drawn red instead of the normal grid
		// line.
		if (allowRowDragging && row == drawDragRow)
			canvas.drawLine(drawArea.left, drawArea.bottom, drawArea.right, drawArea.bottom, rowDragPaint);
		else if(showHorizontalLines)
			canvas.drawLine(drawArea.left, drawArea.bottom, drawArea.right, drawArea.bottom, borderPaint);
		
		if(showVerticalLines)
		{
			canvas.drawLine(drawArea.right, drawArea.top, drawArea.right, drawArea.bottom, borderPaint);
		}
		canvas.restore();
	}
	
	/**
	 * Paints the visible data rows first, then the header over them, then the scroll bars and
	 * border.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (!visible)
			return;

		DrawRectangle(canvas);
		int y = showHeader ? fixedRowHeight : 0;
		// Rows wholly scrolled past; the loop adds one before drawing, so the first row drawn is
		// the one partly in view. With rowHeight 40 and y 100, row 3 is drawn first, starting 20
		// pixels above the data area.
		int row = GetRowNum(this.y, true);
		Pair p = null;
		
		if (row >= 0)
		{
			y -= this.y % rowHeight;
			// Finds the first visible column and how far its left edge lies left of the view, so
			// drawing starts partly off screen.
			p = GetColNum(x + fixedColumnArea);
			while (y < height && row < totalRows)
			{
				row++;
				if (allowRowDragging)
				{
					MFHashMap cellDisplayInfo = (MFHashMap)GetCellDisplayInfo(row, 0, JMFCurrentAppActivity.pageViewID, stepName);
					if (cellDisplayInfo == null)
						continue;
					DrawGridDisplayInfo(canvas, defaultTextPaint, cellDisplayInfo, false, new Rect(0, y, fixedColumnArea, y + rowHeight), row, 0);
					cellDisplayInfo.Clear();
				}
				// In this Pair, two is the pixel offset and one is the column index.
				int x = p.two;
				int col = p.one; 
				while (col < columns.length)
				{
					if (!columns[col].GetHidden())
					{
						if (x > width)
							break;

						// Skips columns that end before the content origin.
						if (columns[col].GetLeft() + columns[col].GetDisplayWidth() < 0)
						{
							col++;
							continue;
						}
						Rect drawArea = new Rect(x, y, x + columns[col].GetDisplayWidth(), y + rowHeight);
						boolean down = functionCellDown != null && functionCellDown.y == currentRow && functionCellDown.x == currentCol;
						MFHashMap cellDisplayInfo = (MFHashMap)GetCellDisplayInfo(row, columns[col].GetColumnNum(), JMFCurrentAppActivity.pageViewID, stepName);
						if (cellDisplayInfo != null)
						{
							DrawGridDisplayInfo(canvas, defaultTextPaint, cellDisplayInfo, down, drawArea, row, col);
							cellDisplayInfo.Clear();
							x += columns[col].GetDisplayWidth();
						}
					}
					col++;
				}
				y += rowHeight;
			}
		}
		
		// The header is drawn after the rows, so it covers any row partly scrolled up under it. It
		// uses the same first column as the rows, so it scrolls sideways with them.
		if (showHeader)
		{
			y = 0;
			int x;
			int col;
			if (p != null)
			{
				x = p.two;
				col = p.one; 
			}
			else
			{
				x = 0;
				col = 0; 
			}
			while (col < columns.length)
			{
				if (!columns[col].GetHidden())
				{
					if (x > width)
						break;

					if (columns[col].GetLeft() + columns[col].GetDisplayWidth() < 0)
					{
						col++;
						continue;
					}
					Rect drawArea = new Rect(x, y, x + columns[col].GetDisplayWidth(), y + fixedRowHeight);
					boolean down = functionCellDown != null && functionCellDown.y == currentRow && functionCellDown.x == currentCol;
					MFHashMap cellDisplayInfo = (MFHashMap)GetCellDisplayInfo(0, columns[col].GetColumnNum(), JMFCurrentAppActivity.pageViewID, stepName);
					if (cellDisplayInfo != null)
					{
						DrawGridDisplayInfo(canvas, defaultTextPaint, cellDisplayInfo, down, drawArea, 0, col);
						cellDisplayInfo.Clear();
						x += columns[col].GetDisplayWidth();
					}
				}
				col++;
			}
		}
		
		if (canScrollY)
			DrawVerticalScrollBar(canvas);
		if (canScrollX)
			DrawHorizontalScrollBar(canvas);
		
		if (showBorder)
		{
			canvas.drawRect(Util.textBoxBorderWidth / 2, Util.textBoxBorderWidth / 2, width - Util.textBoxBorderWidth / 2, height - Util.textBoxBorderWidth / 2, borderPaint);
		}

	}

	/**
	 * Thumb length is the visible share of the rows, held between 2% and 100% of the data height.
	 * Position follows the scroll fraction. For example, a 400-pixel data area with a 0.2 share
	 * gives an 80-pixel thumb, and half scrolled puts its top 160 pixels below the header.
	 */
	private void DrawVerticalScrollBar(Canvas canvas)
	{
		int dAreaHeight = height - fixedRowHeight;
		float divetHeight = (float)(dAreaHeight) / (float)(fullHeight - fixedRowHeight + dAreaHeight);
		if (divetHeight > 1.0)
			divetHeight = 1.0f;
		else if (divetHeight < 0.02)
			divetHeight = 0.02f;
		
		divetHeight *= dAreaHeight;
		
		// Scroll fraction of the vertical range, scaled into the space the thumb can move in.
		float percent = (float)y / (float)(fullHeight - fixedRowHeight);
		float spaceAvail = dAreaHeight - divetHeight;
		float top = percent * spaceAvail; 
		if (top < 0)
			top = 0;
		else if (top + divetHeight > dAreaHeight)
			top = spaceAvail;
		
		verticalDivetDisplayRect.top = fixedRowHeight + top;
		verticalDivetDisplayRect.bottom = fixedRowHeight + (top + divetHeight);
		canvas.drawRoundRect(verticalDivetDisplayRect, verticalDivetDisplayRect.width() / 2, verticalDivetDisplayRect.width() / 2, divetPaint);
	}
	
	/**
	 * Same scheme across the width. A 400-pixel view over 600 pixels of overflow gives a 160-pixel
	 * thumb, which sits at 120 when scrolled halfway.
	 */
	private void DrawHorizontalScrollBar(Canvas canvas)
	{
		float divetWidth = (float)(width) / (float)(fullWidth + width);
		if (divetWidth > 1.0)
			divetWidth = 1.0f;
		else if (divetWidth < 0.02)
			divetWidth = 0.02f;
		
		divetWidth *= width;
		
		float percent = (float)x / (float)(fullWidth);
		float spaceAvail = width - divetWidth;
		float left = percent * spaceAvail; 
		if (left < 0)
			left = 0;
		else if (left + divetWidth > width)
			left = spaceAvail;
		
		horizontalDivetDisplayRect.left = left;
		horizontalDivetDisplayRect.right = left + divetWidth;
		canvas.drawRoundRect(horizontalDivetDisplayRect, horizontalDivetDisplayRect.height() / 2, horizontalDivetDisplayRect.height() / 2, divetPaint);
	}

	/**
	 * Drop-down and combo columns also get an arrow at the right of the focused cell. A cell 4
	 * pixels wide or less gets no arrow.
	 */
	private void DrawFocus(Canvas canvas, Rect drawArea)
	{
		if (columns[currentCol].GetInputType() == ResultInputMechanism.DropDownList || columns[currentCol].GetInputType() == ResultInputMechanism.ComboBox)
		{
			Bitmap db = JMFActivity.GetBitmap("dropdownarrow");
			float imageWidth = Math.round(Util.oneHalf / 2f);
			if (drawArea.width() < imageWidth)  
			{
				if (drawArea.width() > 4)
					imageWidth = drawArea.width();
				else
					imageWidth = 0;
			}
			if (imageWidth > 0)
			{
				db = Util.scaleBitmapAndKeepRation(db, drawArea.height(), Math.round(imageWidth));
				canvas.drawBitmap(db, drawArea.right - imageWidth, drawArea.top + drawArea.height() / 2f - db.getHeight() / 2f, null);
			}
		}

        canvas.drawRect(drawArea.left + Util.oneSixtyFourth, drawArea.top + Util.oneSixtyFourth, drawArea.right - Util.oneSixtyFourth, drawArea.bottom - Util.oneSixtyFourth, dottedPaint);
	}
	
	/**
	 * Recomputes the vertical scroll range after the row count or sizes change, and pulls y back
	 * when it now lies past the end.
	 */
	private void EvaluateFullHeight()
	{
		boolean previous = canScrollY;
		// Header plus all rows minus the view height. For example, 40 + 40 × 20 − 440 gives 400.
		fullHeight = fixedRowHeight + rowHeight * totalRows - height;
		canScrollY = fullHeight > 0;
		
		// Leaves room below the last row for the horizontal scroll bar.
		if (canScrollX)
			fullHeight += Util.oneSixteenth;
		
		if (canScrollY)
		{
			verticalDivetDisplayRect.left = width - Util.oneThirtySecond * 1.5f;
			verticalDivetDisplayRect.right = width;
		}
		// If the rows now fit, fullHeight is negative and y returns to 0.
		if (previous && y > fullHeight)
		{
			if (fullHeight < 0)
				y = 0;
			else
				y = fullHeight;
		}
	}
	
	/**
	 * The scroll range must be recomputed before the redraw so the bars match the new count.
	 */
	public void SetTotalRows(int newTotalRows)
	{
		totalRows = newTotalRows;
		EvaluateFullHeight();
		invalidate();
	}

	/**
	 * Cell rectangle in view coordinates, derived from the column's content left and the row times
	 * rowHeight, minus the scroll.
	 */
	public Rect GetCellRectOnScreen(int row, int col)
	{
		Rect cellRect;
		int left = columns[col].GetLeft() - x;
		int top = (row * rowHeight) - y;
	
	    cellRect = new Rect(left, top, left + columns[col].GetDisplayWidth(), top + rowHeight);
	    return cellRect;
	}

	/**
	 * Scrolls so the cell lies inside dataArea. The header row and the drag column are fixed and
	 * are ignored.
	 */
	public void EnsureVisible(int row, int col)
	{
		if (row < 0 || (row == 0 && showHeader) || col < 0 || (col == 0 && allowRowDragging))
			return;

		boolean redraw = false;
		Rect cellRect = GetCellRectOnScreen(row, col);
		// Horizontal and vertical are fixed independently; a redraw happens only if either offset
		// changed.
		if (cellRect.left < dataArea.left)
		{
			x -= dataArea.left - cellRect.left;
			redraw = true;
		}
		else if (cellRect.right > dataArea.right)
		{
			x += cellRect.right - dataArea.right;
			redraw = true;
		}
		if (cellRect.top < dataArea.top)
			y -= dataArea.top - cellRect.top;
		else if (cellRect.bottom > dataArea.bottom)
			y += cellRect.bottom - dataArea.bottom;
		else
		{
			if (!redraw)
				return;
		}
		invalidate();
	}
	
	public int GetCurrentColumn()
	{
		return currentCol;
	}

	/**
	 * Y is a content coordinate. With topHeaderAsData it simply counts whole rows. Otherwise a
	 * touch on the fixed header gives 0, and others are numbered from 1 below it: with rowHeight
	 * and header 40, y 100 and a touch at 50, this gives row 3.
	 */
	private int GetRowNum(int Y, boolean topHeaderAsData)
	{
		if(topHeaderAsData)
			return Y / rowHeight;
		else
		{
			// The header does not scroll: a touch on it is a header touch however far the rows
			// are scrolled.
			if (Y - y < fixedRowHeight)
				return 0;
			return (Y - fixedRowHeight) / rowHeight + 1;
		}
	}

	/**
	 * X is a content coordinate. Returns (-1, -1) beyond the content, and the drag column when X
	 * falls within its width.
	 */
	private Pair GetColNum(int X)
	{
		if (X < 0 || X > width + fullWidth)
			return new Pair(-1, -1);
		if (allowRowDragging && X < columns[0].GetDisplayWidth())
			return new Pair(0, 0);
		
		int one = -1;
		int two = -1;

		for(int i = 0; i < columns.length; i++)
		{
			if(columns[i].GetLeft() <= X && X <= columns[i].GetRight())
			{
				// offset of the column's left edge from X
				one = columns[i].GetLeft() - X;
				two = i;
				break;
			}
		}
		return new Pair(two, one);
	}

	/**
	 * Y is a content coordinate, clamped to rows 1 through totalRows.
	 */
	private void SetDragRow(int Y, int curRow)
	{		
		rowDragRow = Y < rowHeight ? 1 : Y > rowHeight * totalRows ? totalRows : (Y / rowHeight);
		
		// The marker line is drawn under a row. Moving up puts it under the row before the target,
		// so moving row 5 to row 2 draws it under row 1.
		if (rowDragRow >= curRow)
			drawDragRow = rowDragRow;
		else
			drawDragRow = rowDragRow - 1;
	}
	
	/**
	 * Finds a column whose left edge lies within a quarter inch of X and returns the column before
	 * it, since that edge is the one being resized. The first edge gives -1, so nothing is
	 * resized.
	 */
	private int GetDragRow(int X)
	{
		if (X < 0 || X > width + fullWidth)
			return -1;

		float allowance = JMFApplication.GetPixelsFromInchesX(0.25);
		
		for(int i = 0; i < columns.length; i++)
		{
			float left = columns[i].GetLeft() + allowance;
			if(left > X && columns[i].GetLeft() - allowance < X)
				return i - 1;
		}
		return -1;
	}

	/**
	 * Returns (column, row) for content coordinates; the column is -1 outside every column.
	 */
	public Pair HitTest(int xCor, int yCor)
	{
		Pair location;
		location = new Pair(GetColNum(xCor).one, GetRowNum(yCor, false));
		return location;
	}
	
	/**
	 * Sends edited text for the current row and column as a cell edit.
	 */
	@Override
	public void Update(Object value, String stepName)
	{
		if (value instanceof String)
			GridActionRequestString(JMFCurrentAppActivity.sessionID, this.stepName, currentRow, columns[currentCol].GetColumnNum(), GridActionRequestType.GridCellEdit.GetValue(), (String)value);
	}
	
	public int GetLeft() 
	{
		return left;
	}

	public int GetRight() 
	{ 
		return left + width; 
	}
	
	public int GetTop() 
	{
		return top;
	}

	public int GetBottom() 
	{ 
		return top + height;
	}

	public void ChangeFocus(boolean focus)
	{
		inFocus = focus;
		invalidate();
	}
	
	public int GetViewX()
	{
		return x;
	}
	
	public int GetViewY()
	{
		return y;
	}
	
	public String GetStepName() 
	{
		return stepName;
	}
	
	public String GetSessionID()
	{ 
		return JMFCurrentAppActivity.sessionID;
	}
	
	/**
	 * Rebinding recomputes all layout, so the whole grid is redrawn.
	 */
	public void UpdateControl(MFHashMap values)
	{ 
		Bind(values);
		invalidate();
	}

	/**
	 * row and col come from HitTest, and x and y are the view coordinates of the tap. Rows past
	 * totalRows and negative indexes are ignored.
	 */
	private void HandleClick(int row, int col, int x, int y)
	{
		if (col < 0 || row < 0 || row > totalRows)
			return;
		
		// A header tap only ever sorts, and does so only when sorting is allowed.
		if (row == 0 && showHeader)
		{
			// Sorting
			if (allowSorting)
				GridActionRequest(JMFCurrentAppActivity.sessionID, stepName, row, columns[col].GetColumnNum(), GridActionRequestType.UserSort.GetValue(), -1);
			
			return;
		}
		// Read-only cells only move the current row.
		if (columns[col].GetReadOnly())
		{
			GridActionRequest(JMFCurrentAppActivity.sessionID, stepName, row, columns[col].GetColumnNum(), GridActionRequestType.CurrentRowChange.GetValue(), -1);
			return;
		}

		// For text-style columns, a second tap on the current cell opens its editor. Another cell
		// becomes current, and a new row is asked for through a request; currentRow itself is not
		// changed here.
		if (columns[col].GetInputType() != ResultInputMechanism.CheckBox && columns[col].GetInputType() != ResultInputMechanism.FunctionButton)
		{
			if (col == currentCol && row == currentRow)
				EditCell(row, col, x, y);
			else
			{
				currentCol = col;
				if (row != currentRow)
				{
					GridActionRequest(JMFCurrentAppActivity.sessionID, stepName, row, columns[col].GetColumnNum(), GridActionRequestType.CurrentRowChange.GetValue(), -1);
				}
			}
		}
		else
		{
			// Checkbox and button cells act only when the tap lands inside the rectangle recorded
			// for that row when the cell was last drawn. A tap elsewhere in the cell just changes
			// the row.
			Rect rect = columns[col].GetContentRect(row);
			functionCellDown = new Point(row, col);
			if (rect.contains(x, y))
				GridActionRequest(JMFCurrentAppActivity.sessionID, stepName, row, columns[col].GetColumnNum(), (columns[col].GetInputType() == ResultInputMechanism.CheckBox ? GridActionRequestType.CheckboxClick : GridActionRequestType.FunctionButtonClick).GetValue(), -1);
			else
				GridActionRequest(JMFCurrentAppActivity.sessionID, stepName, row, columns[col].GetColumnNum(), GridActionRequestType.CurrentRowChange.GetValue(), -1);
		}
		
	}

	/**
	 * Row r spans (r−1)·rowHeight to r·rowHeight of the data, so this puts its middle at the
	 * middle of the area under the header. With rowHeight 40, height 440 and header 40, row 20
	 * gives 580 before clamping.
	 */
	private void CenterRow(int row)
	{
		y = row * rowHeight - (height - fixedRowHeight) / 2 - rowHeight / 2;
		y = Bound(y, 0, fullHeight > 0 ? fullHeight : 0);
	}
	/**
	 * Sets the current row and scrolls to centre it when it lies above the scrolled position or is
	 * not found among the rows that fit on screen.
	 */
	public void ChangeCurrentRow(int row)
	{
		currentRow = row;
		int y = showHeader ? fixedRowHeight : 0;
		int tRow = GetRowNum(this.y, true);
		if (tRow > row)
		{
			CenterRow(row);
		}
		else
		{
			boolean visible = false;
			// Counts rows downward from the scroll position until the view's height is used up.
			if (tRow >= 0)
			{
				y -= this.y % rowHeight;
				while (y < height && tRow < totalRows)
				{
					if (tRow == row)
					{
						visible = true;
						break;
					}
					y += rowHeight;
					tRow++;
				}
			}
			if (!visible)
			{
				CenterRow(row);
			}
			
		}
		invalidate();
	}

	/**
	 * Only the count grows; the scroll range is re-derived before the redraw.
	 */
	public void AddRow(boolean above)
	{
		totalRows++;
		EvaluateFullHeight();
		invalidate();
	}
	
	/**
	 * last clears every row; otherwise one row is removed from the count.
	 */
	public void RemoveRow(boolean last)
	{
		if (last)
			totalRows = 0;
		else
			totalRows--;
		EvaluateFullHeight();
		invalidate();
	}

	/**
	 * A drag that ends on its own row sends nothing. Both markers go back to -2 either way.
	 */
	private void FinishedDragging(int curRow)
	{
		if (curRow != rowDragRow)
			GridActionRequest(JMFCurrentAppActivity.sessionID, stepName, curRow, 0, GridActionRequestType.RowPositionChange.GetValue(), rowDragRow);
		rowDragRow = -2;
		drawDragRow = -2;
	}
	
	/**
	 * Cell rectangle in the parent's coordinates. Data row r starts (r−1)·rowHeight below the
	 * header, minus the scroll.
	 */
	private Rect FindLocation(int row, int column)
	{
		Rect controlRect;
		int left = columns[column].GetLeft() - x + this.left;
		int top = 0;
		if (row != 0)
			top = (row - 1) * rowHeight + fixedRowHeight - y + this.top;

		controlRect = new Rect(left, top, left + columns[column].GetDisplayWidth(), top + rowHeight);
		return controlRect; 
	}

	/**
	 * Scrolls the cell into view before placing the editor, so FindLocation measures the scrolled
	 * position. Only text box, combo box and drop-down columns open an editor.
	 */
	private void EditCell(int row, int column, int x, int y)
	{
		cellEdited = new Pair(row, column);
		EnsureVisible(row, column);
		Rect controlRect = FindLocation(row, column);
		switch(columns[column].GetInputType())
		{
			case TextBox: 
				HandleTextbox(controlRect);
				break;
			case ComboBox:
				// The combo arrow is a square rowHeight wide at the cell's right end.
				Rect arrowRect = new Rect(controlRect.right - rowHeight, controlRect.bottom - rowHeight, controlRect.right, controlRect.bottom); 
				// x and y are the grid's own; the rectangle is in its parent's.
				if (arrowRect.contains(x + left, y + top))
					HandleDropDown(controlRect, column);
				else
					HandleTextbox(controlRect);
				break;
			case DropDownList:
				HandleDropDown(controlRect, column);
				break;
		}
	}
	
	/**
	 * Opens the column's option list over the cell; the chosen index comes back through
	 * SelectionMade.
	 */
	private void HandleDropDown(Rect controlRect, int column)
	{
		int sbHeight;
		int[] loc = new int[] { 0, 0 }; 
		// Screen position minus the status bar gives the grid's origin in the space the list is
		// placed in.
		this.getLocationOnScreen(loc);
		sbHeight = JMFActivity.currentMFActivity.getStatusBarHeight();
		loc[1] -= sbHeight;

		Object[] options = JMFFancyTextboxStep.GetDropDownValues(JMFCurrentAppActivity.sessionID, columns[column].GetLinkStep());
		// Removes the grid's parent offset added by FindLocation, and pulls the edges in by the
		// grid line width so the list leaves shown grid lines visible.
		controlRect.left += loc[0] - this.left + (showVerticalLines ? Util.textBoxBorderWidth : 0);
		controlRect.right += loc[0] - this.left - (showVerticalLines ? Util.textBoxBorderWidth : 0);
		controlRect.top += loc[1] - this.top;
		controlRect.bottom += loc[1] - this.top - (showHorizontalLines ? Util.textBoxBorderWidth : 0);
		JMFCurrentAppActivity.scrollView.AddList(this, options, defaultTextPaint, controlRect);
	}
	
	/**
	 * Reports the picked index for the cell stored by EditCell.
	 */
	public void SelectionMade(int index)
	{	
		SelectedItemFromGrid(JMFCurrentAppActivity.sessionID, stepName, index, cellEdited.one, columns[cellEdited.two].GetColumnNum());
	}
	
	/**
	 * Places a text editor over the cell, positioned the same way as the drop-down list.
	 */
	private void HandleTextbox(Rect controlRect)
	{
		int sbHeight;
		int[] loc = new int[] { 0, 0 }; 
		this.getLocationOnScreen(loc);
		sbHeight = JMFActivity.currentMFActivity.getStatusBarHeight();
		loc[1] -= sbHeight;
		
		controlRect.left += loc[0] - this.left + (showVerticalLines ? Util.textBoxBorderWidth : 0);
		controlRect.right += loc[0] - this.left - (showVerticalLines ? Util.textBoxBorderWidth : 0);
		controlRect.top += loc[1] - this.top;
		controlRect.bottom += loc[1] - this.top - (showHorizontalLines ? Util.textBoxBorderWidth : 0);
		MFHashMap cellDisplayInfo = (MFHashMap)GetCellDisplayInfo(cellEdited.one, columns[cellEdited.two].GetColumnNum(), JMFCurrentAppActivity.pageViewID, stepName);
		// The editor is given the column's data type along with the cell's display info.
		cellDisplayInfo.Add("Step Result Type", columns[cellEdited.two].GetDataType());
		JMFCurrentAppActivity.scrollView.AddTextbox(this, cellDisplayInfo, defaultTextPaint, controlRect);
	}

	/**
	 * Clamps y2 to min and max, with min tested first. Callers pass max as at least 0 or only call
	 * it when the range is positive.
	 */
	private int Bound(int y2, int min, int max)
	{
		if(y2 < min)
		{
			return min;
		}
		else if(y2 > max)
		{
			return max;
		}
		return y2;
	}
}
