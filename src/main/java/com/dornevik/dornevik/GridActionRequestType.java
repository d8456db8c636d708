package com.dornevik.dornevik;

/**
 * Each constant carries a fixed int code from getType(), so reordering the constants leaves the
 * codes unchanged.
 */
public enum GridActionRequestType {
    CurrentRowChange (0),
    CheckboxClick (1),
    FunctionButtonClick (2),
    UserSort (3),
    GridCellEdit (4),
    RowPositionChange (5);

    private final int controlType;

    private GridActionRequestType(int pType){
        controlType = pType;
    }

    public int getType(){
        return  this.controlType;
    }
}
