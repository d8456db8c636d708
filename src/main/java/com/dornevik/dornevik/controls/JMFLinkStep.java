/*
 * Draws a step whose value appears as a tappable link inside a textbox. An optional caption sits
 * beside or above it, a function button with a step-type icon sits at the right end, and an unlink
 * button sits just left of that button when there is a link and editing is allowed. UpdateControl
 * reads the control map and computes every rectangle once; onDraw paints from those rectangles and
 * also sets linkLoc, which the touch listener uses for hit testing. The listener arms one pressed
 * flag on touch down and sends the matching request for the session on release. Update and Unlink
 * change the shown link text.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.dornevik.dornevik.activities.JMFActivity;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.activities.JMFCurrentAppActivity;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;

/**
 * <b>JMFLinkStep</b> is the view class for a link step component to a Step.
 */
public class JMFLinkStep extends JMFControl {
    /**
     * Text shown as the link. Null or empty means there is no link: the unlink button is neither
     * drawn nor hit-tested, and onDraw leaves linkLoc null.
     */
    public String linkText;

    private Paint linkPaint;

    private ArrayList<String> captionText;
    private Paint.Align labelAlignment;
    private Paint textPaint;
    private RectF labelLoc;
    private Rect textboxLoc;
    private Paint textboxPaint;
    private Paint textboxStrokePaint;
    private int labelPosition;
    private int padding;

    /**
     * Each flag is set on touch down inside its rectangle and cleared on release, on cancel, or
     * when a move leaves the rectangle. onDraw shades the function button while functionPressed is
     * set.
     */
    public boolean functionPressed;
    public Rect functionLoc;
    public boolean linkPressed;
    public Rect linkLoc;
    public boolean unlinkPressed;
    public Rect unlinkLoc;

    public Paint functionPaint;

    /**
     * Both icons are scaled in UpdateControl to a square the textbox height minus padding on each
     * side.
     */
    private Bitmap image;
    private Bitmap delinkImage;

    private String stepName;

    public boolean enabled;
    public boolean readOnly;
    public boolean hasFocus;

    public JMFLinkStep(Context context, MFHashMap controlMap) {
        super(context);

        // All instances share one overlay paint, created by the first one constructed.
        if (disabledPaint == null) {
            disabledPaint = new Paint();
            disabledPaint.setColor(Color.parseColor("#66DCDCDC"));
            disabledPaint.setStyle(Paint.Style.FILL);
        }

        setOnTouchListener(new JMFLinkStepTouchListener());

        UpdateControl(controlMap);
    }

    private class JMFLinkStepTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            JMFLinkStep linkStep = (JMFLinkStep) v;
            // A disabled control consumes every touch without acting on it, so the touch is not
            // passed on to other views.
            if (!linkStep.enabled) return true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Targets are checked in the order link, unlink, function, and only the first hit
                // is armed. Unlink and function are skipped when the control is read-only, and
                // unlink also when there is no link text. linkLoc is set only by onDraw while the
                // control is enabled.
                if (linkStep.linkLoc != null &&
                        linkStep.linkLoc.contains((int) event.getX(), (int) event.getY())) {
                    linkStep.linkPressed = true;
                } else if (!linkStep.readOnly &&
                        linkStep.linkText != null && !linkStep.linkText.equals("") &&
                        linkStep.unlinkLoc.contains((int) event.getX(), (int) event.getY())) {
                    linkStep.unlinkPressed = true;
                } else if (!linkStep.readOnly &&
                        linkStep.functionLoc.contains((int) event.getX(), (int) event.getY())) {
                    linkStep.functionPressed = true;
                }
                // Every touch down on an enabled control asks for this step to become current,
                // whether or not a target was hit.
                CurrentStepChangeRequest(JMFCurrentAppActivity.sessionID, linkStep.GetStepName());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only a flag still set at release fires. Moves clear a flag once the finger
                // leaves its rectangle, so lifting outside a target does nothing.
                if (linkStep.linkPressed) {
                    StepLinkPressed(JMFCurrentAppActivity.sessionID, linkStep.GetStepName());
                } else if (linkStep.unlinkPressed) {
                    // The stored step value and the shown text are cleared together, without
                    // waiting for an Update.
                    SetStepValue(JMFCurrentAppActivity.sessionID, linkStep.GetStepName(), null);
                    linkStep.Unlink();
                } else if (linkStep.functionPressed) {
                    FunctionStepPressed(JMFCurrentAppActivity.sessionID, linkStep.GetStepName());
                }
                // Clearing every flag after each release starts the next gesture unarmed.
                linkStep.linkPressed = false;
                linkStep.unlinkPressed = false;
                linkStep.functionPressed = false;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A gesture a parent took over arms nothing for a later tap.
                linkStep.linkPressed = false;
                linkStep.unlinkPressed = false;
                linkStep.functionPressed = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A null linkLoc means no link is drawn, so the link cannot stay pressed.
                if (linkStep.linkLoc == null ||
                        !linkStep.linkLoc.contains((int) event.getX(), (int) event.getY())) {
                    linkStep.linkPressed = false;
                }
                if (linkStep.linkText == null || linkStep.linkText.equals("") ||
                        !linkStep.unlinkLoc.contains((int) event.getX(), (int) event.getY())) {
                    linkStep.unlinkPressed = false;
                }
                if (!linkStep.functionLoc.contains((int) event.getX(), (int) event.getY())) {
                    linkStep.functionPressed = false;
                }
            }
            // Each event triggers a redraw so the function button's shading follows its flag.
            // Returning true keeps the rest of the gesture coming to this listener.
            v.invalidate();
            return true;
        }
    }

    private static Paint disabledPaint;

    /**
     * A String value becomes the link text; for any other value, the column argument is shown
     * instead.
     */
    public void Update(Object value, String column) {
        if (value instanceof String){
            linkText = (String)value;
        }
        else {
            linkText = column;
        }
        invalidate();
    }

    public void UpdateControl(MFHashMap controlMap) {
        stepName = controlMap.GetStringValue("Step Name");

        visible = controlMap.GetBooleanValue("Visible");

        left = controlMap.GetIntValue("Left");
        top = controlMap.GetIntValue("Top");
        width = controlMap.GetIntValue("Width");
        height = controlMap.GetIntValue("Height");

        enabled = controlMap.GetBooleanValue("Enabled");
        readOnly = controlMap.GetBooleanValue("Read Only");
        showFocus = controlMap.GetBooleanValue("Show Focus");
        // Every reload clears focus; ChangeFocus sets it again later.
        hasFocus = false;
        functionPaint = new Paint();

        backColor = controlMap.GetIntValue("Back Color");
        backColorBlendExists = controlMap.HasValue("Back Color Blend");
        if (backColorBlendExists) {
            backColorBlend = controlMap.GetIntValue("Back Color Blend");
        }

        Typeface typeface;
        typeface = Util.GetFont(controlMap.GetStringValue("Font Name"), controlMap.GetBooleanValue("Bold"), controlMap.GetBooleanValue("Italic"));
        double fontSize = controlMap.GetDoubleValue("Font Size");
        boolean strikethrough = controlMap.GetBooleanValue("Strikethrough");
        boolean underline = controlMap.GetBooleanValue("Underline");
        int textColor = controlMap.GetIntValue("Fore Color");

        textPaint = new Paint();
        textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(fontSize / 72d));
        textPaint.setTypeface(typeface);
        textPaint.setColor(textColor);

        // setFlags replaces the paint's flags, so both text styles have to be combined in one
        // call.
        if (strikethrough && underline) {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        } else if (strikethrough) {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (underline) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        // Label Alignment codes 0, 1 and 2 map to left, center and right.
        int captionAlignmentCode = controlMap.GetIntValue("Label Alignment");
        switch (captionAlignmentCode) {
            case 0:
                labelAlignment = Paint.Align.LEFT;
                break;
            case 1:
                labelAlignment = Paint.Align.CENTER;
                break;
            case 2:
                labelAlignment = Paint.Align.RIGHT;
                break;
        }

        // Label Position chooses the layout below: 0 means no caption, 1 a caption column on the
        // left, 2 a caption above, and 3 a caption column on the right. Columns are Label Width
        // wide.
        labelPosition = controlMap.GetIntValue("Label Position");

        linkText = controlMap.GetStringValue("Value");

        linkPaint = new Paint();
        linkPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(fontSize / 72d));
        linkPaint.setTypeface(typeface);
        linkPaint.setColor(Color.parseColor("#0000FF"));
        // The link is always underlined, whatever the Underline setting; strikethrough is added
        // when requested.
        if (strikethrough) {
            linkPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            linkPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        padding = Math.round(Util.oneThirtySecond);
        // Label Width is in inches; for example, 1.5 at 160 dpi gives a 240 px caption column.
        int captionWidth = (int) Math.round(controlMap.GetDoubleValue("Label Width") * JMFApplication.GetDeviceDPIX());

        if (labelPosition == 1 || labelPosition == 3) {
            // <BR> markers become line breaks before the caption is wrapped into lines that fit
            // the caption width.
            captionText = DrawingHelpers.SeperateLabels(controlMap.GetStringValue("Label Caption").replace("<BR>", "\r\n"), textPaint, captionWidth);
        }

        if (labelPosition == 0) {
            // Insetting by half the border width keeps the centered stroke inside the view.
            textboxLoc = new Rect(
                    Math.round(Util.textBoxBorderWidth / 2),
                    Math.round(Util.textBoxBorderWidth / 2),
                    width - Math.round(Util.textBoxBorderWidth / 2),
                    height - Math.round(Util.textBoxBorderWidth / 2));

            labelLoc = null;
        } else if (labelPosition == 1) {
            textboxLoc = new Rect(
                    captionWidth,
                    Math.round(Util.textBoxBorderWidth / 2),
                    width - Math.round(Util.textBoxBorderWidth / 2),
                    height - Math.round(Util.textBoxBorderWidth / 2));

            labelLoc = new RectF(
                    padding,
                    padding,
                    captionWidth - padding,
                    height - padding);
        } else if (labelPosition == 2) {
            // A caption above the textbox wraps to the full width, less padding on both sides.
            captionText = DrawingHelpers.SeperateLabels(controlMap.GetStringValue("Label Caption").replace("<BR>", "\r\n"), textPaint, width - padding * 2);

            // The caption is as tall as its line height times its line count. For example, 2 lines
            // of 20 px put the bottom at 40 - padding + Util.oneThirtySecond.
            labelLoc = new RectF(
                    padding,
                    padding,
                    width - padding,
                    (textPaint.descent() - textPaint.ascent()) * captionText.size() - padding + Util.oneThirtySecond);

            // The textbox starts just below the caption and is one text line plus
            // Util.oneSixteenth tall, whatever Height was given.
            textboxLoc = new Rect(
                    Math.round(Util.textBoxBorderWidth / 2),
                    Math.round(labelLoc.bottom + Util.textBoxBorderWidth / 2 + Util.oneThirtySecond),
                    width - Math.round(Util.textBoxBorderWidth / 2),
                    Math.round(labelLoc.bottom + Util.oneThirtySecond + textPaint.descent() - textPaint.ascent() + Util.oneSixteenth));

            // Height is recomputed from the stacked caption and textbox, replacing the Height read
            // from the control map.
            height = Math.round(padding + Util.oneThirtySecond + Util.oneNinetySixth + labelLoc.height()) + textboxLoc.height();
        } else if (labelPosition == 3) {
            textboxLoc = new Rect(
                    Math.round(Util.textBoxBorderWidth / 2),
                    Math.round(Util.textBoxBorderWidth / 2),
                    width - captionWidth,
                    height - Math.round(Util.textBoxBorderWidth / 2));

            labelLoc = new RectF(
                    width - captionWidth + padding,
                    padding,
                    width - padding,
                    height - padding);
        }

        // Step Type picks the icon shown on the function button.
        switch (controlMap.GetIntValue("Step Type")) {
            case 13://Sketchpad
                image = JMFActivity.GetBitmap("sketchpad");
                break;
            case 11://Wet Signature
                image = JMFActivity.GetBitmap("signature");
                break;
            case 14://Mag Stripe
                image = JMFActivity.GetBitmap("magstripscanner");
                break;
            case 22://RFID Scanner
                image = JMFActivity.GetBitmap("rfid");
                break;
            case 16://Fingerprint
                image = JMFActivity.GetBitmap("fingerprintscanner");
                break;
            case 6://Attached Files
                image = JMFActivity.GetBitmap("fileattachment");
                break;
            case 7://Camera
                image = JMFActivity.GetBitmap("camera");
                break;
            case 8://Audio
                image = JMFActivity.GetBitmap("stepaudio");
                break;
            default:
                break;
        }

        textboxPaint = new Paint();
        textboxStrokePaint = new Paint();

        // This local backColor colors only the textbox fill; it is separate from the field of the
        // same name set earlier.
        int backColor = controlMap.GetIntValue("Edit Back Color");
        int borderColor = controlMap.GetIntValue("Edit Border Color");

        textboxPaint.setColor(backColor);
        textboxPaint.setStyle(Paint.Style.FILL);

        textboxStrokePaint.setColor(borderColor);
        textboxStrokePaint.setStyle(Paint.Style.STROKE);
        textboxStrokePaint.setStrokeWidth(Util.textBoxBorderWidth);

        // padding is reused here. It becomes Util.oneSixteenth for sizing the icons, is then
        // halved for the button insets, and onDraw uses the halved value.
        padding = Math.round(Util.oneSixteenth);

        Bitmap imageBmp = image;
        image = Util.scaleBitmapAndKeepRation(imageBmp, textboxLoc.height() - padding, textboxLoc.height() - padding);
        delinkImage = Util.scaleBitmapAndKeepRation(JMFActivity.GetBitmap("clearpic"), textboxLoc.height() - padding, textboxLoc.height() - padding);
        lineWidth = Util.oneNinetySixth;

        // The function button is a square as wide as the textbox is tall, taken from the textbox's
        // right end, with its top moved down half a border width.
        functionLoc = new Rect(
                textboxLoc.right - textboxLoc.height(),
                textboxLoc.top + (int) textboxStrokePaint.getStrokeWidth() / 2,
                textboxLoc.right,
                textboxLoc.bottom);

        padding = padding / 2;

        // A square of textbox height is placed left of the function button with a gap of padding,
        // then shrunk by padding on every side. For example, with a 40 px textbox, the function
        // button's left at 200 and padding 4, it spans 156 to 196 and then 160 to 192.
        unlinkLoc = new Rect(
                (functionLoc.left - textboxLoc.height() - padding),
                textboxLoc.top,
                functionLoc.left - padding,
                textboxLoc.bottom);

        unlinkLoc = new Rect(
                unlinkLoc.left + padding,
                unlinkLoc.top + padding,
                unlinkLoc.right - padding,
                unlinkLoc.bottom - padding);


        // The textbox fill stops where the function button begins, while borderRect covers both so
        // one outline surrounds them.
        textboxLoc = new Rect(
                textboxLoc.left,
                textboxLoc.top,
                functionLoc.left,
                textboxLoc.bottom);

        borderRect = new Rect(
                textboxLoc.left,
                textboxLoc.top,
                functionLoc.right,
                textboxLoc.bottom);

        SetPaints();
    }

    public String GetStepName() {
        return stepName;
    }

    public Rect borderRect;


    @Override
    protected void onDraw(Canvas canvas) {
        if (!visible) {
            return;
        }

        // Captions are drawn only in layouts 1 to 3; layout 0 has no labelLoc.
        if (labelPosition != 0) {
            canvas.drawRect(
                    labelLoc.left - padding,
                    labelLoc.top - padding,
                    labelLoc.right + padding,
                    labelLoc.bottom + padding - 1,
                    fillPaint);

            // The focus outline needs both focus and the Show Focus setting.
            if (hasFocus && showFocus) {
                canvas.drawRect(
                        labelLoc.left - padding,
                        labelLoc.top - padding,
                        labelLoc.right + padding,
                        labelLoc.bottom + padding,
                        focusPaint);
            }

            Util.DrawNormalText(canvas, labelLoc, captionText, textPaint, labelAlignment);
        }


        // While pressed, the button is darkened: a light fill whose color channels are multiplied
        // by light gray.
        if (functionPressed) {
            functionPaint.setColor(Util.gainsboro);
            LightingColorFilter lightShade = new LightingColorFilter(Color.LTGRAY, 0);
            functionPaint.setColorFilter(lightShade);
        } else {
            functionPaint.setColor(Util.silver);
            functionPaint.setColorFilter(null);
        }
        canvas.drawRect(functionLoc, functionPaint);

        Rect imageLocation = new Rect(
                functionLoc.left + padding,
                functionLoc.top + padding,
                functionLoc.right - padding,
                functionLoc.bottom - padding);

        // The icon is drawn inset by padding inside the function button.
        canvas.drawBitmap(image, null, imageLocation, null);

        // Only the function button gets the disabled overlay.
        if (!enabled) {
            DrawRectangle(canvas, disabledPaint, null, functionLoc.left, functionLoc.top, functionLoc.right, functionLoc.bottom, 0, lineWidth);
        }

        canvas.drawRect(
                textboxLoc,
                textboxPaint);

        canvas.drawRect(
                borderRect,
                textboxStrokePaint);

        // With no link text, linkLoc is cleared so touches cannot arm the link.
        if (linkText == null || linkText.length() == 0) {
            linkLoc = null;
        } else {
            canvas.save();
            // A read-only or disabled control hides the unlink button and lets the text use the
            // whole textbox; otherwise the button is drawn and the text is clipped where it
            // starts.
            if (readOnly || !enabled) {
                canvas.clipRect(textboxLoc);
            } else {
                canvas.drawBitmap(delinkImage, null, unlinkLoc, null);

                canvas.clipRect(
                        textboxLoc.left,
                        textboxLoc.top,
                        unlinkLoc.left,
                        textboxLoc.bottom);
            }

            // Disabled text is drawn light gray, and the original color is put back afterwards so
            // later draws keep it.
            int prevTextColor = 0;
            // The link hit area spans the measured text width, up to where the text is clipped,
            // and the full textbox height.
            if (enabled) {
                Rect linkTextRect = new Rect();

                linkPaint.getTextBounds(linkText, 0, linkText.length(), linkTextRect);

                linkLoc = new Rect(
                        textboxLoc.left,
                        textboxLoc.top,
                        Math.min(textboxLoc.left + linkTextRect.width(), readOnly ? textboxLoc.right : unlinkLoc.left),
                        textboxLoc.bottom);
            } else {
                prevTextColor = linkPaint.getColor();
                linkPaint.setColor(Color.LTGRAY);
            }

            // The text is centered vertically. For example, a top of 10, height 40, ascent -15 and
            // descent 5 give a baseline at 10 + 20 + 5 = 35.
            canvas.drawText(linkText,
                    textboxLoc.left + padding,
                    textboxLoc.top + textboxLoc.height() / 2f - (linkPaint.ascent() + linkPaint.descent()) / 2f,
                    linkPaint);

            if (!enabled) {
                linkPaint.setColor(prevTextColor);
            }

            // Restoring the canvas removes the text clip before the next draw.
            canvas.restore();
        }
    }

    /**
     * Only the shown text is cleared here; the touch listener sends the value change before
     * calling this.
     */
    public void Unlink() {
        linkText = null;
        invalidate();
    }

    /**
     * A focus outline is drawn only when there is a caption and Show Focus is set.
     */
    public void ChangeFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
        invalidate();
    }
    public void SelectionMade(int index){}
}
