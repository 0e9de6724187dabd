/*
 * Receives the activation outcome as status, message and data text.
 */
package app.network;

public interface ActivateCallback {

  void onResult(String status, String message, String data);
}
