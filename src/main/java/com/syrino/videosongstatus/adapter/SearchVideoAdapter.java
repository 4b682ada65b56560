/*
 * Lists search results as RecyclerView rows with a title and a Glide thumbnail, and reserves every
 * adapter position that is a nonzero multiple of six for a banner row. getItemViewType classifies
 * a position, onCreateViewHolder inflates the matching layout, and onBindViewHolder finds the
 * result through getRealPosition, which undoes the ad offset. Whether an ad row shows a banner,
 * and from which network, is read from Constants.ADS_STATUS and Constants.ADS_TYPE when the holder
 * is created. Taps are handed to an optional OnClickListenerItem as indices into the result list.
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

public class SearchVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD = 1;
    private static final int CONTENT = 0;
    /**
     * The spacing used by the ad test and the index mapping; the 2 and 5 in getItemCount assume it
     * is six.
     */
    private static final int LIST_AD_DELTA = 6;
    private FragmentActivity activity;
    private OnClickListenerItem onClickListenerItem;
    /**
     * Shared by reference with the caller and read on each count and bind, so changes to it need a
     * notify call on this adapter.
     */
    private ArrayList<Video> searchVideoList;

    public SearchVideoAdapter(FragmentActivity fragmentActivity, ArrayList<Video> arrayList) {
        this.activity = fragmentActivity;
        this.searchVideoList = arrayList;
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case CONTENT:
                return new RecommendHolder(inflate.inflate(R.layout.item_search, viewGroup, false));

            case AD:
                return new ViewHolderAdMob(inflate.inflate(R.layout.list_item_admob, viewGroup, false));

            default:
                return null;
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Runs for ad rows too, before the type check; an ad at position 6k maps to index 5k, the
        // result shown just above it, and is not otherwise used.
        Video video = this.searchVideoList.get(getRealPosition(position));
        if (viewHolder.getItemViewType() == CONTENT) {
            RecommendHolder recommendHolder = (RecommendHolder) viewHolder;
            recommendHolder.txtVideoTitle.setText(video.getName());
            try {
                // A black color stands in while loading and on failure; into drops any earlier
                // request on this ImageView when the holder is reused for another result.
                Glide.with(this.activity).load(video.getThumb()).apply(new RequestOptions().placeholder(R.color.black).error(R.color.black).optionalTransform(new RoundedCorners(5))).listener(new ThumbRequestListener()).into(recommendHolder.imgThumbVideo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            recommendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A missing listener makes the tap do nothing; otherwise the position captured
                    // at bind time is turned into a result index.
                    if (onClickListenerItem != null) {
                        onClickListenerItem.onClickedItem(getRealPosition(position));
                    }
                }
            });
        }
    }

    // Maps an adapter position to a list index, skipping the ad rows placed every sixth position
    private int getRealPosition(int position) {
        // Position 19 gives 19 - 3 = 16, the seventeenth result, after the ads at 6, 12 and 18.
        return position - (position / LIST_AD_DELTA);
    }

    /**
     * With 12 results, (12 - 2) / 5 = 2 ad rows sit at positions 6 and 12, and the last result at
     * 13 maps to 13 - 2 = 11; lists of six or fewer, including empty ones, get no ad.
     */
    @Override
    public int getItemCount() {
        // Adds (size - 2) / 5 ad rows only when the list has more than six entries, one before the
        // 7th, 12th, 17th result and so on: 12 results give 14 rows and 17 give 20.
        return (this.searchVideoList.size() > 0 ? this.searchVideoList.size() > LIST_AD_DELTA ? (this.searchVideoList.size() - 2) / 5 : 0 : 0) + this.searchVideoList.size();
    }

    /**
     * Returning false lets Glide keep its default outcome: the loaded thumbnail or the black error
     * color.
     */
    class ThumbRequestListener implements RequestListener<Drawable> {
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * Ads land on 6, 12, 18 and so on; position 0 stays content even though 0 % 6 is 0.
     */
    public int getItemViewType(int position) {
        return (position <= 0 || position % LIST_AD_DELTA != 0) ? CONTENT : AD;
    }

    /**
     * The banner, if any, is chosen and loaded only in the constructor, so each ad holder keeps
     * one ad across rebinds and later changes to Constants reach only holders created afterwards.
     */
    public class ViewHolderAdMob extends RecyclerView.ViewHolder {
        LinearLayout linearAds;

        ViewHolderAdMob(View view) {
            super(view);
            linearAds = view.findViewById(R.id.linearAds);
            // With ads turned off the row stays an empty container, yet the ad positions are still
            // counted and left blank in the list.
            if (!Constants.ADS_STATUS) {
                return;
            }

            // The network name must match exactly; any other value leaves the container empty.
            if (Constants.ADS_TYPE.equals("admob")) {
                try {
                    AdView adView = new AdView(activity);
                    adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setAdUnitId(Constants.ADS_ADMOB_BANNER_ID);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    linearAds.addView(adView);
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Constants.ADS_TYPE.equals("facebook")) {
                try {
                    // The Facebook banner is 50 dp tall, against 250 dp for the AdMob slot, so ad
                    // rows differ in height by network.
                    com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, Constants.ADS_FACEBOOK_BANNER_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                    linearAds.addView(adView);
                    adView.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class RecommendHolder extends RecyclerView.ViewHolder {
        protected ImageView imgThumbVideo;
        TextView txtVideoTitle;

        RecommendHolder(View view) {
            super(view);
            imgThumbVideo = view.findViewById(R.id.imgThumbVideo);
            txtVideoTitle = view.findViewById(R.id.txtVideoTitle);
        }
    }

    /**
     * Receives an index into the result list, not an adapter position.
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }
}
