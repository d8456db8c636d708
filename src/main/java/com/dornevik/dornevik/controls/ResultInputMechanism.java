/*
 * Lists the kinds of input control through which a result is entered.
 */
package com.dornevik.dornevik.controls;

enum ResultInputMechanism {
        CheckBox,
        FunctionButton,
        ComboBox,
        TextBox,
        DropDownList,
        None
        
    }
