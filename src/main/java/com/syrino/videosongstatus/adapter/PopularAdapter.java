/*
 * Builds RecyclerView rows for a list of videos, each with a title and a Glide thumbnail, and
 * interleaves an AdMob medium-rectangle row at every adapter position that is a nonzero multiple
 * of six. A position passes through getItemViewType to pick the layout in onCreateViewHolder, then
 * through getRealPosition in onBindViewHolder to find its video. The count, the index mapping and
 * the ad test all rely on the six-row spacing. Clicks report list indices to an optional
 * OnClickListenerItem.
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

public class PopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD = 1;
    private static final int CONTENT = 0;
    private static final int LIST_AD_DELTA = 6;
    private FragmentActivity activity;
    private OnClickListenerItem onClickListenerItem;
    /**
     * Kept by reference and read on every count and bind, so any change to it has to be followed
     * by a notify call on this adapter.
     */
    private ArrayList<Video> populerVideoList;

    public PopularAdapter(FragmentActivity fragmentActivity, ArrayList<Video> arrayList) {
        this.activity = fragmentActivity;
        this.populerVideoList = arrayList;
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }


    /**
     * Only CONTENT and AD come from getItemViewType, so the null default is not reached.
     */
    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case CONTENT:
                return new RecommendHolder(inflate.inflate(R.layout.item_popular, viewGroup, false));

            case AD:
                return new ViewHolderAdMob(inflate.inflate(R.layout.list_item_admob, viewGroup, false));

            default:
                return null;
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, final int position) {
        // Fetched for every row, ads included: an ad at 12 maps to index 10, the video also shown
        // at position 11, and is left unused.
        Video video = this.populerVideoList.get(getRealPosition(position));
        if (viewHolder.getItemViewType() == CONTENT) {
            RecommendHolder recommendHolder = (RecommendHolder) viewHolder;
            recommendHolder.txtVideoTitle.setText(video.getName());
            // A load that cannot start, for example for an activity already destroyed, is printed
            // rather than crashing the list; the title is already set by then.
            try {
                // optionalTransform rounds corners by 5 pixels only where Glide can transform the
                // loaded type, instead of failing the load for other types.
                Glide.with(this.activity).load(video.getThumb()).apply(new RequestOptions().placeholder(R.color.black).error(R.color.black).optionalTransform(new RoundedCorners(5))).listener(new ThumbRequestListener()).into(recommendHolder.imgThumbVideo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            recommendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Skips the tap when no listener has been set; otherwise the bind-time
                    // position is converted to the video's list index.
                    if (onClickListenerItem != null) {
                        onClickListenerItem.onClickedItem(getRealPosition(position));
                    }
                }
            });
        }
    }

    // Maps an adapter position to a list index, skipping the ad rows placed every sixth position
    private int getRealPosition(int position) {
        // Position 7 gives 7 - 1 = 6, the seventh video, since the ad at 6 precedes it.
        return position - (position / LIST_AD_DELTA);
    }

    /**
     * Sizes 0 to 6 get no ad; above that (size - 2) / 5 grows by one every five videos, so 11
     * videos give one ad and 12 give two.
     */
    @Override
    public int getItemCount() {
        // Only lists longer than six get extra ad rows, one before the 7th, 12th, 17th video and
        // so on: 7 videos give 8 rows, 13 give 15 and 17 give 20.
        return (this.populerVideoList.size() > 0 ? this.populerVideoList.size() > LIST_AD_DELTA ? (this.populerVideoList.size() - 2) / 5 : 0 : 0) + this.populerVideoList.size();
    }

    /**
     * Both callbacks return false, so Glide still sets the image on success and shows the black
     * error color on failure.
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

    public int getItemViewType(int position) {
        return (position <= 0 || position % LIST_AD_DELTA != 0) ? CONTENT : AD;
    }


    /**
     * Ad rows get their banner at creation only; since RecyclerView reuses holders, each holder
     * makes a single ad request.
     */
    public class ViewHolderAdMob extends RecyclerView.ViewHolder {
        LinearLayout linearAds;

        ViewHolderAdMob(View view) {
            super(view);
            linearAds = view.findViewById(R.id.linearAds);
            try {
                // MEDIUM_RECTANGLE is a fixed 300 by 250 dp slot; the view goes into the layout's
                // linearAds container before the request starts, and exceptions are printed
                // instead of breaking the list.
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
