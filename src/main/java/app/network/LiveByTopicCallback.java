/*
 * Receives a request's outcome as a state string and a display message.
 */
package app.network;

public interface LiveByTopicCallback {
    void onResult(String state, String message);
}
