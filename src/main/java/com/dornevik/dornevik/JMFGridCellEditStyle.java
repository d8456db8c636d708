/*
 * Lists the ways a grid cell can be edited, each paired with a fixed integer code that getType
 * returns.
 */
package com.dornevik.dornevik;

public enum JMFGridCellEditStyle {

    GridEditNone (0),
    GridEditTextBox (1),
    GridEditDropDownList (2),
    GridEditComboBox (3),
    GridEditCheckbox (4),
    GridEditFunctionButton (5);

    private final int editStyle;

    private JMFGridCellEditStyle(int editStyle){
        this.editStyle = editStyle;
    }

    public int getType(){
        return  this.editStyle;
    }
}
