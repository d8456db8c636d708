/*
 * Keeps the ordered list of column definitions that makes up a grid's layout. Every name and step
 * lookup is case-insensitive. Columns are added and removed here, and linked step names are kept
 * in step with renames and deletions. IsCompatible compares two layouts by column count and data
 * type.
 */
package com.dornevik.dornevik;

import java.util.ArrayList;
import java.util.HashMap;

public class JMFGridDefinition {

    ArrayList<JMFGridColumnDefinition> columns = new ArrayList<JMFGridColumnDefinition>();

    int Count() {
        return columns.size();
    }
    /**
     * Returns the position of the first column whose name matches regardless of case, or -1 when
     * none does.
     */
    int GetColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).columnName.equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }

    boolean HasColumn(String columnName) {
        boolean exists = false;
        for (int i = 0; i < columns.size(); i++)
        {
            if (columns.get(i).columnName.equalsIgnoreCase(columnName))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    HashMap<String, Integer> columnIndices;

    public JMFGridDefinition() {}
    public JMFGridDefinition(JMFGridDefinition equalDef)
    {
    }
    void CopyDefinition(JMFGridDefinition equalDef)
    {
    }

    /**
     * contains relies on JMFGridColumnDefinition's equals, which is not overridden in the class,
     * so only the very same object is rejected as a duplicate. Columns with an empty name are
     * ignored.
     */
    void AddColumn(JMFGridColumnDefinition newDef)
{
    if (!columns.contains(newDef) && newDef.columnName.length() > 0)
        columns.add(newDef);
}

    /**
     * The size check only protects an empty list; any other index must still be in range, or
     * remove throws.
     */
    void RemoveColumn(int index)
{
    if (columns.size() > 0)
            columns.remove(index);
}

    void Clear()
{
        columns.clear();
}
    /**
     * Every column linked to oldName, in any letter case, is relinked to newName.
     */
    void StepRenamed(String oldName, String newName)
{
    for (int index = 0; index < columns.size(); index++)
    {
        if (columns.get(index).linkStep.equalsIgnoreCase(oldName))
                columns.get(index).linkStep = newName;
    }
}

    /**
     * Clearing the link to an empty string makes HasLink return false for those columns.
     */
    void StepDeleted(String stepName)
{
    for (int index = 0; index < columns.size(); index++)
    {
        if (columns.get(index).linkStep.equalsIgnoreCase(stepName))
                columns.get(index).linkStep = "";
    }
}
    /**
     * Two layouts are compatible when they have the same number of columns and matching data types
     * position by position. Names, input mechanisms and links are not compared.
     */
    boolean IsCompatible(JMFGridDefinition checkDef)
{
    if (checkDef.columns.size() != columns.size())
    {
        return false;
    }

    for (int w = 0; w < columns.size(); w++)
    {
        if (checkDef.columns.get(w).dataType != columns.get(w).dataType)
        {
            return false;
        }
    }
    return true;
}
}
