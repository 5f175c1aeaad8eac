// Stand-in for the app runtime's native proxy: bindings and properties by name.
package org.appcelerator.kroll;

import java.util.LinkedHashMap;
import java.util.Map;

public class KrollProxy
{
	private final Map<String, Object> bindings = new LinkedHashMap<String, Object>();
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void bind (final String name, final Object binding)
	{
		bindings.put(name, binding);
	}

	public boolean hasBinding (final String name)
	{
		return bindings.containsKey(name);
	}

	public Object getBinding (final String name)
	{
		return bindings.get(name);
	}

	public Object[] getBindingNames ()
	{
		return bindings.keySet().toArray();
	}

	public void setProperty (final String name, final Object value)
	{
		properties.put(name, value);
	}

	public boolean hasProperty (final String name)
	{
		return properties.containsKey(name);
	}

	public Object getProperty (final String name)
	{
		return properties.get(name);
	}
}
