/*
 * Binds a mixed list of country entries and two kinds of native ads into a RecyclerView, choosing
 * layout and holder from each item's runtime class. getItemViewType maps each object to a code,
 * onCreateViewHolder inflates the layout resource given to the constructor for that code, and
 * onBindViewHolder fills the holder. Country rows pass taps and long presses to the listener,
 * which must also be a CountryItemListener for the casts to succeed. Any exception during binding
 * is caught and logged, so a bad item leaves its row as inflated instead of stopping the list.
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
import com.talroren.liveshai.models.data.CountryModel;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import app.logging.AppLogger;
import com.talroren.liveshai.app.utils.CommonUtils;
import app.fragments.CountryItemListener;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds CountryModel, UnifiedNativeAd and NativeAdDetails objects in display order. The
     * constructor replaces this default with the caller's list itself, so changes the caller makes
     * to that list are what the adapter reads.
     */
    public List<Object> items = new ArrayList<>();
    public final Context context;
    public final ItemClickListener clickListener;
    public int countryLayoutRes;
    public int detailsAdLayoutRes;
    public int unifiedAdLayoutRes;

    public CountryAdapter(Context context, List<Object> data
            , int countryLayoutRes
            , int unifiedAdsLayoutRes
            , int detailsAdLayoutRes
            , ItemClickListener listener) {

        this.context = context;
        this.countryLayoutRes = countryLayoutRes;
        this.unifiedAdLayoutRes = unifiedAdsLayoutRes;
        this.detailsAdLayoutRes = detailsAdLayoutRes;
        this.items = data;
        clickListener = listener;
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    // 1: AdMob unified native ad, 2: StartApp native ad, 0: country item
    @Override
    public int getItemViewType(int position) {
        // Any object that is neither ad class falls through to 0 and is later cast to CountryModel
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

        // These codes must match the ones getItemViewType returns; any other code gets the country
        // layout and holder.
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

                View itemView = LayoutInflater.from(parent.getContext()).inflate(countryLayoutRes, parent, false);

                return new CountryViewHolder(itemView);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Catches Throwable, so a failed cast or an error from ad or text binding is logged with
        // only its message and the row stays unfilled.
        try {

            switch (getItemViewType(position)) {

                case 1: {

                    UnifiedNativeAd unifiedAd = (UnifiedNativeAd) items.get(position);

                    // Passes the ad and the holder's UnifiedNativeAdView, whose asset views were
                    // wired when the holder was created, to CommonUtils to fill.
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

                    final CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
                    final CountryModel item = (CountryModel) items.get(position);
                    countryViewHolder.nameText.setText(item.getName());
                    countryViewHolder.flagImage.setImageResource(item.getFlagResId());

                    // The tap handler is set on every bind so a recycled row always reports the
                    // country now at its position.
                    countryViewHolder.itemView.setOnClickListener(givenView ->
                            CountryViewHolder.dispatchClick(this.clickListener, item, givenView));

                    // A new long-press listener is made per bind, carrying the same listener and
                    // item as the tap handler.
                    countryViewHolder.itemView.setOnLongClickListener(
                            new CountryLongClickListener(countryViewHolder, clickListener, item));

                    break;
                }
            }

        } catch (Throwable th) {

            Object[] args = new Object[]{th.getMessage()};
            AppLogger.logger.log("nora_test: CountryRecycleAdapter: error = %s", args);
        }
    }

    /**
     * Declares no methods. Dispatch casts the listener to CountryItemListener, so any listener
     * passed in must implement that as well or a tap or long press throws ClassCastException.
     */
    public interface ItemClickListener {
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView flagImage;

        public CountryViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.textView);
            flagImage = view.findViewById(R.id.imageView);
        }

        /**
         * Forwards the tapped country to onCountryClick through the CountryItemListener cast.
         */
        public static void dispatchClick(ItemClickListener listener, Object model, View view) {

            ((CountryItemListener)listener).onCountryClick(model);
        }
    }
}
