/*
 * Receives the app-list request's outcome: state string and message or data.
 */
package app.network;

public interface OurAppsCallback {
    void onResult(String state, String message);
}
