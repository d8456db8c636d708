/*
 * Full-area overlay that, while the static visible flag is set, shows a centered indeterminate
 * ProgressBar over a translucent wash and a rounded panel. While shown it swallows touches, so
 * views beneath get none. The flag is shared by every instance, and Redraw must be called after
 * changing it so the bar is detached or re-added and the view repainted.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.Util;

public class WaitingDialog extends ViewGroup implements ControlLocation, View.OnTouchListener {
	public static boolean visible;
	private int width, height;
	private ProgressBar bar;
	private static Paint backgroundPaint;

	
	
	public WaitingDialog(Context context, int height, int width) {
		
		super(context);
		if(WaitingDialog.backgroundPaint == null) {
			WaitingDialog.backgroundPaint = new Paint();
			WaitingDialog.backgroundPaint.setStyle(Paint.Style.FILL);
			WaitingDialog.backgroundPaint.setColor(Color.parseColor("#80333333"));
		}
		this.bar = new ProgressBar(context);
		bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.SRC_ATOP);
		this.height = height;
		this.width = width;
		setOnTouchListener(this);
		// A ViewGroup skips onDraw by default; without this the wash and panel are never painted.
		setWillNotDraw(false);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(visible) {
			this.LayoutBar();
		}
		
	}
	private void LayoutBar() {
		this.forceLayout();
		// A later layout pass finds the bar already added.
		if (bar.getParent() == null)
			this.addView(bar);
		// Centers the bar by its minimum size within the given width and height: width 600, height
		// 800 and a 48 by 48 bar give 276,376 to 324,424.
		bar.layout(width/2 - bar.getMinimumWidth()/2, height/2 - bar.getMinimumHeight()/2, width/2 + bar.getMinimumWidth()/2, height/2 + bar.getMinimumHeight()/2);
	}
	public void Redraw() {
		// Removing all children first detaches the bar, so a hidden dialog holds no spinner.
		this.removeAllViews();
		if(visible) {
			this.LayoutBar();
		}
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(visible) {
			canvas.drawColor(Color.parseColor("#99FFFFFF"));
			// The panel extends oneSixteenth beyond the bar on each side.
			canvas.drawRoundRect(width/2.0F - bar.getMinimumWidth()/2.0F - Util.oneSixteenth, 
				    height/2.0F - bar.getMinimumHeight()/2.0F - Util.oneSixteenth, 
				    width/2.0F + bar.getMinimumWidth()/2.0F + Util.oneSixteenth,
				    height/2.0F + bar.getMinimumHeight()/2.0F + Util.oneSixteenth,
				    JMFApplication.GetPixelsFromInchesX(0.0625), JMFApplication.GetPixelsFromInchesX(0.0625), WaitingDialog.backgroundPaint);
		}
		
	}

	@Override
	public int GetRight() {
		return width;
	}

	@Override
	public int GetBottom() {
		return height;
	}

	@Override
	public int GetLeft() {
		return 0;
	}

	@Override
	public int GetTop() {
		return 0;
	}
	/**
	 * Touches are consumed only while the dialog is visible.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return WaitingDialog.visible;
	}
	

}
