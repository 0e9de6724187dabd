/*
 * Shows a grid of apps fetched by OurAppsTask and lets the user pick a download source for each
 * one. onCreateView inflates the layout, shows the progress bar and starts the task; the task's
 * callback receives a state string and a result string. On "success" the result is parsed as a
 * JSON array of AppModel, shown in a three-column grid, and tapping an app opens a bottom dialog
 * with up to three source options. On any other state the result text is shown in a snackbar. In
 * both cases the progress bar is hidden.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AppAdapter;
import app.network.OurAppsTask;

import com.google.android.material.snackbar.Snackbar;
import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.AppModel;

import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class AppsFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_our_apps, container, false);

        final ContentLoadingProgressBar progressBar = view.findViewById(R.id.progress_bar);
        // Stays visible until the callback runs on either branch.
        progressBar.show();

        // The callback may run after the user has left, so the context is looked up again when an
        // app is tapped, and the failure branch checks for an activity.
        OurAppsTask ourAppsTask = new OurAppsTask(getContext(), (state, result) -> {
            if (state.equals("success")) {
                progressBar.hide();

                ArrayList<AppModel> appModels = new ArrayList<>();
                // A malformed element stops parsing; the apps parsed before it are still shown,
                // and an unparseable result gives an empty grid.
                try {
                    Gson jsonMapper = new Gson();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        appModels.add(jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), AppModel.class));
                    }
                } catch (Exception ignored) {
                }


                RecyclerView allChannels = view.findViewById(R.id.recycleview);
                // Three columns per row.
                allChannels.setLayoutManager(new GridLayoutManager(getContext(), 3));

                AppAdapter appAdapter = new AppAdapter(getContext(), appModels, appModel -> {
                    // Uses the fragment's context at tap time; if the fragment has been detached
                    // the tap does nothing.
                    Context context = getContext();
                    if (context != null) {

                        DialogPlusBuilder dialogPlusBuilder = DialogPlus.newDialog(context);
                        dialogPlusBuilder.setContentHolder(new ViewHolder(R.layout.dialog_app_download_options));
                        // Not expanded, so the dialog takes only the height of its content at the
                        // bottom.
                        dialogPlusBuilder.setExpanded(false);
                        dialogPlusBuilder.setGravity(Gravity.BOTTOM);
                        final DialogPlus dialog = dialogPlusBuilder.create();

                        View dialogView = dialog.getHolderView();

                        // Each of the three options is hidden when its link is empty, and
                        // otherwise opens that link through CommonUtils; an app with no links
                        // shows a dialog with no options.
                        if (CommonUtils.isEmpty(appModel.getUrl())) {
                            dialogView.findViewById(R.id.play_textView).setVisibility(View.GONE);
                        } else {
                            dialogView.findViewById(R.id.play_textView).setOnClickListener(v -> {
                                CommonUtils.openAppLink(dialog, appModel, context, v);
                            });
                        }

                        if (CommonUtils.isEmpty(appModel.getAptoide())) {
                            dialogView.findViewById(R.id.aptoide_textView).setVisibility(View.GONE);
                        } else {
                            dialogView.findViewById(R.id.aptoide_textView).setOnClickListener(v -> {
                                CommonUtils.openAptoideLink(dialog, appModel, context, v);
                            });
                        }

                        if (CommonUtils.isEmpty(appModel.getApkpure())) {
                            dialogView.findViewById(R.id.apkpure_textView).setVisibility(View.GONE);
                        } else {
                            dialogView.findViewById(R.id.apkpure_textView).setOnClickListener(v -> {
                                CommonUtils.openApkpureLink(dialog, appModel, context, v);
                            });
                        }
                        dialog.show();
                    }
                });
                allChannels.setAdapter(appAdapter);

            } else {
                FragmentActivity activity = getActivity();
                // Left before the answer came: there is no screen to show it on.
                if (activity == null) return;
                // On failure the result string itself becomes the message text.
                Snackbar snackbar = Snackbar.make(view, result, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(activity, R.color.Primary_text_white));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                snackbar.show();
                progressBar.hide();
            }


        });

        // The view is returned right away; the list fills in later when the callback runs.
        ourAppsTask.execute();

        return view;
    }


}
