/*
 * Binds a mixed list of episodes and two kinds of native ads into a RecyclerView, picking layout
 * and holder from each item's runtime class. Episode rows also look up the episode's URL in the
 * history table through a SeriesDatabaseHelper owned by the adapter, and get a different
 * background when it is found. Taps call playEpisode and long presses call onEpisodeLongPress on
 * the listener, which must also be an EpisodePlayListener. Exceptions during binding are caught
 * and logged, leaving the row as inflated.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import app.fragments.EpisodePlayListener;
import app.config.SeriesDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds EpisodeDateModel, UnifiedNativeAd and NativeAdDetails objects in display order. The
     * constructor replaces this default with the caller's list.
     */
    public List<Object> items = new ArrayList<>();
    public final Context context;
    public final EpisodeClickListener clickListener;
    public int episodeLayoutRes;
    public int detailsAdLayoutRes;
    public int unifiedAdLayoutRes;
    /**
     * Created in the constructor from the adapter's context and queried on every episode bind.
     */
    public SeriesDatabaseHelper historyDb;

    public EpisodeAdapter(Context context, List<Object> data
            , int episodeLayoutRes
            , int unifiedAdLayoutRes
            , int detailsAdLayoutRes
            , EpisodeClickListener listener) {

        this.context = context;
        this.episodeLayoutRes = episodeLayoutRes;
        this.unifiedAdLayoutRes = unifiedAdLayoutRes;
        this.detailsAdLayoutRes = detailsAdLayoutRes;

        this.items = data;
        clickListener = listener;
        historyDb = new SeriesDatabaseHelper(context);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    // 1: AdMob unified native ad, 2: StartApp native ad, 0: episode item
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

        // These codes must match getItemViewType; any other code gets the episode layout.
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

                View itemView = LayoutInflater.from(parent.getContext()).inflate(episodeLayoutRes, parent, false);

                return new EpisodeViewHolder(itemView);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Catches Throwable, so a failed cast, a database error or a null series model is only
        // logged, and the row is left partly filled.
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

                    final EpisodeViewHolder episodeViewHolder = (EpisodeViewHolder) holder;
                    final EpisodeDateModel item = (EpisodeDateModel) items.get(position);
                    boolean marked = false;
                    // The history lookup runs synchronously inside the bind, once per episode row
                    // shown.
                    SQLiteDatabase db = historyDb.getWritableDatabase();

                    // episodes already in the history table get a different background
                    Cursor myCursor = db.rawQuery("SELECT history_id FROM history WHERE history_id = ?",
                            new String[]{String.valueOf(item.getUrl())});

                    // Any matching row marks the episode. The key is the URL string, so two
                    // episodes with the same URL share the mark. The cursor is closed on both
                    // branches before the result is used.
                    if (myCursor.getCount() > 0) {
                        marked = true;
                        myCursor.close();
                    }else {
                        myCursor.close();
                    }
                    // The background is set on both branches because a recycled row may still
                    // carry the previous item's history background.
                    if(marked){
                        episodeViewHolder.itemView.setBackgroundResource(R.drawable.background_item_history);
                    }else {
                        episodeViewHolder.itemView.setBackgroundResource(R.drawable.background_item_country);
                    }
                    episodeViewHolder.titleText.setText(item.getName());

                    // The poster comes from the parent series, so all episodes of one series show
                    // the same image. A blank URL skips Glide and leaves the ImageView untouched.
                    if (!CommonUtils.isBlank(item.getSeriesModel().getImage())) {

                        Glide.with(context)
                                .load(item.getSeriesModel().getImage())
                                .into(episodeViewHolder.posterImage);
                    }
                    // Click targets are set again on each bind so the row reports the episode it
                    // now shows.
                    episodeViewHolder.itemView.setOnClickListener(givenView ->
                            EpisodeViewHolder.dispatchClick(this.clickListener, item, givenView));

                    // The long-press listener gets the same listener and item as the tap handler.
                    episodeViewHolder.itemView.setOnLongClickListener(
                            new EpisodeLongClickListener(episodeViewHolder, clickListener, item));

                    break;
                }
            }

        } catch (Throwable th) {

            Object[] args = new Object[]{th.getMessage()};
            AppLogger.logger.log("nora_test: EpisodeRecycleAdapter: error = %s", args);
        }
    }

    /**
     * Declares no methods. Dispatch casts it to EpisodePlayListener, so a listener without that
     * interface throws ClassCastException on tap or long press.
     */
    public interface EpisodeClickListener {
    }

    public class EpisodeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView posterImage;

        public EpisodeViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.textView);
            posterImage = view.findViewById(R.id.imageView);
        }

        /**
         * Passes the tapped episode to playEpisode through the EpisodePlayListener cast.
         */
        public static void dispatchClick(EpisodeClickListener listener, Object item, View view) {

            ((EpisodePlayListener)listener).playEpisode(item);
        }
    }
}
