/*
 * Toolbar ViewGroup that reads the button array from JMFActivity on every draw and layout pass. It
 * paints a gradient strip when the MENUBAR button is visible and places a child view for each
 * other visible button, left to right. The sync slot stacks a three-frame processing animation
 * under a static image view, and UpdateSyncIcon switches between them by state. Releasing a touch
 * inside a button forwards its type id to JMFApplication.PressMenuBarButton. The position getters
 * place the bar from x 0 to width, and from height down to height plus Util.toolbarHeight.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.drawing.JMFBitmapDrawable;
import com.dornevik.dornevik.util.Util;

/**
 * Toolbar control
 */
public class JMFNewToolbar extends ViewGroup implements ControlLocation {

	/**
	 * Child view for one button; it draws its bitmap shifted down by Util.oneSixteenth and turns
	 * touches into presses.
	 */
	private class MenuBarButtonView extends View implements OnTouchListener {

		private Bitmap image;
		private JMFMenuBarButton button;
		private boolean pressed;

		MenuBarButtonView(Context context, JMFMenuBarButton button) {
			super(context);
			this.button = button;
			setOnTouchListener(this);
			this.image = button.GetImage();
		}

		/**
		 * Used for the sync slot, so it shows the current sync state image rather than the
		 * button's own image.
		 */
		MenuBarButtonView(Context context, JMFMenuBarButton button, Bitmap img) {
			super(context);
			this.button = button;
			setOnTouchListener(this);
			this.image = img;
		}

		public void SetImage(Bitmap img) {
			this.image = img;
			// Invalidation is needed so the new image shows without waiting for an unrelated
			// redraw.
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (image != null)
				canvas.drawBitmap(image, 0, Util.oneSixteenth, null);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for every event keeps this view receiving the ACTION_UP that follows
			// its ACTION_DOWN.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				break;
			case MotionEvent.ACTION_UP:

				// only a release inside the button counts as a press
				if (pressed && event.getX() > 0 && event.getX() < getWidth()
						&& event.getY() > 0 && event.getY() < getHeight()) {
					JMFApplication.PressMenuBarButton(button.GetMenuButtonType()
							.getId());
				}
				// The pressed flag is cleared whether or not the release landed inside, so a later
				// release needs a fresh ACTION_DOWN.
				pressed = false;
			default:
			}

			return true;
		}
	}

	private Context context;
	private int height;
	private int width;

	// current sync image
	private Bitmap syncImage;

	/**
	 * Static and built only once, so the gradient spans the height passed to the first toolbar;
	 * the MIRROR tile mode reflects the gradient past that height.
	 */
	private static Paint backgroundPaint;

	private boolean syncButtonVisible;
	
	private ImageView animationView;
	private AnimationDrawable frameAnimation;
	private MenuBarButtonView view;

	public JMFNewToolbar(Context context, int height, int width, boolean navBar) {
		super(context);
		this.context = context;
		this.height = height;
		this.width = width;
		this.setWillNotDraw(false);
		if (backgroundPaint == null) {
			backgroundPaint = new Paint();
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setShader(new LinearGradient(0, 0, 0, height,
					Color.rgb(40, 40, 50), Color.rgb(15, 15, 15),
					Shader.TileMode.MIRROR));
		}
		JMFBitmapDrawable processing1 = new JMFBitmapDrawable( 
				JMFActivity.GetBitmap("CLIENTMENU-SYNCPROCESSING1.PNG"));
		JMFBitmapDrawable processing2 = new JMFBitmapDrawable( 
	    		JMFActivity.GetBitmap("CLIENTMENU-SYNCPROCESSING2.PNG"));
		JMFBitmapDrawable processing3 = new JMFBitmapDrawable( 
	    		JMFActivity.GetBitmap("CLIENTMENU-SYNCPROCESSING3.PNG"));
		// Three frames at 200 ms each give a 600 ms loop.
		frameAnimation = new AnimationDrawable();
		frameAnimation.addFrame(processing1, 200);
		frameAnimation.addFrame(processing2, 200);
		frameAnimation.addFrame(processing3, 200);
		// While this stays true, onLayout places the sync slot; when false, it skips that slot.
		syncButtonVisible = true;
		syncImage = JMFMenuBarButton.GetSyncImage(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		JMFMenuBarButton[] buttons = JMFActivity.GetMenuButtonArray();

		// buttons may not be created yet
		if (buttons == null) {
			return;
		}

		JMFApplication.GetFloatDeviceDPIX();
		for (JMFMenuBarButton button : buttons) {
			if (button.IsButtonVisible()) {
				if (button.GetMenuButtonType() == JMFMenuBarButtonType.MENUBAR) {
					// The background strip depends only on the MENUBAR button's visibility.
					canvas.drawRect(0, 0, width, Util.toolbarHeight, backgroundPaint);
				}
			}
		}
	}

	/**
	 * Shows the sync image or animation matching the given sync state.
	 */
	public void UpdateSyncIcon(int state) {
		
		// Any running animation stops first; states 0 and 1 show idle, 2 transferring, 3 the
		// animation, 4 failed and 5 busy. Other values keep the previous image with the animation
		// stopped.
		if (frameAnimation.isRunning())
			frameAnimation.stop();
		
		switch (state) {
		case 0:
			syncImage = JMFMenuBarButton.GetSyncImage(0);
			break;
		case 1:
			syncImage = JMFMenuBarButton.GetSyncImage(0);
			break;
		case 2:
			syncImage = JMFMenuBarButton.GetSyncImage(1);
			break;
		case 3:
			// A null image signals that the animation is showing; onLayout then falls back to the
			// idle image for the static view.
			syncImage = null;
			frameAnimation.setOneShot(false);
			frameAnimation.start();
			break;
		case 4:
			syncImage = JMFMenuBarButton.GetSyncImage(2);
			break;
		case 5:
			syncImage = JMFMenuBarButton.GetSyncImage(3);
			break;
		}

		// The view field is null until onLayout has placed the sync slot.
		if (view != null) {
			view.SetImage(syncImage);

			// the animation is shown only while there is no static sync image
			animationView.setVisibility(syncImage == null? View.VISIBLE : View.INVISIBLE);			
		}

	}

	/**
	 * This only stores the value; drawing and GetRight pick it up on their next use.
	 */
	public void UpdateWidth(int width) {
		this.width = width;
	}

	public void UpdateHeight(int height) {
		this.height = height;
	}

	@Override
	public int GetRight() {
		return width;
	}

	@Override
	public int GetTop() {
		// The height field serves as the toolbar's top offset, which is why GetBottom adds
		// Util.toolbarHeight to it.
		return height;
	}	
	
	@Override
	public int GetBottom() {
		return height + Util.toolbarHeight;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		JMFMenuBarButton[] buttons = JMFActivity.GetMenuButtonArray();
		if (buttons == null) {
			return;
		}
		
		// The first slot starts 0.25 inch from the left; at 160 dpi that is 40 pixels.
		float x = JMFApplication.GetFloatDeviceDPIX() * .25f;
		
		// Children are rebuilt on every layout pass, so animationView and view are replaced each
		// time.
		removeAllViews();
		for (JMFMenuBarButton button : buttons) {
			if (button.IsButtonVisible()) {
				if (button.GetMenuButtonType() == JMFMenuBarButtonType.MENUBAR_SYNC) {

					if (!syncButtonVisible)
						continue;					
	
					//animation view
					animationView = new ImageView(context);
					animationView.setBackground(frameAnimation);
					addView(animationView);				
					// The slot width comes from the sync button's scaled image, which must be
					// non-null here.
					animationView.layout(Math.round(x), 0, Math.round(x) + button.GetImage().getWidth(), Util.toolbarHeight);
					
					// While the animation runs, only the animation view is added to the slot.
					if (!frameAnimation.isRunning()) {
						
						//sync image (if applicable)
						view = new MenuBarButtonView(context, button, syncImage == null ? 
								JMFMenuBarButton.GetSyncImage(0) : syncImage);
						addView(view);	
						view.layout(Math.round(x), 0, Math.round(x) + button.GetImage().getWidth(), Util.toolbarHeight);
						
						//hide the animation while the static image is shown
						animationView.setVisibility(View.INVISIBLE);
					}
					
					// Each slot advances x by 0.4 inch in pixels plus Util.oneSixteenth.
					x += (int) JMFApplication.GetPixelsFromInchesX(.4) + Util.oneSixteenth;
					
				} else if (button.GetMenuButtonType() == JMFMenuBarButtonType.MENUBAR) {
					// MENUBAR takes no slot; it only controls whether the background is drawn.
					continue;
				} else {
					MenuBarButtonView butView = new MenuBarButtonView(context,
							button);
					addView(butView);					
					butView.layout(Math.round(x), 0, Math.round(x) + button.GetImage().getWidth(), Util.toolbarHeight);
	
					x += (int) JMFApplication.GetPixelsFromInchesX(.4) + Util.oneSixteenth;
				}				
			}
		}
	}
	
	@Override
	public int GetLeft() {
		// The toolbar always starts at the left edge.
		return 0;
	}

}
