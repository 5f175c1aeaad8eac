// Stand-in for the app runtime's logger: hands on to android.util.Log.
package org.appcelerator.titanium.util;

public class Log
{
	public static int d (final String tag, final String msg)
	{
		return android.util.Log.d(tag, msg);
	}
}
