/*
 * Receives the settings request's outcome: state string and display message.
 */
package app.network;

public interface SettingsCallback {
    void onResult(String state, String message);
}
