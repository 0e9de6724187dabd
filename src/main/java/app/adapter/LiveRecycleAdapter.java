/*
 * Renders a mixed list in which LiveModel entries are interleaved with Google UnifiedNativeAd and
 * StartApp NativeAdDetails objects, choosing each row's view type from the element's runtime
 * class. getItemViewType maps an element to 0, 1 or 2, onCreateViewHolder inflates the
 * caller-supplied layout for that type, and onBindViewHolder casts the element and holder back to
 * the matching classes. Regular rows get a tap handler and a LiveLongClickListener, and both
 * report the LiveModel to the same LiveClickListener. The list is read in place, so the caller's
 * changes show up on the next count or bind.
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
import com.talroren.liveshai.models.data.LiveModel;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import com.bumptech.glide.Glide;
import app.logging.AppLogger;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements must be LiveModel, UnifiedNativeAd or NativeAdDetails; any other class gets type 0
     * and then fails the LiveModel cast in onBindViewHolder.
     */
    public List<Object> items;
    public final Context context;
    /**
     * Layout ids for view types 0, 1 and 2 in that order; the type 0 layout must contain the
     * textView and imageView ids that LiveViewHolder looks up.
     */
    public int defaultLayoutId;
    public int nativeAdLayoutId;
    public int startAppAdLayoutId;
    public final LiveClickListener listener;

    public LiveRecycleAdapter(Context context, List<Object> liveModels,
                              int defLayoutId,int nativeLayoutId,int unityLayoutId,
                              LiveClickListener listener) {
        this.context = context;
        this.defaultLayoutId = defLayoutId;
        this.nativeAdLayoutId = nativeLayoutId;
        this.startAppAdLayoutId = unityLayoutId;
        this.items = new ArrayList<>() ;
        this.items = liveModels;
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
        // Any other object, including a null element, is reported as type 0 because instanceof is
        // false for null.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder nativeAdViewHolder;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(this.defaultLayoutId, parent, false);
                return new LiveViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(this.nativeAdLayoutId, parent, false);
                nativeAdViewHolder = new UnifiedAdViewHolder(view);
               return nativeAdViewHolder;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(startAppAdLayoutId, parent, false);
                nativeAdViewHolder = new NativeAdViewHolder(view);
                return nativeAdViewHolder;
            // getItemViewType only returns 0, 1 or 2, so this branch is a fallback that still
            // produces a regular row.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(this.defaultLayoutId, parent, false);
                return new LiveViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // Any Throwable during binding, such as a ClassCastException from an unexpected element,
        // is logged and swallowed, leaving the row showing whatever it held before.
        try {

            // The type is recomputed from the element rather than taken from the holder, so the
            // casts below rely on the holder having been created for the same type.
            switch(getItemViewType(position)) {
                case 0:
                    LiveViewHolder liveViewHolder = (LiveViewHolder) holder;
                    LiveModel liveModel = (LiveModel) items.get(position);
                    // item and clickListener are local copies so the lambda below captures this
                    // position's values.
                    Object item = liveModel;
                    liveViewHolder.titleView.setText(liveModel.getName());
                    if (!CommonUtils.isEmpty(liveModel.getImgUrl())) {
                        Glide.with(context).load(liveModel.getImgUrl()).into(liveViewHolder.imageView);
                    }
                    LiveClickListener clickListener = listener;
                    liveViewHolder.itemView.setOnClickListener(view ->
                            liveViewHolder.onItemClick(clickListener, item, view));

                    // A new long-click listener is built on every bind so it carries the model for
                    // this position.
                    liveViewHolder.itemView.setOnLongClickListener(new LiveLongClickListener(
                            liveViewHolder,clickListener,liveModel));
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
            AppLogger.logger.log("dev_test: LiveRecycleAdapter: error = %s", th.getMessage());
        }

    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public LiveViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.textView);
            this.imageView = view.findViewById(R.id.imageView);
        }

        /**
         * Forwards the tapped object to onItemClick; the view argument is not read.
         */
        public static void onItemClick(LiveClickListener liveClickListener, Object obj, View view) {
            liveClickListener.onItemClick(obj);
        }
    }

    /**
     * Callbacks for regular rows only; ad rows get no listeners. onItemLongClick is reached
     * through LiveLongClickListener.
     */
    public interface LiveClickListener {
        void onItemClick(Object obj);
        void onItemLongClick(Object obj);
    }
}
