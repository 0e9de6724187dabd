/*
 * Receives the live-channel refresh outcome as a status and a message.
 */
package app.network;

public interface LiveCallback {

  void onResult(String status, String message);
}
