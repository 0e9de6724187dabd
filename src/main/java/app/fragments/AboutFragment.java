package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talroren.liveshai.R;
import com.talroren.liveshai.activities.HomeActivity;
import com.talroren.liveshai.app.utils.CommonUtils;

import app.chat.store.AppVersion;
import app.config.AppPreferences;

/**
 * About screen: the app's version and a link to the developer's page from the settings.
 */
public class AboutFragment extends Fragment {

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView versionText = view.findViewById(R.id.version_textView);
        versionText.setText(getString(R.string.about_version, AppVersion.getAppVersion(getContext())));

        // The developer row opens the page the settings name, read again on every click.
        view.findViewById(R.id.developer_textView).setOnClickListener(v ->
                CommonUtils.openUrl(getContext(), AppPreferences.getSettings(getContext()).getDeveloperFacebookUrl()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            HomeActivity.instance.setActionBarTitle(getString(R.string.about_title));
        }
    }
}
