/*
 * Pairs a string with an integer alignment code, both public and mutable.
 */
package com.dornevik.dornevik.controls;

class TextClass {
	public String text;
	public int alignment;
	
	public TextClass(String text, int alignment) {
		this.text = text;
		this.alignment = alignment;
	}
}
