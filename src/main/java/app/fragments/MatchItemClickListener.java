/*
 * Handles taps on match rows in MatchesOfDayFragment. A match with a blank URL, or a tap while the
 * fragment has no context, shows a "not available yet" snackbar. Otherwise, depending on two
 * preference flags, it either opens a fixed channel from the cached live list or hands the match
 * URL to an external app.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MatchesRecycleAdapter;
import app.config.AppPreferences;

import com.google.android.material.snackbar.Snackbar;
import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.LiveModel;
import com.talroren.liveshai.models.data.MatchModel;

import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;

public class MatchItemClickListener implements MatchItemHandler {

    /**
     * fragment supplies the context, resources and activity; recyclerView anchors the snackbar.
     */
    public final MatchesOfDayFragment fragment;
    public final RecyclerView recyclerView;

    public MatchItemClickListener(MatchesOfDayFragment fragment, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onItemClick(Object obj) {
        MatchModel match = (MatchModel) obj;

        Context context = fragment.getContext();
        // A blank URL and a missing context both lead to the same message.
        if (context == null || CommonUtils.isBlank(match.getUrl())) {
            //url is not available yet
            String messageEmpty = fragment.getResources().getString(R.string.message_broadcast_is_not_available_yet);
            FragmentActivity activity = fragment.getActivity();
            Snackbar snackbar = Snackbar.make(recyclerView, messageEmpty, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbar.show();
        } else {
            // Either the showIcons setting or the install-from-update flag sends the tap to the
            // cached channel list instead of the match URL.
            if (AppPreferences.getSettings(fragment.getContext()).isShowIcons() || AppPreferences.isInstalledFromUpdate(fragment.getContext())) {
                //search for the beinsport1 channel
                ArrayList<LiveModel> channels = AppPreferences.getLiveChannels(fragment.getContext(), "tv", "ar_4");
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).getIdLive().equals("live_tv_beinsport1")) {
                        CommonUtils.openLive(fragment.getContext(), channels.get(i));
                        return;
                    }
                }
            } else {
                // Opens the match URL with ACTION_VIEW, leaving the choice of app to the system.
                Uri uri = Uri.parse(match.getUrl());
                Intent goToExternalVideoPlayer = new Intent(Intent.ACTION_VIEW, uri);
                fragment.startActivity(goToExternalVideoPlayer);
            }
        }
    }

    @Override
    public void onItemHidden(Object obj) {

    }

}
