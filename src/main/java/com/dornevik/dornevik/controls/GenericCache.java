/*
 * Maps string keys to values and keeps the keys in a list from least to most recently added or
 * read. GetItem moves a key to the end, and an overflowing AddItem evicts index 0.
 */
package com.dornevik.dornevik.controls;

import java.util.Stack;
import java.util.TreeMap;

//Size-limited cache that evicts the least recently used key
public class GenericCache<T>
{
	private TreeMap<String, T> map;
	private Stack<String> states;
	private int maxSize;

	public GenericCache(int maxSize)
	{
		this.map = new TreeMap<String, T>();
		this.states = new Stack<String>();
		this.maxSize = maxSize;
	}

	public void AddItem(String key, T value)
	{
		if (this.map.containsKey(key))
		{
			this.states.remove(key);
		}
		
		this.states.add(key);
		this.map.put(key, value);
		
		//Limit the size
		if (this.states.size() > this.maxSize)
		{
			// At most one key can be over the limit, because each call adds one key.
			String str = this.states.remove(0);
			this.map.remove(str);
		}
	}

	public T GetItem(String key)
	{
		if (this.map.containsKey(key))
		{
			this.states.remove(key);
			this.states.add(key);
			return this.map.get(key);
		}
		
		return null;
	}
	
	/**
	 * Unlike GetItem, this does not refresh the key's recency.
	 */
	public boolean ContainsKey(String key)
	{
		return this.map.containsKey(key);
	}
}
