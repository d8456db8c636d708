package com.dornevik.dornevik;

/**
 * Value types used for result values in forms used both in input mechanisms and form definitions
 */
public enum ResultValueType
{
	String(1),
	DateTime(2),
	Int64(4),
	Double(5),
	Blob(10),
	Grid(11);
	
	/**
	 * String, DateTime, Int64 and Double carry the same numbers as in JMFValue.JMFValueType.
	 */
	private final int valueType;

	ResultValueType(int valueType) {
		this.valueType = valueType;
		}

	public int getType() { return(valueType); }
}
