/*
 * Receives the series refresh outcome as a status and a message.
 */
package app.network;

public interface SeriesCallback {

  void onResult(String status, String message);
}
