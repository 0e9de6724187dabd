/*
 * Receives the stream request's outcome: state string and message or data.
 */
package app.network;

public interface ShowStreamCallback {
    void onResult(String state, String message);
}
