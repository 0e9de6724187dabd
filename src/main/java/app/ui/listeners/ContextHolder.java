/*
 * Immutable holder for a single Context reference, set at construction.
 */
package app.ui.listeners;

import android.content.Context;

public final class ContextHolder {

	public final Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}

}
