/*
 * Receives the topic-list request's outcome: state string and display message.
 */
package app.network;

public interface LiveTopicsCallback {
    void onResult(String state, String message);
}
