// Stand-in for afinal's AjaxCallBack: the app subclasses it and calls super, so every method is concrete.
package net.tsz.afinal.http;

/**
 * afinal's class also has onStart and progress settings.
 */
public abstract class AjaxCallBack<T> {
    /** count is the total size in bytes (only reported when known), current the bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for a refused request, 0 for a network or file error. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
