package com.dornevik.dornevik;

/**
 * Grid Style
 */
public class JMFGridStyle {
	/**
	 * dataStyles is not set by either constructor, so it stays null until it is assigned directly.
	 */
	public JMFGridDataStyle[] dataStyles;

    /**
     * Leaves every flag false, every color 0, extendedColumn at -1 and columns null, so
     * getColumnCount throws NullPointerException until columns is assigned.
     */
    public JMFGridStyle() {}

    /**
     * Values are stored as given, with no range checks. Columns is kept by reference, so later
     * changes to that array show through. showHorizontalGridLines has no parameter here and stays
     * false until setShowHorizontalGridLines is called.
     */
    public JMFGridStyle(int extendedColumn, boolean showBorder, boolean showVerticalGridLines,
                        boolean showVerticalGridLinesValue, boolean showHeader, boolean allowColumnResizing,
                        boolean allowRowDragging, boolean allowSorting, boolean showHighligtedRow,
                        boolean showCellFocus, int unusedColor, int backgroundColor,
                        int alternateColor, int textColor, int highlightColor, int highlightTextColor,
                        int fixedRowColorLight, int fixedRowColorDark,
                        JMFGridColumnStyle[] columns, int dataRowHeight) {
        this.extendedColumn = extendedColumn;
        this.allowSorting = allowSorting;
        this.allowRowDragging = allowRowDragging;
        this.allowColumnResizing = allowColumnResizing;
        this.showBorder = showBorder;
        this.showVerticalGridLines = showVerticalGridLines;
        this.showVerticalGridLines = showVerticalGridLinesValue;
        this.showHeader = showHeader;
        this.showHighligtedRow = showHighligtedRow;
        this.showCellFocus = showCellFocus;
        this.unusedColor = unusedColor;
        this.backgroundColor = backgroundColor;
        this.alternateColor = alternateColor;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.highlightTextColor = highlightTextColor;
        this.fixedRowColorLight = fixedRowColorLight;
        this.fixedRowColorDark = fixedRowColorDark;
        this.columns = columns;
        this.dataRowHeight = dataRowHeight;
    }

    /**
     * Reads the public columns array on each call, so it reflects any reassignment. Throws
     * NullPointerException while columns is null.
     */
    public int getColumnCount( ) {
        return columns.length;
    }

    /**
     * -1 remains only after the no-argument constructor. The main constructor and
     * setExtendedColumn accept any int without checking it against the column count.
     */
    private int extendedColumn = -1;		//This can be set if there are more columns then will fit in one screen it will use this column to show data in subrow
    private boolean showVerticalGridLines;	//True to show vertical grid lines in cells
    private boolean showHorizontalGridLines;
    private boolean allowSorting;			//True to allow sorting on columns which are sortable
    private boolean allowRowDragging;		//True to allow dragging on rows to reorder
    private boolean allowColumnResizing;	//True to allow columns to be resized
    private boolean showBorder;				//True to show a border around whole grid
    private boolean showHeader;				//True to show header to grid
    private boolean showHighligtedRow;		//True to show highligted row
    private boolean showCellFocus;			//True to show cell focus used when tabbing through grid
    private int unusedColor;	//Color for area with no data
    private int backgroundColor;	//Default background color
    private int alternateColor;	//Alternate background color for row
    private int textColor;	//Text color
    private int highlightColor;	//Highlight background color for row for selection
    private int highlightTextColor;	//Highlight text color for selection
    private int fixedRowColorLight;	//Fixed Rows get divided into two sections top and bottom and this is the lighter color for top
    private int fixedRowColorDark;	//Fixed Rows get divided into two sections top and bottom and this is the darker color for bottom
    public JMFGridColumnStyle[] columns;	//Grid Column Styles
    /**
     * Neither the constructor nor the setter rejects zero or negative heights.
     */
    private int dataRowHeight; // in pixels

    public int getDataRowHeight() {
        return dataRowHeight;
    }
    public void setDataRowHeight(int dataRowHeight) {
        this.dataRowHeight = dataRowHeight;
    }
    public boolean getAllowSorting() {
        return this.allowSorting;
    }
    public void setAllowSorting(boolean allowSorting) {
        this.allowSorting = allowSorting;
    }
    public boolean getAllowRowDragging() {
        return this.allowRowDragging;
    }
    public void setAllowRowDragging(boolean allowRowDragging) {
        this.allowRowDragging = allowRowDragging;
    }
    public boolean getAllowColumnResizing() {
        return this.allowColumnResizing;
    }
    public void setAllowColumnResizing(boolean allowColumnResizing) {
        this.allowColumnResizing = allowColumnResizing;
    }
    public boolean getShowBorder() {
        return this.showBorder;
    }
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }
    public boolean getShowVerticalGridLines() {
        return this.showVerticalGridLines;
    }
    public void setShowVerticalGridLines(boolean showVerticalGridLines) {
        this.showVerticalGridLines = showVerticalGridLines;
    }
    public boolean getShowHorizontalGridLines() {
        return this.showHorizontalGridLines;
    }
    public void setShowHorizontalGridLines(boolean showHorizontalGridLines) {
        this.showHorizontalGridLines = showHorizontalGridLines;
    }
    public boolean getShowHeader() {
        return this.showHeader;
    }
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
    public boolean getShowHighlightedRow() {
        return this.showHighligtedRow;
    }
    public void setShowHighlightedRow(boolean showHighligtedRow) {
        this.showHighligtedRow = showHighligtedRow;
    }
    public boolean getShowCellFocus() {
        return this.showCellFocus;
    }
    public void setShowCellFocus(boolean showCellFocus) {
        this.showCellFocus = showCellFocus;
    }
    public int getUnusedColor() { return this.unusedColor; }
    public int getBackgroundColor() { return this.backgroundColor; }
    public int getAlternateColor() { return this.alternateColor; }
    public int getTextColor() { return this.textColor; }
    public int getHighlightColor() { return this.highlightColor; }
    public int getHighlightTextColor() { return this.highlightTextColor; }
    public int getFixedRowColorLight() { return this.fixedRowColorLight; }
    public int getFixedRowColorDark() { return this.fixedRowColorDark; }
    /**
     * The colors have no single setters, and this replaces all eight at once. Pass the current
     * getter values back for any color that should stay unchanged.
     */
    public void SetColors(int unusedColor, int backgroundColor, int alternateColor, int textColor,
                          int highlightColor, int highlightTextColor, int fixedRowColorLight,
                          int fixedRowColorDark) {
        this.unusedColor = unusedColor;
        this.backgroundColor = backgroundColor;
        this.alternateColor = alternateColor;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.highlightTextColor = highlightTextColor;
        this.fixedRowColorLight = fixedRowColorLight;
        this.fixedRowColorDark = fixedRowColorDark;
    }
    public int getExtendedColumn() {
        return this.extendedColumn;
    }
    public void setExtendedColumn(int extendedColumn) {
        this.extendedColumn = extendedColumn;
    }
}
