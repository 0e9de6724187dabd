package app.logging;

import android.util.Log;

/**
 * The app's debug log. Messages are format strings ("%s", "%n") filled with the given values.
 */
public class AppLogger {
    public static final AppLogger logger = new AppLogger();
    private static final String TAG = "LiveShai";

    public void log(String message, Object... args) {
        try {
            Log.d(TAG, args.length == 0 ? message : String.format(message, args));
        } catch (RuntimeException e) {
            Log.d(TAG, message);
        }
    }

    public void log(Throwable throwable, String message) {
        Log.d(TAG, message, throwable);
    }
}
