/*
 * Builds a clickable button from a property map and turns touches into step calls. The constructor
 * stores the step type, then UpdateControl fills the size, paints, scaled images, layout
 * rectangles and wrapped label lines that onDraw later renders. Type 19 centers its image and
 * text, while type 9 puts the image left of the text when both exist and can draw a dotted focus
 * box. FunctionButtonListener drives the public pressed flag: down sets it and requests a
 * current-step change, a move outside the bounds clears it, and up calls the function-press
 * request only if the flag still holds.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

/// <summary>
/// Encapsulates the behavior of the Button Step control.
/// </summary>
public class JMFButtonStep extends JMFControl
{
    //Data fields
    private int stepType;
    private String stepName;
    private Bitmap image;
    /**
     * Shown in place of image while pressed; only set by the non-19 branch when the map has "Image
     * Down".
     */
    private Bitmap imageDown;

    /**
     * Written by the touch listener and read by onDraw to choose the bitmap and pressed rectangle
     * style.
     */
    public boolean pressed;
    private boolean focused;
    private boolean enabled;

    /**
     * Translucent overlay painted over the whole button when disabled; created once, on the first
     * UpdateControl.
     */
    private Paint disabledPaint;
    private Paint disabledFillPaint;
    private Paint textPaint;
    //Renders a dotted focus border; only used when stepType == 9
    private static Paint dottedPaint;

    /**
     * Wrapped label lines; null when the label is empty, which onDraw uses to skip text drawing.
     */
    private ArrayList<String> text;
    /**
     * Starts as the padded inner area and is narrowed from the left when an image sits beside the
     * label.
     */
    private RectF textRect;
    private RectF imageRect;
    /**
     * Full control bounds, used for the disabled overlay.
     */
    private Rect rect;

    //Methods
    /// <summary>
    /// Initializes a new instance of the <see cref="JMFButtonStep"/> class.
    /// </summary>
    /// <param name="context">The parent context for this control.</param>
    /// <param name="map">The event object describing the control to instantiate.</param>
    /// <param name="stepType">A <see cref="System.Integer"/> describing the details of the Button Step to build. The two primary types are 19 for Function Button, and 9 for Button.</param>
    public JMFButtonStep(Context context, MFHashMap map, int stepType)
    {
        super(context);
        this.stepType = stepType;
        // stepType must be set before this call, because UpdateControl chooses the image layout by
        // it.
        UpdateControl(map);

        // The paint is static, so the first button builds it and every later instance shares it.
        if (dottedPaint == null)
        {
            dottedPaint = new Paint();
            dottedPaint.setARGB(255, 0, 0, 0);
            dottedPaint.setStyle(Paint.Style.STROKE);
            dottedPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
        }

        // Each instance gets its own listener, which casts the touched view back to JMFButtonStep.
        setOnTouchListener(new FunctionButtonListener());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!visible) return;

        Bitmap btnImage = image;

        // Without a down image, the normal image stays visible while pressed.
        if (pressed && imageDown != null) btnImage = imageDown;

        // The disabled fill replaces the normal one when disabled; pressed is passed so the helper
        // can draw the pressed state.
        DrawingHelpers.DrawRectangle(canvas, enabled ? fillPaint : disabledFillPaint, strokePaint, 0, 0, width, height, cornerWidth, lineWidth, pressed);

        //Overridden drawing to render a button step properly, rather than a generic function button
        if (stepType == 19)
        {
            // A null source rectangle scales the whole bitmap into imageRect.
            if (btnImage != null) canvas.drawBitmap(btnImage, null, imageRect, null);

            if (text != null) DrawingHelpers.DrawTextCenter(canvas, textPaint, textRect, Paint.Align.CENTER, text);
        }
        else if (stepType == 9)
        {
            if (showFocus && focused)
            {
                // The dotted box is inset by one thirty-second on each side.
                canvas.drawRect(Util.oneThirtySecond, Util.oneThirtySecond, width - Util.oneThirtySecond, height - Util.oneThirtySecond, dottedPaint);
            }

            // When both exist, UpdateControl has placed the image at the inner left edge and
            // started textRect just past it, so the text is left aligned there.
            if (btnImage != null && text != null)
            {
                canvas.drawBitmap(btnImage, null, imageRect, null);
                DrawingHelpers.DrawTextCenter(canvas, textPaint, textRect, Paint.Align.LEFT, text);
            }
            else if (btnImage != null)
            {
                canvas.drawBitmap(btnImage, null, imageRect, null);
            }
            else if (text != null)
            {
                DrawingHelpers.DrawTextCenter(canvas, textPaint, textRect, Paint.Align.CENTER, text);
            }
        }

        if (!enabled)
        {
            if (cornerWidth == 0)
            {
                canvas.drawRect(rect, disabledPaint);
            }
            else
            {
                // The radius is half the corner width, e.g. cornerWidth 20 gives radii of 10.
                canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), cornerWidth / 2, cornerWidth / 2, disabledPaint);
            }
        }
    }

    /// <summary>
    /// This method is ignored in the case of a Function Button Step
    /// </summary>
    /// <param name="value">A <see cref="System.Object"/> containing the value to show.</param>
    /// <param name="controlID">A <see cref="System.String"/> containing the solution ID of the step to update.</param>
    public void Update(Object value, String controlID)
    {
        ;
    }

    /// <summary>
    /// Overridden method adds focus specific functionality when this Function Button gains focus.
    /// </summary>
    /// <param name="gotFocus">A <see cref="System.Boolean"/> set to <c>true</c> if the control has gained focus.</param>
    public void ChangeFocus(boolean gotFocus)
    {
        // Only type 9 draws anything for focus; the redraw shows or hides the dotted box.
        focused = gotFocus;
        invalidate();
    }

    /// @copydoc JMFControl::GetStepName()
    public String GetStepName()
    {
        return stepName;
    }

    /// @copydoc JMFControl::SelectionMade( int )
    public void SelectionMade(int x)
    {
        ;
    }

    /// @copydoc JMFControl::UpdateControl( MFHashMap  )
    public void UpdateControl(MFHashMap map)
    {
        if (disabledPaint == null)
        {
            disabledPaint = new Paint();
            // Alpha 102 of 255 gives roughly 40 percent opacity.
            disabledPaint.setColor(Color.argb(102, 220, 220, 220));
        }

        visible = map.GetBooleanValue("Visible");
        left = map.GetIntValue("Left");
        top = map.GetIntValue("Top");
        width = (map.GetIntValue("Width"));
        height = map.GetIntValue("Height");
        // A negative width or height hides the control and leaves every other field as the
        // previous update set it.
        if (height >= 0 && width >= 0)
        {
            showFocus = map.GetBooleanValue("Show Focus");
            rect = new Rect(0, 0, width, height);
            enabled = map.GetBooleanValue("Enabled");
            // Line Width is scaled by the horizontal DPI into pixels; a missing value means no
            // border.
            if (map.HasValue("Line Width")) lineWidth = (float) (map.GetDoubleValue("Line Width") * JMFApplication.GetDeviceDPIX());
            else lineWidth = 0.0f;
            if (map.HasValue("Corner Width")) cornerWidth = (float) (map.GetDoubleValue("Corner Width") * JMFApplication.GetFloatDeviceDPIX());
            else cornerWidth = 0.0f;

            float yPadding = Util.oneThirtySecond;
            float xPadding = yPadding;
            // Once a quarter of the corner width passes this threshold, horizontal padding grows
            // to that quarter so text stays clear of rounded corners, e.g. Corner Width 0.2 at 160
            // DPI gives 32 pixels and 8 pixels of padding.
            if (cornerWidth * .25 > 1.0 / 32) xPadding = (float) map.GetDoubleValue("Corner Width") * .25f * JMFApplication.GetFloatDeviceDPIX();

            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);

            disabledFillPaint = new Paint();
            disabledFillPaint.setStyle(Paint.Style.FILL);
            disabledFillPaint.setAntiAlias(true);

            stepName = map.GetStringValue("Step Name");

            if (!map.HasValue("Back Color Blend"))
            {
                fillPaint.setColor(map.GetIntValue("Back Color"));
                disabledFillPaint.setColor(map.GetIntValue("Disabled Back Color"));
            }
            else
            {
                // With a blend color both fills become vertical gradients from top to bottom of
                // the control.
                fillPaint.setShader(new LinearGradient(0, 0, 0, height, map.GetIntValue("Back Color"), map.GetIntValue("Back Color Blend"), Shader.TileMode.MIRROR));
                disabledFillPaint.setShader(new LinearGradient(0, 0, 0, height, map.GetIntValue("Disabled Back Color"), map.GetIntValue("Disabled Back Color Blend"), Shader.TileMode.MIRROR));
            }

            // With no border, strokePaint is not replaced and keeps whatever value it had before.
            if (lineWidth > 0)
            {
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(map.GetIntValue("Edit Border Color"));
                strokePaint.setStrokeWidth(lineWidth);
                strokePaint.setAntiAlias(true);
            }

            RectF outerRect = new RectF(0, 0, width, height);

            // The border is inset by its full width on every side before padding is taken off.
            if (lineWidth > 0) outerRect.inset(lineWidth, lineWidth);

            RectF innerRect = new RectF(outerRect.left + xPadding, outerRect.top + yPadding, outerRect.right - xPadding, outerRect.bottom - yPadding);

            String label = map.GetStringValue("Text");

            // Copied so the text area can be narrowed without changing innerRect, which the image
            // layout still uses.
            textRect = new RectF(innerRect);

            if (map.HasValue("Image"))
            {
                if (stepType == 19)
                {
                    // Type 19 scales the image into the full bounds, ignoring border and padding,
                    // and centers it there.
                    image = Util.scaleBitmapAndKeepRation((Bitmap) map.GetObjectValue("Image"), rect.height(), rect.width());
                    imageRect = new RectF(rect.centerX() - image.getWidth() / 2.0f, rect.centerY() - image.getHeight() / 2.0f, rect.centerX() + image.getWidth() / 2.0f, rect.centerY() + image.getHeight() / 2.0f);
                }
                else
                {
                    Bitmap img = (Bitmap) map.GetObjectValue("Image");
                    // Each target side is capped at the image's own size, so the image shrinks to
                    // fit innerRect but is never enlarged, e.g. innerRect 100 by 40 with a 64 by
                    // 64 image gives limits of 40 high and 64 wide.
                    image = Util.scaleBitmapAndKeepRation(img, Math.min((int) Math.floor(innerRect.height()), img.getHeight()), Math.min((int) Math.floor(innerRect.width()), img.getWidth()));

                    if (map.HasValue("Image Down"))
                    {
                        img = (Bitmap) map.GetObjectValue("Image Down");
                        imageDown = Util.scaleBitmapAndKeepRation(img, Math.min((int) Math.floor(innerRect.height()), img.getHeight()), Math.min((int) Math.floor(innerRect.width()), img.getWidth()));
                    }

                    // An image with no label is centered in innerRect; with a label it sits at the
                    // inner left edge, vertically centered, and text begins one yPadding to its
                    // right.
                    if (label == null || label.equals(""))
                    {
                        imageRect = new RectF(innerRect.centerX() - image.getWidth() / 2.0f, innerRect.centerY() - image.getHeight() / 2.0f, innerRect.centerX() + image.getWidth() / 2.0f, innerRect.centerY() + image.getHeight() / 2.0f);
                    }
                    else
                    {
                        imageRect = new RectF(innerRect.left, innerRect.centerY() - image.getHeight() / 2.0f, innerRect.left + image.getWidth(), innerRect.centerY() + image.getHeight() / 2.0f);
                        textRect.left = imageRect.right + yPadding;
                    }
                }
            }
            if (label != null && !label.equals(""))
            {
                textPaint = GetTextPaint(Util.GetFont(map.GetStringValue("Font Name"), map.GetBooleanValue("Bold"), map.GetBooleanValue("Italic")), map.GetBooleanValue("Strikethrough"), map.GetBooleanValue("Underline"), map.GetDoubleValue("Font Size"), map.GetIntValue("Fore Color"));
                // "<BR>" markers become line breaks before the text is wrapped to the width of
                // textRect.
                text = DrawingHelpers.SeperateLabels(label.replace("<BR>", "\r\n"), textPaint, textRect.width());
            }
            else
            {
                text = null;
            }
            invalidate();
        }
        else
        {
            visible = false;
        }
    }

    //Nested classes
    /// <summary>
    /// Encapsulates the behavior of processing touch for the Function Button Step control
    /// </summary>
    static class FunctionButtonListener implements OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            JMFButtonStep step = (JMFButtonStep) view;

            // While disabled, every event is consumed without changing pressed or calling any
            // request.
            if (!step.enabled) return true;

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                step.pressed = true;

                // Pressing down moves the current step to this button before any release is known.
                CurrentStepChangeRequest(JMFCurrentAppActivity.sessionID, step.GetStepName());
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // A release fires the press only if no outside move cleared the flag, so sliding
                // off the button and letting go cancels it.
                if (step.pressed)
                {
                    FunctionStepPressed(JMFCurrentAppActivity.sessionID, step.GetStepName());
                }
                step.pressed = false;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // The bounds are in parent coordinates while event coordinates are relative to the
                // view, so the view's left and top are added, e.g. left 100 and x 30 tests point
                // 130.
                Rect outRect = new Rect(step.getLeft(), step.getTop(), step.getRight(), step.getBottom());

                if (!outRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY()))
                {
                    step.pressed = false;
                }
            }

            // Every event redraws so the pressed image and rectangle style follow the flag.
            view.invalidate();

            return true;
        }
    }
}
