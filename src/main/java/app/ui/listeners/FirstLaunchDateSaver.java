/*
 * DialogPlus dismiss listener that, when the dialog closes, stores the timestamp given at
 * construction under "date_firstlaunch" through the supplied editor and applies it.
 */
package app.ui.listeners;

import android.content.SharedPreferences;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

public final class FirstLaunchDateSaver implements OnDismissListener {

	public final SharedPreferences.Editor editor;
	/**
	 * Fixed at construction, so the saved value is the time of creating the listener, not the time
	 * of dismissal.
	 */
	public final long date;

	public FirstLaunchDateSaver(SharedPreferences.Editor editor, long date) {
		this.editor = editor;
		this.date = date;
	}

	@Override
	public void onDismiss(DialogPlus dialog) {
		editor.putLong("date_firstlaunch", date);
		editor.apply();
	}

}
