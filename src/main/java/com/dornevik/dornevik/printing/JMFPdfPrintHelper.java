/*
 * Renders a print job described by a JMFPrintInfoObject into a temporary PDF file. initPdfDocument
 * must run first, because it creates the PrintedPdfDocument. printAllPagesToPdf then starts each
 * page, hands it to drawPage, writes the document to a file and releases it. drawPage fills the
 * page background and sends each control to the grid, group box, shape or rectangle drawer, in
 * reverse list order. Positions from the print info are in inches and are converted to points at
 * 72 per inch. Text goes through drawCharsInRect and drawTextLineInRect, which build a Paint from
 * the control font or embedded markup, place it by an alignment code and wrap it to the rectangle
 * width.
 */
package com.dornevik.dornevik.printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import com.dornevik.dornevik.JMFResultInputMechanism;
import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.drawing.JMFTextSize;
import com.dornevik.dornevik.util.ControlType;
import com.dornevik.dornevik.util.FancyTextHelper;
import com.dornevik.dornevik.util.FileHelper;
import com.dornevik.dornevik.util.Util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * JMFPdfPrintHelper: Renders the pages of a print job into a PDF document.
 */
public class JMFPdfPrintHelper {
	
	private static final String LOG_TAG = "JMFPdfPrintHelper";
	
	/**
	 * Set once in the constructor; it supplies the page count, each page's controls, the margins
	 * and the background for every page.
	 */
	private JMFPrintInfoObject mPrintInfo;
	/**
	 * Control geometry is in inches; multiplying by this gives PDF points, e.g. 1.5 inches becomes
	 * 108 points.
	 */
	private static final int POINTS_PER_INCH = 72; // for PrintDocument
	
	/**
	 * A left minimum margin equal to this value is taken by initPdfDocument to mean that no
	 * margins were supplied.
	 */
	private static final int MIN_MARGIN_MILLIS = 0;
		
	/**
	 * Created by initPdfDocument and closed and set to null at the end of printAllPagesToPdf, so
	 * each print needs a fresh init call first.
	 */
	private PrintedPdfDocument mPdfDocument = null;

	/**
	 * Opaque dim gray, used as the stroke color for every border drawn by drawBorder.
	 */
	private int mDefaultBorderColor = Color.argb(255, 105, 105, 105); // the alpha is always 255
	
	public JMFPdfPrintHelper(JMFPrintInfoObject _printInfo) {
		mPrintInfo = _printInfo;
	}

	/**
	 * Only the left margin is checked. When the attributes carry no minimum margins, or a left
	 * margin of 0 mils, all four margins are rebuilt from the print info. The activity held by the
	 * DeviceDriverHelper singleton serves as the context. The document is both stored and
	 * returned.
	 */
	public PrintedPdfDocument initPdfDocument(PrintAttributes attributes) {
		
		if ((attributes.getMinMargins() != null) &&
				(attributes.getMinMargins().getLeftMils() != MIN_MARGIN_MILLIS))
		{
			mPdfDocument = new PrintedPdfDocument(DeviceDriverHelper.getInstance(null).getActivity(), attributes);
		} else {
			PrintAttributes newAttrs = insureMinMargins(attributes);
			
			
			mPdfDocument = new PrintedPdfDocument(DeviceDriverHelper.getInstance(null).getActivity(), newAttrs);
		}
		return mPdfDocument;
	}

	/**
	 * Returns the file path, or null when no temporary name could be made or writing raised an
	 * IOException. Other exceptions from drawing or writing propagate. initPdfDocument must have
	 * been called before this.
	 */
	public String printAllPagesToPdf() {
		String filename = FileHelper.createTemporaryFilename("PDF", true);
		if (filename == null) return null;
		
		FileOutputStream fo = null;
		try {
			// If the stream cannot be opened, fo stays null: the pages are still rendered and the
			// document is closed, but nothing is written, and the filename is still returned.
			fo = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		for (int nCurPage=0; nCurPage < mPrintInfo.getPageCount(); nCurPage++)
		{
			try {
				 
				// Page indexes are 0-based, the same index that getPageControls and drawPage use.
				PdfDocument.Page page = mPdfDocument.startPage(nCurPage);
				
				// process all the controls on this page
				ArrayList<JMFPrintControlInfo> pageControls = mPrintInfo.getPageControls(nCurPage);
				// drawPage calls size() on this same list, which throws on null. A page without a
				// list is therefore only started and finished, so it stays blank.
				if (pageControls != null){
	
					// process all print controls on this page
					drawPage(page, nCurPage);
				}
				  
				 // close the page
				 mPdfDocument.finishPage(page);		
	
				 
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}
		
		// save the PDF to a file		
		if (fo != null) {
			try {		
				
				// writeTo serializes all the finished pages and must happen before close, which
				// releases the document.
				mPdfDocument.writeTo(fo);
			} catch (IOException ioe) {
				// On a write failure the document is released and null is returned, so the caller
				// gets no path.
				mPdfDocument.close();
				mPdfDocument = null;
				return null;
			} catch (Throwable t) {
				mPdfDocument.close();
				mPdfDocument = null;
				throw t;
			}
		}
		
		// After this, the helper cannot print again until initPdfDocument creates a new document.
		mPdfDocument.close();
		mPdfDocument = null;
		
		if (fo != null) {
			try {
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		// return the generated file
		return filename;

	}
		
	/**
	 * Converts the print-info margins from inches to mils (thousandths of an inch) and truncates
	 * them: 0.25 gives 250 and 0.3336 gives 333. Only the media size, resolution and these margins
	 * carry over into the new attributes.
	 */
	private PrintAttributes insureMinMargins(PrintAttributes attributes) {

			int leftMil = 0;
			if (mPrintInfo.getLeftMargin() != 0)
				leftMil = (int)(mPrintInfo.getLeftMargin() * 1000);
			int rightMil = 0;
			if (mPrintInfo.getRightMargin() != 0)
				rightMil = (int)(mPrintInfo.getRightMargin() * 1000);
			int topMil = 0;
			if (mPrintInfo.getTopMargin() != 0)
				topMil = (int)(mPrintInfo.getTopMargin() * 1000);
			int bottomMil = 0;
			if (mPrintInfo.getBottomMargin() != 0)
				bottomMil = (int)(mPrintInfo.getBottomMargin() * 1000);
			
			// The Margins constructor takes left, top, right, bottom, which differs from the order
			// the values are computed in above.
			PrintAttributes.Margins newMargins = new PrintAttributes.Margins(leftMil, topMil, rightMil, bottomMil);
			
			PrintAttributes newAttributes = new PrintAttributes.Builder()
	        	.setMediaSize(attributes.getMediaSize())
	        	.setResolution(attributes.getResolution())
	        	.setMinMargins(newMargins)
	        	.build();
			
			return newAttributes;
		
	}

	/**
	 * The background and the controls are drawn straight onto the page canvas in points. Later
	 * drawing covers earlier drawing, which is why the background goes first.
	 */
	public void drawPage(PdfDocument.Page page, int nCurPage) {
		Canvas canvas = page.getCanvas();
		
		// The content rectangle is the page area inside the margins, in points; drawRect clamps
		// controls to it.
		RectF bounds = new RectF(page.getInfo().getContentRect()); 
		double rightMargin = mPrintInfo.getRightMargin();
		double bottomMargin = mPrintInfo.getBottomMargin();
		ArrayList<JMFPrintControlInfo> pageControls = mPrintInfo.getPageControls(nCurPage);
		
		int bkRed = mPrintInfo.getBackgroundColor() ;
	
		
		/// fill the background first
		Paint pBack = new Paint();
		pBack.setColor(bkRed);
		pBack.setStyle(Paint.Style.FILL);
		
		
		// The color fill covers only the content rectangle, while the background image is drawn
		// unscaled at the page origin.
		canvas.drawRect(bounds, pBack);
		
		// draw the color
		pBack.setColor(mPrintInfo.getBackgroundColor());

		// draw the bitmap			
		Bitmap bMap = mPrintInfo.getBackgroundImage();
		if (bMap != null)
			canvas.drawBitmap(bMap, 0, 0, pBack);
		
		// We process the controls in reverse order, so it acts like the screen
		// ie: controls with lower z Orders are in front of the ones with higher ones
		// and thus should be drawn last
		for (int nCtrlIdx = pageControls.size()-1; nCtrlIdx >= 0; nCtrlIdx--)
		{
			
			JMFPrintControlInfo info = pageControls.get(nCtrlIdx);
						
			info.dumpPrintControlInfo(nCtrlIdx + 1);
			// add each control to the page. 
			if (info.getControlType() == ControlType.Grid)
			{
				// draw a grid
				drawGrid(canvas, bounds, info);
			}
			else if (info.getControlType() == ControlType.GroupBox)
			{
				// group box
				drawGroupBox(canvas, bounds, info);
				
				
			} else if (info.getControlType() == ControlType.Shape)
			{
				drawShape(canvas, bounds, info);
				
			} else if (info.getControlType() == ControlType.Step)
			{
				// Step controls are drawn like a rectangle shape. Any control type not matched
				// above is not drawn at all.
				drawRect(canvas, bounds, info);
				
			}
						
		}		
	}
	
	/**
	 * Lays the cells out row by row and left to right from the control's top-left origin, all in
	 * points. Row 1 is a heading row whose height comes from the text height, not from the grid's
	 * row height.
	 */
	private void drawGrid(Canvas canvas, RectF bounds, JMFPrintControlInfo info)
	{
		int bottomMargin = canvas.getHeight();
		int rightMargin = canvas.getWidth();

		float gridHeight = (float) info.getHeight() * POINTS_PER_INCH;
		float gridWidth = (float) info.getWidth() * POINTS_PER_INCH;
		float gridTop = (float) info.getTopOrigin() * POINTS_PER_INCH;
		float gridBottom = gridTop + gridHeight;

		JMFGridPrintInfo printGridInfo = info.getGrid();
		
		// now, calc the total width of all the fixed columns  
		float nFixedColumnWidth = 0;
		// Sums every column's width, hidden ones included; what is left of the grid width can go
		// to the extended column.
		for (int col = 0; col < printGridInfo.getNumColumns(); col++)
		{
			JMFGridPrintColumnInfo colInfo = printGridInfo.getColumnInfo(col);
			float colWidth = colInfo.getColWidth() * POINTS_PER_INCH;
			nFixedColumnWidth += colWidth;			
		}
		
		// Raised below to at least the text height, so rows are never shorter than a line of text.
		float nRowHeight = printGridInfo.getRowHeight() * POINTS_PER_INCH;
		
		int rowCount = printGridInfo.getNumRows();
		int colCount = printGridInfo.getNumColumns();
		
		// The extended column is compared with the 1-based screen column below; -1 means that no
		// column absorbs the leftover width.
		int nExtendedColumn = printGridInfo.getExtendedColumn();
		
		float fNonFixedColWidth = 0;
		float calcHeadingHeight = 0;
		
		for (int nScreenRow = 1; nScreenRow <= rowCount; nScreenRow++)
		{
			if (nExtendedColumn != -1){
				// Recomputed for every row. Example: a 5-inch grid (360 pt) with columns totalling
				// 4 inches (288 pt) adds 72 points to the extended column, and hidden columns add
				// their widths to this as they are skipped. It stays 0 when there is no extended
				// column.
				fNonFixedColWidth = gridWidth - nFixedColumnWidth;
				
			}
			
			// Every row restarts at the grid's left edge.
			float cellLeftPos = (float) info.getLeftOrigin() * POINTS_PER_INCH;
			// The first column's right edge is set here. For later columns it is advanced by each
			// cell width inside the loop.
			// An extended first column gets its extension in the loop, as any other does.
			float cellRightPos = printGridInfo.getColumnInfo(0).getColWidth() * POINTS_PER_INCH + cellLeftPos;
			// The font metrics do not depend on the characters; the sample string only matters for
			// markup detection in prepareTextPaint.
			float nRowAdjHeight = textHeight("Xj_", info);
			if (nRowAdjHeight > nRowHeight)
				nRowHeight = nRowAdjHeight;			
			// the first row is the heading row, which is taller than the others
			float cellTopPos;
			float cellBottomPos;
			if (nScreenRow == 1) {				  	  
				// Heading height is 1.25 times the text height; with text height 12, the heading
				// spans 15 points and row 2 begins 15 points below gridTop.
				calcHeadingHeight = nRowAdjHeight * 1.25f;					
				cellBottomPos = gridTop + calcHeadingHeight;
				cellTopPos = gridTop;
			} else {		  
				// Example: heading 15 and row height 14 put row 4 at gridTop + 15 + 2 × 14 =
				// gridTop + 43.
				cellTopPos = (nScreenRow - 2) * nRowHeight + gridTop + calcHeadingHeight;
				cellBottomPos = cellTopPos + nRowHeight;
			}
	 
			for (int nScreenCol = 1; nScreenCol <= colCount; nScreenCol++)
			{
				// Cell lookup is 1-based in both row and column, while getColumnInfo below is
				// 0-based.
				JMFGridPrintCellInfo cellInfo = printGridInfo.getCellInfo(nScreenRow, nScreenCol);
				// A hidden column draws nothing and moves neither edge; its width is handed to the
				// extended column instead.
				if (printGridInfo.getColumnInfo(nScreenCol-1).isHidden()) {
					if (nExtendedColumn != -1)
						fNonFixedColWidth += cellInfo.getCellWidth() * POINTS_PER_INCH;
					
				} else {
					if (nScreenCol != 1)
						cellRightPos += cellInfo.getCellWidth() * POINTS_PER_INCH;
			
					// The extended column is widened at its right edge here and again at
					// cellLeftPos after drawing, so the next column starts after the widened cell.
					if (fNonFixedColWidth != 0 && nScreenCol == nExtendedColumn)
					{
						cellRightPos += fNonFixedColWidth;						
					}
								
					// Cells are clipped to the grid's bottom. A row starting at or below it ends
					// the whole grid, because later rows lie lower still.
					if (cellBottomPos > gridBottom)
					{
						if (cellTopPos >= gridBottom)
							return; //Nothing is visible
						else
							cellBottomPos = gridBottom;
					}
								
					RectF rect = new RectF(cellLeftPos, cellTopPos, cellRightPos, cellBottomPos);
					
					logRectInfo("drawGrid() row: " + nScreenRow + " col: " + nScreenCol + " ", rect, info.getStringPrintValue());
					
					// draw the cell
					Paint paint = new Paint();
					paint.setColor(cellInfo.getBackgroundColor());
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(rect, paint);
					
					// drawBorder casts the 0.5 stroke to int, giving 0, which Android draws as a
					// one-pixel hairline.
					drawBorder(canvas, rect, 0.5f, 0);					
					
					Bitmap image = cellInfo.getBackgroundImage();
					if (image != null)
					{
						image = Util.scaleBitmapAndKeepRation(image, (int)nRowHeight, (int)(cellInfo.getCellWidth() * POINTS_PER_INCH));			
						canvas.drawBitmap(image, rect.left, rect.top, paint);
					}				
					
					// Text is drawn only when a full text line fits in the possibly clipped cell,
					// so a partly visible last row shows its background but no text.
					if (cellInfo.getTextContent().isEmpty() == false && nRowAdjHeight <= rect.bottom - rect.top)
					{
						drawCharsInRect(canvas, rect, cellInfo.getTextContent(), info, cellInfo.getAlignment());
					}
					
					// The left edge is not advanced after the last column, since the next row
					// resets it.
					if (nScreenCol < colCount)
						cellLeftPos += cellInfo.getCellWidth() * POINTS_PER_INCH;
							
					if (fNonFixedColWidth != 0 && nScreenCol == nExtendedColumn)
					{
						cellLeftPos += fNonFixedColWidth;						
					}
			
				}
			} 
		}	
	}

	/**
	 * Draws the control's rectangle filled and stroked, with a stroke width of getLineWidth()/8
	 * inches converted to points. Both branches of the bFilled test issue the same call.
	 */
	private void drawLine(Canvas canvas, RectF bounds, JMFPrintControlInfo info, boolean bFilled) {
		Paint paint = new Paint();

		// A color of 0 is fully transparent black and would leave nothing visible, so it is
		// replaced by opaque black.
		if (info.getForeColor() == 0)
		{
			paint.setColor(Color.BLACK);				
		} else {
			paint.setColor(info.getForeColor());
		}
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(info.getLineWidth() / 8 * POINTS_PER_INCH);
		RectF rect = adjustCoordinates(info);		
		
		if (bFilled == true)
			canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
		else
			canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);			
	}
	
	/**
	 * Converts the control's inch geometry to points; left 1, width 2, top 0.5 and height 0.25
	 * give (72, 36, 216, 54). Nothing is clamped to the page.
	 */
	private RectF adjustCoordinates(JMFPrintControlInfo info) {
		float left = (float) info.getLeftOrigin();
		float right = (float) (left + info.getWidth());
		float top = (float) info.getTopOrigin() * POINTS_PER_INCH;
		RectF rect = new RectF(
				left * POINTS_PER_INCH, 
				top, 
				right * POINTS_PER_INCH, 
				(float) (top + info.getHeight() * POINTS_PER_INCH));
		return rect;
		
	}
	/**
	 * Draws the background fill first, then a border when the line width is positive (corner
	 * radius converted from inches), then the text on top.
	 */
	private void drawLabel(Canvas canvas, RectF bounds, JMFPrintControlInfo info)
	{
		// draw a label - adjust the position.
		int nAlign = info.getLabelAlignment();
		RectF rect = adjustCoordinates(info);

		
		// draw the color
		Paint paint = new Paint(); 
		paint.setColor(info.getBackgroundColor());
		paint.setStyle(Paint.Style.FILL);		
		canvas.drawRect(rect, paint);
		
		// draw a border
		if (info.getLineWidth() > 0)
		{
			drawBorder(canvas, rect, info.getLineWidth(), (float) (info.getCornerWidth() * POINTS_PER_INCH));
		}
		
		// draw some text if required					
		if (info.getStringPrintValue() != null)
			drawCharsInRect(canvas, rect, info.getStringPrintValue(), info, nAlign);		
	
	}

	/**
	 * The image print value takes precedence over the up image; when neither is set, nothing is
	 * drawn.
	 */
	private void drawImage(Canvas canvas, RectF bounds, JMFPrintControlInfo info)
	{
		RectF rect = adjustCoordinates(info);
		
		// draw the image
		if (info.getImagePrintValue() != null)
			drawAnImage(canvas, rect, Color.BLUE, info.getImagePrintValue(), info.getLabelAlignment());
		else if (info.getImageUp() != null)
			drawAnImage(canvas, rect, Color.BLUE, info.getImageUp(), info.getLabelAlignment());
		
	
	}
	
	/**
	 * Maps shape styles 0 to 4 onto the other drawers; any other style is only logged.
	 */
	private void drawShape(Canvas canvas, RectF bounds, JMFPrintControlInfo info)
	{
		// shape style:
		int shapeStyle = info.getShapeStyle();
		
		Log.d(LOG_TAG, "drawShape() printing shape: " + shapeStyle);

		switch (shapeStyle)
		{
		case 0: // Rectangle
			drawRect(canvas, bounds, info);
			break;
		case 1: // horizontal line
			drawLine(canvas, bounds, info, false);
			break;
		case 2:  // Filled line 
			// currently is printed the same way as horiz line.
			drawLine(canvas, bounds, info, true);			
			break;
		case 3: // image
			drawImage(canvas, bounds, info);
			break;
		case 4: // label
			drawLabel(canvas, bounds, info);			
			break;
		default:
			Log.w(LOG_TAG,"Unsupported shape style: " + shapeStyle);
		}			
		
	}
	
	/**
	 * For checkboxes, the checked state is taken from the string print value ("1" means checked).
	 * @param canvas
	 * @param bounds
	 * @param info
	 */
	private void drawRect(Canvas canvas, RectF bounds, JMFPrintControlInfo info)
	{
		// adjust the height and width to the margins of the canvas. 
		float nRightMargin = bounds.right;
		String name = info.getName();
		float left = (float) info.getLeftOrigin();
		float right = (float) (left + info.getWidth());
		left = left * POINTS_PER_INCH;
		// Only the right and bottom edges are clamped to the content rectangle; left and top are
		// not. Example: content right at 540 and a control at 6 inches with width 2 give 576,
		// which is cut to 540.
		if (right * POINTS_PER_INCH > nRightMargin)
			right = nRightMargin;
		else
			right = right * POINTS_PER_INCH;

		float top = (float) info.getTopOrigin() * POINTS_PER_INCH;	  
		float bottom = (float) (top + info.getHeight() * POINTS_PER_INCH);
		if (bottom > bounds.bottom)
			bottom = bounds.bottom;
		
		RectF rect = new RectF(left, top, right, bottom);
		   
		// A checkbox draws only its state image, with no background fill or text. The control's
		// own images win over the built-in bitmaps, and nothing is drawn when no bitmap is found.
		if (info.getInputMechanism() == JMFResultInputMechanism.CheckBox)
		{
			
			int bkColor = info.getBackgroundColor();
			boolean bSelected = false;
			if (info.getStringPrintValue() != null)
			{
				bSelected = info.getStringPrintValue().equals("1");
			}
			Bitmap dotImage;
			if (bSelected)
			{
				dotImage = (info.getImageDownValue() != null) ? info.getImageDownValue() :  JMFActivity.GetBitmap("chkboxchecked");					
			} else {
				dotImage = (info.getImageUp() != null) ? info.getImageUp(): JMFActivity.GetBitmap("chkboxunchecked");
			}
		    if (dotImage != null)
		    {
		   	   // A transparent (0) background is replaced by black for the image paint.
		   	   bkColor = info.getBackgroundColor() == 0 ? Color.BLACK : info.getBackgroundColor(); 
		   	   
		   	   // draw the dot on the bitmap 
		   	   drawAnImage(canvas, rect, bkColor, dotImage, info.getLabelAlignment());
		    }

		} else {
		
			// draw the color
			Paint paint = new Paint();
			// The order matters: fill, border, image and then text, so the text ends up on top of
			// the image.
			paint.setColor(info.getBackgroundColor());
			paint.setStyle(Paint.Style.FILL);		
			canvas.drawRect(rect, paint);
		
			// draw a border
			if (info.getLineWidth() > 0)
			{
				drawBorder(canvas, rect, info.getLineWidth(), (float) (info.getCornerWidth() * POINTS_PER_INCH));
			}
		

			if (info.getImagePrintValue() != null)
				drawAnImage(canvas, rect, Color.BLUE, info.getImagePrintValue(), info.getLabelAlignment());
			else if (info.getImageUp() != null)
				drawAnImage(canvas, rect, Color.BLUE, info.getImageUp(), info.getLabelAlignment());
		
			// draw some text if required		
			if (info.getStringPrintValue() != null)			
				drawCharsInRect(canvas, rect, info.getStringPrintValue(), info, info.getLabelAlignment());
		}
	}
	
	/*** Draw a group box as a rectangle with a caption at its top left 
	 * 
	 * @param canvas
	 * @param bounds
	 * @param info
	 */
	private void drawGroupBox(Canvas canvas, RectF bounds, JMFPrintControlInfo info)
	{
		// Unlike drawRect, the group box is not clamped to the content rectangle.
		float left = (float) info.getLeftOrigin() * POINTS_PER_INCH;
		float top = (float) info.getTopOrigin() * POINTS_PER_INCH;
		float right = left + (float) info.getWidth() * POINTS_PER_INCH;
		float bottom = top + (float) (info.getHeight() * POINTS_PER_INCH);
		
		RectF rect = new RectF(left, top, right, bottom);
		
		// draw a group box
		if (info.getBackgroundColor() != Color.TRANSPARENT)
		{			
			// A vertical gradient from the background color at the top to the blend color at the
			// bottom; CLAMP holds the end colors beyond the rectangle.
			LinearGradient gradient = new LinearGradient(
					rect.left, rect.top, rect.left, rect.bottom, 
					info.getBackgroundColor(), 
					info.getBackColorBlend() /* end color */, 
					Shader.TileMode.CLAMP); //no tile 
            Paint paint = new Paint();
            // LightingColorFilter multiplies each RGB channel by 0xCC/0xFF (about 0.8) and adds 0,
            // which darkens the gradient by about 20%.
            paint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
            paint.setShader(gradient);
            canvas.drawRect(rect, paint);
			
		}

		// draw some text if required		
		if (info.getStringPrintValue() != null && !info.getStringPrintValue().isEmpty())
		{			
			// The caption baseline sits half the paint's ascent-to-descent height below the top
			// edge, starting at left + 10, so the caption straddles the top frame line.
			String text = info.getStringPrintValue();
			JMFTextSize size = info.getFont().textSize(text);
			// The frame lines and the caption share this text paint, so the frame takes the text
			// color and stroke settings.
			Paint paint = prepareTextPaint(text, info, info.getLabelAlignment());
					
			// draw a rectangle and leave a gap in the top line for the text 
			RectF rectText = new RectF(left + 10, top, left + (float) size.getWidth(), top);
			RectF rectSquare = new RectF(rect.left, rect.top + rectText.height() / 2, rect.right - 1, rect.bottom - 1 - rectText.height() / 2);
			
			canvas.drawLine(rectSquare.left, rectSquare.top, rectText.left, rectSquare.top, paint);
			canvas.drawLine(rectText.right, rectSquare.top, rectSquare.right, rectSquare.top, paint);			
						
			// draw right side
			canvas.drawLine(rectSquare.right, rectSquare.top, rectSquare.right, rectSquare.bottom, paint);
			
			// draw bottom side 
			canvas.drawLine(rectSquare.right, rectSquare.bottom, rectSquare.left, rectSquare.bottom, paint);
			// draw left side
			canvas.drawLine(rectSquare.left, rectSquare.bottom, rectSquare.left, rectSquare.top, paint);
			
						
			// draw the text
			canvas.drawText(info.getStringPrintValue(), rectText.left, rectText.top + (stringHeight(paint) / 2), paint);			
			
		}
	
	}
	
	/**
	 * Debug logging only; the text is appended only when it is non-null.
	 */
	private void logRectInfo(String prefixMessage, RectF rect, String text)
    {
		Log.d(LOG_TAG,prefixMessage + " Drawing rectangle at left: " + rect.left + " top: " + rect.top + " right: " + rect.right +
				" bottom: " + rect.bottom + (text == null ? "" : text));
		Log.d(LOG_TAG,prefixMessage + " Rectangle height: " + (rect.bottom - rect.top) + " width: " + (rect.right - rect.left));
    }
	
	/**
	 * Scales the bitmap to the rectangle's size and places it by alignment code: 1 centers it, 2
	 * aligns it right, and anything else, including the 10-22 codes, leaves it on the left.
	 */
	private void drawAnImage(Canvas canvas, RectF rect, int imageColor,
			Bitmap imageToDraw, int align) {
		Paint paint = new Paint();
		paint.setColor(imageColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The scaled width is the truncated rectangle width, so alignment shifts by less than one
		// point; a width of 100.6 gives a 100-pixel image and a center offset of 0.3.
		Bitmap image = Bitmap.createScaledBitmap(imageToDraw, (int)rect.width(), (int)rect.height(),  true);
		float imgLeft = rect.left;
		
		switch (align)
		{
			case 1: // center
				imgLeft += rect.width() / 2 - image.getWidth() / 2;
				break; 
			case 2: // right
				imgLeft = rect.right - image.getWidth();
				break;					
		} 												

		canvas.drawBitmap(image, imgLeft, rect.top, paint);
	}

	/**
	 * Strokes the rectangle, rounded when fCorner is non-zero, and keeps the stroke inside the
	 * rectangle by insetting it by half the stroke width.
	 */
	public void drawBorder(Canvas canvas, RectF rectF, float strokeWidth, float fCorner){
		
		logRectInfo("drawBorder() ", rectF, null);
	
		canvas.save();
	
		Paint paint = new Paint();
		paint.setColor(mDefaultBorderColor);		
		paint.setStyle(Paint.Style.STROKE);
		// The width is truncated: 0.5 becomes 0 (a hairline) and 2.7 becomes 2, while the inset
		// below still uses half of the untruncated value.
		paint.setStrokeWidth((int)strokeWidth);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	
		// compensate for broken stroke - lines are drawn outside the bounding rectangle  
		float compensate = strokeWidth / 2;
	
		// Example: with stroke 2, a rectangle from 10 to 50 is stroked at 11 to 49, so the outer
		// edge of the line falls on the original bounds.
		float left = rectF.left + compensate;
		float top = rectF.top + compensate;
		float right = rectF.right - compensate;
		float bottom = rectF.bottom - compensate;
	  
		RectF borderRect = new RectF(left, top, right, bottom);
		  
		if (fCorner != 0){
	       canvas.drawRoundRect(borderRect , fCorner, fCorner, paint);
	   } 
	    else
	   {   
		    canvas.drawRect(borderRect, paint);
		   }
	  
	    canvas.restore();	  
	  }

	/**
	 * Case-insensitive; only RED, BLUE and GREEN are recognized, and any other name gives black.
	 */
	private void setColor(Paint paint, String colorName)
	{
		if (colorName.equalsIgnoreCase("RED"))
		{
			paint.setColor(Color.RED);
			
		} else if (colorName.equalsIgnoreCase("BLUE")) 
		{
			paint.setColor(Color.BLUE);
		} else if (colorName.equalsIgnoreCase("GREEN")) 
		{
			paint.setColor(Color.GREEN);
		} else {
			paint.setColor(Color.BLACK);
		}
	}
	
	/**
	 * Applies simple inline tags to the paint: <B>, <I>, <U>, SIZE=n> and COLOR=name>. It returns
	 * true whenever the text contains any '<', even when no tag is recognized. Settings are only
	 * ever added, never cleared, so they accumulate on a reused paint.
	 */
	private boolean handleEmbeddedMarkup(String text, Paint paint)
	{		
		if (text.contains("<"))
		{
			if (text.contains("<B>"))
			{									
				paint.setFakeBoldText(true);
			}
			
			if (text.contains("<I>"))
			{								
				paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
			}
			
			if (text.contains("<U>"))
			{	
				paint.setUnderlineText(true);
			}
			
			if (text.contains("SIZE="))
			{
				// Takes the text between the first "SIZE=" and the next '>': "<FONT SIZE=14>"
				// gives 14. A missing '>' or a non-integer value throws.
				String textSizeTxt = text.substring(text.indexOf("SIZE="));
				textSizeTxt = textSizeTxt.substring(textSizeTxt.indexOf('=') + 1, textSizeTxt.indexOf(">"));
				int textSize = Integer.parseInt(textSizeTxt);
				paint.setTextSize(textSize);
			}
			
			if (text.contains("COLOR="))
			{		
				// Parsed the same way as SIZE: "COLOR=Red>" yields "Red", which setColor resolves
				// without regard to case.
				String colorTxt = text.substring(text.indexOf("COLOR="));
				colorTxt = colorTxt.substring(colorTxt.indexOf('=') + 1, colorTxt.indexOf(">"));
				setColor(paint, colorTxt);
			}
			
			return true;
		}
		return false;
	}
		
	/**
	 * When the helper accepts the line, the typeface, underline, size and color all come from it,
	 * and the control font is ignored.
	 */
	private Boolean handleEmbeddedMarkup(String text, Paint paint, FancyTextHelper helper)
	{		
		if (helper.CheckLine(text))
		{
			paint.setTypeface(helper.GetNextTypeface());
			paint.setUnderlineText(helper.GetNextUnderline());
			// The helper's size is in points: dividing by 72 gives inches, which are converted to
			// pixels; 12 pt is 1/6 inch.
			paint.setTextSize(JMFApplication.GetPixelsFromInchesX(helper.GetNextTextSize() / 72.0f));
			paint.setColor(helper.GetNextColor());
			return true;
		}
		return false;
	}
	
	/**
	 * Falls back to the control font only when the helper finds no markup. Anti-aliasing and the
	 * underline and strike-through flags are set only on that path. The helper's default color is
	 * black.
	 */
	private Paint prepareTextPaint(String text, JMFPrintControlInfo info, int nAlignment)
	{
		Paint paint = new Paint();			
		JMFFont controlFont = info.getFont(); 	
		
		FancyTextHelper helper = new FancyTextHelper((float) controlFont.getFontSize(), controlFont.getFontName(), Color.BLACK);
		if (handleEmbeddedMarkup(text, paint, helper) == false)				
		{
			// Set the font of the text
			paint.setTypeface(Util.GetFont(controlFont.getFontName(), controlFont.isBold(), controlFont.isItalic()));			
			
	
			// Set font size
			paint.setTextSize((float) controlFont.getFontSize());
	
			// Enable anti-aliasing
			paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG);
	
			// Other options:
			// Underline and Strike thru
			if (controlFont.isUnderlined() && controlFont.isStrikethrough()){
				paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
	        }  
	        else if (controlFont.isUnderlined()){
				paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
	        }
	        else if (controlFont.isStrikethrough())
	        {
	        	paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        }
	    	
	    	// Set the foreground color
	    	paint.setColor(info.getForeColor());
		}
		
		return paint;
		
    }

	
	/**
	 * Same as the other overload, but it uses the caller's helper so that the caller can read the
	 * helper's state after CheckLine has processed the text.
	 */
	private Paint prepareTextPaint(String text, JMFPrintControlInfo info, int nAlignment, FancyTextHelper helper)
	{
		Paint paint = new Paint();
		
		if (handleEmbeddedMarkup(text, paint, helper) == false)				
		{
			JMFFont controlFont = info.getFont();
			// Set the font of the text
			paint.setTypeface(Util.GetFont(controlFont.getFontName(), controlFont.isBold(), controlFont.isItalic()));			
			
	
			// Set font size
			paint.setTextSize((float) controlFont.getFontSize());
	
			// Enable anti-aliasing
			paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG);
	
			// Other options:
			// Underline and Strike thru
			if (controlFont.isUnderlined() && controlFont.isStrikethrough()){
				paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
	        }  
	        else if (controlFont.isUnderlined()){
				paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
	        }
	        else if (controlFont.isStrikethrough())
	        {
	        	paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        }
	    	
	    	// Set the foreground color
	    	paint.setColor(info.getForeColor());			
		}
    	return paint;
	}

	/**
	 * Gives the full line height from the font metrics, where ascent is negative: ascent -9 and
	 * descent 3 give 12.
	 */
	private float textHeight(String _text, JMFPrintControlInfo _info)
    {
		String text = _text;
    	Paint paint = prepareTextPaint(text, _info, _info.getLabelAlignment());
    
    	Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    	return fontMetrics.descent - fontMetrics.ascent;
    }
    
    private float stringHeight(Paint paint)
    {
    	Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    	return fontMetrics.descent - fontMetrics.ascent;
    }
    
    /**
     * Three times the font's leading. With zero leading, top-aligned text puts its baseline just
     * the text's bounds height below the top.
     */
    private float stringLeading (Paint paint)
    {
    	Paint.FontMetrics fontMetrics = paint.getFontMetrics();        	
    	return fontMetrics.leading * 3;
    	
    }
  	
	/**
	 * Draws each newline-separated part as its own line, stacking them by the height each call
	 * returns.
	 */
	private void drawCharsInRect(Canvas canvas, RectF rect, String _text, JMFPrintControlInfo info, int nAlignment)
	{
		
		if (_text.indexOf('\n') != -1)
		{
			float fOffset = 0;
			// split drops trailing empty strings. An empty middle part draws nothing and adds less
			// than one point of offset.
			String[] strings = _text.split("\n");
			for (int idx = 0; idx <strings.length; idx++)
			{
				fOffset += drawTextLineInRect(canvas, rect, strings[idx], info, nAlignment, fOffset);
			}
		} else {
			drawTextLineInRect(canvas, rect, _text, info, nAlignment, 0);
		}
		
	}
	
	/**
	 * Keeps only what follows the last '>': "<B>Total" gives "Total".
	 */
	private String stripHtml(String text)
	{
		String[] x = text.split(">");
		return x[x.length - 1];
	}
	
	// returns the height of the drawn text
	private float drawTextLineInRect(Canvas canvas, RectF rect, String _text, JMFPrintControlInfo info, int nAlignment, float fOffset)
	{
		// Seeded with the control's font and fore color, so text without markup keeps the
		// control's appearance.
		FancyTextHelper helper = new FancyTextHelper((float) info.getFont().getFontSize(), info.getFont().getFontName(), info.getForeColor()); 
		Paint paint = prepareTextPaint(_text, info, nAlignment, helper);
	
		// The drawn text is whatever the helper's toString returns once CheckLine has processed
		// the line.
		String text = helper.toString();
		// Two width measures are in use: this control-font width drives right alignment, and the
		// paint bounds below drive centering.
		float fFontWidth = (float) info.getFont().textSize(text).getWidth();
		Rect bounds = new Rect();
		
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The tight bounds height of this particular text, not the font metrics height, is used as
		// the step between wrapped lines.
		float fFontHeight = bounds.height();
		float x = rect.left;
		float y = rect.top + fOffset;
		
		char[] chars = text.toCharArray();
		int count = chars.length;
		float nWidth = rect.right - rect.left;

		// alignment: 0..2 top, 10..12 vertically centered, 20..22 bottom;
		// the last digit selects left, center or right
		switch (nAlignment) 
		{
			// Codes 0-2 are top-aligned: the baseline is placed one leading-plus-text-height below
			// the top plus the running offset.
			case 0: // top left
				x = rect.left + Util.marginPadding / 3.0f;
				y = y + (stringLeading(paint) + fFontHeight);
				break;
					
			case 1: // top center
				// Example: rect width 100 and text width 40 give x = left + 30. Text wider than
				// the rect starts at the left edge.
				x = rect.left + (bounds.width() < rect.width() ? rect.width() - bounds.width() : 0) / 2;				
				y = y + (stringLeading(paint) + fFontHeight);
				break;
					
			case 2: // top right
				// Right alignment falls back to left alignment plus padding when the text and
				// padding do not fit.
				if (Util.marginPadding + fFontWidth < nWidth)
					x = rect.right - fFontWidth - Util.marginPadding / 2.0f;
				else
					x = rect.left + Util.marginPadding;
				y = y + (stringLeading(paint) + fFontHeight);
				break;
					
			case 10: // center left
				x = rect.left + Util.marginPadding / 3.0f;
				y = y + (rect.height() + fFontHeight) / 2;
				break;
					
			// Example: rect height 20 and text height 10 put the baseline 15 below the top, so the
			// text spans 5 to 15 and is centered.
			case 11: // center
				x = rect.left + (bounds.width() < rect.width() ? rect.width() - bounds.width() : 0) / 2;				
				y = y + (rect.height() + fFontHeight) / 2;
				break;
					
			case 12: // center right
				// Unlike codes 2 and 22, this adds a second padding after either choice.
				x = (Util.marginPadding + fFontWidth < nWidth
						? rect.right - fFontWidth - Util.marginPadding / 2.0f
						: Util.marginPadding + rect.left) + Util.marginPadding;
				y = y + (rect.height() + fFontHeight) / 2;
				break;
					
			// Codes 20-22 set the baseline to the rect bottom and ignore fOffset, so every line of
			// multi-line text lands on the same baseline.
			case 20: // bottom left
				x = rect.left + Util.marginPadding;
				y = rect.bottom;
				break;
					
			case 21: // bottom center
				x = rect.left + (bounds.width() < rect.width() ? rect.width() - bounds.width() : 0) / 2;				
				y = rect.bottom;
				break;
					
			case 22: // bottom right
				if (Util.marginPadding + fFontWidth < nWidth)
					x = rect.right - fFontWidth - Util.marginPadding / 2.0f;
				else
					x = rect.left + Util.marginPadding;
				y = rect.bottom;
				break;
			
			default:
				x = rect.left + Util.marginPadding / 3.0f;
				y = y + (stringLeading(paint) + fFontHeight);
				break;
			
		}
		// The wrap width is measured from the chosen x, so right- or center-aligned text has less
		// room and wraps sooner.
		float fAvailWidth = rect.right - x;
		int nCurYPos = (int) y;
		String textLine = "";
		int nLineStart = 0;
		
		// Draw the text, with origin at (x,y), wrapping it at the available width
		while (count > 0) 
		{
			// nRemaining counts the characters left from nLineStart. A wrap break skips the
			// decrement below, so the overflowing character is counted again on the next line.
			int nRemaining = count;
			int nNextStart = nLineStart;
			textLine = "";
						
			for (int nCurChar = nLineStart; nCurChar < chars.length; nCurChar++)
			{
				if (chars[nCurChar] == '\n') 
				{						
					if (!textLine.isEmpty()){						

						canvas.drawText(stripHtml(textLine), x, nCurYPos, paint);
						nCurYPos = (int) (nCurYPos + fFontHeight);
						if (rect.bottom < nCurYPos + paint.descent()) 
							nRemaining = 0;	
						
						if (nRemaining > 0) {
							// Markup found in the text after the newline is applied to the paint
							// for the following lines.
							handleEmbeddedMarkup(new String(chars).substring(nCurChar + 1), paint);
						}
												
						textLine = "";
							
					}
				} 
				else 
				{
					textLine += chars[nCurChar];
					
					// Example: with 10 characters where the 5th overflows, the first 4 are drawn
					// and the next pass starts at index 4 with 6 remaining.
					if (paint.measureText(textLine, 0, textLine.length()) >= fAvailWidth)
					{
						if (nRemaining > 0)
						{
							// Markup found in the rest of the text is applied to the paint before
							// this line is drawn.
							handleEmbeddedMarkup(new String(chars).substring(nCurChar + 1), paint);
						}
						// the last character doesn't fit, it starts the next line
						canvas.drawText(textLine.substring(0, textLine.length() - 1), x, nCurYPos, paint);
							
						nCurYPos = (int) (nCurYPos + fFontHeight);
						// Once another line would pass the rect bottom, wrapping stops and the
						// partial line is cleared, so the rest of the text is dropped.
						if (rect.bottom < nCurYPos + fFontHeight) 
							nRemaining = 0;	
						textLine = "";					
						nNextStart = nCurChar;
						break;
					}
				}
				
				// When every character is consumed without overflow, the tail stays in textLine
				// for the draw after the loop.
				if (--nRemaining <= 0)
					break;
			}			
			
			count = nRemaining;
			nLineStart = nNextStart;
		}
		
		// The tail is drawn as it is, without stripHtml, unlike lines ended by a newline.
		if (!textLine.isEmpty()) {
			canvas.drawText(textLine, x, nCurYPos, paint);
			nCurYPos = (int) (nCurYPos + fFontHeight);
		}
		
		// Returns the height used: the number of lines drawn times fFontHeight, less the
		// truncation of the starting baseline to int.
		return nCurYPos - y;
    }

}
