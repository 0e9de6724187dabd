/*
 * Callback that reports a request's state and message text.
 */
package app.network;

public interface ShowsByTopicCallback {
    void onResult(String state, String message);
}
