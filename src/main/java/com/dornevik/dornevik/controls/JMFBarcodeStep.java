package com.dornevik.dornevik.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dornevik.dornevik.activities.JMFApplication;
import com.dornevik.dornevik.util.DrawingHelpers;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

import java.util.ArrayList;
import java.util.TreeMap;

/// <summary>
/// Encapsulates the behavior of the Barcode Step control.
/// </summary>
public class JMFBarcodeStep extends JMFControl
{
    private Bitmap image;
    private TreeMap<String, String> options;
    private String stepName;

    /// <summary>
    /// Initializes a new instance of the <see cref="JMFBarcodeStep"/> class.
    /// </summary>
    /// <param name="context">The parent context for this control.</param>
    /// <param name="map">The event object describing the control to instantiate.</param>
    public JMFBarcodeStep(Context context, MFHashMap map)
    {
        super(context);

        UpdateControl(map);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!visible) return;

        // Centers the bitmap in the control. A bitmap larger than the control gets negative
        // offsets and is clipped evenly on both sides; for example, a 300 px image in a 200 px
        // control is drawn at x = -50.
        if (image != null) canvas.drawBitmap(image, width / 2.0f - image.getWidth() / 2.0f, height / 2.0f - image.getHeight() / 2.0f, null);
    }

    /// <summary>
    /// Regenerates the barcode image from the given value and redraws the control.
    /// </summary>
    /// <param name="value">A <see cref="System.Object"/> containing the value to show.</param>
    /// <param name="controlID">A <see cref="System.String"/> containing the solution ID of the step to update.</param>
    public void Update(Object value, String controlID)
    {
        // Reuses the options parsed by the last UpdateControl, so a new value keeps the symbology,
        // size and rotation. The value must be a String, or the cast throws.
        image = CreateBarcode((String)value, options, width, height, JMFApplication.GetFloatDeviceDPIX(), JMFApplication.GetFloatDeviceDPIX());
        invalidate();
    }

    /// <summary>
    /// This method is ignore in the case of Barcode Step, because it does not track focus separately from the page.
    /// </summary>
    /// <param name="gotFocus">A <see cref="System.Boolean"/> set to <c>true</c> if the control has gained focus.</param>
    public void ChangeFocus(boolean gotFocus)
    {
        ;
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
        // Line Width is in inches and the DPI converts it to pixels; for example, 0.02 in at 160
        // dpi is 3.2 px.
        lineWidth = (float) (map.GetDoubleValue("Line Width") * JMFApplication.GetDeviceDPIX());
        visible = map.GetBooleanValue("Visible");
        left = map.GetIntValue("Left");
        top = map.GetIntValue("Top");
        width = (map.GetIntValue("Width"));
        height = map.GetIntValue("Height");
        fillPaint = null;
        strokePaint = null;
        stepName = map.GetStringValue("Step Name");
        backColor = map.GetIntValue("Back Color");
        backColorBlendExists = map.HasValue("Back Color Blend");

        // Back Color Blend is read only when present; otherwise backColorBlend keeps whatever
        // value it had.
        if (backColorBlendExists == true) backColorBlend = map.GetIntValue("Back Color Blend");

        // The label caption carries barcode options rather than display text, and they must be
        // parsed before CreateBarcode reads them.
        options = GetOptions(map.GetStringValue("Label Caption"));
        image = CreateBarcode(map.GetStringValue("Value"), options, width, height, JMFApplication.GetFloatDeviceDPIX(), JMFApplication.GetFloatDeviceDPIX());
    }

    /// <summary>
    /// Creates a bitmap image of the given barcode type
    /// </summary>
    /// <param name="contents">A <see cref="System.String"/> containing the data of the barcode.</param>
    /// <param name="options">A <see cref="TreeMap"/> containing options specified in the label caption.</param>
    /// <param name="imageWidth">The width of the image.</param>
    /// <param name="imageHeight">The height of the image.</param>
    /// <param name="xDpi">The horizontal dots per inch of the context from which this is being called.</param>
    /// <param name="yDpi">The vertical dots per inch of the context from which this is being called.</param>
    private static Bitmap CreateBarcode(String contents, TreeMap<String, String> options, int imageWidth, int imageHeight, float xDpi, float yDpi)
    {
        Bitmap image;

        // Empty contents never reach the encoder; an error image the size of the control is
        // returned instead.
        if (contents.length() == 0) return GenerateImage(imageWidth, imageHeight, "Error Generating Barcode Image: Found empty contents");

        try
        {
            MultiFormatWriter mfw = new MultiFormatWriter();
            // Default used when SYMBOLOGY is absent or names none of the listed formats.
            BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;

            int barWidth, barHeight;

            // GetOptions has uppercased the value and removed spaces, underscores and hyphens, so
            // "Code 128" and "code_128" both match "CODE128".
            if (options.containsKey("SYMBOLOGY") && options.get("SYMBOLOGY") != null) switch (options.get("SYMBOLOGY"))
            {
                case "QRCODE":
                    barcodeFormat = BarcodeFormat.QR_CODE;
                    break;
                case "DATAMATRIX":
                    barcodeFormat = BarcodeFormat.DATA_MATRIX;
                    break;
                case "UPCA":
                    barcodeFormat = BarcodeFormat.UPC_A;
                    break;
                case "EAN13":
                    barcodeFormat = BarcodeFormat.EAN_13;
                    break;
                case "EAN8":
                    barcodeFormat = BarcodeFormat.EAN_8;
                    break;
                case "CODE128":
                    barcodeFormat = BarcodeFormat.CODE_128;
                    break;
                case "CODE39":
                    barcodeFormat = BarcodeFormat.CODE_39;
                    break;
                case "CODABAR":
                    barcodeFormat = BarcodeFormat.CODABAR;
                    break;
                case "AZTEC":
                    barcodeFormat = BarcodeFormat.AZTEC;
                    break;
                case "PDF417":
                    barcodeFormat = BarcodeFormat.PDF_417;
                    break;
                case "ITF":
                    barcodeFormat = BarcodeFormat.ITF;
                    break;
            }

            // BARHEIGHT and BARWIDTH are inches scaled by DPI; for example, 0.5 in at 160 dpi is
            // 80 px. Without them the full control size is requested. A non-numeric value throws
            // here and ends up as an error image through the catch below.
            if (options.containsKey("BARHEIGHT")) barHeight = options.get("BARHEIGHT") != null ? (int) Math.round(Double.parseDouble(options.get("BARHEIGHT")) * yDpi) : 0;
            else barHeight = imageHeight;

            if (options.containsKey("BARWIDTH")) barWidth = options.get("BARWIDTH") != null ? (int) Math.round(Double.parseDouble(options.get("BARWIDTH")) * xDpi) : 0;
            else barWidth = imageWidth;

            //Rotation is applied to the encoded bitmap with a matrix, so for quarter turns the size of the image
            //must be swapped
            if (options.containsKey("ROTATE"))
            {
                String op = options.get("ROTATE");
                // Example: BARWIDTH 200 px, BARHEIGHT 80 px and ROTATE=90 encode at 80 x 200, and
                // the quarter turn gives back 200 x 80.
                if (op != null && (op.equals("90") || op.equals("DEGREE90") || op.equals("270") || op.equals("DEGREE270")))
                {
                    int temp = barWidth;
                    barWidth = barHeight;
                    barHeight = temp;
                }
            }

            BitMatrix matrix = mfw.encode(contents, barcodeFormat, barWidth, barHeight);
            // The bitmap is sized from the matrix, not from barWidth and barHeight, because the
            // writer may return other dimensions. RGB_565 is enough since only opaque black and
            // white are written.
            image = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);

            for (int x = 0; x < matrix.getWidth(); x++)
            {
                for (int y = 0; y < matrix.getHeight(); y++)
                {
                    image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            // A half turn keeps width and height, so 180 needed no swap above. Any other ROTATE
            // value leaves the image unrotated.
            if (options.containsKey("ROTATE") && options.get("ROTATE") != null)
            {
                switch (options.get("ROTATE"))
                {
                    case "90":
                    case "DEGREE90":
                        image = RotateBitmap(image, 90);
                        break;
                    case "180":
                    case "DEGREE180":
                        image = RotateBitmap(image, 180);
                        break;
                    case "270":
                    case "DEGREE270":
                        image = RotateBitmap(image, 270);
                        break;
                }
            }
        }
        catch (Throwable e)
        {
            // Also catches rejections such as contents the chosen symbology cannot encode; the
            // message is drawn in an image the size of the control.
            image = GenerateImage(imageWidth, imageHeight, "Error Generating Barcode Image: " + e.getLocalizedMessage());
        }

        return image;
    }

    /// <summary>
    /// Performs a matrix transformation on the <see cref="Bitmap"/> passed in. Returns the result
    /// </summary>
    /// <param name="source">The <see cref="Bitmap"/> to be rotated</param>
    /// <param name="angle">A <see cref="System.Float"/> containing the number of degrees to rotate the source image.</param>
    private static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /// <summary>
    /// Parses the label caption and extracts options.
    /// </summary>
    /// <param name="labelCaption">A <see cref="System.String"/> containing the label caption.</param>
    public static TreeMap<String, String> GetOptions(String labelCaption)
    {
        // Options are "key=value" pairs separated by ";"; for example,
        // "Symbology=ean-13;Rotate=90" gives {ROTATE=90, SYMBOLOGY=EAN13}. Segments without "="
        // are ignored, and a repeated key keeps its last value.
        String[] parameters = labelCaption.split(";");
        TreeMap<String, String> options = new TreeMap<String, String>();

        for (int x = 0; x < parameters.length; x++)
        {
            if (parameters[x].contains("="))
            {
                // Keys are only uppercased, not stripped, so "Bar Height" does not match
                // BARHEIGHT. The split is at the first "=", so any later "=" stays in the value.
                String key = parameters[x].substring(0, parameters[x].indexOf("=")).toUpperCase();
                String value = parameters[x].substring(parameters[x].indexOf("=") + 1).toUpperCase();
                options.put(key, value.replace(" ", "").replace("_", "").replace("-", ""));
            }
        }

        return options;
    }

    /// <summary>
    /// Creates a bitmap and draws the error message on it.
    /// </summary>
    /// <param name="width">The desired width of the created image.</param>
    /// <param name="height">The desired height of the created image.</param>
    /// <param name="message">A <see cref="System.String"/> containing message to display on the image.</param>
    private static Bitmap GenerateImage(int width, int height, String message)
    {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 1/7.2 inch is 10 points, at 72 points per inch.
        textPaint.setTextSize(JMFApplication.GetPixelsFromInchesX(1.0f / 7.2f));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Places the first baseline one ascent down so the top line starts at the image's top
        // edge.
        float heightOffset = -textPaint.ascent();

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // Wraps to the image width less Util.oneSixteenth, leaving a margin.
        ArrayList<String> text = DrawingHelpers.SeperateLabels(message, textPaint, width - Util.oneSixteenth);

        canvas.drawColor(Color.WHITE);

        for (int x = 0; x < text.size(); x++)
        {
            canvas.drawText(text.get(x), width * 1.0f / 2, heightOffset, textPaint);
            // Each line moves down by the full line height; lines past the bottom edge fall
            // outside the bitmap and do not show.
            heightOffset += textPaint.descent() - textPaint.ascent();
        }

        return image;
    }
}
