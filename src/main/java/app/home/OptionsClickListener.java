/*
 * Home-screen click handler that opens the authentication dialog, created with a true flag. It
 * does this only when UserStatus reports a registered user; other users get no response.
 */
package app.home;

import android.view.View;

import com.talroren.liveshai.activities.HomeActivity;

import app.auth.AuthenticationDialog;
import app.config.UserStatus;

public class OptionsClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public OptionsClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (UserStatus.isRegistered(activity.getApplicationContext())) {
            AuthenticationDialog dialog = AuthenticationDialog.newInstance(activity.getApplicationContext(), true);
            // Shown through the activity's framework fragment manager and tagged with this class's
            // simple name.
            dialog.show(activity.getFragmentManager(), OptionsClickListener.class.getSimpleName());
        }
    }
}
