/*
 * Describes Rhino values for the debugger and resolves dotted paths such as "frame[0].a.b" or
 * "eval[3].x" to a scope, a name and a value. The flag, type and display helpers produce the
 * fields that handlers send for a variable. resolvePath is used by the eval and setValue handlers.
 * It reads stack frames from the server's current context data and earlier eval results from
 * EvalHandler.
 */
package ti.modules.titanium.debug;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.appcelerator.kroll.KrollMethod;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollObject;
import org.appcelerator.titanium.kroll.KrollCallback;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.tools.debugger.Dim$StackFrame;

import ti.modules.titanium.debug.handlers.EvalHandler;

public final class DebugValues
{
	/**
	 * Path elements made only of digits match this pattern and are looked up as integer indexes
	 * instead of property names.
	 */
	private static Pattern numberPattern = Pattern.compile("^[0-9]+$");

	public static String describeFlags (final Object value)
	{
		// "v" is always present, and "o", "e" and "w" are added for Scriptable values, Rhino
		// exceptions and primitives. For example, a String gives "vw".
		String flags = "v";
		if (value instanceof Scriptable) {
			flags += "o";
		}
		if (value instanceof RhinoException) {
			flags += "e";
		}
		if (ScriptRuntime.isPrimitive(value)) {
			flags += "w";
		}
		return flags;
	}

	public static String typeName (final Object value)
	{
		// Values that are not Scriptable, Number or String, including null, are reported as
		// "Object".
		String type = "Object";
		if (value instanceof Scriptable) {
			final Scriptable o = (Scriptable)value;
			type = o.getClassName();
		} else if (value instanceof Number) {
			type = "Number";
		} else if (value instanceof String) {
			type = "String";
		}
		return type;
	}

	public static String describeValue (final Object value)
	{
		if (value == null) {
			return "null";
		}

		String stringValue = value.toString();
		// The Kroll checks come before the general Scriptable check, so Kroll values get their own
		// class name or the fixed KrollMethod label.
		if (value == Scriptable.NOT_FOUND || value instanceof Undefined) {
			stringValue = "undefined";
		} else if (value instanceof String) {
			stringValue = "\"" + stringValue + "\"";
		} else if (value instanceof KrollObject) {
			final KrollObject o = (KrollObject)value;
			stringValue = "[object " + o.getClassName() + "]";
		} else if (value instanceof KrollMethod) {
			stringValue = "[object KrollMethod]";
		} else if (value instanceof Scriptable) {
			final Scriptable o = (Scriptable)value;
			stringValue = "[object " + o.getClassName() + "]";
		}

		return stringValue;
	}

	public static boolean isInspectable (final Object value)
	{
		// Returns false for Kroll objects whose proxy is a KrollModule and for Kroll methods that
		// are not callbacks. Every other value is inspectable.
		if (value instanceof KrollObject) {
			final KrollObject krollObject = (KrollObject)value;
			if (krollObject.getProxy() instanceof KrollModule) {
				return false;
			}
		} else if (value instanceof KrollMethod) {
			if (!(value instanceof KrollCallback)) {
				return false;
			}
		}

		return true;
	}

	public static MessagePart makeVariable (Scriptable scope, final String name, final Object value, final boolean isLocal)
	{
		// Flags build on describeFlags. "l" marks a local, "c" a constant, "p" a permanent
		// property and "n" an enumerable one, and "w" is removed when the property is read-only.
		// For example, a local, writable, enumerable number gives "vw", then "vwl", then "vwln".
		String flags = describeFlags(value);
		if (isLocal) {
			flags += "l";
		}

		if (scope instanceof ScriptableObject) {
			final ScriptableObject object = (ScriptableObject)scope;
			if (object.isConst(name)) {
				flags += "c";
			}

			// Attributes are read only when the property is on this object itself, so an inherited
			// property gets no "p", "n" or read-only handling.
			if (object.has(name, object)) {
				final int attributes = object.getAttributes(name);
				if ((attributes & ScriptableObject.PERMANENT) > 0) {
					flags += "p";
				}
				if ((attributes & ScriptableObject.DONTENUM) == 0) {
					flags += "n";
				}
				if ((attributes & ScriptableObject.READONLY) > 0) {
					flags = flags.replace("w", "");
				}
			}
		}

		final String type = typeName(value);

		// The result is a list part with four children: name, type, flags and display value.
		return new MessagePart(name, type, flags, describeValue(value));
	}

	public static boolean isFrameScope (final String name)
	{
		return name.startsWith("frame[");
	}

	public static ResolvedPath resolvePath (final DebugServer server, final String path)
	{
		final ResolvedPath resolved = new ResolvedPath();
		final String[] elements = path.split("\\.");

		Scriptable scope = null;
		// The first element picks the root. "frame[n]" uses the scope of stack frame n, and
		// "eval[n]" uses stored eval result n. A non-Scriptable eval result becomes the value and
		// leaves no scope to walk.
		if (elements[0].startsWith("frame[")) {
			scope = resolveFrame(server, elements[0]).scope();
		} else if (elements[0].startsWith("eval[")) {
			final Object result = EvalHandler.getResult(getEvalId(elements[0]));
			if (result instanceof Scriptable) {
				scope = resolved.scope = (Scriptable)result;
			} else {
				resolved.value = result;
			}
		}

		if (scope != null) {
			if (elements.length > 1) {
				for (int i = 1; i < elements.length; i++) {
					// scope and name are set before the lookup, so they always name the object
					// where the walk started for this element and the last key. Callers can use
					// them to assign to the property.
					resolved.scope = scope;
					resolved.name = elements[i];

					Object key = elements[i];
					final Matcher matcher = numberPattern.matcher(elements[i]);
					if (matcher.matches()) {
						// An all-digit element such as "0" in "frame[0].items.0" uses Rhino's
						// indexed has/get overloads.
						key = Integer.parseInt(elements[i]);
					}

					// Walk up the scope chain until the key is found; a key found nowhere is undefined
					Scriptable lookupScope = scope;
					while ((key instanceof Number) ?
							!lookupScope.has(((Number)key).intValue(), lookupScope) :
							!lookupScope.has(key.toString(), lookupScope)) {
						lookupScope = lookupScope.getParentScope();
						if (lookupScope == null) {
							resolved.value = Undefined.instance;
							return resolved;
						}
					}

					resolved.value = (key instanceof Number) ? 
							lookupScope.get(((Number)key).intValue(), lookupScope) :
							lookupScope.get(key.toString(), lookupScope);

					// A non-Scriptable value ends the walk and any later elements are ignored. For
					// example, with n equal to 5, "frame[0].n.x" returns value 5 with name "n".
					if (resolved.value instanceof Scriptable) {
						scope = (Scriptable)resolved.value;
					} else {
						return resolved;
					}
				}
			} else {
				// A one-element path resolves to the root scope itself, flagged with isScope, and
				// name stays null.
				resolved.scope = scope;
				resolved.isScope = true;
				if (resolved.value == null) {
					resolved.value = scope;
				}
			}
		} else {
			// Reached when there is no Scriptable root. scope is null and value is the
			// non-Scriptable eval result, or null.
			resolved.scope = scope;
			if (resolved.value == null) {
				resolved.value = scope;
			}
		}

		return resolved;
	}

	private static int getFrameId (final String name)
	{
		final String[] partSplit = name.split("\\.");
		// The text between "frame[" and the closing bracket is the frame index. For example,
		// "frame[12]" gives substring(6, 8), which is "12".
		return Integer.parseInt(partSplit[0].substring(6, partSplit[0].length() - 1));
	}

	private static int getEvalId (final String name)
	{
		if (name.startsWith("eval["))
		{
			// "eval[3]" gives "3". Names not starting with "eval[" give -1.
			return Integer.parseInt(name.substring(5, name.length() - 1));
		}
		return -1;
	}

	private static Dim$StackFrame resolveFrame (final DebugServer server, final String name)
	{
		Dim$StackFrame frame = null;

		if (name.startsWith("frame[")) {
			// The frame comes from the server's current context data, not from a thread chosen by
			// the caller.
			frame = server.getCurrentContextData().getFrame(getFrameId(name));
		}

		return frame;
	}
}
