/*
 * Opens the support chat from the settings contact row by passing a fixed chat address to
 * SettingsFragment.startChatWith for the held fragment.
 */
package app.fragments;

import android.view.View;

public class SupportClickListener implements View.OnClickListener {

	public final SettingsFragment fragment;

	public SupportClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		SettingsFragment.startChatWith(fragment, "support_team_chat.example");
	}

}
