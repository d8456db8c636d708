package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.dornevik.util.GridState;

public class BackgroundLayout extends MFViewGroup
{
	//Here we cache the states of previously cached grids
	//Currently number is 50. There is a rare circumstance where a JMFGrid will get
	//pushed out of the list.
	public static GenericCache<GridState> cache = new GenericCache<GridState>(50);

	private Bitmap image;

	public BackgroundLayout(Context context)
	{
		super(context);
		// ViewGroups skip onDraw by default; without this the background bitmap is never drawn.
		this.setWillNotDraw(false);
	}

	public void AddBackgroundImage(Bitmap backgroundBitmap)
	{
        image = backgroundBitmap;
		invalidate();
	}

	/**
	 * Only children implementing ControlLocation are positioned, at the absolute bounds they
	 * report; other children are not laid out here.
	 */
	@Override protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		//Layout the children. TextBoxes, etc.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);

			if (child instanceof ControlLocation)
			{
				ControlLocation ctrlLocation = (ControlLocation)child;
				child.layout(ctrlLocation.GetLeft(), ctrlLocation.GetTop(), ctrlLocation.GetRight(), ctrlLocation.GetBottom()); 
			}
		}
	}

	@Override protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (image == null)
		{
			return;
		}
		// Drawn unscaled at the top-left corner.
		canvas.drawBitmap(image, 0, 0, null);
	}

	//Hook into the grid since we are deleting it
	//Save the state :^)
	@Override public void removeView(View view)
	{
		if (view instanceof JMFGrid)
		{
			JMFGrid jmfGrid = (JMFGrid)view;
			// Key is the step name followed by the data revision; a grid with the same key
			// replaces the earlier saved state.
			cache.AddItem(
					jmfGrid.GetStepName() + jmfGrid.GetDataRevision(),
					new GridState(jmfGrid.GetViewX(), jmfGrid.GetViewY(), jmfGrid.GetCurrentColumn()));
		}
		super.removeView(view);
	}

	/**
	 * Records the state of every grid child, group boxes' grids included, without removing it.
	 */
	public void CacheGrids()
	{
		CacheGrids(this);
	}

	private void CacheGrids(ViewGroup parent)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			if (parent.getChildAt(i) instanceof JMFGrid)
			{
				JMFGrid jmfGrid = (JMFGrid)parent.getChildAt(i);
				cache.AddItem(
						jmfGrid.GetStepName() + jmfGrid.GetDataRevision(), 
						new GridState(jmfGrid.GetViewX(), jmfGrid.GetViewY(), jmfGrid.GetCurrentColumn()));
			}
			else if (parent.getChildAt(i) instanceof JMFGroupBox)
			{
				CacheGrids((ViewGroup)parent.getChildAt(i));
			}
		}
	}

	//Pass the event to this view's own touch handling; returning false
	//lets the children still receive it
	@Override public boolean onInterceptTouchEvent(MotionEvent e)
	{
		this.onTouchEvent(e);
		return false;
	}
}
