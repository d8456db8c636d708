/*
 * Holds one grid column's settings in a sorted map keyed by attribute name, along with per-row
 * cell rectangles and the left edge and display width assigned during layout. The getters cast map
 * entries back to their types, so each key must first be stored with the matching Add overload. A
 * missing Boolean or Integer entry throws when it is unboxed.
 */
package com.dornevik.dornevik.controls;

import android.graphics.Rect;

import java.util.TreeMap;

public class JMFColumn {
	private TreeMap<String, Object> hash; 
	private TreeMap<Integer, Rect> contentRect;
	private TreeMap<Integer, TextClass> text;
	
	/**
	 * Set during layout and kept apart from the configured "Width" entry.
	 */
	private int displayWidth;
	private int left;
	
	public JMFColumn() {
		hash = new TreeMap<String, Object>();
		contentRect = new TreeMap<Integer, Rect>();
		text = new TreeMap<Integer, TextClass>();
	}
	
	public void Add(String key, Object o) {
		hash.put(key, o);
	}

	public void Add(String key, int i) {
		// Codes map to 0 text box, 2 drop-down list, 3 combo box, 5 check box and 101 function
		// button; any other code, 1 and 4 included, becomes None.
		if (key.equals("Input Mechanism")) {
			ResultInputMechanism mech;
			switch (i) {
			case 0: 
				mech = ResultInputMechanism.TextBox;
				break;
			case 2: 
				mech = ResultInputMechanism.DropDownList;
				break;
			case 3: 
				mech = ResultInputMechanism.ComboBox;
				break;
			case 5:
				mech = ResultInputMechanism.CheckBox;
				break;
			case 101:
				mech = ResultInputMechanism.FunctionButton;
				break;
			default: 
				mech = ResultInputMechanism.None;
				break;
			}
			hash.put(key, mech);
		} else {
			hash.put(key, i);		
		}
	}
	
	public void Add(String key, boolean b) {
		hash.put(key, b);
	}
	
	public void AddContentRect(int rowNum, Rect r) {
		contentRect.put(rowNum, r);
	}
	
	/**
	 * Returns null for a row with no stored rectangle.
	 */
	public Rect GetContentRect(int rowNum) {
		return contentRect.get(rowNum);
	}
	
	public ResultInputMechanism GetInputType() {
		return (ResultInputMechanism)hash.get("Input Mechanism");
	}
	
	public String GetLinkStep() {
		return (String)hash.get("Link Step");
	}

	public boolean GetHidden() {
		return (Boolean)hash.get("Hidden");
	}

	public boolean GetReadOnly() {
		return (Boolean)hash.get("Read Only");
	}
	
	public int GetWidth() {
		return (Integer)hash.get("Width");
	}
	
	public void SetWidth(int w) {
		hash.put("Width", w);
	}
	
	public void SetDisplayWidth(int w) {
		displayWidth = w;
	}
	
	public int GetDisplayWidth() {
		return displayWidth;
	}
	
	public int GetCellAlignment() {
		return (Integer)hash.get("Cell Alignment");
	}

	public int GetHeaderAlignment() {
		return (Integer)hash.get("Header Alignment");
	}
	
	public String GetHeaderName() {
		return (String)hash.get("Header Name");
	}
	
	public String GetFormat() {
		return (String)hash.get("Format");
	}
	
	public int GetDataType() {
		return (Integer)hash.get("Data Type");
	}
	
	public int GetColumnNum() {
		return (Integer)hash.get("Column Number");
	}
	
	public int GetLeft() {
		return left;
	}
	
	public int GetRight() {
		// The right edge uses the display width, not the stored "Width".
		return left + displayWidth;
	}
	
	public void SetLeft(int l) {
		left = l;
	}
}
