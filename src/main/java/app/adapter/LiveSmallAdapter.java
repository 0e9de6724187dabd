/*
 * Shows LiveModel entries as compact rows and keeps one row highlighted, the one whose id matches
 * the selection stored in AppPreferences. The constructor reads the stored id; each bind sets the
 * row's selected state by comparing the model's id with it and records the row's root layout. A
 * tap first notifies the listener, then rereads the stored id, clears the selected state on every
 * recorded layout and selects the tapped one. A selection saved by the listener during that call
 * is therefore what later binds compare against.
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
import com.talroren.liveshai.models.data.LiveModel;

import com.bumptech.glide.Glide;
import com.talroren.liveshai.app.utils.CommonUtils;
import app.config.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class LiveSmallAdapter extends RecyclerView.Adapter {

    public List<LinearLayout> selectedLayouts = new ArrayList();
    public Context context;
    public ArrayList<LiveModel> items;
    /**
     * Compared with getIdLive() on every bind; it is refreshed only in the constructor and after
     * each tap.
     */
    public String selectedId;
    public final LiveSmallClickListener listener;

    public LiveSmallAdapter(Context context, ArrayList<LiveModel> liveModels,
                            LiveSmallClickListener listener) {
        this.context = context;
        this.items = liveModels;
        this.listener = listener;
        selectedId = AppPreferences.getSelectedLive(context);
    }

    /**
     * Returns the given adapter's context; onBindViewHolder uses it to start the Glide load.
     */
    public static Context getContext(LiveSmallAdapter adapter) {
        return adapter.context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_small, parent, false);
        return new LiveSmallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LiveSmallViewHolder liveViewHolder = (LiveSmallViewHolder) holder;
        // Layouts are recorded so a tap can clear the highlight on every row; contains() keeps a
        // recycled holder from being added twice.
        if (!selectedLayouts.contains(liveViewHolder.rootLayout)) {
            selectedLayouts.add(liveViewHolder.rootLayout);
        }

        LiveModel model = items.get(position);
        LiveSmallClickListener clickListener = this.listener;
        // The model's id is the receiver of equals, so it must be non-null; a null selectedId just
        // leaves the row unselected.
        if (model.getIdLive().equals(selectedId)) {
            // Both branches set the flag because a recycled row keeps the selected state of the
            // model it showed before.
            liveViewHolder.rootLayout.setSelected(true);
        } else {
            liveViewHolder.rootLayout.setSelected(false);
        }
        liveViewHolder.titleView.setText(model.getName());
        if (!CommonUtils.isEmpty(model.getImgUrl())) {
            Glide.with( LiveSmallAdapter.getContext(LiveSmallAdapter.this))
                    .load(model.getImgUrl()).into(liveViewHolder.imageView);
        }

        liveViewHolder.itemView.setOnClickListener(view ->
                liveViewHolder.onItemClick(clickListener, model, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LiveSmallViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView titleView;
        public ImageView imageView;

        public LiveSmallViewHolder(View view) {
            super(view);
            this.rootLayout = view.findViewById(R.id.root_layout);
            this.titleView = view.findViewById(R.id.series_textView);
            this.imageView = view.findViewById(R.id.imageView);
        }

        public void onItemClick(LiveSmallClickListener clickListener, LiveModel slmall,View view) {
            clickListener.onItemClick(slmall);
            // Reread after the listener returns, so an id it saved becomes the one that later
            // binds compare against.
            selectedId = AppPreferences.getSelectedLive(context);

            // Clears every recorded layout, including rows now showing other models, before
            // highlighting the tapped row.
            for (LinearLayout selectedLayout : selectedLayouts) {
                selectedLayout.setSelected(false);
            }
            rootLayout.setSelected(true);
        }
    }

    public interface LiveSmallClickListener {
        void onItemClick(LiveModel liveSmallModel);
    }
}
