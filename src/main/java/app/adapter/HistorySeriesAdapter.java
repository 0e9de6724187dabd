/*
 * Lists watched episodes mixed with two kinds of native ads in a RecyclerView, showing each
 * episode under its series name with the series poster. View types come from each item's runtime
 * class, and layouts come from the three resource ids given to the constructor. onBindViewHolder
 * fills the holder that matches the type. Taps and long presses reach the listener only after a
 * cast to HistoryItemListener. Binding errors are caught and logged.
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
import com.talroren.liveshai.models.data.EpisodeDateModel;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import com.bumptech.glide.Glide;
import app.logging.AppLogger;
import com.talroren.liveshai.app.utils.CommonUtils;
import app.fragments.HistoryItemListener;

import java.util.ArrayList;
import java.util.List;

public class HistorySeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds EpisodeDateModel and ad objects in display order. The constructor replaces this
     * default with the caller's list.
     */
    public List<Object> items = new ArrayList<>();
    public final Context context;
    public final HistorySeriesClickListener clickListener;
    public int seriesLayoutRes;
    public int detailsAdLayoutRes;
    public int unifiedAdLayoutRes;

    public HistorySeriesAdapter(Context context, List<Object> data
            , int seriesLayoutRes
            , int unifiedAdLayoutRes
            , int detailsAdLayoutRes
            , HistorySeriesClickListener listener) {

        this.context = context;
        this.seriesLayoutRes = seriesLayoutRes;
        this.unifiedAdLayoutRes = unifiedAdLayoutRes;
        this.detailsAdLayoutRes = detailsAdLayoutRes;

        this.items = data;
        clickListener = listener;
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    // 1: AdMob unified native ad, 2: StartApp native ad, 0: history item
    @Override
    public int getItemViewType(int position) {
        // Any object that is neither ad class falls through to 0 and is cast to EpisodeDateModel
        // when bound.
        Object object = items.get(position);

        if (object instanceof UnifiedNativeAd) {

            return 1;
        } else if (object instanceof NativeAdDetails) {

            return 2;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // These codes must match getItemViewType; any other code gets the history row layout.
        switch (viewType) {

            case 1: {

                View adView = LayoutInflater.from(parent.getContext()).inflate(unifiedAdLayoutRes, parent, false);

                return new UnifiedAdViewHolder(adView);
            }

            case 2: {

                View adView = LayoutInflater.from(parent.getContext()).inflate(detailsAdLayoutRes, parent, false);

                return new NativeAdViewHolder(adView);
            }

            default: {

                View itemView = LayoutInflater.from(parent.getContext()).inflate(seriesLayoutRes, parent, false);

                return new HistorySeriesViewHolder(itemView);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Catches Throwable, so a failed cast or a null series model only logs its message and
        // leaves the row partly filled.
        try {

            switch (getItemViewType(position)) {

                case 1: {

                    UnifiedNativeAd unifiedAd = (UnifiedNativeAd) items.get(position);

                    CommonUtils.populateNativeAdView(unifiedAd, ((UnifiedAdViewHolder) holder).adView);

                    break;
                }

                case 2: {

                    NativeAdDetails adDetails = (NativeAdDetails) items.get(position);

                    NativeAdViewHolder adHolder = ((NativeAdViewHolder) holder);

                    adHolder.bindAd(context, adDetails);

                    break;
                }

                default: {

                    final HistorySeriesViewHolder seriesHolder = (HistorySeriesViewHolder) holder;
                    final EpisodeDateModel item = (EpisodeDateModel) items.get(position);

                    // The header shows the series name and the footer the episode name, both read
                    // from the same EpisodeDateModel.
                    seriesHolder.headerText.setText(item.getSeriesModel().getName());
                    seriesHolder.footerText.setText(item.getName());

                    // A blank poster URL skips Glide and leaves the ImageView as it was.
                    if (!CommonUtils.isBlank(item.getSeriesModel().getImage())) {

                        Glide.with(context)
                                .load(item.getSeriesModel().getImage())
                                .into(seriesHolder.imageView);
                    }

                    // Handlers are set again on every bind so a recycled row reports its current
                    // episode.
                    seriesHolder.itemView.setOnClickListener(givenView ->
                            HistorySeriesViewHolder.dispatchClick(this.clickListener, item, givenView));

                    // A new long-press listener is made per bind with the same listener and item.
                    seriesHolder.itemView.setOnLongClickListener(
                            new HistorySeriesLongClickListener(seriesHolder, clickListener, item));

                    break;
                }
            }

        } catch (Throwable th) {

            Object[] args = new Object[]{th.getMessage()};
            AppLogger.logger.log("nora_test: HistorySeriesRecycleAdapter: error = %s", args);
        }
    }

    /**
     * The listener must also implement HistoryItemListener, or clicks throw
     * ClassCastException.
     */
    public interface HistorySeriesClickListener {
        void onItemClick(Object obj);
        void onItemLongClick(Object obj);
    }

    public class HistorySeriesViewHolder extends RecyclerView.ViewHolder {

        public TextView headerText;
        public TextView footerText;
        public ImageView imageView;

        public HistorySeriesViewHolder(View view) {
            super(view);

            headerText = view.findViewById(R.id.header_textView);
            footerText = view.findViewById(R.id.footer_textView);
            imageView = view.findViewById(R.id.imageView);
        }

        /**
         * Calls onItemClick through the HistoryItemListener cast, not through the method of the
         * same name on this interface.
         */
        public static void dispatchClick(HistorySeriesClickListener listener, Object model, View view) {

            ((HistoryItemListener) listener).onItemClick(model);
        }
    }
}
