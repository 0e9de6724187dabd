/*
 * On tap, reads the tutorial video URL from the stored settings and opens it through
 * CommonUtils.openVideo, using the held fragment's context. SettingsFragment attaches it only when
 * that URL was non-empty when the view was created.
 */
package app.fragments;

import android.view.View;

import app.config.AppPreferences;
import com.talroren.liveshai.app.utils.CommonUtils;

public class VideoClickListener implements View.OnClickListener {

	public final SettingsFragment fragment;

	public VideoClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		CommonUtils.openVideo(fragment.getContext(), AppPreferences.getSettings(fragment.getContext()).getTutorialVideo());
	}

}
