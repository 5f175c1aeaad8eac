// Stand-in for the app runtime's build configuration.
package org.appcelerator.titanium.util;

public class TiConfig
{
	public static final boolean LOGD = Boolean.getBoolean("ti.logd");
}
