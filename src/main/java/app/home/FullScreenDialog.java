/*
 * Dialog tied to a ShowActivity. On back press it first leaves the activity's fullscreen mode if
 * that is active, then handles back as usual.
 */
package app.home;

import android.app.Dialog;
import android.content.Context;

import com.talroren.liveshai.activities.ShowActivity;

public class FullScreenDialog extends Dialog {
    public final ShowActivity activity;

    public FullScreenDialog(ShowActivity showActivity, Context context, int themeResId) {
        super(context, themeResId);

        activity = showActivity;

    }

    @Override
    public void onBackPressed() {
        if (activity.isFullscreen) {
            activity.exitFullscreen();
        }
        // Runs in both cases, so one press can both leave fullscreen and cancel a cancelable
        // dialog.
        super.onBackPressed();
    }

}
