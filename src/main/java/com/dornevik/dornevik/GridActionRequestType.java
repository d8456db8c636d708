/*
 * Lists the kinds of grid interaction a request can report, each paired with a fixed integer code
 * that getType returns.
 */
package com.dornevik.dornevik;

public enum GridActionRequestType {
    CurrentRowChange (0),
    CheckboxClick (1),
    FunctionButtonClick (2),
    UserSort (3),
    GridCellEdit (4),
    RowPositionChange (5);

    private final int actionType;

    private GridActionRequestType(int actionType){
        this.actionType = actionType;
    }

    public int getType(){
        return  this.actionType;
    }
}
