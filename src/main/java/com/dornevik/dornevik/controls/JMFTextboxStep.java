/*
 * Provides a custom-drawn, labelled text entry step that hosts one EditText child and paints its
 * own label, background and border. UpdateControl reads every setting from an MFHashMap, builds
 * the paints, configures the EditText, and computes textboxLoc and labelLoc from the label
 * position. onLayout then places the child inside textboxLoc, and onDraw paints around it. Until
 * the step has focus, the group intercepts touches: a tap asks JMFControl to make this the current
 * step, a tap while focused calls ChangeFocus(true), and a vertical drag scrolls a multiline box.
 * Losing focus, the Done action and the Next or Previous actions write the text back through
 * JMFControl.SetStepValue.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

public class JMFTextboxStep extends ViewGroup implements Updateable{

	protected boolean visible;
	private ArrayList<String> text;
	private int editAlignment;
	private Align labelAlignment;
    private String stepName;
	private boolean inFocus;
	/**
	 * Rectangle in this view's coordinates where the EditText is laid out and where the box and
	 * border are painted. It also serves as the hit area for touches while focused.
	 */
	private Rect textboxLoc;
	private RectF labelLoc;
	private float padding;
	private StepType type;
	private EditText textbox;
    private boolean enabled, readOnly, showFocus;
    protected boolean multiline;
    /**
     * height may be recomputed inside UpdateControl for a single-line box with its label above,
     * and GetBottom reports that recomputed value.
     */
    protected int top, left, width, height, textColor, backColor, borderColor, backColorBlend;
    protected boolean backColorBlendExists;
    protected Paint textPaint, textboxPaint, fillPaint, focusColor;
    protected Paint disabledPaint, borderPaint;
    protected float lineWidth;

	public JMFTextboxStep(Context context, MFHashMap properties, int stepType) {
		super(context);

        // Step type 3 gives a single-line box. Any other value gives a multiline box.
        if (stepType == 3)
            type = StepType.TEXTBOX;
        else
            type = StepType.MULTILINE_TEXTBOX;
		padding = Util.oneThirtySecond;
		
		disabledPaint = new Paint();
		disabledPaint.setColor(Color.parseColor("#66DCDCDC"));
		disabledPaint.setStyle(Paint.Style.FILL);

		textbox = new EditText(context);
		// The EditText is the only child, and onLayout depends on finding it at index 0.
		addView(textbox);

		// Must run after the EditText exists, because UpdateControl configures it and uses it to
		// compute the layout rectangles.
		UpdateControl(properties);
		
		setOnTouchListener(new TextBoxTouchListener());
	}
	
	/**
	 * Separates taps from drags through the scrolled flag, so a drag never also changes focus.
	 */
	private class TextBoxTouchListener implements View.OnTouchListener {
		
		private float startY;
		/**
		 * Accumulated scroll offset of the EditText, kept within 0..maxScroll.
		 */
		private int currY = 0;
		private final int SCROLL_MIN = 5;
		private boolean scrolled;

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// After a drag, the up event only clears the flag. Only an undragged release
				// reaches the focus logic.
				if (!scrolled) {
                    if (!inFocus)
                        JMFControl.CurrentStepChangeRequest(JMFCurrentAppActivity.sessionID, GetStepName());
                    else {
                        ChangeFocus(true);
                    }
				}
				else
					scrolled = false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (multiline) {
                    // Content height minus visible height. For example, 10 lines of height 20 give
                    // 10 × 21 − 150 = 60 for a 150-pixel box. If the text fits, the result is ≤ 0
                    // and no scrolling happens.
                    int maxScroll = textbox.getLineCount() *
                            (textbox.getLineHeight() + 1) - textboxLoc.height();
                    float dY = event.getY() - startY;
                    if (Math.abs(dY) > SCROLL_MIN && maxScroll > 0) {
                        scrolled = true;
                        // A finger moving down (positive dY) lowers currY, which scrolls back
                        // toward the first line.
                        currY -= Math.round(dY);
                        if (currY < 0) {
                            currY = 0;
                        } else if (currY > maxScroll) {
                            currY = maxScroll;

                        }
                        textbox.scrollTo(0, currY);
                        // startY resets only after a move larger than SCROLL_MIN. Smaller moves
                        // keep the old start, so they add up until they pass the threshold.
                        startY = event.getY();
                    }
                    view.invalidate();
                }
			}
			
			// Every event is consumed, so nothing beneath this view sees these touches.
			return true;
		}

	}

	@Override
	public void ChangeFocus(boolean changeTo) {
        // A disabled step ignores focus changes completely, and inFocus stays as it was.
        if (!enabled) return;
		inFocus = changeTo;
		if (!changeTo) {
			textbox.clearFocus();

            // The text is captured before the native refresh call, and it is this captured value
            // that is stored.
            String result = textbox.getText().toString();

			RefreshTextBoxByName(stepName);

            if (!readOnly)
				JMFControl.SetStepValue(JMFCurrentAppActivity.sessionID, stepName, result);

			InputMethodManager imm = (InputMethodManager) JMFActivity.currentMFActivity.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
			// A shared flag that other code reads to know whether the soft keyboard was shown.
			JMFCurrentAppActivity.keyboardUp = false;
		}
		else {
			textbox.requestFocusFromTouch();
			// Places the cursor after the last character.
			textbox.setSelection(textbox.getText().length());
            // A read-only box still takes focus and the cursor but never gets the soft keyboard.
            if (!readOnly) {
				InputMethodManager imm = (InputMethodManager) JMFActivity.currentMFActivity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) imm.showSoftInput(textbox, InputMethodManager.SHOW_FORCED);
				JMFCurrentAppActivity.keyboardUp = true;
			}
		}
		invalidate();
	}

	public native void RefreshTextBoxByName(String stepName);

	@Override
	public int GetLeft() {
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
		return top + height;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (!visible) return;

		if (labelLoc != null) {
			// The label background extends padding beyond labelLoc on each side and stops one
			// pixel short at the bottom. When focused with showFocus set, a translucent grey
			// overlay is drawn over the same area.
			canvas.drawRect(labelLoc.left - padding, labelLoc.top - padding, labelLoc.right + padding, labelLoc.bottom + padding - 1, fillPaint);
            if (inFocus && showFocus) {
                canvas.drawRect(labelLoc.left - padding, labelLoc.top - padding, labelLoc.right + padding, labelLoc.bottom + padding - 1, focusColor);
            }
            Util.DrawNormalText(canvas, labelLoc, text, textPaint, labelAlignment);
		}

		canvas.drawRect(textboxLoc, textboxPaint);
        // A stroke is centred on the rectangle's edge. This is why UpdateControl insets textboxLoc
        // by half the border width, so the whole border stays inside the view.
        canvas.drawRect(textboxLoc, borderPaint);
	}

	@Override
	public void Update(Object value, String stepName) {
		// The value must be a String; any other type throws ClassCastException here. The stepName
		// argument is not used.
		String content = (String) value;
		textbox.setText(content);
		invalidate();
		textbox.invalidate();
	}

	@Override
	public void UpdateControl(MFHashMap properties) {
        stepName = properties.GetStringValue("Step Name");
		readOnly = properties.GetBooleanValue("Read Only");
        visible = properties.GetBooleanValue("Visible");
        enabled = properties.GetBooleanValue("Enabled");
		boolean password = properties.GetBooleanValue("Password");
		showFocus = properties.GetBooleanValue("Show Focus");
		left = properties.GetIntValue("Left");
		top = properties.GetIntValue("Top");
		width = properties.GetIntValue("Width");
		height = properties.GetIntValue("Height");

		Typeface useFont = Util.GetFont(
				properties.GetStringValue("Font Name"),
				properties.GetBooleanValue("Bold"),
				properties.GetBooleanValue("Italic")
			);

        double fontSize = properties.GetDoubleValue("Font Size");
		boolean strikethrough = properties.GetBooleanValue("Strikethrough");
		boolean underline = properties.GetBooleanValue("Underline");
        int foreColor = properties.GetIntValue("Fore Color");
		String hintText = properties.GetStringValue("Hint Text");
		backColor = properties.GetIntValue("Edit Back Color");
        borderColor = properties.GetIntValue("Edit Border Color");
		textColor = properties.GetIntValue("Edit Fore Color");
        // When a blend colour is present, the label background becomes a vertical gradient over
        // the current height, running from Back Color to Back Color Blend and mirrored beyond it.
        backColorBlendExists = properties.HasValue("Back Color Blend");
		int labelOrientation = properties.GetIntValue("Label Position");

        fillPaint = new Paint();
        // textPaint is also used further down to measure and wrap the label caption.
        textPaint = JMFControl.GetTextPaint(useFont, strikethrough, underline, fontSize, foreColor);
        if (!backColorBlendExists) {
            fillPaint.setColor(properties.GetIntValue("Back Color"));
        } else {
            fillPaint.setShader(new LinearGradient(0, 0, 0, height,
                    properties.GetIntValue("Back Color"), properties.GetIntValue("Back Color Blend"), Shader.TileMode.MIRROR));
        }
        focusColor = new Paint();
        focusColor.setColor(Color.argb(128, 217, 217, 217));
        // A ViewGroup skips onDraw by default. Without this call, the label, box and border would
        // never be painted.
        setWillNotDraw(false);
        int alignment = properties.GetIntValue("Label Alignment");
        // Codes 0 to 2 map to left, centre and right. Any other code leaves labelAlignment as it
        // was.
        switch(alignment) {
            case 0: labelAlignment = Align.LEFT; break;
            case 1: labelAlignment = Align.CENTER; break;
            case 2: labelAlignment = Align.RIGHT; break;
        }

		int align = properties.GetIntValue("Edit Alignment");
        // Any code other than 0 to 2 leaves editAlignment unchanged; it starts at 0.
        switch(align) {
        case 0: editAlignment = Gravity.LEFT; break;
        case 1: editAlignment = Gravity.CENTER_HORIZONTAL; break;
        case 2: editAlignment = Gravity.RIGHT; break;
        }

		String result = properties.GetStringValue("Value");
		textbox.setText(result);
		textbox.setGravity(editAlignment);
		textbox.setPadding(Util.marginPadding, Util.marginPadding, Util.marginPadding, Util.marginPadding);
		textbox.setIncludeFontPadding(false);
		textbox.setHint(hintText);
		// With a hint present, overlong text is cut at its start, so the end stays visible.
		if (!hintText.equals(""))
			textbox.setEllipsize(TextUtils.TruncateAt.START);
		textbox.setHintTextColor(Util.silver);

		// The font size property is applied in typographic points.
		textbox.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) fontSize);

        textbox.setSingleLine(type == StepType.TEXTBOX);

		textbox.setTypeface(useFont);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(Util.textBoxBorderWidth);

		textboxPaint = new Paint();
		textboxPaint.setStyle(Paint.Style.FILL);

        setEnabled(enabled);
		textbox.setEnabled(enabled);

		// The box fill is Edit Back Color in both branches. Only the grey text marks a disabled
		// step.
		if (enabled) {
			textboxPaint.setColor(backColor);
			
			if (!textbox.isEnabled()) {
				textbox.setTextColor(Color.GRAY);
			} else {
				textbox.setTextColor(textColor);
			}
		}
		else
		{
			textboxPaint.setColor(backColor); 
			textbox.setTextColor(Color.GRAY);
		}
		
		// Removes the EditText's own background, so only the box and border painted in onDraw are
		// visible.
		textbox.setBackground(null);
		textbox.setImeOptions(EditorInfo.IME_ACTION_DONE);

		multiline = type == StepType.MULTILINE_TEXTBOX;
		
		if (!multiline) {
			textbox.setMaxLines(1);
		} else
		{
			textbox.setVerticalScrollBarEnabled(true);
		}
		
        int inputType = properties.GetIntValue("Step Result Type");
        Util.SetInputType(textbox, inputType, multiline, password);
	
		// touches on the edit box are left to the parent's listener
		textbox.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				return false;
			}
		});
	
		textbox.setOnFocusChangeListener(null);
		
		// TYPE_NULL stops any input method from editing the text. Selection is still allowed, so
		// the text can be copied.
		if (readOnly) {
			textbox.setRawInputType(InputType.TYPE_NULL);
			textbox.setTextIsSelectable(true);
		}
		
		// Maps Done to storing the value and hiding the keyboard, and maps Next or Previous, or
		// Tab or Shift+Tab, to moving to the neighbouring step.
		textbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	           switch(actionId) {
	                case EditorInfo.IME_ACTION_DONE:
	                	Done(v);
	                    break;
	                case EditorInfo.IME_ACTION_NEXT:
	                	Next(false);
	                	break;
					case EditorInfo.IME_ACTION_PREVIOUS:
						Next(true);
						break;
	                default:
	                    // Another IME action comes with no key event: it is passed on.
	                    if (event == null)
	                    	return false;
	                    // On a single-line box, Enter on key-down finishes editing. A multiline
	                    // box falls through and returns false, so Enter reaches the EditText.
	                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && type != StepType.MULTILINE_TEXTBOX && event.getAction() == KeyEvent.ACTION_DOWN) {
	                    	// the user is done typing.
	                    	Done(v);
	                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_TAB && !event.isShiftPressed()) {
							Next(false);
	                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_TAB && event.isShiftPressed()) {
							Next(true);
						}
	                    else {
	                    	return false; // pass on to other listeners.
	                    }
	                	break;
	            }
	            // Each handled action returns true, which stops the EditText from applying its own
	            // default behaviour.
	            return true;
	       }
		});

        int labelPosition = labelOrientation, labelWidthPx;

        // Label Width is scaled by the device's horizontal DPI value. For example, 1.5 at 160
        // gives 240 pixels.
        labelWidthPx = (int) Math.round(properties.GetDoubleValue("Label Width") * JMFApplication.GetDeviceDPIX());
        // Positions 1 and 3 put the label beside the box, so the caption wraps to the label width.
        // Position 2 wraps it to the full width further down, and position 0 has no label.
        if (labelPosition == 1 || labelPosition == 3)
            text = DrawingHelpers.SeperateLabels(properties.GetStringValue("Label Caption"), textPaint, labelWidthPx);

        // Position 0: the box fills the view, inset by half the border width, and labelLoc is null
        // so onDraw skips the label.
        if (labelPosition == 0) {
            textboxLoc = new Rect(Math.round(Util.textBoxBorderWidth / 2), Math.round(Util.textBoxBorderWidth / 2), width - Math.round(Util.textBoxBorderWidth / 2), height - Math.round(Util.textBoxBorderWidth / 2));
            labelLoc = null;
        }
        else if (labelPosition == 1) {
            // Position 1: the label takes the left labelWidthPx, and the box starts right after
            // it.
            textboxLoc = new Rect(labelWidthPx, Math.round(Util.textBoxBorderWidth / 2), width - Math.round(Util.textBoxBorderWidth / 2), height - Math.round(Util.textBoxBorderWidth / 2));
            labelLoc = new RectF(padding, padding, labelWidthPx - padding, height - padding);
        } else if (labelPosition == 2) {
            text = DrawingHelpers.SeperateLabels(properties.GetStringValue("Label Caption"), textPaint, width - padding * 2);
            // Position 2: the label is as tall as its wrapped lines, each line being descent minus
            // ascent.
            labelLoc = new RectF(padding, padding, width - padding, (textPaint.descent() - textPaint.ascent()) * (text.size()) - padding
            + Util.oneThirtySecond);
            if (type == StepType.MULTILINE_TEXTBOX)
                textboxLoc = new Rect(Math.round(Util.textBoxBorderWidth / 2),
                        Math.round(labelLoc.bottom + Util.textBoxBorderWidth / 2 + Util.oneThirtySecond),
                        width - Math.round(Util.textBoxBorderWidth / 2), height - Math.round(Util.textBoxBorderWidth / 2));
            else {
                // A single-line box below the label is one text line tall plus a sixteenth. height
                // is then recomputed from the label and box, so the step shrinks to fit them.
                textboxLoc = new Rect(Math.round(Util.textBoxBorderWidth / 2), Math.round(labelLoc.bottom + Util.textBoxBorderWidth / 2 + Util.oneThirtySecond),
                        width - Math.round(Util.textBoxBorderWidth / 2),
                        Math.round(
                                labelLoc.bottom + Util.oneThirtySecond + textPaint.descent() - textPaint.ascent() +
                                        Util.oneSixteenth));
                height = Math.round(padding + Util.oneThirtySecond + Util.oneNinetySixth + labelLoc.height()) + textboxLoc.height();
            }
        } else if (labelPosition == 3) {
            // Position 3: the box ends labelWidthPx from the right edge, and the label fills that
            // strip.
            textboxLoc = new Rect(Math.round(Util.textBoxBorderWidth / 2), Math.round(Util.textBoxBorderWidth / 2), width - labelWidthPx, height - Math.round(Util.textBoxBorderWidth / 2));
            labelLoc = new RectF(width - labelWidthPx + padding, padding, width
                    - padding, height - padding);
        }
	}

	/**
	 * Stores the value and hides the keyboard just as losing focus does, but leaves inFocus and
	 * keyboardUp untouched.
	 */
	private void Done(TextView v) {
		String result = textbox.getText().toString();

		RefreshTextBoxByName(stepName);

		if (!readOnly)
			JMFControl.SetStepValue(JMFCurrentAppActivity.sessionID, stepName, result);

		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void Next(boolean isBackwards) {
		// The native step change runs before the value is stored, and the value is stored even
		// when the box is read-only.
		GetNext(JMFCurrentAppActivity.sessionID, isBackwards);

		JMFControl.SetStepValue(JMFCurrentAppActivity.sessionID, stepName, textbox.getText().toString());
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (inFocus) {
			return !textboxLoc.contains(Math.round(event.getX()), Math.round(event.getY()));
        } else {
            return true; //We'll get the control to change focus if it doesn't already have it.
		}
    }

	@Override
	public String GetStepName() {
		return stepName;
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		//must lay out the child nodes.
		View childView = getChildAt(0);
		// Places the EditText exactly on textboxLoc, ignoring the bounds passed to onLayout.
		childView.layout(textboxLoc.left, textboxLoc.top, textboxLoc.right, textboxLoc.bottom);
	}

	public native void GetNext(String sessionID, boolean isBackwards);

	/**
	 * No behaviour: a text step has no selectable items.
	 */
	@Override
	public void SelectionMade(int selectedIndex) {
	}

	/**
	 * No behaviour: data revisions are ignored by this control.
	 */
	@Override
	public void SetDataRevision(int dataRevision) {
	}
}
