/*
 * Lists the videos of one category with a banner ad row at every sixth adapter position.
 * getItemViewType marks positions 6, 12, 18 and so on as ads, getItemCount adds ad rows to the
 * video count, and getRealPosition turns an adapter position back into a video list index for
 * binding and for tap callbacks. Content rows show a title and a rounded Glide thumbnail, while ad
 * rows build an AdMob AdView once, when the holder is created. A tap on a video row reports the
 * list index through the optional OnClickListenerItem.
 */
package com.syrino.videosongstatus.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syrino.videosongstatus.R;
import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;

import java.util.ArrayList;

public class CategoriesVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Spacing of ad rows in adapter positions, used by getItemViewType, getItemCount and
     * getRealPosition, so changing it changes all three together.
     */
    private static final int LIST_AD_DELTA = 6;
    private static final int CONTENT = 0;
    private static final int AD = 1;

    private FragmentActivity activity;
    private ArrayList<Video> categoryVideoList;
    private OnClickListenerItem onClickListenerItem;

    public CategoriesVideoAdapter(FragmentActivity activity, ArrayList<Video> categoryVideoList) {
        this.activity = activity;
        this.categoryVideoList = categoryVideoList;
    }

    /**
     * Optional; taps on rows do nothing while it is null.
     */
    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is one of the two ids returned by getItemViewType.
        switch (viewType) {
            case CONTENT:
                viewHolder = new RecommendHolder(inflater.inflate(R.layout.item_cat_image, parent, false));
                break;
            case AD:
                viewHolder = new ViewHolderAdMob(inflater.inflate(R.layout.list_item_admob, parent, false));
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The list index is computed before the type check, so for the ad row at position 6 it
        // fetches the video at index 5, which the AD branch does not use.
        Video video = categoryVideoList.get(getRealPosition(position));
        switch (holder.getItemViewType()) {

            case CONTENT:
                final RecommendHolder recommendHolder = (RecommendHolder) holder;
                recommendHolder.txtVideoTitle.setText(video.getName());

                // Errors thrown while building the Glide request are only logged, leaving the row
                // with its title and no thumbnail.
                try
                {
                    Glide.with(activity)
                            .load(video.getThumb())
                            .apply(new RequestOptions().placeholder(R.color.black)
                                    .error(R.color.black).optionalTransform(new RoundedCorners(5)))
                            .listener(new VideoThumbListener())
                            .into(recommendHolder.imgThumbVideo);
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
                // Each bind replaces the listener from the row's previous use. The position
                // captured here is mapped at tap time, so adapter position 13 reports index 13 -
                // 13 / 6 = 11.
                recommendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListenerItem != null) {
                            onClickListenerItem.onClickedItem(getRealPosition(position));
                        }
                    }
                });
                break;
            case AD:
                break;

        }
    }

    // Maps an adapter position to a list index, skipping the interleaved ad rows
    private int getRealPosition(int position) {
        // Subtracts one for each ad position up to this one: position 7 gives 7 - 1 = 6, and
        // position 12 (an ad) gives 12 - 2 = 10, the same index as position 11.
        return position - (position / LIST_AD_DELTA);
    }

    @Override
    public int getItemCount() {
        // Up to LIST_AD_DELTA videos add no ad rows. After the first six, each ad row is followed
        // by five videos: 13 videos add (13 - 2) / 5 = 2 rows, making 15, and 17 add 3, making 20.
        int adRowCount = 0;
        if (categoryVideoList.size() > 0) {
            if (categoryVideoList.size() > LIST_AD_DELTA) {
                adRowCount = (categoryVideoList.size() - 2) / (LIST_AD_DELTA - 1);
            } else {
                adRowCount = 0;
            }

        }
        return categoryVideoList.size() + adRowCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is excluded, since 0 % 6 == 0 would otherwise make the first row an ad.
        if (position > 0 && position % LIST_AD_DELTA == 0) {
            return AD;
        }
        return CONTENT;
    }


    /**
     * Both callbacks return false, so Glide itself puts the thumbnail or the black error drawable
     * into the view.
     */
    class VideoThumbListener implements RequestListener<Drawable> {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

            return false;
        }
    }


    /**
     * Holds the thumbnail and title views, looked up once when the row layout is inflated.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder {
        protected ImageView imgThumbVideo;
        TextView txtVideoTitle;


        RecommendHolder(View itemView) {
            super(itemView);
            imgThumbVideo = itemView.findViewById(R.id.imgThumbVideo);
            txtVideoTitle = itemView.findViewById(R.id.txtVideoTitle);

        }
    }


    /**
     * The AdView is created and its request sent in the constructor, so each inflated ad row loads
     * one ad and keeps it when recycled, since onBindViewHolder does nothing for AD rows. Any
     * exception while building or loading the ad is logged and the row stays empty.
     */
    public class ViewHolderAdMob extends RecyclerView.ViewHolder {
        LinearLayout linearAds;
        ViewHolderAdMob(View itemView) {
            super(itemView);
            linearAds = itemView.findViewById(R.id.linearAds);

            try {
                AdView mAdView = new AdView(activity);
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                mAdView.setAdUnitId(Constants.ADS_ADMOB_BANNER_ID);
                AdRequest adRequest = new AdRequest.Builder().build();
                linearAds.addView(mAdView);
                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Receives the video list index of a tapped content row, not its adapter position.
     */
    public interface OnClickListenerItem
    {
        void onClickedItem(int position);
    }
}
