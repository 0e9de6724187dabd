/*
 * Holds the views of a native ad row whose content comes as NativeAdDetails, and fills them each
 * time bindAd is called.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroren.liveshai.R;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import com.bumptech.glide.Glide;
import com.talroren.liveshai.app.utils.CommonUtils;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout containerLayout;
    public ImageView iconView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView ratingView;

    public NativeAdViewHolder(View view) {
        super(view);
        containerLayout = view.findViewById(R.id.container);
        iconView = view.findViewById(com.talroren.liveshai.R.id.ivIcon);
        titleView = view.findViewById(com.talroren.liveshai.R.id.tvTitle);
        descriptionView = view.findViewById(com.talroren.liveshai.R.id.tvDescription);
        ratingView = view.findViewById(com.talroren.liveshai.R.id.tvImageUrl);
    }

    /**
     * Loads the image with Glide only when its URL is not blank. It then sets the title,
     * description and rating text, the rating shown through Float.toString so 4.5 becomes "4.5".
     */
    public void bindAd(Context context, NativeAdDetails adDetails) {

        if (!CommonUtils.isBlank(adDetails.getImageUrl())) {

            Glide.with(context)
                    .load(adDetails.getImageUrl())
                    .into(iconView);
        }

        titleView.setText(adDetails.getTitle());
        descriptionView.setText(adDetails.getDescription());
        ratingView.setText(Float.toString(adDetails.getRating()));

        // Called on every bind, so a recycled container is registered again with whichever ad it
        // now shows.
        adDetails.registerViewForInteraction(containerLayout);
    }
}
