/*
 * Orders debugger variable keys: two numbers compare by their int values, and any other pair
 * compares by the text of their toString results.
 */
package ti.modules.titanium.debug.handlers;

import android.util.Log;

import java.util.Comparator;

final class KeyComparator implements Comparator   {
    @Override
    public final int compare(Object o1, Object o2) {
        if (VariablesHandler.DEBUG) {
            Log.d("VariablesHandler", "o1: " + o1 + ", o1Class: " + o1.getClass() + ", o2: " + o2 + ", o2Class: " + o2.getClass());
        }

        int result;
        if (o1 instanceof Number && o2 instanceof Number) {
            // A mixed pair such as 10 and "a" takes the string branch, comparing "10" with "a".
            result = ((Number)o1).intValue() - ((Number)o2).intValue();
        } else {
            String s1 = o1.toString();
            String s2 = o2.toString();
            result = s1.compareTo(s2);
        }

        return result;
    }
    
}
