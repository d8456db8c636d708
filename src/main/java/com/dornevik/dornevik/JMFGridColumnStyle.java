/*
 * Holds the display settings of one grid column: visibility, header text and alignment, width,
 * read-only flag, format string and cell alignment. The fields are read through public getters and
 * changed only through package-private setters.
 */
package com.dornevik.dornevik;

public class JMFGridColumnStyle {

    private boolean hidden;
    private String headerName;
    private int width;
    private boolean readOnly;
    private String format;
    private char alignment;
    private char headerAlignment;

    public JMFGridColumnStyle()
    {
    }
    /**
     * Parameter order differs from field order: both booleans come first, then the two strings,
     * then width and the two alignment characters.
     */
    public JMFGridColumnStyle(boolean initHidden, boolean initReadOnly, String initHeaderName, String initFormat, int initWidth, char initAlignment, char initHeaderAlignment)
{
    hidden = initHidden;
    readOnly = initReadOnly;
    headerName = initHeaderName;
    format = initFormat;
    width = initWidth;
    alignment = initAlignment;
    headerAlignment = initHeaderAlignment;
}


    void setHidden(boolean value) {
     hidden = value;
     }
    public boolean getHidden()  {
        return hidden;
    }
    void setHeaderName(String value) {
        headerName = value;
    }
    public String getHeaderName()  {
        return headerName;
    }
    void setWidth(int value) {
        width = value;
    }
    public int  getWidth()  {
        return width;
    }

    void setAlignment(char value)
    {
        alignment = value;
    }
    public char getAlignment()
     {
         return alignment;
     }
    void setHeaderAlignment(char value)
     {
         headerAlignment = value;
     }
    public char getHeaderAlignment()
     {
         return headerAlignment;
     }
    void setReadOnly(boolean value)
     {
            readOnly = value;
     }
    public boolean getReadOnly()
     {
         return readOnly;
     }
    void setFormat(String value)
     {
         format = value;
     }
    public String getFormat()
     {
         return format;
     }

}
