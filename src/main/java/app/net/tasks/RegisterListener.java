/*
 * Receives a registration outcome, a message and the server's data string.
 */
package app.net.tasks;

public interface RegisterListener {
    void onResultWithData(String result, String message, String userId);
}
