package com.dornevik.dornevik.drawing;

/**
 * Utility class used to communicate drawn text size to the device manager 
 */
public class JMFTextSize {

    /**
     * width of the text
     */
	private double mWidth = 0.0;
	
    /**
     * height of the text
     */
	private double mHeight = 0.0;
	
	public JMFTextSize(double width, double height) {
		mWidth = width;
        mHeight = height;
	}
	
	/**
     * 
     * @return the width
     */
    public double getWidth() 
    {
        return mWidth;
    }
   
    /**
     * 
     * @return the height
     */
    public double getHeight() 
    {
        return mHeight;
    }
    
	/**
	 * Width first, then height, both as Double.toString strings, e.g. 12.5 becomes "12.5".
	 */
	public Object[] toObjArray() {
		return new Object[] {Double.toString(mWidth),
				Double.toString(mHeight)};
	}
}
