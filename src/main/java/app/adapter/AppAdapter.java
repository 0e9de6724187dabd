/*
 * Shows a list of AppModel entries as title-and-image rows inflated from item_app, and passes a
 * tap on a row to the AppClickListener given at construction. Each bind records the row's root
 * layout, loads the image with Glide only when the image string is non-empty, and installs a click
 * handler that captures that position's model. The adapter reads the caller's list in place, so
 * getItemCount reflects whatever that list holds when it is called.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.AppModel;

import com.bumptech.glide.Glide;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter {

    /**
     * Root layouts of bound rows. The contains() check keeps a recycled holder's layout from being
     * stored twice, so the list grows only with the number of distinct holders.
     */
    public List<LinearLayout> selectedLayouts = new ArrayList();
    public Context context;
    public ArrayList<AppModel> items;
    public final AppClickListener listener;

    public AppAdapter(Context context, ArrayList<AppModel> apps, AppClickListener listener) {
        this.context = context;
        this.items = apps;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_app, viewGroup, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AppViewHolder appViewHolder = (AppViewHolder) holder;
        if (!selectedLayouts.contains(appViewHolder.rootLayout)) {
            selectedLayouts.add(appViewHolder.rootLayout);
        }

        AppModel model = items.get(position);
        AppClickListener clickListener = this.listener;
        appViewHolder.titleView.setText(model.getTitle());
        // When the image string is empty no load is started, so the ImageView keeps whatever
        // drawable it already has.
        if (!CommonUtils.isEmpty(model.getImage())) {
            Glide.with(context).load(model.getImage()).into(appViewHolder.imageView);
        }

        // The listener and model are captured on each bind, so a recycled row always reports the
        // model it was most recently bound to.
        appViewHolder.itemView.setOnClickListener(view ->
                appViewHolder.onItemClick(clickListener, model, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder  {

        public LinearLayout rootLayout;
        public TextView titleView;
        public ImageView imageView;

        public AppViewHolder(View view) {
            super(view);
            this.rootLayout = view.findViewById(R.id.root_layout);
            this.titleView = view.findViewById(R.id.textView);
            this.imageView = view.findViewById(R.id.imageView);
        }
        /**
         * Hands the model straight to the listener; the view argument is not read.
         */
        public static void onItemClick(AppClickListener appClickListener, AppModel model, View view) {
            appClickListener.onItemClick(model);
        }
    }

    public interface AppClickListener {
        void onItemClick(AppModel model);
    }

}
