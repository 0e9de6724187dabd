/*
 * Receives a password reset request outcome and the message to show.
 */
package app.net.tasks;

public interface PasswordResetRequestListener {
    void onResult(String result, String message);
}
