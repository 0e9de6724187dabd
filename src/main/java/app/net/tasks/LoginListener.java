/*
 * Receives a login outcome, a display message and the returned data string.
 */
package app.net.tasks;

public interface LoginListener {
    void onResultWithData(String result, String message, String userId);
}
