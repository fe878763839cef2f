// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

import android.content.Context;

public class m {
    /** The identifier of the purchase that the store refused and left pending, once; null when there is none. */
    public static String a(Context context) {
        g store = g.a();
        String identifier = store.refused;
        store.refused = null;
        return identifier;
    }
}
