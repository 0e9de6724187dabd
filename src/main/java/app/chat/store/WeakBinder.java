/*
 * A Binder subclass whose constructor accepts a service of any type.
 */
package app.chat.store;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class WeakBinder<S> extends Binder {

    public WeakBinder(S service) {
        new WeakReference<>(service);
    }
}
