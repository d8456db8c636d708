/*
 * Shows one editable text field, sized to a grid cell, over a rectangle filled with the cell's
 * background colour. SetTextBox takes the bounds, text, font, colour, alignment and input type
 * from an MFHashMap and adds the EditText. onLayout then stretches it over the whole view, takes
 * focus and forces the soft keyboard up. Pressing Done or Enter hands the text to
 * JMFCurrentAppActivity.scrollView.TextDone and toggles the keyboard, and GetText toggles it too.
 * JMFCurrentAppActivity.keyboardUp is set on layout and cleared in the Done handler.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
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
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

public class GridTextBox extends ViewGroup implements ControlLocation
{
	private EditText textbox;
    /**
     * Top inset used when the text is aligned to the top.
     */
    private int margin = Util.marginPadding;
    private Rect textboxLoc;
    private Paint backgroundPaint;
    /**
     * Cell bounds in the parent's coordinates, returned through ControlLocation for layout.
     */
    private int left, top, right, bottom;
	public GridTextBox(Context context)
	{
		super(context);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.textbox = new EditText(context);
		this.textboxLoc = new Rect();

        this.textbox.setPadding(0, 0, 0, 0);
        this.textbox.setSingleLine(false);
        this.textbox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Returning false lets the EditText still handle the touch for focus and cursor placement
		// after the cursor is shown.
		this.textbox.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				textbox.setCursorVisible(true);
				return false;
			}
		});
        this.textbox.setInputType(InputType.TYPE_CLASS_TEXT);
        this.textbox.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Either the IME Done action or an Enter key ends editing. Other IME actions come
                // with no key event.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                	textbox.setCursorVisible(false);
                	JMFCurrentAppActivity.scrollView.TextDone(textbox.getText().toString());
					// Any exception here returns false, leaving keyboardUp unchanged even though
					// TextDone has already received the text.
					try
					{
						InputMethodManager imm = (InputMethodManager) JMFActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null)
						{
							//Toggling it allows the hiding to be done programmatically
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						}
						// Cleared only after the toggle call succeeds.
						JMFCurrentAppActivity.keyboardUp = false;
					}
					
					catch (Exception e)
					{
						return false;
					}
                    handled = true;
                }
                
                return handled;
            }
        });

        setWillNotDraw(false);
	}

	public void SetTextBox(Rect dimensions, Paint textPaint, MFHashMap list)
	{
		// Clears the previous textbox first, since addView throws IllegalStateException for a
		// child that already has a parent.
		this.removeAllViews();

        this.left = dimensions.left;
        this.right = dimensions.right;
        this.bottom = dimensions.bottom;
        this.top = dimensions.top;

        // Width of the cell; the left stays at 0 because it is relative to this view.
        this.textboxLoc.right = this.right - this.left;

		this.textbox.setText(list.GetStringValue("Editable Text"));

		// Get the text height at this text size
		final Rect boundsRect = new Rect();
		// The sample includes both ascender and descender letters, so its height covers a full
		// line.
		textPaint.getTextBounds("Xj_", 0, 3, boundsRect);
		int textHeight = boundsRect.height();

		//Set appearance properties of the text box
		this.textbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPaint.getTextSize());
        // The EditText copies the grid's typeface and, through the pixel unit, its exact text
        // size.
        this.textbox.setTypeface(textPaint.getTypeface());
        this.textbox.setTextColor(list.GetIntValue("Text Color"));

		//Position the text box
        int alignmentNumber = list.GetIntValue("Alignment");
		// The alignment is two digits: the ones digit is vertical (0 top, 1 middle, anything else
		// bottom) and the tens digit is horizontal, so 21 means middle and right.
		int textLeft = alignmentNumber % 10;


        switch(textLeft)
        {
            case 0:
                // Top at the margin, bottom a text height plus 2 px below it.
                textboxLoc.bottom = (textboxLoc.top = margin) + textHeight + 2;
                break;
            case 1:
                // A cell 60 high with text 20 high gives a midpoint of 30, a top of 19 and a
                // bottom of 41.
                int verticalMidPoint = (bottom - top)/2;
                textboxLoc.top = verticalMidPoint - ((textHeight / 2) + 1);
                textboxLoc.bottom = verticalMidPoint + ((textHeight / 2) + 1);
                break;
            default:
                // Bottom-aligned: the box ends at the cell's bottom and starts a text height plus
                // 2 px above it.
                textboxLoc.bottom = bottom - top;
                textboxLoc.top = (bottom - top) - (textHeight) - 2;
                break;
        }

		int horizontalGravityValue = alignmentNumber / 10;
		int horizontalGravity;

		switch(horizontalGravityValue)
		{
			case 0:
				horizontalGravity = Gravity.LEFT;
				break;
			case 1:
				horizontalGravity = Gravity.CENTER_HORIZONTAL;
				break;
			default:
				horizontalGravity = Gravity.RIGHT;
				break;
		}

		Util.SetInputType(this.textbox, list.GetIntValue("Step Result Type"), false, false);
        this.textbox.setGravity(horizontalGravity);
        this.textbox.setBackgroundColor(Color.TRANSPARENT);
        this.backgroundPaint.setColor(list.GetIntValue("Background Color"));
        // Added last, after all properties are set; this view's onLayout expects it as child 0.
        this.addView(this.textbox);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
        // The child fills the whole view in local coordinates.
        this.getChildAt(0).layout(0, 0, this.right - this.left, this.bottom - this.top);

        // Every layout pass asks for focus and, when it is granted, forces the keyboard up and
        // records that it is up.
        if (this.textbox.requestFocus())
        {
            InputMethodManager imm = (InputMethodManager) JMFActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.showSoftInput(this.textbox, InputMethodManager.SHOW_FORCED);
            }
            JMFCurrentAppActivity.keyboardUp = true;
        }
	}

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Fills the cell in local coordinates with the colour set by SetTextBox; the EditText's
        // own background is transparent.
        canvas.drawRect(0, 0, this.right - this.left, this.bottom - this.top, this.backgroundPaint);
    }

    @Override
    public int GetLeft()
    {
        return left;
    }

    @Override
    public int GetRight()
    {
        return right;
    }

    @Override
    public int GetTop()
    {
        return top;
    }

    @Override
    public int GetBottom()
    {
        return bottom;
    }
    
    /**
     * Toggles the soft keyboard, as the Done handler does, before returning the current text, but
     * leaves keyboardUp unchanged.
     */
    public String GetText()
    {
    	//Toggle softkeyboard programmatically
		InputMethodManager imm = (InputMethodManager) JMFActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			//Toggling it allows the hiding to be done programmatically
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}

        return this.textbox.getText().toString();
    }
}
