// Stand-in for the app runtime's native method: a Rhino function with a name.
package org.appcelerator.kroll;

import org.mozilla.javascript.BaseFunction;

public class KrollMethod extends BaseFunction
{
	private final String name;

	public KrollMethod (final String name)
	{
		this.name = name;
	}

	public String getName ()
	{
		return name;
	}
}
