/*
 * Shows one messenger conversation and lets the user send a reply. refreshControls picks the
 * conversation partner from JMFMessengerActivity's static fields, fetches its messages through a
 * native call, and rebuilds the whole view tree: a background group holding the toolbar, a top
 * bar, a scrollable message viewer and a bottom bar with a text box and a send button. Children
 * that implement ControlLocation are placed at bounds computed from the activity's width, height
 * and bar heights, so those fields must be set before the views are built. Draft text survives a
 * rebuild through the static savedText, which the new text box is seeded from.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dornevik.dornevik.controls.ControlLocation;
import com.dornevik.dornevik.controls.JMFNewToolbar;
import com.dornevik.dornevik.controls.JMFTopBar;
import com.dornevik.dornevik.controls.MFViewGroup;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.JMFClientInstantMessage;
import com.dornevik.dornevik.util.Util;

import java.text.SimpleDateFormat;

public class JMFConversationDisplayActivity extends JMFActivity {
	private EditText textbox;
	/**
	 * Cleared in onCreate, so the draft survives only the rebuild done in onConfigurationChanged,
	 * not a freshly created activity.
	 */
	private static String savedText; // This is used for when the user changes
										// screen orientations, we don't want to
										// discard their text if they are in the
										// middle of typing something
	public static SimpleDateFormat isoFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	private int statusBarHeight;
	private int topBarHeight;
	/**
	 * The bottom bar is twice the top bar's height.
	 */
	private int bottomBarHeight;
	/**
	 * Conversation partner name, shown in the header band and passed to GetMessages.
	 */
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text box focus listener reads this static field to reach the input method service.
		JMFActivity.currentMFActivity = this;

		SetSupportStatusBar(false);
		savedText = "";

		// These must be set before refreshControls, because the JMFMessageViewer constructor
		// computes its height from them.
		statusBarHeight = getStatusBarHeight();
		topBarHeight = Math.round(Util.topBarHeight);
		bottomBarHeight = 2 * topBarHeight;

		refreshControls();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Read before refreshControls replaces the views; the new JMFBottomBar creates a new
		// EditText seeded from savedText.
		savedText = textbox.getText().toString();

		refreshControls();
	}

	@Override
	public void onBackPressed() {
		// Do nothing, we want them to have to use the back button on the action
		// bar

	}

	@Override
	protected void refreshControls() {
		// An empty conversationTo falls back to to; for example, conversationTo "" and to "alice"
		// gives "alice".
		text = ((JMFMessengerActivity.conversationTo.equals("")) ? JMFMessengerActivity.to
				: JMFMessengerActivity.conversationTo);

		Object[] conversation = GetMessages(text);

		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		// The usable height excludes the toolbar and status bar, and every ControlLocation bound
		// is measured from it.
		height = size.y - Util.toolbarHeight - statusBarHeight;

		// The tree is rebuilt from scratch on each call, so width and height must already hold
		// their new values.
		mainRoot = new JMFNewConversationDisplayActivityBackground(this,
				conversation);
		setContentView(mainRoot);
		mainRoot.setBackgroundColor(Color.WHITE);

		loadToolbar();

		((ViewGroup) mainRoot).addView(new WaitingDialog(this, height, width));
	}

	/**
	 * Clearing focus triggers the text box focus listener, which hides the cursor and the soft
	 * keyboard.
	 */
	private void RemoveFocus() {
		((JMFNewConversationDisplayActivityBackground) mainRoot).bottomBar
				.RemoveFocus();
	}

	@Override
	public void LeftButtonPressed() {
		this.finish();
	}

	private void SendInstantMessage() {
		// Only an exactly empty box is skipped; text made only of whitespace is still sent.
		if (textbox.getText().toString().equals("")) {
			return;
		}

		// Nothing here adds the sent message to messageViewer; the list changes only when the
		// views are rebuilt.
		SendInstantMessage(JMFMessengerActivity.to, textbox.getText()
				.toString(), JMFMessengerActivity.conversationTo);
		textbox.setText("");
		// Remove keyboard
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		View currentFocus = getCurrentFocus();

		// getCurrentFocus can return null; the placeholder View avoids dereferencing null, and
		// since it is unattached its window token is null.
		if (currentFocus == null) {
			currentFocus = new View(this);
		}

		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
					0);
		}
	}

	private native Object[] GetMessages(String conversationFrom);

	private native void SendInstantMessage(String endpoint, String message,
			String conversationTo);

	private class JMFNewConversationDisplayActivityBackground extends
			MFViewGroup implements View.OnTouchListener {

		private Paint backgroundPaint;
		private Paint subTextPaint;

		private JMFBottomBar bottomBar;
		private JMFMessageViewer messageViewer;

		public JMFNewConversationDisplayActivityBackground(JMFActivity context,
				Object[] messages) {
			super(context);

			toolbar = new JMFNewToolbar(context, height, width, loggedIn);
			addView(toolbar);

			topBar = new JMFTopBar(context, "Messenger",
					GetBitmap("CLIENT-BACK.PNG"), width);
			addView(topBar);

			bottomBar = new JMFBottomBar(context);
			addView(bottomBar);

			messageViewer = new JMFMessageViewer(context, messages);
			addView(messageViewer);

			// ViewGroups skip onDraw by default; without this call the header band and
			// conversation label would not be drawn.
			setWillNotDraw(false);

			backgroundPaint = new Paint();
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setColor(Util.whiteSmoke);

			subTextPaint = new Paint();
			subTextPaint.setColor(Color.BLACK);
			subTextPaint.setTypeface(JMFApplication.font_arial);
			subTextPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
			subTextPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.11111111f));
			subTextPaint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Fills the half-height band from topBarHeight to 1.5 × topBarHeight, which sits above
			// the message viewer's top edge; with topBarHeight 100 the band spans 100 to 150.
			canvas.drawRect(0, Util.topBarHeight, width, Util.topBarHeight
					* 1.5f, backgroundPaint);

			// Subtracting (descent + ascent) / 2, where ascent is negative, centres the text
			// vertically on 1.25 × topBarHeight, the band's midline.
			canvas.drawText("Conversation: " + text,
					Util.oneThirtySecond,
					Util.topBarHeight
							* 1.25f
							- (subTextPaint.descent() + subTextPaint.ascent())
							/ 2.0f, subTextPaint);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The bounds passed in are ignored; only children that implement ControlLocation are
			// positioned, at the bounds they report.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof ControlLocation) {
					ControlLocation loc = (ControlLocation) child;
					child.layout(loc.GetLeft(), loc.GetTop(), loc.GetRight(),
							loc.GetBottom());
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			JMFConversationDisplayActivity.this.RemoveFocus();
			return true;
		}
	}

	private class SendButton extends View implements View.OnTouchListener {

		private Paint textPaint;
		private Paint defaultButtonFillPaint;
		private Paint defaultButtonStrokePaint;
		private LinearGradient gradient;

		private boolean isPressed;
		private int height;

		public SendButton(Context context) {
			super(context);
			setOnTouchListener(this);
			isPressed = false;

			defaultButtonFillPaint = new Paint();
			defaultButtonFillPaint.setStyle(Paint.Style.FILL);

			defaultButtonStrokePaint = new Paint();
			defaultButtonStrokePaint.setStyle(Paint.Style.STROKE);
			defaultButtonStrokePaint.setColor(Color.BLACK);
			defaultButtonStrokePaint.setStrokeWidth(Util.textBoxBorderWidth);

			Rect bounds = new Rect();
			textPaint = new Paint();
			textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(0.11111111f));
			textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);

			// Measuring "Xj_" covers both a tall capital and a descender, so the height fits any
			// line of text.
			textPaint.getTextBounds("Xj_", 0, "Xj_".length(), bounds);

			// This height becomes the button's bottom edge in JMFBottomBar.onLayout.
			height = bounds.height()
					+ Math.round(Util.oneSixteenth * 2.0f );

			gradient = new LinearGradient(0f, 0f, 0f, this.getHeight(),
					Color.parseColor("#f5f5f5"), Util.silver,
					Shader.TileMode.MIRROR);

		}

		@Override
		protected void onDraw(Canvas canvas) {
			defaultButtonFillPaint.setShader(gradient);

			int strokeWidth = Math.round(defaultButtonStrokePaint
					.getStrokeWidth());
			// A stroke is centred on its path, so the border rectangle is inset by half the width
			// to keep it inside the view; a width of 3 gives an inset of 1.
			int halfStrokeWidth = strokeWidth / 2;

			if (isPressed) {
				// Multiplying by LTGRAY darkens the gradient while the finger is down.
				defaultButtonFillPaint.setColorFilter(new LightingColorFilter(
						Color.LTGRAY, 0));
			} else {
				defaultButtonFillPaint.setColorFilter(null);
			}

			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(),
					defaultButtonFillPaint);
			canvas.drawRect(halfStrokeWidth, halfStrokeWidth, this.getWidth()
					- halfStrokeWidth, this.getHeight() - halfStrokeWidth,
					defaultButtonStrokePaint);

			canvas.drawText("Send", this.getWidth() /2.0f, this.getHeight()
					/ 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f,
					textPaint);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isPressed = true;
				// Clearing focus on press hides the keyboard before the message is sent on
				// release.
				RemoveFocus();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				SendInstantMessage();
				isPressed = false;
			}

			this.invalidate();

			return true;
		}
	}

	private class JMFMessageViewer extends View implements ControlLocation,
			View.OnTouchListener {

		/**
		 * Visible height of the viewer, from GetTop to GetBottom.
		 */
		private int theHeight;
		private final int SCROLL_MIN = 5;

		private float startPoint;
		/**
		 * tops[i] is the content Y of message i; currY is the scroll offset into that content, and
		 * maxY is the largest allowed offset.
		 */
		private int[] tops;
		private int currY;
		private int maxY;
		private boolean canScroll;

		private JMFClientInstantMessage[] messages;

		public JMFMessageViewer(Context context, Object[] conversation) {
			super(context);

			int top = 0;
			tops = new int[conversation.length];
			messages = new JMFClientInstantMessage[conversation.length];
			// DrawMessage returns the Y just below the message, so tops accumulate; heights 40 and
			// 60 give tops {0, 40} and a total of 100.
			for (int i = 0; i < conversation.length; i++) {
				tops[i] = top;
				messages[i] = (JMFClientInstantMessage) conversation[i];
				// Passing a null canvas only measures the message
				top = messages[i].DrawMessage(null, top, width);
			}

			theHeight = (GetBottom() - GetTop());
			// Content of 1000 in a viewer of 600 gives maxY 400; when the content fits, maxY stays
			// 0 and scrolling is off.
			if (top > theHeight) {
				canScroll = true;
				maxY = top - theHeight;
			} else {
				canScroll = false;
			}

			// Starting at maxY shows the end of the message array.
			currY = maxY;

			setOnTouchListener(this);
		}

		/**
		 * Returns the last index whose top is at or above yVal; with tops {0, 40, 100} and yVal 50
		 * it returns 1. An empty array skips the loop and returns -1.
		 */
		private int GetStartingIndex(int yVal) {
			if (tops.length == 1) {
				return 0;
			}

			for (int i = 1; i < tops.length; i++) {
				if (tops[i] > yVal) {
					return i - 1;
				}
			}

			// The last message starts at or above yVal
			return tops.length - 1;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int index = GetStartingIndex(currY);

			// -1 comes only from an empty conversation, so there is nothing to draw.
			if (index == -1) {
				return;
			}

			// Offset of the first visible message relative to the viewer; tops[1] = 40 with currY
			// 50 gives -10, so it starts partly scrolled off.
			int top = tops[index] - currY;
			for (int i = index; i < messages.length; i++) {
				top = messages[i].DrawMessage(canvas, top, width);

				// Stops once the next message would start below the viewer's bottom.
				if (top > theHeight) {
					break;
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				startPoint = event.getY();
				RemoveFocus();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (canScroll) {
					float diff = event.getY() - startPoint;
					// Moves of 5 pixels or less are ignored, and startPoint is not reset for them,
					// so small moves add up until they pass the threshold.
					if (Math.abs(diff) > SCROLL_MIN) {
						// Dragging down gives a positive diff and lowers currY, revealing earlier
						// messages; the compound assignment truncates the float to an int.
						currY -= diff;

						if (currY < 0) {
							currY = 0;
						} else if (currY > maxY) {
							currY = maxY;
						}

						startPoint = event.getY();
					}

					v.invalidate();
				}
			}
			}

			return true;
		}

		@Override
		public int GetLeft() {
			return 0;
		}

		@Override
		public int GetRight() {
			return width;
		}

		@Override
		public int GetTop() {
			// The viewer starts 1.5 top bars down, just below the header band.
			return topBarHeight + topBarHeight / 2;
		}

		@Override
		public int GetBottom() {
			// Ends where the bottom bar begins.
			return height - bottomBarHeight;
		}

	}

	private class JMFBottomBar extends ViewGroup implements ControlLocation {

		private SendButton button;

		public JMFBottomBar(Context context) {
			super(context);

			setBackgroundColor(Util.whiteSmoke);

			// Each rebuild reassigns the activity's textbox, so it always refers to the most
			// recent bar's box.
			textbox = new EditText(context);
			textbox.setText(savedText);
			textbox.setGravity(Gravity.LEFT);
			textbox.setPadding(Util.marginPadding, Util.marginPadding,
					Util.marginPadding, Util.marginPadding);
			textbox.setHint("Type Message");
			textbox.setHintTextColor(Util.silver);
			textbox.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8
					);
			textbox.setSingleLine(false);
			textbox.setTypeface(Typeface.DEFAULT);
			// The cursor stays hidden until the focus listener shows it on focus.
			textbox.setCursorVisible(false);
			textbox.setTextColor(Color.BLACK);
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(Color.WHITE);
			shape.setStroke(Math.round(Util.textBoxBorderWidth),
					Color.BLACK);

			textbox.setBackground(shape);
			textbox.setImeOptions(EditorInfo.IME_ACTION_DONE);
			textbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					textbox.setCursorVisible(hasFocus);

					if (!hasFocus) {
						InputMethodManager inputManager = (InputMethodManager) JMFActivity.currentMFActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						if (inputManager != null) {
							inputManager.hideSoftInputFromWindow(
									getWindowToken(), 0);
						}
					}
				}
			});

			textbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						// ViewGroup.clearFocus clears the focused descendant, here the text box,
						// which fires its focus listener and hides the keyboard.
						clearFocus();
						return true;
					}

					return false;
				}
			});

			addView(textbox);

			button = new SendButton(context);
			addView(button);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The text box fills the left three quarters, less oneSixtyFourth, and the button
			// starts oneSixtyFourth past that point, leaving a gap of twice oneSixtyFourth; both
			// are inset by oneThirtySecond.
			textbox.layout(Math.round(Util.oneThirtySecond),
					Math.round(Util.oneThirtySecond), Math.round(width * 0.75f
							- Util.oneSixtyFourth), bottomBarHeight
							- Math.round(Util.oneThirtySecond));

			// The button's bottom is its own measured height, not the bar's height, so it can be
			// shorter than the text box.
			button.layout(
					Math.round(width * 0.75f + Util.oneSixtyFourth),
					Math.round(Util.oneThirtySecond),
					width - Math.round(Util.oneThirtySecond), button.height);
		}

		@Override
		public int GetLeft() {
			return 0;
		}

		@Override
		public int GetRight() {
			return width;
		}

		@Override
		public int GetTop() {
			// The bar takes the last bottomBarHeight pixels of the usable height.
			return height - bottomBarHeight;
		}

		@Override
		public int GetBottom() {
			return height;
		}

		public void RemoveFocus() {
			textbox.clearFocus();
		}

	}

}
