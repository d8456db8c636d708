package com.dornevik.dornevik;

import java.util.Date;

/**
 * Class for wrapping many different types of data
 */


public class JMFValue
{

    //The data type of this value
    private JMFValueType valueType = JMFValueType.Null;

    //The raw value
    private String value;

    //Different types of values for the wrapped data
    public enum JMFValueType
    {
        /**
         * Constant names such as String and Double are fields of this enum; where a type is
         * expected, java.lang types still resolve.
         */
        Null(0),
        String(1),
        DateTime(2),
        Int32(3),
        Int64(4),
        Double(5),
        ByteArray(6);

        /**
         * Kept separately from ordinal(), so reordering constants leaves getId() unchanged. Here
         * each id equals the ordinal.
         */
        private int  type;

        JMFValueType( int type)
        {
            this.type = type;
        }

        int getId()
        {
            return (type);
        }
    }

    /**
     * Creates a new JMFValue object
     */
    public JMFValue(){}

    /**
     * Creates a new string JMFValue object
     * @param value the data that this JMFValue will wrap
     */
    public JMFValue(String value){
        this.value = value;
        this.valueType = JMFValueType.String;
    }

    /**
     * Gets the type of value that this wraps
     * @return the type of value this wraps
     */
    public JMFValueType getValueType(){ return valueType;}

    /**
     * Gets a string representation of the value
     * @return String value of value
     */
    public String getStringValue(){
        return value;
    }

    /**
     * Gets a datetime representation of the value
     * @return DateTime value of value
     */
    public Date getDateValue() {
        return new Date();
    }

    /**
     * Gets the length of the wrapped data
     * @return The length of the wrapped data
     */
    public int getLength() {
        // Throws NullPointerException when value is null, as it is after the no-argument
        // constructor. The length counts UTF-16 chars, not bytes.
        return value.length();
    }

    /**
     * Gets an int32 representation of the value
     * @return int32 value of value
     */
    public int getInt32Value() {
        return Integer.parseInt(value);
    }

    /**
     * Gets an int64 representation of the value
     * @return int64 value of value
     */
    public long getInt64Value() {
        return Long.parseLong(value);
    }

    /**
     * Gets an boolean representation of the value
     * @return boolean value of value
     */
    public boolean getBooleanValue() {return false;}

    /**
     * Gets an Double representation of the value
     * @return Double value of value
     */
    public double getDoubleValue() {return Double.parseDouble(value);}

    /**
     * Gets the bytes representation of the value
     * @return byte array value of value
     */
    public byte[] getByteArrayValue() {return new byte[0];}

    /**
     * Gets If the value is null
     * @return boolean value of value
     */
    public boolean isNull() {return false;}
}
