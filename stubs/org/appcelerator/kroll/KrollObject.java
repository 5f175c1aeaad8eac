// Stand-in for the app runtime's bridge object: a Rhino object that shows a KrollProxy's bindings.
package org.appcelerator.kroll;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class KrollObject extends ScriptableObject
{
	private final KrollProxy proxy;

	public KrollObject (final KrollProxy proxy)
	{
		this.proxy = proxy;
	}

	public KrollProxy getProxy ()
	{
		return proxy;
	}

	@Override
	public String getClassName ()
	{
		return proxy.getClass().getSimpleName();
	}

	@Override
	public Object[] getIds ()
	{
		return proxy.getBindingNames();
	}

	@Override
	public Object get (final String name, final Scriptable start)
	{
		return proxy.hasBinding(name) ? proxy.getBinding(name) : super.get(name, start);
	}
}
