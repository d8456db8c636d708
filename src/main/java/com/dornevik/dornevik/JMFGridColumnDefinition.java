/*
 * Describes one grid column: its name, result data type, input mechanism and an optional linked
 * step name. JMFGridDefinition looks columns up by name and rewrites linkStep when steps are
 * renamed or deleted.
 */
package com.dornevik.dornevik;

public class JMFGridColumnDefinition {

    String columnName;
    JMFResultType dataType;
    JMFResultInputMechanism inputMechanism;
    String linkStep;

    public JMFGridColumnDefinition(String colName, JMFResultType resultDataType, JMFResultInputMechanism resultInputMechanism, String stepName) {
        columnName = colName;

        // Spaces are stripped here, so a name such as "Unit Price" is stored and matched as
        // "UnitPrice".
        columnName = columnName.replace(" ", "");

        dataType = resultDataType;
        inputMechanism = resultInputMechanism;
        linkStep = stepName;
    }

    /**
     * Copies the field references.
     */
    public JMFGridColumnDefinition(JMFGridColumnDefinition copy) {
        columnName = copy.columnName;
        dataType = copy.dataType;
        inputMechanism = copy.inputMechanism;
        linkStep = copy.linkStep;
    }


    String ColumnName() {
        return columnName;
    }

    JMFResultType DataType() {
        return dataType;
    }

    JMFResultInputMechanism InputMechanism() {
        return inputMechanism;
    }

    /**
     * An empty link step means no link, which is the state StepDeleted leaves behind; a null
     * linkStep would throw here.
     */
    boolean HasLink() {
        return linkStep.length() > 0;
    }

    String LinkStepName() {
        return linkStep;
    }
}
