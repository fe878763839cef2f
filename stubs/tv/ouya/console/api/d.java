// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

import android.content.Context;
import android.util.Log;

/** The controller: set up, and its cursor shown or hidden. The stand-in only logs what it is asked. */
public class d {
    public static void a(Context context) {
        Log.d(g.TAG, "controller set up");
    }

    public static void a(boolean cursorShown) {
        Log.d(g.TAG, cursorShown ? "cursor shown" : "cursor hidden");
    }
}
