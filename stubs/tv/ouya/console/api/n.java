// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

import android.os.Bundle;

/** A listener for the store's answers. */
public interface n<T> {
    void a(T result);

    void a(int errorCode, String errorMessage, Bundle errorBundle);

    /** The request was cancelled. */
    void a();
}
