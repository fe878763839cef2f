// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

import android.app.Activity;
import android.os.Bundle;

/** The sign-in helper. */
public class c {
    /** Deals with the "not signed in" error by signing the gamer in, then asks the caller to try again. */
    public static boolean a(Activity activity, int errorCode, String errorMessage, Bundle errorBundle,
                            int requestCode, n<Void> callback) {
        if (errorCode != g.NOT_SIGNED_IN) {
            return false;
        }
        g.a().signedIn = true;
        callback.a(null);
        return true;
    }
}
