// Stand-in for the app runtime's JavaScript callback handed to native code.
package org.appcelerator.titanium.kroll;

import org.appcelerator.kroll.KrollMethod;

public class KrollCallback extends KrollMethod
{
	public KrollCallback (final String name)
	{
		super(name);
	}
}
