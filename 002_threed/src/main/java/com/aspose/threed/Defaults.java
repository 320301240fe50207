/*
 * Holds a static map of defaults that starts empty; calling init loads the class.
 */
package com.aspose.threed;

import java.util.HashMap;

final class Defaults
{
	private static HashMap<String, Object> defaults;
	
	static
	{
		defaults = new HashMap<String, Object>();
	}
	
	static void init()
	{
	}
}
