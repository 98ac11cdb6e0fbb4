/*
 * Lazily created single instance holding one progress listener; notifyProgress forwards a position
 * only when a listener is set. release clears both listener and instance, so the next getInstance
 * returns a fresh holder.
 */
package bridelix.travelalbum.services;

public class ServiceCallbackHolder {

    private static ServiceCallbackHolder sServiceCallbackHolder;

    private ServiceCallbackHolder() {
    }

    public static ServiceCallbackHolder getInstance() {
        if (sServiceCallbackHolder == null) {
            sServiceCallbackHolder = new ServiceCallbackHolder();
        }
        return sServiceCallbackHolder;
    }

    private Listener listener;

    public void notifyProgress(int position) {
        if (listener != null) {
            listener.onProgress(position);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        sServiceCallbackHolder = null;
    }

    public interface Listener {
        void onProgress(int position);
    }
}
