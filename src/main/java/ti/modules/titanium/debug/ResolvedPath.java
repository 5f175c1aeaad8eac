package ti.modules.titanium.debug;

import org.mozilla.javascript.Scriptable;

/** What DebugValues.resolvePath finds for a path such as frame[0].a or eval[2]. */
public final class ResolvedPath
{
	/** The object that holds name, or the resolved scope itself. */
	public Scriptable scope;
	public Object value;
	public String name;
	/** True when the path names a whole scope, such as frame[0]. */
	public boolean isScope;
}
