/*
 * Dialog button listener whose onClick ignores both arguments and does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {}

}
