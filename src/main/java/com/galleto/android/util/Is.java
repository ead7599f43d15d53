/*
 * Returns the negation of its argument, written as Is.NOT(x).
 */
package com.galleto.android.util;

public class Is
{
	public static boolean NOT(boolean b)
	{
		return !b;
	}
	
}
