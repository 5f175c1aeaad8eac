// Stand-in for the app runtime's FastDev switch: on when the setting ti.fastdev is true, off by default.
package org.appcelerator.titanium;

public class TiFastDev
{
	public static boolean isFastDevEnabled ()
	{
		return Boolean.getBoolean("ti.fastdev");
	}
}
