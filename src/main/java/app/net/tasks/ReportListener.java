/*
 * Receives the outcome of a report and the message to show.
 */
package app.net.tasks;

public interface ReportListener {
    void onResult(String result, String message);
}
