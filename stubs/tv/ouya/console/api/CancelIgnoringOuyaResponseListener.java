// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

public abstract class CancelIgnoringOuyaResponseListener<T> implements n<T> {
    @Override
    public void a() {
    }
}
