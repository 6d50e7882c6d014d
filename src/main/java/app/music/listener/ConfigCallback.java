/*
 * Callback for a plain request: onStart, then a result flag, a success flag and a message.
 */
package app.music.listener;

public interface ConfigCallback {
    void onStart();

    void onEnd(String result, String success, String message);
}
