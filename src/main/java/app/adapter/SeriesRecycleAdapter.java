/*
 * Renders a mixed list in which SeriesModel entries are interleaved with Google UnifiedNativeAd
 * and StartApp NativeAdDetails objects, picking each row's view type from the element's runtime
 * class. getItemViewType maps an element to 0, 1 or 2, onCreateViewHolder inflates the
 * caller-supplied layout for that type, and onBindViewHolder casts the element and holder back to
 * the matching classes. Regular rows show a name and image and report taps and long presses to the
 * same SeriesClickListener, the long press through SeriesLongClickListener. The caller's list is
 * read in place rather than copied.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.SeriesModel;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import com.bumptech.glide.Glide;
import app.logging.AppLogger;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SeriesRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements must be SeriesModel, UnifiedNativeAd or NativeAdDetails; any other class gets type
     * 0 and then fails the SeriesModel cast.
     */
    public List<Object> items;
    public final Context context;
    /**
     * Layout ids for view types 0, 1 and 2 in that order; the type 0 layout must contain the
     * textView and imageView ids that SeriesViewHolder looks up.
     */
    public int defaultLayoutId;
    public int nativeAdLayoutId;
    public int startAppAdLayoutId;
    public final SeriesClickListener listener;

    public SeriesRecycleAdapter(Context context, List<Object> seriesModels,
                                int defLayoutId,int nativeLayoutId,
                                int unityLayoutId, SeriesClickListener listener) {
        this.context = context;
        this.defaultLayoutId = defLayoutId;
        this.nativeAdLayoutId = nativeLayoutId;
        this.startAppAdLayoutId = unityLayoutId;
        this.items = new ArrayList<>() ;
        this.items = seriesModels;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    // 1: Google native ad, 2: StartApp native ad, 0: regular item
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof UnifiedNativeAd) {
            return 1;
        }
        if (items.get(position) instanceof NativeAdDetails) {
            return 2;
        }
        // Any other object, including a null element, falls through to type 0 because instanceof
        // is false for null.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder nativeAdViewHolder;
        View view;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(this.defaultLayoutId, parent, false);
                return new SeriesViewHolder(view);

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(this.nativeAdLayoutId, parent, false);
                 nativeAdViewHolder = new UnifiedAdViewHolder(view);
                return nativeAdViewHolder;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(startAppAdLayoutId, parent, false);
                nativeAdViewHolder = new NativeAdViewHolder(view);
                return nativeAdViewHolder;

            // getItemViewType never returns another value, so this only keeps a regular row as the
            // fallback.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(this.defaultLayoutId, parent, false);
                return new SeriesViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // Any Throwable during binding is logged with its message and swallowed, so a bad element
        // leaves its row with its previous content instead of crashing the list.
        try {

            // The type is recomputed from the element, so the holder casts below rely on it having
            // been created for that same type.
            switch(getItemViewType(position)) {
                case 0:
                    SeriesViewHolder seriesViewHolder = (SeriesViewHolder) holder;
                    SeriesModel seriesModel = (SeriesModel) items.get(position);
                    Object item = seriesModel;
                    seriesViewHolder.titleView.setText(seriesModel.getName());
                    // An empty image string starts no load, leaving the ImageView's current
                    // drawable in place.
                    if (!CommonUtils.isEmpty(seriesModel.getImage())) {
                        Glide.with(context).load(seriesModel.getImage()).into(seriesViewHolder.imageView);
                    }
                    // Local copies let the lambda capture this position's listener and model.
                    SeriesClickListener clickListener = listener;
                    seriesViewHolder.itemView.setOnClickListener(view ->
                            seriesViewHolder.onItemClick(clickListener, item, view));
                    // A new long-click listener per bind carries the model for this position.
                    seriesViewHolder.itemView.setOnLongClickListener(new SeriesLongClickListener(
                            seriesViewHolder, clickListener,seriesModel));
                    break;

                case 1:
                    UnifiedNativeAd unifiedNativeAd  = (UnifiedNativeAd) items.get(position);
                    UnifiedAdViewHolder adHolder =(UnifiedAdViewHolder) holder;
                    // The shared helper fills the Google ad view that the holder found in the
                    // native ad layout.
                    CommonUtils.populateNativeAdView(unifiedNativeAd, adHolder.adView);
                    break;

                case 2:
                    NativeAdDetails nativeAd = (NativeAdDetails) items.get(position);
                    NativeAdViewHolder nativeAdHolder =(NativeAdViewHolder) holder;
                    // The StartApp holder binds its own views and receives the adapter context for
                    // that.
                    nativeAdHolder.bindAd(context,nativeAd);
                    break;
            }

        } catch (Throwable th) {
            AppLogger.logger.log("dev_test: SeriesRecycleAdapter: error = %s", th.getMessage());
        }

    }


    public class SeriesViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public SeriesViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.textView);
            this.imageView = view.findViewById(R.id.imageView);
        }

        /**
         * Forwards the tapped object to onItemClick; the view argument is not read.
         */
        public static void onItemClick(SeriesClickListener seriesClickListener, Object obj, View view) {
            seriesClickListener.onItemClick(obj);
        }
    }

    /**
     * Callbacks for regular rows only; ad rows get no click or long-click handling from this
     * adapter.
     */
    public interface SeriesClickListener {
        void onItemClick(Object obj);
        void onItemLongClick(Object obj);
    }
}
