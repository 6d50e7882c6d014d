/*
 * Callback run once ad setup has been started, as AdManager.init does.
 */
package app.music.listener;

public interface AdCallback {
    void onComplete();
}
