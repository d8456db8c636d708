/*
 * Wraps a TreeMap from string keys to values, with typed Add overloads and matching typed getters.
 * Keys stay in sorted order, and Pop relies on that to hand out entries smallest key first.
 */
package com.dornevik.dornevik.util;

import java.util.Map;
import java.util.TreeMap;

public class MFHashMap
{
	private TreeMap<String, Object> hash = new TreeMap<String, Object>();
	
	public void Add(String key, Object value)
	{
		hash.put(key, value);
	}
	
	public void Add(String key, Object[] value)
	{
		hash.put(key, value);
	}
	
	/**
	 * int, double and boolean values are boxed as Integer, Double and Boolean, which the matching
	 * getters cast back; reading a value through the wrong getter throws ClassCastException.
	 */
	public void Add(String key, int value)
	{
		hash.put(key, value);
	}
	
	public void Add(String key, double value)
	{
		hash.put(key, value);
	}
	
	public void Add(String key, boolean value)
	{
		hash.put(key, value);
	}
	
	public void Clear()
	{
		hash.clear();
	}
	
	public Map.Entry<String, Object> Pop()
	{
		// Removes and returns the entry with the smallest key, or null when the map is empty.
		return hash.pollFirstEntry();
	}
	
	public Object GetObjectValue(String key)
	{
		Object ret = hash.get(key);
		if(ret == null)
		{
			System.out.println("This should not occur.");
		}
		return ret;
	}
	
	/**
	 * A missing key, or one stored with a null value, prints a message and returns -1, which looks
	 * the same as a stored -1; the other getters return false or null in the same case.
	 */
	public int GetIntValue(String key)
	{
		Object ret = hash.get(key);
		if(ret == null)
		{
			System.out.println("This should not occur.");
			return -1;
		}
		else
			return ((Integer)ret).intValue();
	}
	
	public boolean GetBooleanValue(String key)
	{
		Object ret = hash.get(key);
		if(ret == null)
		{
			System.out.println("This should not occur.");
			return false;
		}
		else
			return ((Boolean)ret).booleanValue();
	}
	
	public double GetDoubleValue(String key)
	{
		Object ret = hash.get(key);
		if(ret == null)
		{
			System.out.println("This should not occur.");
			return -1;
		}
		else
			return ((Double)ret).doubleValue();
	}
	
	
	public String GetStringValue(String key)
	{
		Object ret = hash.get(key);
		if(ret == null)
		{
			System.out.println("This should not occur.");
			return null;
		}
		else
			return ((String)ret);
	}
	
	public Object[] GetObjectArrayValue(String key)
	{
		Object ret = hash.get(key);
		if(ret == null)
		{
			System.out.println("This should not occur.");
			return null;
		}
		else
			return ((Object[])ret);	
	}
	
	public boolean IsEmpty()
	{
		return hash.isEmpty();
	}
	
	public boolean HasValue(String key)
	{
		return hash.containsKey(key);
	}
	
	public int size()
	{
		return hash.size();
	}
}
