package com.dornevik.dornevik;

/**
 * Result types used in forms
 */
public enum JMFResultType
{
	//Output data types
	String(0),
	DateTime(10),
	Integer(100),
	Double(101),
	Currency(102),
	Drawing(1003),
	Sound(1004),
	Photo(1005),
	DigitalSignature(1006),
	MultiValueGrid(8000),
	//Form Control types
	PropertyController(9997),
	Function(9998),
	UserComment(9999),
	//Input data types ( 1000 - 8999 )
	FingerprintScan(1007),
	Barcode(2000),
	RawData(3000),
	File(1000),
	//Grid input types
	GridEditFunctionButton(5);
	
	/**
	 * Codes are fixed per constant and unrelated to declaration order, so the groups below are not
	 * in numeric order. Each code appears only once.
	 */
	private final int resultType;

	JMFResultType(int resultType) {
		this.resultType = resultType;
		}

	public int getType() { return(resultType); }
}
