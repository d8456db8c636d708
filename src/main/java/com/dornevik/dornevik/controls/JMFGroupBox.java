/*
 * Builds a container view from a control map and draws a background and a titled border behind its
 * children. UpdateControl reads the position, size, colors, font and title, then DrawControls
 * turns each child map into a step view, grid, nested group box or shape and adds it as a child
 * view. Every step and grid is recorded in the controls map by step name. Nested boxes hand their
 * own map upward, so the outermost box indexes steps at every depth. onLayout places each
 * Updateable child at the bounds it reports, and onDraw paints the fill and then the border,
 * broken where the title sits.
 */
package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

import java.util.TreeMap;

/**
 * <b>JMFGroupBox</b> is the view class for a Group Box control.
 */
public class JMFGroupBox extends ViewGroup implements Updateable {

    /**
     * Bounds in the parent's coordinates, read from the control map; GetRight and GetBottom add
     * width and height to left and top.
     */
    private int left;
    private int top;
    private int width;
    private int height;

    private String text;
    /**
     * Area behind the title that is clipped out of the border; it is set only when the title is
     * non-empty, which is also the only case in which onDraw reads it.
     */
    private Rect textRect;
    private Paint fillPaint;
    private Paint strokePaint;
    private float lineWidth;

    private Paint textPaint;

    private String stepName;
    private boolean visible;

    /**
     * Step controls keyed by step name; a later child with the same name replaces an earlier one.
     * The map is rebuilt on each UpdateControl.
     */
    private TreeMap<String, Updateable> controls;

    private Context context;

    /**
     * Constructs the Group Box.
     *
     * @param context    the context the Group Box is created in.
     * @param controlMap the database information for the Group Box.
     */
    public JMFGroupBox(Context context, MFHashMap controlMap) {
        super(context);
        this.context = context;
        // This call needs the context field set just above, because building the child views uses
        // it.
        UpdateControl(controlMap);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // A ViewGroup skips onDraw by default; this call makes onDraw run so the background,
        // border and title appear.
        setWillNotDraw(false);
    }

    /**
     * Gets the control views for the child Steps.
     *
     * @return the child control views.
     */
    public TreeMap<String, Updateable> getControls() {
        return controls;
    }

    private void DrawControls(Object[] children) {
        if (children == null) {
            return;
        }
        // Children are added from last to first, so the first array entry is added last and draws
        // on top of the others.
        for (int i = children.length - 1; i >= 0; i--) {
            MFHashMap childMap = (MFHashMap) children[i];
            String controlType = childMap.GetStringValue("Control Type");

            Updateable childControl;

            switch (controlType) {
                case "Step":
                    View stepView = Util.GetStep(context, childMap);
                    // A step that cannot be built is left out; the other children still are.
                    if (stepView == null) {
                        break;
                    }
                    controls.put(childMap.GetStringValue("Step Name"), (Updateable) stepView);
                    addView(stepView);
                    break;
                case "Grid":
                    String stepName = childMap.GetStringValue("Step Name");
                    // A grid is given the cached item keyed by its step name plus its data
                    // revision, as BackgroundLayout caches it.
                    childControl = new JMFGrid(context, childMap, BackgroundLayout.cache.GetItem(stepName + childMap.GetIntValue("Data Revision")));
                    addView((View) childControl);
                    controls.put(stepName, childControl);
                    break;
                case "Group Box":
                    childControl = new JMFGroupBox(context, childMap);
                    addView((View) childControl);
                    // Merging the nested box's steps lets a lookup by step name reach steps at any
                    // depth; the nested box itself gets no entry.
                    controls.putAll(((JMFGroupBox) childControl).getControls());
                    break;
                case "Shape":
                    // Shapes are only drawn; they get no entry in the controls map.
                    addView(new JMFShape(context, childMap));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child positions are relative to this box, so each Updateable child's reported bounds are
        // used as they stand.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof Updateable) {
                Updateable entry = (Updateable) v;
                v.layout(entry.GetLeft(), entry.GetTop(), entry.GetRight(), entry.GetBottom());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!visible) {
            return;
        }
        // With a blend color the fill is a gradient running down the box's height; otherwise it is
        // one solid color.
        canvas.drawRect(0, 0, width, height, fillPaint);
        //If the group box has a title, draw the border and resulting text.
        if (text != null && text.length() > 0) {
            // Saving the canvas lets the title clip be undone before the title text is drawn. Both
            // branches remove textRect from the drawable area; clipOutRect is used from API 26,
            // where clipRect with the DIFFERENCE op is deprecated.
            canvas.save();
            if (Build.VERSION.SDK_INT >= 26) {
                canvas.clipOutRect(textRect);
            }
            else {
                canvas.clipRect(textRect, Region.Op.DIFFERENCE);
            }
            // The stroke is centered on the rectangle's edges, so insetting by half its width
            // keeps the whole line inside the view. The top edge drops by half the title box
            // height, so the line passes through the middle of the title.
            // A zero line width draws no border: strokePaint is then a plain fill paint.
            if (lineWidth > 0)
                canvas.drawRect(strokePaint.getStrokeWidth()/2,
                        strokePaint.getStrokeWidth()/2 + textRect.height()/2f,
                        width - strokePaint.getStrokeWidth()/2,
                        height - strokePaint.getStrokeWidth()/2,
                        strokePaint);
            canvas.restore();
            // A baseline at -ascent puts the top of the glyphs at y = 0, inside the clipped title
            // area.
            canvas.drawText(this.text, Util.oneSixteenth*2 + Util.oneThirtySecond, -textPaint.ascent(), textPaint);
        }
    }

    /**
     * A group box shows no data value, so updates are ignored.
     */
    public void Update(Object object, String column) {

    }

    public void UpdateControl(MFHashMap controlMap) {
        left = controlMap.GetIntValue("Left");
        top = controlMap.GetIntValue("Top");

        width = controlMap.GetIntValue("Width");
        height = controlMap.GetIntValue("Height");

        stepName = controlMap.GetStringValue("Step Name");
        visible = controlMap.GetBooleanValue("Visible");

        Typeface typeface;
        typeface = Util.GetFont(controlMap.GetStringValue("Font Name"), controlMap.GetBooleanValue("Bold"), controlMap.GetBooleanValue("Italic"));

        int borderColor = controlMap.GetIntValue("Border Color");

        // The map must exist before DrawControls fills it; entries from any earlier load are
        // dropped.
        controls = new TreeMap<String, Updateable>();

        DrawControls(controlMap.GetObjectArrayValue("Children"));

        textPaint = new Paint();
        textPaint.setTypeface(typeface);
        textPaint.setColor(borderColor);
        double fontSize = controlMap.GetDoubleValue("Font Size");
        // Font size is in points; dividing by 72 gives inches, which are converted to pixels. For
        // example, 12 pt becomes 1/6 inch.
        textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(fontSize / 72d));

        // Line Width is in inches; multiplying by the device DPI gives pixels. For example, 0.01
        // at 160 dpi is 1.6 px.
        lineWidth = (float) (controlMap.GetDoubleValue("Line Width") * JMFApplication.GetDeviceDPIX());

        fillPaint = new Paint();
        strokePaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        boolean hasGradient = controlMap.HasValue("Back Color Blend");

        if (!hasGradient) {
            fillPaint.setColor(controlMap.GetIntValue("Back Color"));
        } else {
            // The gradient runs from Back Color at the top to Back Color Blend at the bottom,
            // mirrored beyond the box height.
            fillPaint.setShader(
                    new LinearGradient(0, 0, 0, height,
                            controlMap.GetIntValue("Back Color"), controlMap.GetIntValue("Back Color Blend"),
                            Shader.TileMode.MIRROR));
        }

        if (lineWidth > 0) {
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(borderColor);
            strokePaint.setStrokeWidth(lineWidth);
        }


        text = controlMap.GetStringValue("Title");
        if (text != null && text.length() > 0) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            float textBoxHeight = -textPaint.ascent() + textPaint.descent();
            // The title clip starts 0.125 inch from the left edge. It is as tall as the font's
            // ascent plus descent, and as wide as the measured text plus Util.oneSixteenth.
            int regionOffset = Math.round(JMFApplication.GetFloatDeviceDPIX() * 0.125f);
            textRect = new Rect(regionOffset,
                    0,
                    regionOffset + textBounds.width() + Math.round(Util.oneSixteenth),
                    Math.round(textBoxHeight));
        }
    }

    public int GetLeft() {
        return left;
    }

    public int GetRight() {
        return left + width;
    }

    public int GetTop() {
        return top;
    }

    public int GetBottom() {
        return top + height;
    }

    public String GetStepName() {
        return stepName;
    }

    /**
     * Focus, data revision and selection have no effect on a group box.
     */
    public void ChangeFocus(boolean hasFocus){}
    public void SetDataRevision(int revision){}
    public void SelectionMade(int index){}
}
