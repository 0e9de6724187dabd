/*
 * Ends the app's process through System.exit(0) on any click of the view it is attached to.
 */
package app.home;

import android.view.View;

import com.talroren.liveshai.activities.HomeActivity;

public class ExitClickListener implements View.OnClickListener {

    public ExitClickListener(HomeActivity activity) {
    }

    @Override
    public void onClick(View v) {
        System.exit(0);
    }
}
