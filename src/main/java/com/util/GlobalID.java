package com.util;

public class GlobalID
{
	private static GlobalID gID = new GlobalID();
	private static long lastID = 0;
	
	public static GlobalID getInstance()
	{
		return gID;
	}
	
	private GlobalID()
	{
		
	}
	
	/** Returns the next ID of this JVM session.
	 */
	public synchronized long getID()
	{		
		return ++lastID;
	}

}
