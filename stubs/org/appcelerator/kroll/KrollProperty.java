// Stand-in for the app runtime's binding type of a proxy property.
package org.appcelerator.kroll;

public class KrollProperty
{
}
