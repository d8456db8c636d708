/*
 * Pairs a value to match against with the text and background colours a grid cell takes when its
 * value matches.
 */
package com.dornevik.dornevik;

import android.text.TextUtils;

public class JMFGridDataStyle {

    JMFValue matchValue;
    int textColor;
    int backgroundColor;

    public JMFGridDataStyle()
    {
    }
    public JMFGridDataStyle(JMFValue initMatchValue, int initTextColor, int initBackgroundColor)
    {
        matchValue = initMatchValue;
        textColor = initTextColor;
        backgroundColor = initBackgroundColor;
    }
    JMFValue GetMatchValue()
    {
        return matchValue;
    }

    int GetTextColor()
    {
        return textColor;
    }

    int GetBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * When both value types agree, their string forms are compared. A String match value is also
     * compared by string form against a value of any type. Any other type mismatch returns false,
     * so a String "5" matches a differently typed value whose string is "5", but not the other way
     * round. TextUtils.equals treats two null strings as equal.
     */
    boolean IsMatch(JMFValue checkValue)
    {
        if (matchValue.getValueType() == checkValue.getValueType())
        {
            return TextUtils.equals(matchValue.getStringValue(), checkValue.getStringValue());
        }
        else if(matchValue.getValueType() == JMFValue.JMFValueType.String)
        {
            return TextUtils.equals(matchValue.getStringValue(), checkValue.getStringValue());
        }
        return false;
    }
}
