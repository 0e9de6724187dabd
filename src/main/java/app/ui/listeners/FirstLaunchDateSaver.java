package app.ui.listeners;

import android.content.SharedPreferences;

import dialogplus.a_2;
import dialogplus.p;

/**
 * Records the first-launch timestamp. It stores the value given at construction, not the time the
 * callback fires.
 */
public final class FirstLaunchDateSaver implements p {

	public final SharedPreferences.Editor editor;
	public final long date;

	public FirstLaunchDateSaver(SharedPreferences.Editor editor, long date) {
		this.editor = editor;
		this.date = date;
	}

	@Override
	public void a(a_2 dialog) {
		editor.putLong("date_firstlaunch", date);
		editor.apply();
	}

}
