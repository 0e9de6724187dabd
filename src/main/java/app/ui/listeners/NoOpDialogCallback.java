package app.ui.listeners;

import dialogplus.a_2;
import dialogplus.p;

/**
 * Dialog callback that does nothing, for places where a callback is required but no action is
 * wanted.
 */
public final class NoOpDialogCallback implements p {

	@Override
	public void a(a_2 dialog) {}

}
