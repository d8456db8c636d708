/*
 * Draws a scrollable list of rows, each either a plain string or an instant message conversation
 * with a delete icon and unread count, and reports taps to a DropDownListReceiver. SetList must
 * run before the view draws, because it fills in the list, row height, scroll limit and selection
 * that onDraw and the touch handler read. Scrolling changes currY, the pixel offset of the list's
 * top, and both drawing and hit testing map y through it. Every field is static, so all instances
 * share one list, one scroll position and one receiver, and each constructor call replaces the
 * shared paints.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.DropDownListReceiver;
import com.dornevik.dornevik.util.JMFClientInstantMessageConversation;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

public class DropDownList extends View implements ControlLocation
{
	/**
	 * Stays -1 until the first SetList call sets it to the text inset, and keeps that value across
	 * later calls.
	 */
	private static int leftPad;
	private static int left,top;
	private static final int royalBlueColor = Color.parseColor("#194B71");
	/**
	 * Scroll offset in pixels, held between 0 and fullHeight by SetList and by dragging.
	 */
	private static int currY;
	private static int height;
	/**
	 * Largest scroll offset, the total row height minus the visible height; it is negative when
	 * the rows do not fill the view.
	 */
	private static int fullHeight;
	private static int elementHeight;
	private static DropDownListReceiver receiver;
	/**
	 * Items followed by one last entry, a String holding the selected index or -1.
	 */
	private static Object[] list;
	private static RectF rect;
	private static Paint backgroundPaint, selectedPaint, borderPaint, textPaint, subtextPaint;
	private static RectF divetDisplayRect;
	private static Rect textBounds;
	private static Bitmap deleteImage;
	/**
	 * Index of the highlighted row, or -1 for none.
	 */
	private static int selection;
	private static float deleteImageLeft;
	private static boolean special;
	private static int numElements;
	private static int width;

	public DropDownList(Context context)
	{
		super(context);
		rect = new RectF();

		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.WHITE);

		selectedPaint = new Paint();
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setColor(Util.gainsboro);
		selectedPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.LTGRAY);
		borderPaint.setStrokeWidth(Util.textBoxBorderWidth);

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);

		currY = 0;
		leftPad = -1;
		// Every tap and drag goes through DropDownListSelector.
		this.setOnTouchListener(new DropDownListSelector());
		divetDisplayRect = new RectF();
	}

	public void SetList(Object[] list, int left, int top, int width, int height, float textSize, int numElements, DropDownListReceiver receiver, boolean special, boolean offsetByBorder)
	{
		DropDownList.receiver = receiver;
		DropDownList.list = list;
		DropDownList.left = left;
		// offsetByBorder raises the top by one border width, while the height always grows by that
		// width.
		DropDownList.top = top - (offsetByBorder ? Math.round(borderPaint.getStrokeWidth()) : 0);
		DropDownList.height = height + Math.round(borderPaint.getStrokeWidth());
		DropDownList.width = width;
		DropDownList.special = special;
		if (leftPad == -1)
		{
			leftPad = Math.round(Util.oneThirtySecond);
		}

		DropDownList.numElements = numElements;
		// Integer division, so numElements must not be zero; a height of 200 with 5 elements gives
		// rows of 40.
		elementHeight = height / DropDownList.numElements;
		// Only list.length - 1 entries are rows; 10 items with rows of 40 and a height of 202 give
		// 400 - 202 = 198.
		fullHeight = elementHeight * (list.length-1) - DropDownList.height;
		DropDownList.rect.left = (borderPaint.getStrokeWidth() / 2f);
		DropDownList.rect.right = (width - (borderPaint.getStrokeWidth() / 2f));

		// The last list entry must be a String holding an integer, or the cast or parseInt throws.
		selection = Integer.parseInt((String)list[list.length-1]);
		// A selected row is scrolled to the top, clamped to the limit, so selection 7 with rows of
		// 40 gives 280, which becomes 198; when the rows do not fill the view, currY stays 0.
		if (selection != -1 && fullHeight >= 0)
		{
			currY = selection * elementHeight;

			// extra for low number of elements
			if (currY > fullHeight)
			{
				currY = fullHeight;
			}
		}
		else
		{
			currY = 0;
		}

		textPaint.setTextSize(textSize);
		// Scrolling needs more items than visible rows, and the selection entry is not counted.
		canScroll = list.length - 1 > DropDownList.numElements;
		if (canScroll)
		{
			// The scroll bar lane is 1.5 insets wide at the right edge.
			divetDisplayRect.left = width - leftPad * 1.5f;
			divetDisplayRect.right = width;
		}

		// The type of list[0] decides for the whole list: conversation lists also prepare the
		// delete icon, a text height sample and the paint for unread counts.
		if (list[0] instanceof JMFClientInstantMessageConversation)
		{
			Bitmap temp = JMFActivity.GetBitmap("clearpic");
			deleteImage = Util.scaleBitmapAndKeepRation(temp, Math.round(Util.oneHalf / 2f), Math.round(Util.oneHalf / 2f));
			// The icon sits one inset from the right edge, or from the scroll bar lane when there
			// is one.
			deleteImageLeft = width - Util.oneThirtySecond - deleteImage.getWidth() - (canScroll ? divetDisplayRect.width() : 0);
			textBounds = new Rect();
			textPaint.getTextBounds("Xj_", 0, 3, textBounds);

			subtextPaint = new Paint();
			subtextPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(.1111111119389534));
			subtextPaint.setTextAlign(Paint.Align.RIGHT);
			subtextPaint.setColor(royalBlueColor);
			subtextPaint.setAntiAlias(true);
		}
	}

	public static boolean canScroll;
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Starts at the first row that is at least partly visible, floor(currY / elementHeight).
		int currElementIdx = GetSelectedIndex(0);
		// Negative when that row is scrolled partly above the top.
		int elementTop = GetCurrTop(currElementIdx) + Math.round(borderPaint.getStrokeWidth() / 2);
		// Up to numElements + 1 rows are drawn so that a partly visible bottom row is covered;
		// list.length - 2 is the last item.
		int endIdx = Math.min(list.length - 2, currElementIdx + numElements);
		while (currElementIdx <= endIdx)
		{
			canvas.save();
			// The clip keeps each row's text and icon inside that row.
			canvas.clipRect(0, elementTop, width, elementTop + elementHeight);
			rect.top = elementTop;
			rect.bottom = elementTop + elementHeight;
			if (currElementIdx == selection)
			{
				canvas.drawRect(rect, selectedPaint);
			}
			else
			{
				canvas.drawRect(rect, backgroundPaint);
			}

			canvas.drawRect(rect, borderPaint);
			if (list[currElementIdx] instanceof String)
			{
				// Places the baseline so the text is centred vertically in the row.
				canvas.drawText((String)list[currElementIdx], leftPad, (float) (rect.height() / 2.0) - (textPaint.descent() + textPaint.ascent()) / 2f + rect.top, textPaint);
			}
			else if (list[currElementIdx] instanceof JMFClientInstantMessageConversation)
			{
				JMFClientInstantMessageConversation jConvo = (JMFClientInstantMessageConversation)list[currElementIdx];
				canvas.drawBitmap(deleteImage, deleteImageLeft, rect.top + elementHeight / 2f - deleteImage.getHeight() / 2f, null);
				// The name is split into lines that fit to the left of the delete icon.
				ArrayList<String> pieces = DrawingHelpers.SeperateLabels(jConvo.GetDisplayName(), textPaint, deleteImageLeft - Util.oneThirtySecond);
				for (int i = 1; i <= pieces.size(); i++)
				{
					canvas.drawText(pieces.get(i - 1), Util.oneThirtySecond, rect.top + (textBounds.height() * i) + Util.oneThirtySecond, textPaint);
				}
				if (jConvo.GetTotalMessagesUnread() > 0)
				{
					// Right-aligned, so the count ends one inset left of the icon, near the row's
					// bottom.
					canvas.drawText(jConvo.GetTotalMessagesUnread() + " unread", deleteImageLeft - Util.oneThirtySecond, rect.bottom - subtextPaint.descent() - Util.oneThirtySecond, subtextPaint);
				}
			}
			elementTop += elementHeight;
			currElementIdx++;

			canvas.restore();
		}

		if (canScroll)
		{
			DrawScrollBar(canvas);
		}

		// The outer frame is drawn dark, then the shared paint goes back to light gray for the
		// next draw's row borders.
		borderPaint.setColor(Color.DKGRAY);
		canvas.drawRect(borderPaint.getStrokeWidth() / 2, borderPaint.getStrokeWidth() / 2, width - borderPaint.getStrokeWidth() / 2, height - borderPaint.getStrokeWidth() / 2, borderPaint);
		borderPaint.setColor(Color.LTGRAY);
	}

	private void DrawScrollBar(Canvas canvas)
	{
		// Thumb length is the visible share of the content, kept between 2% and 100% of the track;
		// 202 / (202 + 198) is about 0.5, giving a thumb of about 102 px.
		float dispHeight = (float)height / (float)(height + fullHeight);
		if (dispHeight > 1)
		{
			dispHeight = 1;
		}
		else if (dispHeight < .02)
		{
			dispHeight = (float) .02;
		}

		dispHeight *= height;
		// The scroll fraction times the free track, so currY 99 of 198 puts the thumb top at 0.5 *
		// (202 - 102) = 50.
		float linearPercent = currY / (float)fullHeight;
		float valueTop = linearPercent * (height - dispHeight);
		valueTop = valueTop < 0 ? 0 : valueTop;
		valueTop = valueTop + dispHeight > height ? height - dispHeight : valueTop;

		divetDisplayRect.top = valueTop;
		divetDisplayRect.bottom = valueTop + dispHeight;
		canvas.drawRoundRect(divetDisplayRect, divetDisplayRect.width()/2, divetDisplayRect.width()/2, selectedPaint);
	}

	/**
	 * Tests a point in the parent's coordinates against this view's bounds, with the edges
	 * counting as inside.
	 */
	public boolean OutOfRect(int x, int y)
	{
		if (x < left || x > left + width || y < top || y > top + height)
		{
			return true;
		}

		return false;
	}

	/**
	 * Top of the given row relative to the view after scrolling.
	 */
	public int GetCurrTop(int ocurrance)
	{
		return ocurrance * elementHeight - currY;
	}

	/**
	 * Adds the scroll offset to a y in view coordinates and divides by the row height, so currY
	 * 198 and y 30 with rows of 40 give 5. Index list.length - 1, the selection entry, can still
	 * be returned, so callers must exclude it.
	 */
	public int GetSelectedIndex(float currY)
	{
		currY = (float) Math.floor((DropDownList.currY + currY) / elementHeight);
		int ind = (int) currY;

		//Either the index will return beyond the boundaries of the
		//control (i.e. if the user gestured off of a list ending),
		//or the list will not fill the number of elements we desire.
		ind = ind < 0 || ind > list.length - 1  ? -1 : ind;

		return ind;
	}

	private class DropDownListSelector implements OnTouchListener
	{
		/**
		 * Y of the last down or scroll step; each move is measured from it.
		 */
		private float startPoint;
		/**
		 * Row under the down touch, set to -1 once a drag scrolls so that the release does not
		 * count as a tap.
		 */
		private int previousClick;
		private final int SCROLL_MIN = 5;

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			float relY;

			//Determine the row we clicked in, with consideration of the scroll offset
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					previousClick = GetSelectedIndex(event.getY());
					startPoint = event.getY();
					// Tells the receiver that a touch is in progress until ACTION_UP.
					DropDownList.receiver.SetNotDown(false);
					break;
				case MotionEvent.ACTION_MOVE :
					if (canScroll)
					{
						// Drags of 5 px or less leave the list still, so a tap that moves slightly
						// still selects.
						relY = event.getY() - startPoint;
						if (Math.abs(relY) > SCROLL_MIN)
						{
							// A finger moving down lowers currY and reveals earlier rows.
							currY = (int) (currY - relY);
							if (currY < 0)
							{
								currY = 0;
							}
							else if (currY > fullHeight)
							{
								currY = fullHeight;
							}
							// Resetting the start makes each step relative to the previous one.
							startPoint = event.getY();
							previousClick = -1;
						}

						view.invalidate();
					}
					break;
				case MotionEvent.ACTION_UP :
					// A tap counts only when down and up land on the same row with no scroll
					// between, and on an item: the last entry holds the selection.
					if (previousClick > -1 && previousClick < list.length - 1 && previousClick == GetSelectedIndex(event.getY()))
					{
						// In conversation lists, a tap right of the delete icon's left edge is a
						// delete and leaves the highlight unchanged.
						boolean deleteClicked = special && TestSpecial(event.getX());

						if (!deleteClicked)
						{
							selection = previousClick;
							view.invalidate();
						}

						DropDownList.receiver.SelectionMade(previousClick, deleteClicked);
					}

					// Sent on every release, whether or not it was a tap.
					DropDownList.receiver.SetNotDown(true);
					previousClick = -1;
					break;
			}

			// Consuming every event keeps the move and up events coming to this listener.
			return true;
		}
	}

	private boolean TestSpecial(float xCoord)
	{
		if (xCoord > deleteImageLeft)
		{
			return true;
		}

		return false;
	}

	@Override
	public int GetLeft() {
		// The position in the parent comes from SetList, and BackgroundLayout lays out
		// ControlLocation children with these values.
		return left;
	}

	@Override
	public int GetRight() {
		return left + width;
	}

	@Override
	public int GetTop() {
		return top;
	}

	@Override
	public int GetBottom() {
		// The height includes the added border width.
		return top + height;
	}
}
