/*
 * Lists the videos of one language with an ad row at every sixth adapter position, using the same
 * position scheme as CategoriesVideoAdapter: getItemViewType marks positions 6, 12, 18 as ads,
 * getItemCount adds ad rows, and getRealPosition maps positions back to list indexes for binding
 * and taps. Ad rows are filled only when Constants.ADS_STATUS is true, with an AdMob or a
 * com.facebook.ads banner chosen by Constants.ADS_TYPE. Content rows show a title and a rounded
 * thumbnail, and taps report the list index through an optional listener.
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

public class LanguageVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Spacing of ad rows, shared by getItemViewType, getItemCount and getRealPosition, so the
     * three stay in step only while they use this one value.
     */
    private static final int LIST_AD_DELTA = 6;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int CONTENT = 0;
    private static final int AD = 1;

    private FragmentActivity activity;
    private ArrayList<Video> languageVideoList;
    private OnClickListenerItem onClickListenerItem;

    public LanguageVideoAdapter(FragmentActivity activity, ArrayList<Video> languageVideoList) {
        this.activity = activity;
        this.languageVideoList = languageVideoList;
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
        // Computed for every row, ad rows included, where it fetches the video just before the ad
        // (position 12 gives index 10), which the AD branch does not use.
        Video video = languageVideoList.get(getRealPosition(position));
        switch (holder.getItemViewType()) {
            case CONTENT:
                final RecommendHolder recommendHolder = (RecommendHolder) holder;
                recommendHolder.txtVideoTitle.setText(video.getName());

                // Failures while starting the Glide request are only logged, leaving the title set
                // and the thumbnail empty.
                try
                {
                    Glide.with(activity)
                            .load(video.getThumb())
                            .apply(new RequestOptions().placeholder(R.color.black)
                                    .error(R.color.black).optionalTransform(new RoundedCorners(5)))
                            .listener(new LanguageThumbListener())
                            .into(recommendHolder.imgThumbVideo);
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }

                // Rebinding replaces the listener; the captured position is mapped at tap time, so
                // position 20 reports 20 - 3 = 17.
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
        // Subtracts one for each ad position up to this one: position 5 stays 5, position 7
        // becomes 6, and position 18 (an ad) becomes 15, the same as position 17.
        return position - (position / LIST_AD_DELTA);
    }

    @Override
    public int getItemCount() {
        // With 6 or fewer videos there are no ad rows. After the first six, each ad row is
        // followed by five videos: 20 videos add (20 - 2) / 5 = 3, making 23 rows.
        int adRowCount = 0;
        if (languageVideoList.size() > 0) {
            if (languageVideoList.size() > LIST_AD_DELTA) {
                adRowCount = (languageVideoList.size() - 2) / (LIST_AD_DELTA - 1);
            } else {
                adRowCount = 0;
            }
        }
        return languageVideoList.size() + adRowCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Excludes position 0, which 0 % 6 == 0 would otherwise turn into an ad.
        if (position > 0 && position % LIST_AD_DELTA == 0) {
            return AD;
        }
        return CONTENT;
    }


    /**
     * Returning false from both callbacks leaves Glide to put the thumbnail or the black error
     * drawable into the view.
     */
    class LanguageThumbListener implements RequestListener<Drawable> {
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
     * Caches the thumbnail and title views, found once per inflated content row.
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
     * Builds its ad in the constructor, so each inflated ad row loads one ad and keeps it when
     * recycled, since onBindViewHolder does nothing for AD rows.
     */
    public class ViewHolderAdMob extends RecyclerView.ViewHolder {
        LinearLayout linearAds;

        ViewHolderAdMob(View itemView) {
            super(itemView);
            linearAds = itemView.findViewById(R.id.linearAds);
            // When Constants.ADS_STATUS is false the layout's container is left empty.
            if (!Constants.ADS_STATUS) {
                return;
            }
            // ADS_TYPE is compared with literal strings, so any other value also leaves the row
            // empty; errors in either branch are only logged.
            if (Constants.ADS_TYPE.equals("admob")) {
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
            } else if (Constants.ADS_TYPE.equals("facebook")) {
                try {
                    // This banner takes its placement id in the constructor and uses the 250-tall
                    // rectangle size, the same height as the AdMob medium rectangle above.
                    com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, Constants.ADS_FACEBOOK_BANNER_ID, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                    linearAds.addView(adView);
                    adView.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the list index of the tapped video, already mapped past the ad rows.
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }
}
