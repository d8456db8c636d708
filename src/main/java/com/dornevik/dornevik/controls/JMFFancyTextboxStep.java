/*
 * A ViewGroup that wraps one EditText child and paints its own label, text box fill, border,
 * function button icon and disabled veil around it. UpdateControl reads every property from an
 * MFHashMap, computes the label, text box, function button and border rectangles, and must run
 * before onDraw and onLayout, which is why the constructor calls it. Touches reach the touch
 * listener, which either arms the function button or asks the controller to make this the current
 * step. ChangeFocus and the editor action listener then commit typed text through
 * RefreshTextBoxByName and JMFControl.SetStepValue. stepStyle, fixed at construction, picks both
 * the button icon and what FunctionStepPressed does.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.content.Intent;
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
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCalendarKeyboard;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * Text box step with an optional label and a function button (drop-down, calendar, numeric keypad,
 * keyboard or barcode scanner) at its right edge.
 */
public class JMFFancyTextboxStep extends ViewGroup implements Updateable {

    /**
     * The only child view, so onLayout reaches it as child 0.
     */
    private EditText textbox;

    private Paint fillPaint;
    private Paint disabledPaint;
    private Paint textboxPaint;
    private Paint functionPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private Paint focusColor;
    /**
     * Label caption split into lines by DrawingHelpers.SeperateLabels. Only set when the label
     * position is 1, 2 or 3.
     */
    private ArrayList<String> text;
    /**
     * Bounds from the update package; for label position 2, height is recomputed from the label
     * and text box sizes.
     */
    private int left, top, height, width;
    private Rect textboxLoc;
    private RectF labelLoc;
    private Rect borderRect;
    /**
     * Function button icon, chosen by stepStyle and scaled to fit the text box height.
     */
    private Bitmap image;
    /**
     * padding changes value inside UpdateControl: label rectangles use round(oneThirtySecond),
     * while onDraw sees round(oneSixteenth) halved. resultType is the input type that is restored
     * after a temporary keyboard switch.
     */
    private int padding, resultType;
    private Paint.Align labelAlignment;
    /**
     * functionPressed is true from a down event inside functionLoc until the finger lifts or moves
     * off the button.
     */
    public boolean readOnly, functionPressed;
    /**
     * Square button rectangle at the right end of the box, in view coordinates.
     */
    public Rect functionLoc;

    private String stepName;

    private boolean enabled, inFocus, visible;

    /**
     * inputTypeSet marks that FunctionStepPressed changed the input type, so onInterceptTouchEvent
     * restores resultType on the next touch.
     */
    private boolean showFocus, password, inputTypeSet;

    /**
     * Selects the button icon and action: 0 and 1 show a list, 2 opens the calendar, 15 and 20
     * switch the keyboard, 10 calls the native overload.
     */
    private int stepStyle;

    /*
     * Initialize step
     */
    public JMFFancyTextboxStep(Context context, MFHashMap commandValues, int dropDownType) {
        super(context);
        // The listener is attached to this ViewGroup, and onInterceptTouchEvent decides which
        // touches it receives instead of the text box.
        this.setOnTouchListener(new JMFFancyTextTouchListener());
        this.stepStyle = dropDownType;
        // Built once here because UpdateControl recreates the other paints but not this one.
        disabledPaint = new Paint();
        disabledPaint.setColor(Color.parseColor("#66DCDCDC"));
        disabledPaint.setStyle(Paint.Style.FILL);
        // The EditText must exist and be added before UpdateControl configures it and before
        // onLayout looks up child 0.
        textbox = new EditText(context);
        this.addView(textbox);
        UpdateControl(commandValues);
    }

    /*
     * Not used by this control
     */
    @Override
    public void SetDataRevision(int newDataRevision) {
    }

    /*
     * Draws this control out on the screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // An invisible step draws nothing, but its child text box is still laid out.
        if (!this.visible) return;
        if (labelLoc != null) {
            // The label background extends padding past labelLoc on every side, ending one pixel
            // higher at the bottom.
            canvas.drawRect(labelLoc.left - padding, labelLoc.top - padding, labelLoc.right + padding, labelLoc.bottom + padding - 1, fillPaint);
            // Focus is shown only when the package enables Show Focus, as a half-transparent grey
            // wash over the label.
            if (inFocus && showFocus)
                canvas.drawRect(labelLoc.left - padding, labelLoc.top - padding, labelLoc.right + padding, labelLoc.bottom + padding - 1, focusColor);
            Util.DrawNormalText(canvas, labelLoc, text, textPaint, labelAlignment);
        }
        // The LightingColorFilter multiplies each channel by 0xCC (204/255, about 80%), darkening
        // the icon while pressed.
        if (functionPressed) {
            functionPaint.setColor(Util.gainsboro);
            functionPaint.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x00000000));
        } else {
            functionPaint.setColor(Util.silver);
            functionPaint.setColorFilter(null);
        }
        canvas.drawRect(functionLoc, functionPaint);
        // The icon is inset by padding inside the button, and drawBitmap stretches it to that
        // rectangle.
        Rect imageRect = new Rect(functionLoc.left + padding, functionLoc.top + padding, functionLoc.right - padding, functionLoc.bottom - padding);
        canvas.drawBitmap(image, null, imageRect, null);
        // The text box fill is painted before the border stroke, so the stroke lies on top;
        // borderRect spans both the text box and the button.
        canvas.drawRect(textboxLoc, textboxPaint);
        canvas.drawRect(borderRect, borderPaint);
        // A translucent veil covers the text box and the button, so the disabled look spans the
        // whole input area.
        if (!enabled) canvas.drawRect(textboxLoc.left, textboxLoc.top, functionLoc.right, functionLoc.bottom, disabledPaint);
    }

    /*
     * Lays out the textbox, so that it is on the screen
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View view = this.getChildAt(0);
        // textboxLoc already ends where functionLoc begins, so the child EditText never overlaps
        // the button.
        view.layout(textboxLoc.left, textboxLoc.top, textboxLoc.right, textboxLoc.bottom);
    }

    /*
     * Updates the text shown in the text box
     */
    @Override
    public void Update(Object value, String propName) {
        // The cast means value must be a String or null; any other type throws ClassCastException.
        textbox.setText((String) value);
    }

    /*
     * Gets the left coordinates of the step
     */
    @Override
    public int GetLeft() {
        return left;
    }

    /*
     * Gets the right coordinates of the step
     */
    @Override
    public int GetRight() {
        // width comes straight from the update package.
        return left + width;
    }

    /*
     * Gets the top coordinate of the step
     */
    @Override
    public int GetTop() {
        return top;
    }

    /*
     * Gets the bottom coordinate of the step
     */
    @Override
    public int GetBottom() {
        // height may be the recomputed value for label position 2, not the package Height.
        return top + height;
    }

    /*
     * Gets whether the step is enabled.
     */
    public boolean GetEnabled() {
        return this.enabled;
    }

    /*
     * If step style is calendar, launches the calendar view
     */
    public void LaunchCalendar() {
        Intent calendarKeyboard = new Intent(this.getContext(), JMFCalendarKeyboard.class);
        calendarKeyboard.putExtra("sessionid", JMFCurrentAppActivity.sessionID);
        calendarKeyboard.putExtra("stepname", this.stepName);
        Calendar currentDateAndTime;
        // An empty box starts the calendar at the current time. Otherwise the controller's value
        // is cast to Calendar, and a null result also falls back to now.
        if (this.textbox.getText(). toString().equals(""))
             currentDateAndTime = Calendar.getInstance();
        else {
            currentDateAndTime = (Calendar) GetStepEditValue(JMFCurrentAppActivity.sessionID, this.stepName);
            if (currentDateAndTime == null)
                currentDateAndTime = Calendar.getInstance();
        }
        int year = currentDateAndTime.get(Calendar.YEAR);
        int month = currentDateAndTime.get(Calendar.MONTH);
        int day = currentDateAndTime.get(Calendar.DAY_OF_MONTH);
        // HOUR is the 12-hour field (0 to 11), so AM_PM goes along with it; 14:30 gives hour 2
        // with "am" false.
        int hour = currentDateAndTime.get(Calendar.HOUR);
        int minute = currentDateAndTime.get(Calendar.MINUTE);
        int second = currentDateAndTime.get(Calendar.SECOND);
        int amPMIndicator = currentDateAndTime.get(Calendar.AM_PM);
        calendarKeyboard.putExtra("year", year);
        calendarKeyboard.putExtra("month", month);
        calendarKeyboard.putExtra("day", day);
        calendarKeyboard.putExtra("hour", hour);
        calendarKeyboard.putExtra("minute", minute);
        calendarKeyboard.putExtra("second", second);
        calendarKeyboard.putExtra("date", true);
        calendarKeyboard.putExtra("time", true);
        calendarKeyboard.putExtra("am", amPMIndicator == 0);
        // The calendar receives the step's bottom edge as computed by GetBottomOnScreen.
        calendarKeyboard.putExtra("yLoc", this.GetBottomOnScreen());
        getContext().startActivity(calendarKeyboard);
    }

    /*
     * Change the focus of the step to a selected state from deselected
     */
    @Override
    public void ChangeFocus(boolean focus) {
        // A disabled step ignores focus changes entirely; inFocus keeps its old value and nothing
        // is repainted.
        if (!enabled) return;
        inFocus = focus;
        // Style 1 only toggles inFocus and repaints; it never touches the keyboard or commits
        // text.
        if (stepStyle != 1) {
            JMFCurrentAppActivity.keyboardUp = focus;
            if (!focus) {
                textbox.clearFocus();
                // The text is read before RefreshTextBoxByName, so SetStepValue receives what the
                // user typed even if the refresh rewrites the box.
                String newText = textbox.getText().toString();
                RefreshTextBoxByName(stepName);
                // Read-only steps are refreshed but never write their text back.
                if (!readOnly)
                    JMFControl.SetStepValue(JMFCurrentAppActivity.sessionID, stepName, newText);
                InputMethodManager imm = (InputMethodManager) JMFActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            } else {
                // The cursor moves to the end of the existing text, and the soft keyboard is
                // forced up only for editable steps.
                textbox.requestFocusFromTouch();
                textbox.setSelection(textbox.getText().length());
                if (!readOnly) {
                    InputMethodManager imm = (InputMethodManager)JMFActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(this.textbox, InputMethodManager.SHOW_FORCED);
                }
            }
        }
        this.invalidate();
    }

    /*
     * Passes the item selected from the drop-down list to the controller
     */
    @Override
    public void SelectionMade(int selectedIndex) {
        SelectedItemFromList(JMFCurrentAppActivity.sessionID, stepName, selectedIndex);
    }

    public int GetBottomOnScreen() {
        // top is relative to the parent. Any parent other than BackgroundLayout is cast to
        // JMFGroupBox, and its top is added, one level only; top 40 inside a group at 100 with
        // height 30 gives 170.
        int addedTop = this.top;
        if (!(this.getParent() instanceof BackgroundLayout)) {
            addedTop += ((JMFGroupBox)this.getParent()).GetTop();
        }
        return addedTop + this.height;
    }

    /*
     * Returns  the step name
     */
    @Override
    public String GetStepName() {
        return stepName;
    }

    /*
     * Performs the action of the function button for this step's style: shows the drop-down list,
     * the calendar, the keyboard, or hands the press to the controller.
     */
    public void FunctionStepPressed(String sessionID) {
        Object[] valuesOrBytes;
        int[] location = new int[] {0,0};
        JMFFancyTextboxStep editText;
        switch (this.stepStyle) {
            case 0:
            case 1:
                valuesOrBytes = GetDropDownValues(sessionID, stepName);
                if (valuesOrBytes == null) return;
                // Screen coordinates less the status bar height put the list rectangle in the same
                // frame as scrollView.AddList expects.
                getLocationOnScreen(location);
                location[1] -= JMFActivity.currentMFActivity.getStatusBarHeight();
                // The list anchor is the text box moved to screen position and widened by half the
                // border width on each side; a border width of 4 adds 2 px left and right.
                JMFCurrentAppActivity.scrollView.AddList(this, valuesOrBytes, textPaint, new Rect(textboxLoc.left + location[0] - Math.round(Util.textBoxBorderWidth / 2.0f), textboxLoc.top + location[1], textboxLoc.right + location[0] + Math.round(Util.textBoxBorderWidth / 2.0f), textboxLoc.bottom + location[1]));
                break;
            case 2:
                // The soft keyboard is hidden first so it does not sit over the calendar activity.
                InputMethodManager imm = (InputMethodManager) JMFActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
                this.LaunchCalendar();
                break;
            case 15:
            case 20:
                editText = this;
                // Style 15 sets input type code 101 and style 20 sets 0, keeping the password
                // flag. This lasts until onInterceptTouchEvent puts resultType back.
                Util.SetInputType(editText.textbox, editText.stepStyle == 15 ? 101 : 0, false, password);
                editText.inputTypeSet = true;
                editText.textbox.requestFocus();
                editText.textbox.setSelection(editText.textbox.getText().length());
                InputMethodManager inputMethodManager = (InputMethodManager)JMFCurrentAppActivity.currentMFActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) inputMethodManager.showSoftInput(editText.textbox, InputMethodManager.SHOW_FORCED);
                break;
            case 10:
                // Style 10 goes to the native two-argument overload; styles not listed here do
                // nothing.
                this.FunctionStepPressed(sessionID, this.stepName);
                break;
        }
    }

    /*
     * Fetches corresponding value of the step
     */
    private native Object GetStepEditValue(String sessionID, String stepName);

    /*
     * Fetches the values for the drop-down list
     */
    public static native Object[] GetDropDownValues(String sessionID, String stepName);

    /*
     * When function step is pressed, performs the controllers' action from its selection
     */
    public native void FunctionStepPressed(String sessionID, String stepName);

    /*
     * Updates the selected item from the list
     */
    public native void SelectedItemFromList(String sessionID, String value, int selectedIndex);

    /*
     * Calls the controller to fill the text box
     */
    public native void RefreshTextBoxByName(String stepName);

    /*
     * Moves to the next or the previous step
     */
    public native void GetNext(String sessionID, boolean forward);

    /*
     * Initializes the step
     */
    @Override
    public void UpdateControl(MFHashMap updatePackage) {
        // Every call re-reads all properties and rebuilds the paints and geometry, so it serves
        // both for the first setup and for later updates.
        this.left = updatePackage.GetIntValue("Left");
        this.top = updatePackage.GetIntValue("Top");
        this.width = updatePackage.GetIntValue("Width");
        this.height = updatePackage.GetIntValue("Height");
        this.stepName = updatePackage.GetStringValue("Step Name");
        this.visible = updatePackage.GetBooleanValue("Visible");
        this.readOnly = updatePackage.GetBooleanValue("Read Only");
        this.password = updatePackage.GetBooleanValue("Password");
        this.enabled = updatePackage.GetBooleanValue("Enabled");
        this.showFocus = updatePackage.GetBooleanValue("Show Focus");
        // Focus and pressed state are reset, so an update always leaves the step unfocused.
        this.inFocus = false;
        this.functionPressed = false;
        int foreColor = updatePackage.GetIntValue("Fore Color");
        String hintText = updatePackage.GetStringValue("Hint Text");
        int editTextForegroundColor = updatePackage.GetIntValue("Edit Fore Color");
        Typeface typeface = Util.GetFont(updatePackage.GetStringValue("Font Name"), updatePackage.GetBooleanValue("Bold"), updatePackage.GetBooleanValue("Italic"));
        double fontSize = updatePackage.GetDoubleValue("Font Size");
        boolean strikeOut = updatePackage.GetBooleanValue("Strikethrough");
        boolean underline = updatePackage.GetBooleanValue("Underline");
        // A gradient is used whenever the Back Color Blend key is present, whatever its value.
        boolean gradient = updatePackage.HasValue("Back Color Blend");
        this.fillPaint = new Paint();
        this.textPaint = JMFControl.GetTextPaint(typeface, strikeOut, underline, fontSize, foreColor);
        if (!gradient) this.fillPaint.setColor(updatePackage.GetIntValue("Back Color"));
        else {
            // A vertical gradient from y 0 to the package height, mirrored beyond it; under label
            // position 2 the height is replaced later without rebuilding this shader.
            this.fillPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, this.height, updatePackage.GetIntValue("Back Color"),
                    updatePackage.GetIntValue("Back Color Blend"), Shader.TileMode.MIRROR));
        }
        // functionPaint colors are set on each draw from functionPressed, so only the object is
        // created here.
        this.functionPaint = new Paint();
        switch (this.stepStyle) {
            case 0:
            case 1:
                this.image = JMFActivity.GetBitmap("dropdownarrow");
                break;
            case 2:
                this.image = JMFActivity.GetBitmap("calendar");
                break;
            case 15:
                this.image = JMFActivity.GetBitmap("numerickeypad");
                break;
            case 20:
                this.image = JMFActivity.GetBitmap("keyboard");
                break;
            case 10:
                this.image = JMFActivity.GetBitmap("barcodescanner");
        }
        this.focusColor = new Paint();
        this.focusColor.setColor(Color.argb(128, 217, 217, 217));
        this.setWillNotDraw(false);
        // An alignment value outside 0 to 2 leaves labelAlignment as it was.
        switch(updatePackage.GetIntValue("Label Alignment")) {
            case 0:
                this.labelAlignment = Paint.Align.LEFT;
                break;
            case 1:
                this.labelAlignment = Paint.Align.CENTER;
                break;
            case 2:
                this.labelAlignment = Paint.Align.RIGHT;
        }
        int editTextAlignment = updatePackage.GetIntValue("Edit Alignment");
        // 0 maps to LEFT, 1 to CENTER_HORIZONTAL, 2 to RIGHT, anything else to NO_GRAVITY.
        int gravity = editTextAlignment != 0 ? editTextAlignment != 1 ? editTextAlignment != 2 ? Gravity.NO_GRAVITY : Gravity.RIGHT : Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
        String display = updatePackage.GetStringValue("Value");
        this.textbox.setText(display);
        this.textbox.setGravity(gravity);
        this.textbox.setPadding(Util.marginPadding, Util.marginPadding, Util.marginPadding, Util.marginPadding);
        this.textbox.setIncludeFontPadding(false);
        this.textbox.setHint(hintText);
        this.textbox.setHintTextColor(Util.silver);
        // The font size is applied in points, matching the size handed to GetTextPaint.
        this.textbox.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) fontSize);
        this.textbox.setSingleLine(true);
        this.textbox.setTypeface(typeface);
        int editTextBackColor = updatePackage.GetIntValue("Edit Back Color");
        int editTextBorderColor = updatePackage.GetIntValue("Edit Border Color");
        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(editTextBorderColor);
        this.borderPaint.setStrokeWidth(Util.textBoxBorderWidth);
        this.textboxPaint = new Paint();
        this.textboxPaint.setStyle(Paint.Style.FILL);
        this.textbox.setEnabled(this.enabled);
        this.textboxPaint.setColor(editTextBackColor);
        // A disabled box always shows grey text, ignoring Edit Fore Color.
        if (!this.textbox.isEnabled()) this.textbox.setTextColor(Color.GRAY);
        else {
            this.textbox.setTextColor(editTextForegroundColor);
        } this.textbox.setBackground(null);
        this.textbox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.resultType = updatePackage.GetIntValue("Step Result Type");
        Util.SetInputType(this.textbox, this.resultType, false, password);
        // Any earlier focus listener is cleared; focus is driven through ChangeFocus instead.
        this.textbox.setOnFocusChangeListener(null);
        if (this.readOnly) {
            // Read-only boxes take no typed input but keep text selectable, so the value can still
            // be selected.
            this.textbox.setRawInputType(InputType.TYPE_NULL);
            this.textbox.setTextIsSelectable(true);
        }
        this.textbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, or Enter on key-down, commits the text. Tab commits after moving to the
                // next step. Other IME actions come with no key event.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String newText = textbox.getText().toString();
                    RefreshTextBoxByName(stepName);
                    JMFControl.SetStepValue(JMFCurrentAppActivity.sessionID, stepName, newText);
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
                    // Tab moves forward, Shift+Tab moves back
                    GetNext(JMFCurrentAppActivity.sessionID, !event.isShiftPressed());
                    String newText = textbox.getText().toString();
                    RefreshTextBoxByName(stepName);
                    JMFControl.SetStepValue(JMFCurrentAppActivity.sessionID, stepName, newText);
                } else
                    return false;
                // Each handled path clears keyboardUp, hides the keyboard, and returns true to
                // consume the action.
                JMFCurrentAppActivity.keyboardUp = false;
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        // Judging by the rectangles below, position 0 has no label, 1 puts the label on the left,
        // 2 above the box, and 3 on the right.
        int labelPosition = updatePackage.GetIntValue("Label Position");
        this.padding = Math.round(Util.oneThirtySecond);
        // Label Width is scaled by the horizontal DPI, so 1.0 at 160 dpi gives 160 px.
        int labelWidthPX = (int) Math.round(updatePackage.GetDoubleValue("Label Width") * JMFApplication.GetDeviceDPIX());
        if (labelPosition == 1 || labelPosition == 3) {
            text = DrawingHelpers.SeperateLabels(updatePackage.GetStringValue("Label Caption"), textPaint, labelWidthPX);
        }
        if (labelPosition == 0) {
            // Half the border width is inset on each side so the centered stroke stays inside the
            // view; a width of 3 gives round(1.5) = 2.
            this.textboxLoc = new Rect(Math.round(Util.textBoxBorderWidth / 2.0f), Math.round(Util.textBoxBorderWidth / 2.0f), this.width - 0 - Math.round(Util.textBoxBorderWidth / 2.0f), this.height - 0 - Math.round(Util.textBoxBorderWidth / 2.0f));
            this.labelLoc = null;
        } else if (labelPosition == 1) {
            this.textboxLoc = new Rect(labelWidthPX, Math.round(Util.textBoxBorderWidth / 2.0f), this.width - Math.round(Util.textBoxBorderWidth / 2.0f), this.height - Math.round(Util.textBoxBorderWidth / 2.0f));
            this.labelLoc = new RectF(0 + padding, 0 + padding, labelWidthPX - padding, this.height - 0 - padding);
        } else if (labelPosition == 2) {
            this.text = DrawingHelpers.SeperateLabels(updatePackage.GetStringValue("Label Caption"), textPaint, this.width - 0 - this.padding * 2);
            // The label height is the line height (descent minus ascent) times the number of
            // wrapped lines.
            this.labelLoc = new RectF(0 + padding, 0 + padding, this.width - 0 - padding, ((textPaint.descent() - textPaint.ascent()) * this.text.size()) - padding + Util.oneThirtySecond);
            this.textboxLoc = new Rect(Math.round(Util.textBoxBorderWidth / 2.0f), Math.round(labelLoc.bottom + (Util.textBoxBorderWidth / 2.0f) + Util.oneThirtySecond), this.width - 0 - Math.round(Util.textBoxBorderWidth / 2.0f), Math.round(labelLoc.bottom + (Util.oneThirtySecond) + textPaint.descent() - textPaint.ascent() + Util.oneSixteenth));
            // The package Height is replaced by the label plus gaps plus the text box, so
            // GetBottom reflects the stacked layout.
            this.height = Math.round(padding + Util.oneThirtySecond + Util.oneNinetySixth + labelLoc.height()) + textboxLoc.height();
        } else if (labelPosition == 3) {
            this.textboxLoc = new Rect(Math.round(Util.textBoxBorderWidth / 2.0f), Math.round(Util.textBoxBorderWidth / 2.0f), this.width - labelWidthPX - 0, this.height - Math.round(Util.textBoxBorderWidth / 2.0f) - 0);
            this.labelLoc = new RectF((this.width - labelWidthPX) + padding, 0 + padding, this.width - padding, this.height - 0 - padding);
        }
        // From here padding is round(oneSixteenth), which leaves a margin when the icon is scaled
        // to the box height.
        this.padding = Math.round(Util.oneSixteenth);
        this.image = Util.scaleBitmapAndKeepRation(this.image, textboxLoc.height() - this.padding, textboxLoc.height() - this.padding);
        // The button is a square whose side is the text box height, flush with the right edge; its
        // top is lowered by half the stroke width.
        functionLoc = new Rect(textboxLoc.right - textboxLoc.height(), textboxLoc.top + (int) this.borderPaint.getStrokeWidth() / 2, textboxLoc.right, textboxLoc.bottom);

        // Integer division, so an odd padding rounds down; this halved value is the inset used in
        // onDraw.
        padding /= 2;
        // The text box is cut back to end where the button starts, while borderRect still encloses
        // both.
        this.textboxLoc = new Rect(textboxLoc.left, textboxLoc.top, functionLoc.left, textboxLoc.bottom);
        this.borderRect = new Rect(textboxLoc.left, textboxLoc.top, functionLoc.right, textboxLoc.bottom);
    }

    /**
     * Static, so it gets the step only through the cast of the view it is attached to.
     */
    static class JMFFancyTextTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            JMFFancyTextboxStep temp = (JMFFancyTextboxStep) v;
            // Every touch on a disabled step is consumed and ignored.
            if (!temp.GetEnabled()) return true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Read-only steps never arm the button. A first tap elsewhere only asks the
                // controller to move to this step, leaving focus to the controller.
                if (!temp.readOnly && temp.functionLoc.contains((int) event.getX(), (int) event.getY())) {
                    temp.functionPressed = true;
                } else if (!temp.inFocus) { //the event was the first tap, so request the move to this step
                    JMFControl.CurrentStepChangeRequest(JMFCurrentAppActivity.sessionID, temp.GetStepName());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (temp.functionPressed) {
                    // Releasing an armed button first requests this step as current, then runs the
                    // style's action.
                    JMFControl.CurrentStepChangeRequest(JMFCurrentAppActivity.sessionID, temp.GetStepName());
                    temp.FunctionStepPressed(JMFCurrentAppActivity.sessionID);
                } else if (temp.inFocus) {
                    // A tap on an already focused step calls ChangeFocus again, which puts the
                    // cursor at the end and reshows the keyboard.
                    temp.ChangeFocus(true);
                }
                temp.functionPressed = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Sliding off the button disarms it, and sliding back on does not re-arm it.
                if (!temp.functionLoc.contains((int) event.getX(), (int) event.getY()))
                    temp.functionPressed = false;
            }
            // Each event repaints so the pressed shade follows functionPressed, and returning true
            // keeps the gesture with this view.
            v.invalidate();
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The first touch after FunctionStepPressed switched the keyboard restores the step's own
        // input type.
        if (this.inputTypeSet) {
            Util.SetInputType(this.textbox, this.resultType, false, password);
            this.inputTypeSet = false;
        }
        // Touches are intercepted, and go to the touch listener, unless the step is focused and
        // the touch is inside the text box; style 1 intercepts all. A focused tap in the box
        // returns false, so the EditText handles it.
        return (!inFocus || !textboxLoc.contains(Math.round(ev.getX()), Math.round(ev.getY())) || (stepStyle == 1));
    }
}
