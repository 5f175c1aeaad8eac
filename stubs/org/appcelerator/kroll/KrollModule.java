// Stand-in for the app runtime's module base class.
package org.appcelerator.kroll;

public class KrollModule extends KrollProxy
{
}
