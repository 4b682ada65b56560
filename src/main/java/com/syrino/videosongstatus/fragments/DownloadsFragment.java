/*
 * Lists the videos recorded in the local DatabaseHelper and lets the user play or delete them,
 * with optional banner and interstitial ads. onCreateView loads the list from
 * db.getFavoriteList(false) and drops entries whose local file is gone from both the list and the
 * database. It then hands the list to a DownloadAdapter, whose callbacks come back to
 * ItemClickListener. The list, the adapter and the empty-state TextView are shared state, so each
 * removal updates all three. A tap stores the row index in pos before an interstitial is shown,
 * and AdClosedListener reads pos to open VideoPlayScreenActivity once the ad closes.
 */
package com.syrino.videosongstatus.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.syrino.videosongstatus.R;
import com.syrino.videosongstatus.VideoPlayScreenActivity;
import com.syrino.videosongstatus.adapter.DownloadAdapter;
import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;
import com.syrino.videosongstatus.utils.DatabaseHelper;
import com.syrino.videosongstatus.utils.MarginDecoration;

import java.io.File;
import java.util.ArrayList;

public class DownloadsFragment extends Fragment {

    /**
     * Created in onCreateView and used again later by the delete dialog, so it must stay set after
     * that call returns.
     */
    public DatabaseHelper db;
    com.google.android.gms.ads.AdView mAdView;
    com.facebook.ads.AdView adView;
    RecyclerView recyclerDownload;
    /**
     * The same list instance is given to DownloadAdapter, so every removal here has to be followed
     * by a notify on the adapter to keep the rows in step.
     */
    ArrayList<Video> downloadVideoList ;
    LinearLayout linearAdsBanner;
    LinearLayoutManager linearLayoutManager;
    DownloadAdapter downloadAdapter;
    InterstitialAd mInterstitialAd;
    TextView textNotFound;
    /**
     * Index of the last tapped row. ItemClickListener writes it and AdClosedListener reads it
     * after the interstitial closes, so it must be set before show() is called.
     */
    int pos=0;

    /**
     * Builds a new AdMob interstitial on each call; it runs once in onCreateView and again after
     * every close, so a later tap can find a ready ad. Until this request finishes, isLoaded() is
     * false and a tap opens the player directly.
     */
    void loadFullScreenAds()
    {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(Constants.ADS_ADMOB_FULLSCREEN_ID);
        mInterstitialAd.setAdListener(new AdClosedListener());
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is paused before super.onPause and resumed after super.onResume. Only the AdMob
     * view is paused and resumed here; the Facebook view is only destroyed in onDestroy.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Either banner field can be null when ads are off, the device was offline, or the other ad
     * network was chosen, hence the checks.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        db = new DatabaseHelper(getActivity());
        downloadVideoList =db.getFavoriteList(false);
        //Remove not available in local storage
        if(downloadVideoList!=null && downloadVideoList.size()>0)
        {
            // Walks by index and steps i back after each removal, because remove shifts later
            // items left. With [A, B, C] and B's file missing, B is removed at i = 1 and i drops
            // to 0; the loop then raises it to 1, so C is checked rather than skipped. Each
            // missing entry is also deleted from the database so it does not reappear on the next
            // load.
            for (int i=0; i<downloadVideoList.size(); i++)
            {
                File file=new File(downloadVideoList.get(i).getLocalPath());
                if(!file.exists())
                {
                    db.delete(downloadVideoList.get(i).getId());
                    downloadVideoList.remove(i);
                    i--;
                }
            }
        }
        linearAdsBanner = view.findViewById(R.id.linearAds);
        // Banners are only requested when online and Constants.ADS_STATUS is set. ADS_TYPE "admob"
        // picks AdMob and "facebook" picks Facebook; any other value shows no banner. Failures are
        // printed and ignored so the list still appears.
        if (Constants.isNetworkConnected(getActivity())) {
            //ads come or not from server
            if (Constants.ADS_STATUS){
                if(Constants.ADS_TYPE.equals("admob")) {
                    // admob banner ads
                    try {
                        addBannnerAds(); // call admob baner ads method

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else  if(Constants.ADS_TYPE.equals("facebook")) {
                    // facebook banner ads
                    try {
                        addFBBannnerAds(); // call facebook baner ads method

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        textNotFound=view.findViewById(R.id.textNotFound);
        recyclerDownload=view.findViewById(R.id.recyclerDownload);
        recyclerDownload.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerDownload.setHasFixedSize(true);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        recyclerDownload.setLayoutManager(linearLayoutManager);
        // The empty-state text shows when the filtered list is null or empty, for example after
        // every stored file was found missing above.
        if (downloadVideoList!=null && downloadVideoList.size()>0) {
            textNotFound.setVisibility(View.GONE);
        }
        else
        {
            textNotFound.setVisibility(View.VISIBLE);
        }
        downloadAdapter=new DownloadAdapter(getActivity(),downloadVideoList);
        recyclerDownload.setAdapter(downloadAdapter);
        downloadAdapter.setOnClickListenerItem(new ItemClickListener());
        // The interstitial is only preloaded for AdMob. With Facebook ads or with ads off,
        // mInterstitialAd stays null and every tap goes straight to the player.
        if (Constants.ADS_STATUS && Constants.ADS_TYPE.equals("admob")) {
            loadFullScreenAds();
        }
        return view;
    }
    void addBannnerAds() {
        // The child-count check stops a second banner from being added if this runs again while
        // one is already in the container.
        if (Constants.isNetworkConnected(getActivity()) && linearAdsBanner.getChildCount() <= 0) {
            // Create an ad.
            mAdView = new com.google.android.gms.ads.AdView(getActivity());
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(Constants.ADS_ADMOB_BANNER_ID);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            linearAdsBanner.addView(mAdView);


            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);


        }
    }
    // FB Banner method start from here
    void addFBBannnerAds() {
        // Uses the same guard as the AdMob banner. This one is a fixed 50dp-high Facebook banner
        // and needs no separate request object.
        if (Constants.isNetworkConnected(getActivity()) && linearAdsBanner.getChildCount() <= 0) {

            // Create an ad.
            adView = new com.facebook.ads.AdView(getActivity(), Constants.ADS_FACEBOOK_BANNER_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            linearAdsBanner.addView(adView);

            // Request an ad
            adView.loadAd();

        }
    }

    /**
     * Receives row taps and delete taps from DownloadAdapter, each given as an index into
     * downloadVideoList.
     */
    class ItemClickListener implements DownloadAdapter.OnClickListenerItem {
        @Override
        public void onClickedItem(int position) {
            pos=position;
            // If an interstitial is ready it is shown, and AdClosedListener later opens the player
            // using pos; otherwise the player opens now. Both paths pass the same five bundle
            // keys.
            if(mInterstitialAd!=null && mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }else {
                Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", downloadVideoList.get(position).getCategory_id());
                bundle.putString("videoId", downloadVideoList.get(position).getId());
                bundle.putString("name", downloadVideoList.get(position).getName());
                bundle.putString("video", downloadVideoList.get(position).getVideo());
                bundle.putString("thumb", downloadVideoList.get(position).getThumb());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        /**
         * Asks for confirmation first. The position is captured as final, so the Ok handler
         * removes the index that was tapped.
         */
        @Override
        public void onDeleteButtonClicked(final int position) {
            new AlertDialog.Builder(getActivity()).setTitle("Delete").setMessage("Are you sure you want to delete?").setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {


                                    //Delete from local storage
                                    File file=new File(downloadVideoList.get(position).getLocalPath());
                                    // The file is deleted and passed to Constants.scanMediaFile
                                    // only if it still exists. The database row and the list item
                                    // are removed either way.
                                    if(file!=null && file.exists())
                                    {
                                        file.delete();
                                        Constants.scanMediaFile(getActivity(),file);
                                    }

                                    //Delete from database
                                    db.delete(downloadVideoList.get(position).getId());
                                    downloadVideoList.remove(position);
                                    // Clears the cached row views, then notifyDataSetChanged
                                    // rebinds every row to the shortened list.
                                    recyclerDownload.getRecycledViewPool().clear();
                                    downloadAdapter.notifyDataSetChanged();
                                    // Checked again after each delete, so removing the last video
                                    // brings back the empty-state text.
                                    if (downloadVideoList!=null && downloadVideoList.size()>0) {
                                        textNotFound.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        textNotFound.setVisibility(View.VISIBLE);
                                    }
                                }}).setNegativeButton("Cancel", new CancelClickListener()).show();
        }

        /**
         * Does nothing; AlertDialog closes itself when a button is pressed.
         */
        class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }
    }

    /**
     * Runs after the user closes an interstitial. It first loads the next ad, then opens the
     * player for the row saved in pos.
     */
    class AdClosedListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            loadFullScreenAds();
            Intent intent = new Intent(getActivity(), VideoPlayScreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", downloadVideoList.get(pos).getCategory_id());
            bundle.putString("videoId", downloadVideoList.get(pos).getId());
            bundle.putString("name", downloadVideoList.get(pos).getName());
            bundle.putString("video", downloadVideoList.get(pos).getVideo());
            bundle.putString("thumb", downloadVideoList.get(pos).getThumb());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
