/*
 * Turns a list of videos into RecyclerView rows that show a title and a Glide thumbnail, with an
 * AdMob medium-rectangle row at each adapter position that is a positive multiple of six.
 * getItemViewType decides which kind a position is, and onCreateViewHolder inflates the layout for
 * that kind. onBindViewHolder then converts the position to a list index with getRealPosition
 * before filling a video row. getItemCount, getRealPosition and getItemViewType all depend on the
 * same spacing, so they have to change together, and taps leave the adapter as list indices.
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

public class LatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD = 1;
    private static final int CONTENT = 0;
    /**
     * Ad spacing shared by getItemViewType and getRealPosition; the 2 and 5 in getItemCount are
     * derived from it and must be changed along with it.
     */
    private static final int LIST_AD_DELTA = 6;
    private FragmentActivity activity;
    private OnClickListenerItem onClickListenerItem;
    private ArrayList<Video> latestVideoList;

    public LatestAdapter(FragmentActivity fragmentActivity, ArrayList<Video> arrayList) {
        this.activity = fragmentActivity;
        this.latestVideoList = arrayList;
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case CONTENT:
                return new RecommendHolder(inflater.inflate(R.layout.item_latest, viewGroup, false));

            case AD:
                return new ViewHolderAdMob(inflater.inflate(R.layout.list_item_admob, viewGroup, false));

            default:
                return null;
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The lookup runs before the type check, so ad rows read a video as well: an ad at
        // position 6k resolves to index 5k, the same video as the row above it, which exists
        // because ads only appear once the list holds more than six videos.
        Video video = this.latestVideoList.get(getRealPosition(position));
        if (viewHolder.getItemViewType() == CONTENT) {
            RecommendHolder recommendHolder = (RecommendHolder) viewHolder;
            recommendHolder.txtVideoTitle.setText(video.getName());
            try {
                // into cancels any earlier load aimed at this ImageView, so a recycled row does
                // not end up with a previous video's thumbnail; black fills the view while loading
                // and after a failure.
                Glide.with(this.activity).load(video.getThumb()).apply(new RequestOptions().placeholder(R.color.black).error(R.color.black).optionalTransform(new RoundedCorners(5))).listener(new ThumbRequestListener()).into(recommendHolder.imgThumbVideo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Calls the listener with no null check, so setOnClickListenerItem must run before a
            // row can be tapped.
            recommendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickListenerItem.onClickedItem(getRealPosition(position));
                }
            });
        }
    }

    // Maps an adapter position to a list index, skipping the ad rows placed every sixth position
    private int getRealPosition(int position) {
        // Position 13 gives 13 - 13 / 6 = 11, because the ads at 6 and 12 come before it.
        return position - (position / LIST_AD_DELTA);
    }

    /**
     * The first ad needs seven videos and each further ad five more, which (size - 2) / 5 counts:
     * 7 to 11 videos give one ad and 12 to 16 give two.
     */
    @Override
    public int getItemCount() {
        // Adds ad rows only when there are more than six videos, one before the 7th, 12th, 17th
        // and so on: 6 videos give 6 rows, 7 give 8, 12 give 14 and 17 give 20.
        return (this.latestVideoList.size() > 0 ? this.latestVideoList.size() > LIST_AD_DELTA ? (this.latestVideoList.size() - 2) / 5 : 0 : 0) + this.latestVideoList.size();
    }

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
     * 0 is excluded explicitly because 0 % 6 is also 0; the ads fall at 6, 12, 18 and so on.
     */
    public int getItemViewType(int position) {
        return (position <= 0 || position % LIST_AD_DELTA != 0) ? CONTENT : AD;
    }

    /**
     * The banner is created and loaded once, when the holder is made; onBindViewHolder does
     * nothing more for ad rows, so a reused ad holder keeps the ad it already has.
     */
    public class ViewHolderAdMob extends RecyclerView.ViewHolder {
        LinearLayout linearAds;

        ViewHolderAdMob(View view) {
            super(view);
            linearAds = view.findViewById(R.id.linearAds);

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
     * Receives the index into the video list, not the adapter position.
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }
}
