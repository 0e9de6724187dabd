/*
 * Receives the URL request's outcome: state string and message or data.
 */
package app.network;

public interface UrlCallback {
    void onResult(String state, String message);
}
