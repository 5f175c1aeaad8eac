/*
 * Answers the debugger's "variables" command by resolving the requested expression to an object or
 * a scope, gathering its inspectable properties and replying with them sorted by key. For a plain
 * frame-scope expression with no dot, it also walks the parent scopes and collects them outermost
 * first, with the subject last. All scopes share one map, so an inner name replaces an outer one
 * with the same key. KeyComparator supplies the sort order.
 */
package ti.modules.titanium.debug.handlers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.appcelerator.kroll.KrollObject;
import org.appcelerator.kroll.KrollProperty;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.util.TiConfig;
import org.mozilla.javascript.Scriptable;

import ti.modules.titanium.debug.CommandHandler;
import ti.modules.titanium.debug.DebugMessage;
import ti.modules.titanium.debug.DebugServer;
import ti.modules.titanium.debug.DebugSession;
import ti.modules.titanium.debug.DebugValues;
import ti.modules.titanium.debug.ResolvedPath;

public final class VariablesHandler extends CommandHandler {
    /**
     * Also gates the logging in KeyComparator.
     */
    static final boolean DEBUG = TiConfig.LOGD;
    private static Comparator comparator = new KeyComparator();

    public VariablesHandler(DebugServer server) {
        super(server, "variables");
    }

    /**
     * Adds each inspectable property of one scriptable to variables, keyed by its original id, so
     * a later call with the same key overwrites the earlier entry.
     */
    private void collectVariables(Scriptable scriptable, boolean inScope, HashMap variables) {
        Object[] keys = scriptable.getIds();
        int numKeys = keys.length;

        for(int i = 0; i < numKeys; ++i) {
            Object originalKey = keys[i];
            String key = originalKey.toString();
            Object value = null;
            if (scriptable instanceof KrollObject) {
                KrollObject object = (KrollObject)scriptable;
                KrollProxy proxy = object.getProxy();
                if (proxy.hasBinding(key)) {
                    Object binding = proxy.getBinding(key);
                    // On a proxy-backed object, a KrollProperty binding is read through the proxy
                    // and is skipped entirely when the proxy does not hold that property.
                    if (binding instanceof KrollProperty) {
                        if (!object.getProxy().hasProperty(key)) {
                            continue;
                        }

                        value = object.getProxy().getProperty(key);
                    }
                }
            }

            // Keys the proxy did not resolve are read from the scriptable itself, by index for
            // numeric ids and by name otherwise.
            if (value == null) {
                if (originalKey instanceof Number) {
                    value = scriptable.get(((Number)originalKey).intValue(), scriptable);
                } else {
                    value = scriptable.get((String)originalKey, scriptable);
                }
            }

            if (DebugValues.isInspectable(value)) {
                variables.put(originalKey, DebugValues.makeVariable(scriptable, key, value, inScope));
            }
        }

    }

    @Override
    public final DebugMessage handle(DebugSession session, DebugMessage msg) {
        long requestId = Long.parseLong(msg.getPart(0).getValue());
        String expr = msg.getPart(1).getValue();
        ResolvedPath rs = DebugValues.resolvePath(this.server, expr);
        if (DEBUG) {
            Log.d("VariablesHandler", "expr: " + expr + ", scope: " + rs.scope + ", value: " + rs.value + ", name: " + rs.name);
        }

        // A Scriptable result is listed itself; any other result falls back to the scope the path
        // was resolved in.
        Scriptable subject = rs.value instanceof Scriptable ? (Scriptable)rs.value : rs.scope;
        if (subject != null) {
            ArrayList scopes = new ArrayList();
            HashMap variables = new HashMap();
            scopes.add(0, subject);

            // Only a plain, undotted expression also lists the enclosing scopes
            if (DebugValues.isFrameScope(expr) && expr.indexOf(".") == -1) {
                for(Scriptable next = subject.getParentScope(); next != null; next = next.getParentScope()) {
                    // Inserting at the front leaves the outermost scope first and the subject
                    // last.
                    scopes.add(0, next);
                }
            }

            Iterator scopeIterator = scopes.iterator();

            while(scopeIterator.hasNext()) {
                Scriptable scope = (Scriptable)scopeIterator.next();
                // Only the subject can be marked in scope, and only when the path named a scope.
                boolean inScope = scope == subject && rs.isScope;
                this.collectVariables(scope, inScope, variables);
            }

            ArrayList keys = new ArrayList(variables.keySet());
            // Numeric keys end up in numeric order and the rest in text order.
            Collections.sort(keys, comparator);
            ArrayList vars = new ArrayList();
            Iterator keyIterator = keys.iterator();

            while(keyIterator.hasNext()) {
                vars.add(variables.get(keyIterator.next()));
            }

            return DebugMessage.reply(msg, vars);
        } else {
            // With nothing to inspect, the reply carries no variable list.
            return msg.replyWith();
        }
    }
}
