// Stand-in for the app runtime's application: it only holds the modules the host registers.
package org.appcelerator.titanium;

import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.KrollModule;

public class TiApplication
{
	private static final TiApplication instance = new TiApplication();
	private final List<KrollModule> modules = new ArrayList<KrollModule>();

	public static TiApplication getInstance ()
	{
		return instance;
	}

	public synchronized void registerModule (final KrollModule module)
	{
		modules.add(module);
	}

	public synchronized KrollModule getModuleByClass (final Class<?> moduleClass)
	{
		for (int i = modules.size() - 1; i >= 0; i--) {
			if (moduleClass.isInstance(modules.get(i))) {
				return modules.get(i);
			}
		}
		return null;
	}
}
