/*
 * Renders a list that mixes MatchModel entries with Google UnifiedNativeAd and StartApp
 * NativeAdDetails objects, picking each row's view type from the element's class. getItemViewType
 * maps an element to 0, 1 or 2, onCreateViewHolder inflates the caller-supplied layout for that
 * type, and onBindViewHolder casts the element and holder back to the matching classes. Regular
 * rows show two team names, optional scores, a date, a topic and two logos. Taps and long presses
 * go to the MatchClickListener, which must also be a MatchItemHandler because both paths cast to
 * it. A failure while binding is logged and dropped.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talroren.liveshai.R;
import com.talroren.liveshai.models.data.MatchModel;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import app.fragments.MatchItemHandler;
import com.bumptech.glide.Glide;
import app.logging.AppLogger;
import com.talroren.liveshai.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchesRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Caller's list, read in place; an element that is not a MatchModel or one of the two ad
     * classes fails the MatchModel cast in the type 0 bind, and its row is left unchanged.
     */
    public List<Object> items;
    public final Context context;
    /**
     * Layout ids for view types 0, 1 and 2; the type 0 layout must supply every id MatchViewHolder
     * looks up.
     */
    public int defaultLayoutId;
    public int nativeAdLayoutId;
    public int startAppAdLayoutId;
    /**
     * MatchClickListener declares no methods, so this object is only usable through the
     * MatchItemHandler casts in the click paths.
     */
    public final MatchClickListener listener;


    public MatchesRecycleAdapter( Context context, List<Object> matchModels,
                                  int defLayoutId,int nativeLayoutId,int unityLayoutId,
                                  MatchClickListener listener){
        this.context = context;
        this.defaultLayoutId = defLayoutId;
        this.nativeAdLayoutId = nativeLayoutId;
        this.startAppAdLayoutId = unityLayoutId;
        this.items = new ArrayList<>() ;
        this.items = matchModels;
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

        // A null element also gets type 0; binding it then throws inside the try block and is only
        // logged.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder vh;
        View view;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(this.defaultLayoutId, viewGroup, false);
                vh= new MatchViewHolder(view);
                return vh;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(this.nativeAdLayoutId, viewGroup, false);
                vh = new UnifiedAdViewHolder(view);
                return vh;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(startAppAdLayoutId, viewGroup, false);
                vh = new NativeAdViewHolder(view);
                return vh;

            // Unreachable for the values getItemViewType returns; it falls back to a regular match
            // row.
            default:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(this.defaultLayoutId, viewGroup, false);
                vh = new MatchViewHolder(view);
                return vh;
        }

    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        try {

            // The casts below assume the holder was created for the type recomputed here from the
            // element.
            switch(getItemViewType(position)) {
                case 0:
                    MatchViewHolder latestMatchViewHolder = (MatchViewHolder) holder;
                    MatchModel matchModel = (MatchModel) items.get(position);
                    Object item = matchModel;

                    // Names, topic and logos are set only when non-empty, so an empty value leaves
                    // the recycled view's previous text or image in place; scores and date are
                    // hidden with GONE instead.
                    if (!CommonUtils.isEmpty(matchModel.getFirstTeam())) {
                        latestMatchViewHolder.homeName.setText(matchModel.getFirstTeam());
                    }
                    if (!CommonUtils.isEmpty(matchModel.getSecondtTeam())) {
                        latestMatchViewHolder.awayName.setText(matchModel.getSecondtTeam());
                    }
                    // VISIBLE is set again each time because an earlier bind of this recycled row
                    // may have hidden the view.
                    if (!CommonUtils.isEmpty(matchModel.getFirstTeamScore())) {
                        latestMatchViewHolder.homeResult.setText(matchModel.getFirstTeamScore());
                        latestMatchViewHolder.homeResult.setVisibility(View.VISIBLE);
                    } else {
                        latestMatchViewHolder.homeResult.setVisibility(View.GONE);
                    }
                    if (!CommonUtils.isEmpty(matchModel.getSecondtTeamScore())) {
                        latestMatchViewHolder.awayResult.setText(matchModel.getSecondtTeamScore());
                        latestMatchViewHolder.awayResult.setVisibility(View.VISIBLE);
                    } else {
                        latestMatchViewHolder.awayResult.setVisibility(View.GONE);
                    }
                    if (!CommonUtils.isEmpty(matchModel.getDate())) {
                        latestMatchViewHolder.dateView.setText(matchModel.getDate());
                        latestMatchViewHolder.dateView.setVisibility(View.VISIBLE);
                        // A date equal to the fixed literal gets the accent colour, and any other
                        // date the white primary text colour. Setting a colour in both branches
                        // stops a recycled row from keeping the accent.
                        if (matchModel.getDate().equals("جارية حاليا")){
                            latestMatchViewHolder.dateView.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
                        }else { latestMatchViewHolder.dateView.setTextColor(ContextCompat.getColor(context,R.color.Primary_text_white));
                        }
                    } else {
                        latestMatchViewHolder.dateView.setVisibility(View.GONE);
                    }
                    if (!CommonUtils.isEmpty(matchModel.getTopic())) {
                        latestMatchViewHolder.topicView.setText(matchModel.getTopic());
                    }
                    if (!CommonUtils.isEmpty(matchModel.getFirstTeamImage())) {
                        Glide.with(context).load(matchModel.getFirstTeamImage()).into(latestMatchViewHolder.homeLogo);
                    }
                    if (!CommonUtils.isEmpty(matchModel.getSecondtTeamImage())) {
                        Glide.with(context).load(matchModel.getSecondtTeamImage()).into(latestMatchViewHolder.awayLogo);
                    }

                        // The listener and this model are captured by the tap lambda and the
                        // long-press listener, so each row reports its own model.
                        MatchClickListener clickListener = listener;
                        latestMatchViewHolder.itemView.setOnClickListener(view ->
                                latestMatchViewHolder.onItemClick(clickListener, item,view));
                        // A long press goes to MatchItemHandler.onItemHidden rather than a click
                        // callback.
                        latestMatchViewHolder.itemView.setOnLongClickListener(new MatchLongClickListener(
                                latestMatchViewHolder,clickListener,matchModel));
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
            AppLogger.logger.log("dev_test: MatchesRecycleAdapter: error = %s", th.getMessage());
        }

    }

    public class MatchViewHolder extends RecyclerView.ViewHolder {
        public TextView homeName;
        public TextView awayName;
        public TextView homeResult;
        public TextView awayResult;
        public TextView topicView;
        public TextView dateView;
        public ImageView homeLogo;
        public ImageView awayLogo;

        public MatchViewHolder(View view) {
            super(view);
            LinearLayout cardView = view.findViewById(R.id.root_layout);
            // The textView_1 and imageView_1 views hold the first team and the _2 views the
            // second, matching getFirstTeam and getSecondtTeam in the bind.
            this.homeName = view.findViewById(R.id.textView_1_name);
            this.awayName = view.findViewById(R.id.textView_2_name);
            this.homeResult = view.findViewById(R.id.textView_1_result);
            this.awayResult = view.findViewById(R.id.textView_2_result);
            this.dateView = view.findViewById(R.id.textView_date);
            this.topicView = view.findViewById(R.id.textView_topic);
            this.homeLogo = view.findViewById(R.id.imageView_1);
            this.awayLogo = view.findViewById(R.id.imageView_2);
        }
        /**
         * The cast requires the listener to implement MatchItemHandler. A tap runs outside the
         * bind's try block, so a failing cast is not caught by it.
         */
        public static void onItemClick(MatchClickListener liveClickListener, Object obj, View view) {
            ((MatchItemHandler) liveClickListener).onItemClick(obj);
        }

    }
    // Marker type; the callbacks are dispatched through MatchItemHandler
    public  interface MatchClickListener {
    }

}
