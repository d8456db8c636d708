/*
 * Describes how one grid cell is shown: as plain text, an image, a button, or fixed text on two
 * background colours. Each constructor sets contentType to the code for its kind (0 text, 1 image,
 * 2 button, 3 fixed) along with the matching fields. The getters check that code and return a
 * neutral value when the cell is of another kind. The button constructor is the only one that
 * gives the cell the function-button edit style.
 */
package com.dornevik.dornevik;

import android.graphics.Bitmap;
import android.graphics.Color;

public class JMFGridDisplayInfo {

    /**
     * Stays -1 after the no-argument constructor, so none of the is...Content checks is true for
     * such a cell.
     */
    int contentType = -1;

    private String displayText;
    private int textColor;
    private int backgroundColor;
    private int backgroundColorBlend;
    private Bitmap displayImage;
    private Bitmap displayImageDown;
    private boolean roundedButton;
    private String buttonFont;
    private Character alignment;
    private double maxZoom;
    private JMFValue editValue;
    private JMFGridCellEditStyle editStyle;
    boolean isDefaultDorneVikCheckboxImage;

    public JMFGridDisplayInfo() {}

    /**
     * Builds a button cell. alignText must be non-empty, because charAt(0) throws on an empty
     * string; the same holds for every constructor that takes alignText.
     */
    public JMFGridDisplayInfo(Bitmap image, Bitmap imageDown, String text, int textcolor, String font, boolean rounded, int bkgcolor, String alignText) {
        contentType = 2;

        this.displayText = text;
        this.displayImage = image;
        this.displayImageDown = imageDown;
        this.textColor = textcolor;
        this.backgroundColor = bkgcolor;
        this.roundedButton = rounded;
        this.buttonFont = font;
        alignment = alignText.charAt(0);
        this.maxZoom = 1.0;
        editStyle = JMFGridCellEditStyle.GridEditFunctionButton;
        isDefaultDorneVikCheckboxImage = false;
    }

    /**
     * Builds an image cell. Text and text colour are left unset, and the checkbox flag passes
     * through unchanged.
     */
    public JMFGridDisplayInfo(Bitmap image, int bkgcolor, String alignText, double _maxZoom, boolean _isDefaultDorneVikCBImage){
        contentType = 1;

        this.displayImage = image;
        this.backgroundColor = bkgcolor;
        this.roundedButton = false;
        alignment = alignText.charAt(0);
        maxZoom = _maxZoom;
        editStyle = JMFGridCellEditStyle.GridEditNone;
        isDefaultDorneVikCheckboxImage = _isDefaultDorneVikCBImage;

    }

    /**
     * Builds a plain text cell in black on white, with alignment set to the character '0'.
     */
    public JMFGridDisplayInfo(String text) {

        contentType = 0;

        this.displayText = text;
        textColor = Color.BLACK;
        backgroundColor = Color.WHITE;
        alignment = '0';
        roundedButton = false;
        maxZoom = 1.0;
        editStyle = JMFGridCellEditStyle.GridEditNone;
        isDefaultDorneVikCheckboxImage = false;
    }

    /**
     * Builds a fixed-content cell. backgroundcolor and backgroundcolorblend are returned later as
     * the light and dark backgrounds.
     */
    public JMFGridDisplayInfo(String text, int textcolor, int backgroundcolor, int backgroundcolorblend, String alignText) {

        contentType = 3;

        this.displayText = text;
        this.textColor = textcolor;
        this.backgroundColor = backgroundcolor;
        this.backgroundColorBlend = backgroundcolorblend;
        alignment = alignText.charAt(0);
        roundedButton = false;
        maxZoom = 1.0;
        editStyle = JMFGridCellEditStyle.GridEditNone;
        isDefaultDorneVikCheckboxImage = false;

    }

    public JMFGridDisplayInfo(String text, int textcolor, int backgroundcolor, String alignText) {

        contentType = 0;

        this.displayText = text;
        this.textColor = textcolor;
        this.backgroundColor = backgroundcolor;
        roundedButton = false;
        alignment = alignText.charAt(0);
        maxZoom = 1.0;
        editStyle = JMFGridCellEditStyle.GridEditNone;
        isDefaultDorneVikCheckboxImage = false;
        editValue = null;
    }
    public boolean isTextContent() {
        return contentType == 0;
    }

    public boolean isImageContent() {
        return contentType == 1;
    }

    public boolean isButtonContent() { return contentType == 2; }

    public boolean isFixedContent() { return contentType == 3; }

    /**
     * Returns the stored text for every kind except image, so button labels and fixed text also
     * come back here. An image cell gives an empty string.
     */
    public String getTextContent() {
        if (contentType != 1) {
            return displayText;
        }
        return "";
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getFixedTextContent() {
        if (contentType == 3) {
            return displayText;
        }
        return "";
    }

    public int getFixedBackgroundLight () {
        return backgroundColor;
    }

    public int getFixedBackgroundDark () {
        return backgroundColorBlend;
    }

    /**
     * A cell of any other kind gets a new blank 1x1 ARGB_8888 bitmap, so callers never receive
     * null from this path.
     */
    public Bitmap getImageContent() {
        if (contentType == 1) {
            return displayImage;
        }
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public boolean isDefaultDorneVikCheckbox() {
        return isDefaultDorneVikCheckboxImage;
    }

    /**
     * True for a button cell that has no image.
     */
    public boolean isDorneVikButton() { return (contentType == 2 && displayImage == null); }

    public boolean isRoundedButton() {
        return roundedButton;
    }

    public String getButtonLabelText() {
        if (contentType == 2) {
            return displayText;
        }
        return "";
    }

    /**
     * Like getImageContent, a non-button cell gets a new blank 1x1 bitmap.
     */
    public Bitmap getButtonImage(){
        if (contentType == 2) {
            return displayImage;
        }
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    }

    /**
     * Outside button cells this falls back to displayImage, which is the cell's image for an image
     * cell and null for text or fixed cells.
     */
    public Bitmap getButtonImageDown(){
        if (contentType == 2) {
            return displayImageDown;
        }
        return displayImage;
    }


    public int getButtonTextColor() {
        return textColor;
    }

    public String getButtonFont() {
        return buttonFont;
    }

    public Character getAlignment() {
        return alignment;

    }

    public double getImageMaxZoom() {
        return maxZoom;
    }

    public JMFValue getEditValue() {
        return editValue;
    }

    public JMFGridCellEditStyle getEditStyle() {
        return editStyle;
    }

}
