/*
 * Hosts a scrollable content area, a toolbar and two popups (a drop-down list and a text box) in
 * one ViewGroup. Views passed to addView go into the inner JMFScroll unless they are one of those
 * parts, and JMFScroll moves its newest child by a clamped offset as the user drags. AddList and
 * AddTextbox open a popup for an Updateable control. A touch outside the open popup, or a request
 * for another popup, closes it and reports the choice or text back to that control. The owning
 * control is held in a static field, so all instances share it.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.util.DropDownListReceiver;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

public class JMFScrollView extends ViewGroup implements DropDownListReceiver
{
	/**
	 * Static, so shared by every instance; set true when a list opens and changed by the list
	 * through SetNotDown, and an outside touch only dismisses the list while it is true.
	 */
	public static boolean notDown;
	private JMFScroll scrollView;
	private JMFNewToolbar toolbar;
	
	private DropDownList currList;
	private GridTextBox textBox;
	/**
	 * Static owner of whichever popup is open; SelectionMade and TextDone report to it and then
	 * set it back to null.
	 */
	private static Updateable currView;
	
	private boolean hasList;
	private boolean textBoxBool = false;
	
	private int height;
	private int width;
	
	/**
	 * Bounds of the last popup opened: the list area after AddList, or the text box area after
	 * AddTextbox, which onInterceptTouchEvent tests touches against.
	 */
	private Rect rect;
	
	public JMFScrollView(Context context)
	{
		super(context);
		init(context);
	}
	
	public JMFScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public JMFScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * height is the content height used to lay out the scroll area, and the scroll limit is the
	 * difference, so height 2000 with maxHeight 1200 gives maxTop -800 and the content can move up
	 * by at most 800 pixels.
	 */
	public void SetHeight(int height, int maxHeight)
	{
		this.height = height;
		
		toolbar.UpdateHeight(maxHeight);
		
		scrollView.SetMaxTop(maxHeight - height);
	}
	
	public void SetWidth(int width, int maxWidth)
	{
		this.width = width;
		
		toolbar.UpdateWidth(maxWidth);
		
		scrollView.SetMaxLeft(maxWidth - width);
	}
	
	/**
	 * The scroll view must exist before the toolbar is added, because addView sends other views
	 * into scrollView; children added later draw over earlier ones, so the toolbar sits above the
	 * content.
	 */
	private void init(Context context)
	{
		scrollView = new JMFScroll(context);
		addView(scrollView);
		
		toolbar = new JMFNewToolbar(context, 0, 0, JMFActivity.loggedIn);
		addView(toolbar);
		
		currList = new DropDownList(context);
		textBox = new GridTextBox(context);
	}

	public JMFNewToolbar GetToolbar()
	{
		return toolbar;
	}
	
	/**
	 * Routes everything except this view's own parts into the scroll area, so content can be added
	 * directly to this view.
	 */
	@Override
	public void addView(View child)
	{
		if(child instanceof JMFScroll || child instanceof DropDownList || child instanceof GridTextBox
				|| child instanceof JMFNewToolbar)
			super.addView(child);
		else
			scrollView.addView(child);
	}
	
	/**
	 * Popups are laid out from the bounds they store for themselves, while the scroll area spans
	 * the full content size and scrolling moves its child inside it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		scrollView.layout(0, 0, width, height);
		
		if(currList != null)
			currList.layout(currList.GetLeft(), currList.GetTop(), currList.GetRight(), currList.GetBottom());
		
		if(textBox != null)
			textBox.layout(textBox.GetLeft(), textBox.GetTop(), textBox.GetRight(), textBox.GetBottom());
		
		toolbar.layout(toolbar.GetLeft(), toolbar.GetTop(), toolbar.GetRight(), toolbar.GetBottom());
	}
	
	public void AddList(Updateable view, Object[] list, Paint paint, Rect position)
	{
		// Opening the list again from the same control closes it instead, so the call acts as a
		// toggle. A text box the control has open is committed below instead.
		if (currView == view && hasList)
		{
			CancelSelection();
			return;
		}

		RemovePopup();
		currView = view;
		
		hasList = true;
		
		Rect bounds = new Rect();	
		// "Xj_" covers cap height, a descender and an underscore, so the measured height fits any
		// row of text.
		paint.getTextBounds("Xj_", 0, 3, bounds);
		
		// Starts with up to six rows, one fewer than the list length: a 10-item list tries 6 rows,
		// a 4-item list 3.
		int rowsToDisplay = Math.min(6, list.length - 1);
		
		int listWidth = position.right - position.left;
		int listHeight;
		int listTop = 0;
		
		int rowHeight = Math.max(bounds.height() + Math.round(Util.oneSixteenth), (int)JMFApplication.GetPixelsFromInchesX(0.25));
		boolean displayListAbove;
		
		// Tries below the control first, where space ends toolbarHeight above the content bottom,
		// then above it, dropping one row per pass until a side fits.
		while(true)
		{
			listHeight = rowsToDisplay * rowHeight + Math.round(Util.oneSixteenth) + 1;
			
			if(position.bottom + listHeight < height - Util.toolbarHeight)
			{
				displayListAbove = false;
				listTop = position.bottom;
				
				if(rowsToDisplay == Math.min(6, list.length - 1))
				{
					rect = new Rect(position.left, position.bottom + 1, position.right, position.bottom + listHeight + 1);
					break;
				}
				else
				{
					// After shrinking, one row is added back and the list stretches to the bottom
					// edge, so that extra row is cut off by the edge.
					rowsToDisplay++;
					rect = new Rect(position.left, position.bottom + 1, position.right, height + 1);
					break;
				}
			}
			else if(position.top - listHeight > 0)
			{
				displayListAbove = true;
				
				if(rowsToDisplay == Math.min(6, list.length - 1))
				{
					listTop = position.top - listHeight - 1;
					rect = new Rect(position.left, listTop, position.right, position.top - 1);
					break;
				}
				else
				{
					// Above the control, a shortened list likewise gains a row and spans from the
					// top of this view (listTop stays 0) down to the control.
					rowsToDisplay++;
					rect = new Rect(position.left, listTop, position.right, position.top - 1);
					break;
				}
			}
			else
				rowsToDisplay--;
		}

		// The popup height comes from rect, so a shortened list fills the space to the edge rather
		// than rows times rowHeight.
		currList.SetList(list, position.left, listTop, listWidth, rect.height(), paint.getTextSize(), rowsToDisplay, this, false, displayListAbove);
		addView(currList);
		
		notDown = true;
	}

	public void ScrollBy(int xDif, int yDif, boolean go)
	{
		scrollView.ScrollBy(xDif, yDif, go);
	}
	
	public void Reset()
	{
		scrollView.Reset();
	}
	
	@Override
	public void SetNotDown(boolean value)
	{
		notDown = value;
	}

	@Override
	public void SelectionMade(int selection, boolean deleteClicked)
	{
		// deleteClicked is not passed on; only the index reaches the owning control.
		currView.SelectionMade(selection);
		
		hasList = false;
		this.removeView(currList);
		currView = null;
	}

	public void CancelSelection()
	{
		hasList = false;
		this.removeView(currList);
		currView = null;
	}
	
	public void TextDone(String text)
	{
		currView.Update(text, text);
		
		this.removeView(textBox);
		currView = null;
		textBoxBool = false;
	}
	
	public void SetScrollable(boolean scrollable)
	{
		scrollView.SetScrollable(scrollable);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// An outside touch on an open list cancels it and returns false so the same touch still
		// reaches the views beneath; an outside touch on an open text box commits its text first.
		if(hasList && notDown && currList.OutOfRect((int)ev.getX(), (int)ev.getY()))
		{
			CancelSelection();
			return false;
		}
		else if(textBoxBool && !rect.contains((int)ev.getX(), (int)ev.getY()))
		{
			TextDone(textBox.GetText());
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Closes whichever popup is open: a text box keeps its typed text through TextDone, a list is
	 * cancelled without a selection.
	 */
	private void RemovePopup()
	{
		if(textBoxBool && currView != null)
			TextDone(textBox.GetText());
		else if(currView != null)
			CancelSelection();
	}

	public void AddTextbox(Updateable view, MFHashMap values, Paint textPaint, Rect rect)
	{
		// Asking again for the control that already owns a popup does nothing, so an open text box
		// is not reset.
		if(currView != view)
		{
			RemovePopup();
			currView = view;
			this.rect = rect;
			
			textBox.SetTextBox(rect, textPaint, values);
			textBoxBool = true;
			
			addView(textBox);
		}
	}
	
	public JMFScroll GetScrollView()
	{
		return scrollView;
	}
	
	/**
	 * Content container that shows its newest child offset by (left, top) and turns drags into
	 * offset changes; a tap without a drag triggers the current activity's back action.
	 */
	class JMFScroll extends ViewGroup implements OnTouchListener
	{
		/**
		 * Pixels a touch must move from its anchor on either axis before it counts as a drag.
		 */
		private static final int SCROLL_MIN = 10;
		
		private float startY;
		private float startX;
		private boolean canScroll;
		private boolean hasScrolled;
		
		View backgroundLayout;
	
		private int maxTop;
		private int left = 0;
		private int top = 0;
		/**
		 * Totals of offsets applied with allowPastMax, which Reset reverses.
		 */
		private int leftOverride;
		private int topOverride;
		
		private int maxLeft;
	
		public JMFScroll(Context context)
		{
			super(context);
			this.setOnTouchListener(this);
		}
	
		/**
		 * Sets the maximum that it can scroll to the left
		 * @param maxLeft
		 */
		private void SetMaxLeft(int maxLeft)
		{
			this.maxLeft = maxLeft;
		}
		
		/**
		 * Sets the maximum that it can scroll to the top
		 * @param maxTop
		 */
		private void SetMaxTop(int maxTop)
		{
			this.maxTop = maxTop;
		}
		
		@Override
		public void addView(View view)
		{
			super.addView(view);
			backgroundLayout = view;
		}
		
		/**
		 * Clamps each axis to [maxLeft, 0] and [maxTop, 0] unless allowPastMax is set, in which
		 * case the change is also added to the overrides; only the most recently added child is
		 * moved.
		 */
		public void ScrollBy(int horiz, int vert, boolean allowPastMax)
		{
			left += horiz;
			
			if(!allowPastMax)
			{
					// scrolled past the left edge
					if(left > 0)
						left = 0;
					// scrolled past the right edge
					else if(left < maxLeft)
						left = maxLeft;
			}
			else
				leftOverride += horiz;
			
			top += vert;
			
			if(!allowPastMax)
			{
					// scrolled past the top edge
					if(top > 0)
						top = 0;
					// scrolled past the bottom edge
					else if(top < maxTop)
						top = maxTop;
			}
			else
				topOverride += vert;
			
			backgroundLayout.layout(left, top, left + width, top + height);
		}
		
		/**
		 * Scrolls back by the unclamped total, which also zeroes the overrides: two ScrollBy(0,
		 * -300, true) calls give topOverride -600, and Reset scrolls by +600. Clamped scrolls are
		 * not undone.
		 */
		public void Reset()
		{
			ScrollBy(-leftOverride, -topOverride, true);
		}
		
		@Override
		protected void onLayout(boolean changed, int intLeft, int intTop, int right, int bottom)
		{
			backgroundLayout.layout(left, top, left + width, top + height);
		}
		
		public void SetScrollable(boolean scrollable)
		{
			canScroll = scrollable;
		}
	
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					hasScrolled = false;
					startX = event.getX();
					startY = event.getY();
					break;
	
				case MotionEvent.ACTION_MOVE:
					// Scrolling stays off until SetScrollable(true), since canScroll starts false.
					if(!canScroll)
						break;
					
					float diffY = event.getY() - startY;
					float diffX = event.getX() - startX;
						
					// The anchor only moves once the threshold is passed, so small moves add up:
					// moves of 4, 8 and then 12 pixels from the down point scroll by 12 on the
					// third event.
					if(Math.abs(diffX) > SCROLL_MIN || Math.abs(diffY) > SCROLL_MIN)
					{
						hasScrolled = true;
						startX = event.getX();
						startY = event.getY();
						ScrollBy(Math.round(diffX), Math.round(diffY), false);
					}
					
					break;
					
				case MotionEvent.ACTION_UP:
					// hasScrolled is only set by a drag, so with scrolling disabled every release
					// counts as a tap.
					if(!hasScrolled)
					{
						JMFCurrentAppActivity.currentMFActivity.onBackPressed();
					}
					break;
			}
			return true;
		}
	}
}
