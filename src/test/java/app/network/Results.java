package app.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Waits for the app's AsyncTasks: they run on a real background thread and report on the paused main looper. */
final class Results {
    private Results() {
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts a task whose callback sets the reference, and returns what the callback got. */
    static String[] run(Consumer<AtomicReference<String[]>> start) {
        AtomicReference<String[]> result = new AtomicReference<>();
        start.accept(result);
        await(() -> result.get() != null);
        return result.get();
    }
}
