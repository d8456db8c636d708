/*
 * The values are fixed at construction and only read back. compareTo looks only at the name, so
 * sorting puts "notes.txt" before "Pics", and names that differ only in case compare as equal.
 */
package com.dornevik.dornevik.controls.fileattachment;

/**
 * One row of the file chooser: a file or folder with its size or item count, its date, its full
 * path and the name of its icon. Rows sort by name, ignoring case.
 */
public class Item implements Comparable<Item> {

	private String name;
	private String data;
	private String date;
	private String path;
	private String image;

	public Item(String name, String data, String date, String path, String image) {
		this.name = name;
		this.data = data;
		this.date = date;
		this.path = path;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}

	public String getImage() {
		return image;
	}

	public int compareTo(Item o) {
		return name.compareToIgnoreCase(o.getName());
	}
}
