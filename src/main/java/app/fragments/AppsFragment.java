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

import d.f.b.f.h0.j0;
import d.f.d.k_2;
import dialogplus.a_2;
import dialogplus.e_2;
import dialogplus.y;

import java.util.ArrayList;

import org.json.JSONArray;

public class AppsFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_our_apps, container, false);

        final ContentLoadingProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.show();

        OurAppsTask ourAppsTask = new OurAppsTask(getContext(), (state, result) -> {
            if (state.equals("success")) {
                progressBar.hide();

                ArrayList<AppModel> appModels = new ArrayList<>();
                try {
                    k_2 jsonMapper = new k_2();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        appModels.add(jsonMapper.a(jsonArray.getJSONObject(i).toString(), AppModel.class));
                    }
                } catch (Exception ignored) {
                }


                RecyclerView allChannels = view.findViewById(R.id.recycleview);
                allChannels.setLayoutManager(new GridLayoutManager(getContext(), 3));

                AppAdapter appAdapter = new AppAdapter(getContext(), appModels, appModel -> {
                    Context context = getContext();
                    if (context != null) {

                        e_2 dialogPlusBuilder = new e_2(context);
                        dialogPlusBuilder.i = new y(R.layout.dialog_app_download_options);
                        dialogPlusBuilder.s = false;
                        dialogPlusBuilder.a(Gravity.BOTTOM);
                        final a_2 dialog = dialogPlusBuilder.a();

                        View dialogView = dialog.b();

                        if (j0.b(appModel.getUrl())) {
                            dialogView.findViewById(R.id.play_textView).setVisibility(View.GONE);
                        } else {
                            dialogView.findViewById(R.id.play_textView).setOnClickListener(v -> {
                                j0.a(dialog, appModel, context, v);
                            });
                        }

                        if (j0.b(appModel.getAptoide())) {
                            dialogView.findViewById(R.id.aptoide_textView).setVisibility(View.GONE);
                        } else {
                            dialogView.findViewById(R.id.aptoide_textView).setOnClickListener(v -> {
                                j0.b(dialog, appModel, context, v);
                            });
                        }

                        if (j0.b(appModel.getApkpure())) {
                            dialogView.findViewById(R.id.apkpure_textView).setVisibility(View.GONE);
                        } else {
                            dialogView.findViewById(R.id.apkpure_textView).setOnClickListener(v -> {
                                j0.c(dialog, appModel, context, v);
                            });
                        }
                        dialog.d();
                    }
                });
                allChannels.setAdapter(appAdapter);

            } else {
                FragmentActivity activity = getActivity();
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

        ourAppsTask.execute();

        return view;
    }


}
