/*
 * Plays one video chosen from the launching intent and lets the user download and share it. The
 * fields `id`, `name`, `thumb`, `video` and `videoId` hold the current video. `init` redraws the
 * header and buttons from them, and a click on a related item replaces them and runs `init` again.
 * Downloads go through `ThinDownloadManager` into a folder named after the app and are recorded
 * with `db.addFavorite`. From then on `video` holds the local path and `isVideoDownload` is true,
 * so the buttons share the file instead of downloading it. Once `Constants.REWARDEDADS_COUNT`
 * passes 3, a download can be gated behind an AdMob rewarded ad. Banner and interstitial ads are
 * chosen by `Constants.ADS_TYPE`, and the lifecycle callbacks pause, resume and destroy them.
 */
package com.syrino.videosongstatus;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.syrino.videosongstatus.adapter.RelatedVideoAdapter;
import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;
import com.syrino.videosongstatus.utils.DatabaseHelper;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class VideoPlayScreenActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * State of the video on screen. `id` is the category id sent with the related-videos request
     * and stored with downloads. `videoId` is matched against the favorites table. `video` starts
     * as the remote URL and becomes the local file path once the video is known to be downloaded.
     * Listeners read these fields when clicked, not when created, so replacing them redirects
     * every button at once.
     */
    String id, name, thumb, video, videoId;
    VideoView video_view;
    ImageView  imgWhtasAppAction, imgInstragramAction, imgFacebookAction, imgMessengerAction,
            imgHikeAction, imgShareAction, imageViewThumbDetails, imgPlayIco, imgShareWhatsapp, imgDownloadVideoDetails;
    ProgressBar progressBarRelated;
    RecyclerView recyclerViewRelated;

    // Admob Library
    com.google.android.gms.ads.AdView mAdView;
    /**
     * Stays null unless AdMob ads were set up in onCreate. Every use checks for null, or sits
     * behind a check that `ADS_TYPE` is "admob".
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Passed to ThinDownloadManager as the size of its download thread pool.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    private ThinDownloadManager downloadManager;

    public DatabaseHelper db;
    /**
     * True only after the current `videoId` was found in the favorites list or a download for it
     * completed. It decides whether a button shares the local file or starts a download.
     */
    boolean isVideoDownload;

    RelatedVideoAdapter relatedVideoAdapter;
    ArrayList<Video> relatedVideoList;

    TextView txtVideoTitleDetails, txtDownloadingTextDetails;
    FrameLayout layoutHeaderContainer;
    LinearLayout linearAdsBanner;
    LinearLayout layoutProgress;

    NumberProgressBar progressBarDownloadNumber;
    ImageView imgCancelDownload;

    // Facebook ads
    com.facebook.ads.AdView adView;

    // Fullscreen ads
    InterstitialAd interstitialAd;

    /**
     * Formats a byte count. Values below the unit are printed as plain bytes: 999 with si=true
     * gives "999 B". For example, 1500000 with si=true has exp = floor(log 1500000 / log 1000) =
     * 2, giving prefix 'M' and 1500000 / 1000^2, so "1.5 MB". 2048 with si=false gives exp 1,
     * prefix "Ki", so "2.0 KiB".
     */
    public static String getFileSizeInMB(long sizeInMB, boolean si) {
        int unit = si ? 1000 : 1024;
        if (sizeInMB < unit) {
            return sizeInMB+" B";
        }
        // exp counts whole powers of the unit in the value. It is at least 1 here, so exp-1
        // indexes the prefix string from kilo up to exa.
        int exp = (int) (Math.log(sizeInMB) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");

        return String.format("%.1f %sB", sizeInMB / Math.pow(unit, exp), pre);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The database and download manager are created first. Views are looked up before initData
        // because init writes to them, and listeners are attached last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        db = new DatabaseHelper(VideoPlayScreenActivity.this);
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);

        toolbar = findViewById(R.id.toolbar_video_details);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras: getExtras returns null without them, and the
        // next line would throw. After recreation the saved state holds the current video's
        // fields, which a related-item click may have changed.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        id = extras.getString("id");
        name = extras.getString("name");
        thumb = extras.getString("thumb");
        videoId = extras.getString("videoId");

        // After recreation the saved `video` may already hold the local path instead of the URL.
        video = extras.getString("video");

        linearAdsBanner = findViewById(R.id.linearAds);

        // Set admob or facebook ads
        if (Constants.isNetworkConnected(VideoPlayScreenActivity.this)) {
            if (Constants.ADS_STATUS) {
                if (Constants.ADS_TYPE.equals("admob")) {
                    try {
                        // Banner ads addition
                        addBannnerAds();
                        // Video ads addition
                        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                        loadRewardedVideoAd();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (Constants.ADS_TYPE.equals("facebook")) {
                    try {
                        // Facebook Banner addition
                        addFBBannnerAds();
                        // Facebook Fullscreen addition
                        loadFBFullscreenAds();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        progressBarRelated = findViewById(R.id.progressBarRelated);

        recyclerViewRelated = findViewById(R.id.recyclerViewRelated);
        // Related videos scroll horizontally under the player.
        recyclerViewRelated.setLayoutManager(new LinearLayoutManager(VideoPlayScreenActivity.this, LinearLayoutManager.HORIZONTAL, false));

        imgWhtasAppAction = findViewById(R.id.imgWhtasAppAction);
        imgInstragramAction = findViewById(R.id.imgInstragramAction);
        imgFacebookAction = findViewById(R.id.imgFacebookAction);
        imgMessengerAction = findViewById(R.id.imgMessengerAction);
        imgHikeAction = findViewById(R.id.imgHikeAction);
        imgShareAction = findViewById(R.id.imgShareAction);
        txtDownloadingTextDetails = findViewById(R.id.txtDownloadingTextDetails);
        layoutProgress = findViewById(R.id.layoutProgress);
        imgDownloadVideoDetails = findViewById(R.id.imgDownloadVideoDetails);

        layoutHeaderContainer = findViewById(R.id.layoutHeaderContainer);

        video_view = findViewById(R.id.video_view);
        imageViewThumbDetails = findViewById(R.id.imageViewThumbDetails);
        imgPlayIco = findViewById(R.id.imgPlayIco);

        txtVideoTitleDetails = findViewById(R.id.txtVideoTitleDetails);

        imgShareWhatsapp = findViewById(R.id.imgShareWhatsapp);

        progressBarDownloadNumber = findViewById(R.id.progressBarDownloadNumber);
        imgCancelDownload = findViewById(R.id.imgCancelDownload);

        txtVideoTitleDetails.setText(name);

        // initData must run before the related request. The request is keyed by `id`, the
        // category, not by the video id.
        initData();
        new GetRelatedVideos().execute(id);

        // These listeners are attached once. The share and download listeners are attached in
        // setAction each time init runs.
        video_view.setOnErrorListener(new VideoErrorListener());
        video_view.setOnCompletionListener(new VideoCompletionListener());
        imageViewThumbDetails.setOnClickListener(new PlayPauseClickListener());
        imgCancelDownload.setOnClickListener(new CancelDownloadClickListener());
        findViewById(R.id.imgOrientation).setOnClickListener(new OrientationClickListener());

    }

    /**
     * Called at start and again whenever a rewarded ad closes, so a loaded ad is ready for the
     * next gated download.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(Constants.ADS_ADMOB_REWARDED_ID,
                new AdRequest.Builder().build());
    }

    /**
     * InterstitialListener shows the ad as soon as it loads, so the fullscreen ad appears right
     * after this screen opens.
     */
    void loadFBFullscreenAds() {
        interstitialAd = new InterstitialAd(VideoPlayScreenActivity.this, Constants.ADS_FACEBOOK_FULLSCREEN_ID);
        interstitialAd.setAdListener(new InterstitialListener());
        interstitialAd.loadAd();
    }

    // Add banner ads admob
    void addBannnerAds() {

        // The child count check keeps a second call from adding another banner to the same
        // container.
        if (Constants.isNetworkConnected(VideoPlayScreenActivity.this)) {
            // Show banner ads if not shown
            if (linearAdsBanner.getChildCount() <= 0) {
                mAdView = new com.google.android.gms.ads.AdView(this);
                mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                mAdView.setAdUnitId(Constants.ADS_ADMOB_BANNER_ID);
                AdRequest adRequest = new AdRequest.Builder().build();

                // Add view to linearlayout
                linearAdsBanner.addView(mAdView);
                mAdView.loadAd(adRequest);
            }
        }
    }


    // Add banner ads facebook
    void addFBBannnerAds() {

        // Same guard as the AdMob banner. Only one banner of either kind can occupy
        // `linearAdsBanner`.
        if (Constants.isNetworkConnected(VideoPlayScreenActivity.this)) {
            // Show banner ads if not shown
            if (linearAdsBanner.getChildCount() <= 0) {
                adView = new com.facebook.ads.AdView(this, Constants.ADS_FACEBOOK_BANNER_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

                // Add view to linearlayout
                linearAdsBanner.addView(adView);
                adView.loadAd();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back logic, so in landscape it first rotates back to portrait.
        onBackPressed();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The current video's fields are saved under the extras' keys; `video` may already hold
        // the downloaded file's path.
        savedInstanceState.putSerializable("video", video);
        savedInstanceState.putString("id", id);
        savedInstanceState.putString("name", name);
        savedInstanceState.putString("thumb", thumb);
        savedInstanceState.putString("videoId", videoId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The first back press in landscape only forces portrait; a second press leaves the
        // screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    // Method to init video
    private void initData() {
        // If init throws, for example from the database or a view, the screen is closed rather
        // than left half set up.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Returns the UI to its idle state: the thumbnail with a play icon, the player hidden, the
     * progress layout hidden and the bar at 0 of 100. It then rebinds the header, buttons and
     * download state for the current fields. It runs on create and after every related-item click.
     */
    private void init() {

        video_view.setVisibility(View.INVISIBLE);
        imageViewThumbDetails.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
        imgPlayIco.setVisibility(View.VISIBLE);

        // The maximum of 100 matches the percentage that download onProgress callbacks pass in.
        progressBarDownloadNumber.setMax(100);
        progressBarDownloadNumber.setProgress(0);

        txtVideoTitleDetails.setText(name);

        // Set header image
        setHeaderImage();
        // Set share and download actions
        setAction();

        // Notify relatedadapter data change
        if (relatedVideoAdapter != null) {
            // Only redraws rows that already exist; the related list is not fetched again for the
            // new video.
            relatedVideoAdapter.notifyDataSetChanged();
        }

        ArrayList<Video> favoriteList = db.getFavoriteList(false);

        // Each entry that does not match sets the flag false and the icon to "download" until a
        // match sets them true and stops the loop. When the list is null or empty, neither the
        // flag nor the icon is touched, so they keep their earlier state.
        if (favoriteList != null && favoriteList.size() > 0) {
            for (int i = 0; i < favoriteList.size(); i++) {
                if (favoriteList.get(i).getId().equals(videoId)) {
                    isVideoDownload = true;
                    // On a match, playback and sharing switch from the remote URL to the stored
                    // local path.
                    video = favoriteList.get(i).getLocalPath();
                    imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_complete);
                    break;
                } else {
                    isVideoDownload = false;
                    imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_1);
                }
            }
        }
    }

    /**
     * Listeners are re-created on every init. Each share button downloads first with its own code
     * (Instagram 2, Facebook 3, Messenger 4, Hike 5, generic 6) when the video is not downloaded,
     * and shares the local file directly when it is.
     */
    private void setAction() {

        // Download video
        imgDownloadVideoDetails.setOnClickListener(new DownloadClickListener());

        // Whatsapp share in Whatsapp Status tab
        imgShareWhatsapp.setOnClickListener(new ShareWhatsappClickListener());

        // Whatsapp action in bottom icon
        imgWhtasAppAction.setOnClickListener(new WhatsappActionClickListener());

        // Instragram share
        imgInstragramAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVideoDownload) {
                    downloadVideo(2, id, videoId, name, video, thumb);
                } else {
                    if (video != null) {
                        // Share video
                        Constants.shareVideo(VideoPlayScreenActivity.this, 2, video);
                    }
                }
            }
        });

        // Fabebook share
        imgFacebookAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVideoDownload) {
                    downloadVideo(3, id, videoId, name, video, thumb);
                } else {
                    if (video != null) {
                        // Share video
                        Constants.shareVideo(VideoPlayScreenActivity.this, 3, video);
                    }
                }
            }
        });

        // Messenger share
        imgMessengerAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVideoDownload) {
                    downloadVideo(4, id, videoId, name, video, thumb);
                } else {
                    if (video != null) {
                        // Share video
                        Constants.shareVideo(VideoPlayScreenActivity.this, 4, video);
                    }
                }
            }
        });

        // Hike share action
        imgHikeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVideoDownload) {
                    downloadVideo(5, id, videoId, name, video, thumb);
                } else {
                    if (video != null) {
                        // Share video
                        Constants.shareVideo(VideoPlayScreenActivity.this, 5, video);
                    }
                }
            }
        });

        // Dots share action
        imgShareAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVideoDownload) {
                    downloadVideo(6, id, videoId, name, video, thumb);
                } else {
                    if (video != null) {
                        // Share video
                        Constants.shareVideo(VideoPlayScreenActivity.this, 6, video);
                    }
                }
            }
        });
    }

    // method to download selected video
    public void downloadVideo(final int shareAction, String categoryId, final String videoId, String videoName, String url, String thumb) {
        // Gate for downloads. Each ungated download adds one to REWARDEDADS_COUNT and a reward
        // resets it to 0. If the count starts at 0, calls made at counts 0 to 3 download directly,
        // and the call at count 4 reaches the ad path.
        if (Constants.REWARDEDADS_COUNT > 3) {

            // The checks short-circuit in order, so `mRewardedVideoAd` is only dereferenced when
            // ADS_TYPE is "admob". That is the only case in which onCreate created it.
            boolean showRewardedAd = Constants.isNetworkConnected(VideoPlayScreenActivity.this) && Constants.ADS_STATUS
                    && Constants.ADS_TYPE.equals("admob") && mRewardedVideoAd.isLoaded();
            if (showRewardedAd) {
                // Ok shows the ad. The download itself starts in onRewarded once the user has
                // earned the reward; Cancel does nothing.
                new AlertDialog.Builder(VideoPlayScreenActivity.this)
                        .setTitle("Rewarded Video Ads")
                        .setMessage("Are you sure you want to show video ads?\nAfter show full video ads you can save videos")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mRewardedVideoAd.show();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
            // Without showing ads
            else {
                // No loaded ad or no connection: the download starts right away and the counter is
                // not reset.
                layoutProgress.setVisibility(View.VISIBLE);
                new SetLikeVideos().execute(videoId);
                // The completion listener reads this call's own arguments, so a later download
                // cannot change what this one records.
                // Downloading process start
                DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(url))
                        .setRetryPolicy(new DefaultRetryPolicy())
                        .setDestinationURI(Uri.parse(getFilePath(url, videoName)))
                        .setPriority(DownloadRequest.Priority.HIGH)
                        .setStatusListener(new DownloadStatusListenerV1() {
                            // A finished download is always recorded in the database. The screen
                            // is only updated and shared if the user is still on the same video.
                            @Override
                            public void onDownloadComplete(DownloadRequest downloadRequest) {
                                layoutProgress.setVisibility(View.GONE);
                                // addFavorite receives category id, url, name, local path, thumb
                                // and video id, in that order. The path is rebuilt with
                                // getFilePath, which gives the same result for the same url and
                                // name.
                                db.addFavorite(categoryId, url, videoName, getFilePath(url, videoName), thumb, videoId);
                                // The video on screen may have changed through a related-item
                                // click while the download ran. Only a match flips the icon and
                                // the flag and shares.
                                if (VideoPlayScreenActivity.this.videoId.equals(videoId)) {
                                    video = getFilePath(url, videoName);
                                    imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_complete);
                                    isVideoDownload = true;
                                    if (shareAction != 0) {
                                        Constants.shareVideo(VideoPlayScreenActivity.this, shareAction, video);
                                    }
                                }
                            }

                            @Override
                            public void onDownloadFailed(DownloadRequest downloadRequest, int i, String s) {
                                layoutProgress.setVisibility(View.GONE);
                                Toast.makeText(VideoPlayScreenActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                            }

                            // `progress` is the 0–100 value for the bar. `total` is the full size
                            // in bytes, shown in SI units, for example "Downloading 1.5 MB".
                            @Override
                            public void onProgress(DownloadRequest downloadRequest, long total, long downloaded, int progress) {
                                try {
                                    progressBarDownloadNumber.setProgress(progress);
                                    txtDownloadingTextDetails.setText("Downloading " + getFileSizeInMB(total, true));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                // The request runs on the manager's thread pool; this method returns without
                // waiting for it.
                downloadManager.add(downloadRequest);
            }

            // Rewarded ads code, only on the ad path.
            if (showRewardedAd) {
                // Each call replaces the listener, so a reward always downloads the video of the
                // latest call.
                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // Loads the next rewarded ad right away so the following gated download
                        // can show one.
                        loadRewardedVideoAd();
                    }

                    // Earning the reward resets the counter and then starts the download for the
                    // video of this call.
                    @Override
                    public void onRewarded(RewardItem rewardItem) {

                        // Reset rewarded ads count
                        Constants.REWARDEDADS_COUNT = 0;

                        layoutProgress.setVisibility(View.VISIBLE);
                        // The listener reads this call's own arguments, which a later download
                        // cannot change.
                        new SetLikeVideos().execute(videoId);
                        Toast.makeText(VideoPlayScreenActivity.this, "Downloading Start...", Toast.LENGTH_LONG).show();
                        // Downloading process start
                        DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(url))
                                .setRetryPolicy(new DefaultRetryPolicy())
                                .setDestinationURI(Uri.parse(getFilePath(url, videoName)))
                                .setPriority(DownloadRequest.Priority.HIGH)
                                .setStatusListener(new RewardedDownloadStatusListener());
                        downloadManager.add(downloadRequest);


                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                    }

                    // Same role as the inline completion listeners, reading the same arguments.
                    // It also shows a completion toast, but only when the finished video is still
                    // on screen.
                    class RewardedDownloadStatusListener implements DownloadStatusListenerV1{

                        @Override
                        public void onDownloadComplete(DownloadRequest downloadRequest) {
                            layoutProgress.setVisibility(View.GONE);
                            // addFavorite takes category id, url, name, path, thumb and video id,
                            // the same order the other listeners pass.
                            db.addFavorite(categoryId, url, videoName, getFilePath(url, videoName), thumb, videoId);
                            // Compares the finished video with the one on screen.
                            if (VideoPlayScreenActivity.this.videoId.equals(videoId)) {
                                video = getFilePath(url, videoName);
                                imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_complete);
                                isVideoDownload = true;
                                if (shareAction != 0) {
                                    Constants.shareVideo(VideoPlayScreenActivity.this, shareAction, video);
                                }
                                Toast.makeText(VideoPlayScreenActivity.this, "Downloading Complete...", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onDownloadFailed(DownloadRequest downloadRequest, int i, String s) {
                            layoutProgress.setVisibility(View.GONE);
                            Toast.makeText(VideoPlayScreenActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onProgress(DownloadRequest downloadRequest, long total, long downloaded, int progress) {
                            try {
                                progressBarDownloadNumber.setProgress(progress);
                                txtDownloadingTextDetails.setText("Downloading " + getFileSizeInMB(total, true));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else {
            // Counts ungated downloads toward the rewarded-ad threshold checked above.
            Constants.REWARDEDADS_COUNT++;

            layoutProgress.setVisibility(View.VISIBLE);
            // Sends a like for the video being downloaded. Its onPreExecute also shows a
            // "Downloading Start..." toast.
            new SetLikeVideos().execute(videoId);
            Toast.makeText(VideoPlayScreenActivity.this, "Downloading Start...", Toast.LENGTH_LONG).show();
            // Downloading process start
            DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(url))
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(Uri.parse(getFilePath(url, videoName)))
                    .setPriority(DownloadRequest.Priority.HIGH)
                    .setStatusListener(new DownloadStatusListenerV1() {
                        // Same flow as the listener in the ad-not-ready branch, reading this
                        // call's own arguments.
                        @Override
                        public void onDownloadComplete(DownloadRequest downloadRequest) {
                            layoutProgress.setVisibility(View.GONE);
                            db.addFavorite(categoryId, url, videoName, getFilePath(url, videoName), thumb, videoId);
                            if (VideoPlayScreenActivity.this.videoId.equals(videoId)) {
                                video = getFilePath(url, videoName);
                                imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_complete);
                                isVideoDownload = true;
                                if (shareAction != 0) {
                                    Constants.shareVideo(VideoPlayScreenActivity.this, shareAction, video);
                                }
                            }
                            // Unlike the rewarded listener, this toast is shown even if the user
                            // has moved on to another video.
                            Toast.makeText(VideoPlayScreenActivity.this, "Downloading Complete...", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onDownloadFailed(DownloadRequest downloadRequest, int i, String s) {
                            layoutProgress.setVisibility(View.GONE);
                            Toast.makeText(VideoPlayScreenActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onProgress(DownloadRequest downloadRequest, long total, long downloaded, int progress) {

                            try {
                                progressBarDownloadNumber.setProgress(progress);
                                txtDownloadingTextDetails.setText("Downloading " + getFileSizeInMB(total, true));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
            // Queued on the shared manager, so the cancel button stops this download together with
            // any others.
            downloadManager.add(downloadRequest);

        }
    }

    // Method to set header image
    private void setHeaderImage() {
        // Throwable is caught so a Glide failure cannot abort init and close the screen.
        try {
            Glide.with(VideoPlayScreenActivity.this)
                    .load(thumb)
                    .apply(new RequestOptions()
                            .placeholder(R.color.black)
                            .error(R.color.black)
                            .optionalTransform(new RoundedCorners(5))
                    )
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // When the thumb URL fails, a frame is taken from `video` instead.
                            // ThumbnailUtils returns null if it cannot read the source, which
                            // clears the image.
                            imageViewThumbDetails.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND));
                            // Returning true consumes the event, so Glide does not put its error
                            // drawable over that frame.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageViewThumbDetails);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Method to perform like action on server
    public class SetLikeVideos extends AsyncTask<String, String, String> {

        /**
         * The response is only logged. doInBackground returns null and onPostExecute does nothing
         * with it.
         */
        String responseStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(VideoPlayScreenActivity.this, "Downloading Start...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... params) {
            // POSTs the form body video_id=<id>, encoded by Constants.getQuery, to LIKE_VIDEOURL.
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(Constants.LIKE_VIDEOURL).openConnection();
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send request
                List postParams = new ArrayList<>();
                postParams.add(new BasicNameValuePair("video_id", params[0]));
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Constants.getQuery(postParams));
                writer.flush();
                writer.close();
                os.close();

                // Get response
                BufferedInputStream inputStream;
                // On a status of 400 or above the body is read from the error stream, so server
                // error text is still captured and logged.
                if (conn.getResponseCode() >= 400) {
                    inputStream = new BufferedInputStream(conn.getErrorStream());
                } else {
                    inputStream = new BufferedInputStream(conn.getInputStream());
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with '\r', which JSON parsing treats as whitespace.
                    sb.append(line).append('\r');
                }
                reader.close();

                responseStr = sb.toString();
                Log.d("Login data::::", responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed on every path, including after an exception.
                if (conn != null) {
                    conn.disconnect();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    // Method to get related videos
    @SuppressLint("StaticFieldLeak")
    public class GetRelatedVideos extends AsyncTask<String, String, String> {
        /**
         * Set on the worker thread and parsed in onPostExecute. It stays null if the request threw
         * before reading.
         */
        String responseStr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and hidden in onPostExecute, whether the response parses or not.
            progressBarRelated.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(Constants.RELATED_VIDEOURL).openConnection();
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send request
                List postParams = new ArrayList<>();
                // Related videos are looked up by category id, the `id` passed to execute.
                postParams.add(new BasicNameValuePair("category_id", params[0]));
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Constants.getQuery(postParams));
                writer.flush();
                writer.close();
                os.close();

                // Get response
                BufferedInputStream inputStream;
                if (conn.getResponseCode() >= 400) {
                    inputStream = new BufferedInputStream(conn.getErrorStream());
                } else {
                    inputStream = new BufferedInputStream(conn.getInputStream());
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\r');
                }
                reader.close();

                responseStr = sb.toString();
                Log.d("Login data::::", responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                // A null or non-JSON response throws here and is caught below, which hides the
                // progress bar; no adapter is set.
                JSONObject jsonObject = new JSONObject(responseStr);
                System.out.println("Response on post" + responseStr);

                // optString returns "" for a missing key, so an absent status counts as failure.
                if (jsonObject.optString("status").equals("true")) {
                    JSONArray dataArray = jsonObject.optJSONArray("data");

                    // The list is replaced only on success; any earlier list stays otherwise.
                    relatedVideoList = new ArrayList<>();

                    // A missing "data" array makes dataArray null, and the exception is caught
                    // below.
                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject videoObject = dataArray.optJSONObject(i);
                        // Video takes id, name, video URL, thumb and category id in that order.
                        // Missing keys become empty strings.
                        relatedVideoList.add(new Video(videoObject.optString("id"),
                                videoObject.optString("name"), videoObject.optString("video"),
                                videoObject.optString("thumb"), videoObject.optString("category_id")));
                    }

                }

                progressBarRelated.setVisibility(View.GONE);

                // The adapter and click listener are set only when at least one related video came
                // back.
                if (relatedVideoList != null && relatedVideoList.size() > 0) {
                    // Set adapter related video
                    relatedVideoAdapter = new RelatedVideoAdapter(VideoPlayScreenActivity.this, relatedVideoList);
                    recyclerViewRelated.setAdapter(relatedVideoAdapter);

                    // Set on click listener on related adapter
                    relatedVideoAdapter.setOnClickListenerItem(new RelatedItemClickListener());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                progressBarRelated.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
                progressBarRelated.setVisibility(View.GONE);
            }
        }

        /**
         * Makes a related video the current one without starting a new screen. It copies that
         * video's fields, stops and resets the player, and runs init again. The position is
         * checked against the list size before any field is read.
         */
        class RelatedItemClickListener implements RelatedVideoAdapter.OnClickListenerItem {
            @Override
            public void onClickedItem(int position) {
                if (relatedVideoList.size() > position) {
                    id = relatedVideoList.get(position).getCategory_id();
                    name = relatedVideoList.get(position).getName();
                    video = relatedVideoList.get(position).getVideo();
                    thumb = relatedVideoList.get(position).getThumb();
                    videoId = relatedVideoList.get(position).getId();
                    // Resetting drops the loaded source, so the new video starts only when the
                    // thumbnail is tapped.
                    if (video_view.isPlaying()) {
                        video_view.pause();
                    }
                    video_view.reset();
                    initData();
                }
            }
        }
    }

    // Class to whatsapp action click listener
    class WhatsappActionClickListener implements View.OnClickListener {
        /**
         * Both WhatsApp buttons use share code 1, whether from the bottom row or the status tab.
         */
        @Override
        public void onClick(View view) {
            if (!isVideoDownload) {
                downloadVideo(1, id, videoId, name, video, thumb);
            } else {
                if (video != null) {
                    // Share video
                    Constants.shareVideo(VideoPlayScreenActivity.this, 1, video);
                }
            }
        }
    }

    // Class to share video in whatsapp status tab click listener
    class ShareWhatsappClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same behavior as the bottom WhatsApp button: download with code 1 first, then share
            // the local file.
            if (!isVideoDownload) {
                downloadVideo(1, id, videoId, name, video, thumb);
            } else {
                if (video != null) {
                    // Share video
                    Constants.shareVideo(VideoPlayScreenActivity.this, 1, video);
                }
            }
        }
    }

    // Class to download video click listener
    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isVideoDownload) {
                try {
                    // Open the downloaded video in the default video player
                    Intent intent = new Intent();
                    // Errors, such as no app being able to handle the intent, are caught so the
                    // tap fails quietly.
                    intent.setAction(Intent.ACTION_VIEW);
                    // `video` is a plain local path here; a viewer reads it through the app's
                    // FileProvider, as the share buttons send it.
                    intent.setDataAndType(Constants.getFileUri(VideoPlayScreenActivity.this, video), "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                downloadVideo(0, id, videoId, name, video, thumb);
            }
        }
    }

    // Method to get file path from url
    public String getFilePath(String url, String name) {

        // Files live in a folder named after the app's app_name string at the root of external
        // storage. The folder is created on first use.
        File fileDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + getString(R.string.app_name) + "/");
        if (!fileDirectory.exists())
            fileDirectory.mkdirs();

        // generate filename
        String fileName = name + url.substring(url.lastIndexOf("."));

        // The file name is the video name plus the extension taken from the last dot in the URL:
        // name "Song" with a URL ending "clip.mp4" gives "Song.mp4". A URL with no dot makes
        // substring(-1) throw.
        File file = new File(fileDirectory.getAbsolutePath(), fileName);
        try {
            // If the name contains separators or ".." that would resolve outside the folder, only
            // its last path segment is kept. For example, "../x.mp4" becomes "x.mp4" inside the
            // folder.
            String basePath = fileDirectory.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                file = new File(fileDirectory.getAbsolutePath(), new File(fileName).getName());
            }
        } catch (IOException e) {
            // If canonical paths cannot be resolved, the file falls back to the name's last
            // segment inside the folder.
            file = new File(fileDirectory.getAbsolutePath(), new File(fileName).getName());
        }

        return file.toString();
    }

    // Class to play pause video click listener
    class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Every tap goes through onClickPlayPause, which restarts playback rather than
            // toggling it.
            onClickPlayPause();
        }
    }

    // Class to cancel downloading video
    class CancelDownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // cancelAll stops every request in this manager. The download flag is left
            // unchanged.
            downloadManager.cancelAll();
            layoutProgress.setVisibility(View.GONE);
        }
    }

    // method to change orientation on button click
    class OrientationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    // Class to on completion listener
    class VideoCompletionListener implements OnCompletionListener {
        @Override
        public void onCompletion() {
            // When playback ends, the thumbnail and play icon return so another tap can restart
            // the video.
            imgPlayIco.setVisibility(View.VISIBLE);
            imageViewThumbDetails.setVisibility(View.VISIBLE);
            video_view.setVisibility(View.INVISIBLE);
        }
    }

    // Class to on error listener
    class VideoErrorListener implements OnErrorListener {
        @Override
        public boolean onError(Exception e) {
            // Shows a short message and restores the thumbnail state. Returning false leaves the
            // error unhandled as far as the player is concerned.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to play video", Toast.LENGTH_SHORT).show();
            imgPlayIco.setVisibility(View.VISIBLE);
            imageViewThumbDetails.setVisibility(View.VISIBLE);
            video_view.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    // Method to on configuration change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The UI is adjusted only for portrait and landscape; other orientations change nothing.
        Log.d("myOri", "" + newConfig.orientation);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // to get width and height of the phone
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams();
            // The header height is the screen width divided by 1.78: a width of 1080 pixels gives
            // (int) 606.74 = 606. The LayoutParams object is edited in place.
            layoutParams.height = (int) (displayMetrics.widthPixels / 1.78);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            // hiding status bar
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // Landscape goes fullscreen: the action bar and status bar are hidden, and the header
            // fills the window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // setting width and height
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    // Method to load and play video
    private void onClickPlayPause() {
        // Always resets and reloads from the start, so a tap during playback restarts the video.
        if (video_view.isPlaying()) {
            video_view.pause();
        }
        video_view.reset();

        imageViewThumbDetails.setVisibility(View.GONE);
        imgPlayIco.setVisibility(View.GONE);
        video_view.setVisibility(View.VISIBLE);

        // `video` is the remote URL, or the local file path once the video has been downloaded.
        video_view.setVideoURI(Uri.parse(video));

        video_view.setMeasureBasedOnAspectRatioEnabled(true);
        video_view.setScaleType(ScaleType.FIT_CENTER);
        // Playback starts only after the player reports it is prepared, because the source loads
        // asynchronously.
        video_view.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                video_view.start();
            }
        });
    }

    // Class for interstitial listener
    class InterstitialListener implements InterstitialAdListener {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        /**
         * The interstitial is shown as soon as it finishes loading; no other trigger shows it.
         */
        @Override
        public void onAdLoaded(Ad ad) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    @Override
    protected void onDestroy() {
        // Ad views and the rewarded ad are destroyed before super.onDestroy. The player is
        // released afterwards, and only if it was bound.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Downloads already queued still finish; then the manager's threads end.
        downloadManager.release();

        super.onDestroy();
        if (video_view != null) {
            video_view.release();
        }
    }

    @Override
    protected void onPause() {
        // Ads are paused before super.onPause, and the player is paused only if it is playing.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    protected void onResume() {
        // The rewarded ad resumes before super.onResume and the banner after it. Playback is not
        // resumed automatically.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
