/*
 * Holds one driver result: a ResultValueType, the data object, and a file name and extension that
 * only Blob results use. The fields are set once in the constructor, and nothing in the class
 * changes them afterwards. getResultArray flattens them into the four-slot Object array that
 * drivers hand back.
 */
package com.dornevik.dornevik.devicemanager;

import com.dornevik.dornevik.ResultValueType;

/**
 * This is used to package up the results returned to us from a driver call.
 * This is set up with a ResultValueType, and a data object based on the ResultValueType set.
 *
 */
public class JMFResultObject {
    private ResultValueType mDataType;
    private String mFileName;
    private String mExtension;
    /**
     * The null default is always overwritten by the constructor.
     */
    private Object mData = null;

    /**
     * Builds a new JMFResultObject object with the following parameters.
     * i_type is the ResultValueType represented by the data being returned.
     * i_obj is the object being returned. This differs based on i_type, ie; i_type == ResultValueType.Blob then i_obj is a byte[].
     * i_extension is mostly relevant for ResultValueType.Blob types.
     *
     * @param i_type ResultValueType of the returned data
     * @param i_obj The returned object
     * @param i_filename Used for Blob type
     * @param i_extension Used for Blob type
     */
    public JMFResultObject( ResultValueType i_type, Object i_obj, String i_filename, String i_extension)
    {
        mDataType = i_type;
        mData = i_obj;
        mFileName = i_filename;
        mExtension = i_extension;
    }

    /**
     * Returns the ResultValueType
     * @return the type of the data
     */
    public ResultValueType getDataType()
    {
        return mDataType;
    }

    /**
     * Gets the extension
     * @return the extension as a String
     */
    public String getExtension()
    {
        return mExtension;
    }

    /**
     * Returns the mData object type.
     * @return the data of the type: mDataType
     */
    public Object getData()
    {
        return mData;
    }

    /**
     * Packs the type and data into an array of four entries: type, data, extension and file name.
     */
    public Object[] getResultArray()
    {
        Object[] resultArray = new Object[4];
        // Slot 0 holds the type id as a decimal string.
        resultArray[0] = Integer.toString(mDataType.getType());
        // Slots 2 and 3 are filled only for Blob. A type not listed here also leaves slot 1 null,
        // and a null mDataType makes this switch throw NullPointerException.
        switch (mDataType)
        {
            case String: resultArray[1] = mData; break;
            case Blob:
                resultArray[1] = mData;
                resultArray[2] = mExtension;
                resultArray[3] = mFileName;
            break;
            // Int64 needs Long data and Double needs Double data; other object types throw
            // ClassCastException. For example, 42L becomes "42".
            case Int64: resultArray[1] = Long.toString((Long) mData); break;
            case Double: resultArray[1] = Double.toString((Double) mData); break;
        }

        return resultArray;
    }
}
