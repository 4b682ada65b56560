package com.syrino.videosongstatus.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Settings shared by the screens: the ad settings that the splash screen fetches, the ad unit ids,
 * the content server's endpoints, and helpers for requests, connectivity and sharing.
 */
public class Constants {

    public static boolean ADS_STATUS = false;
    public static String ADS_TYPE = "";

    public static final String ADS_ADMOB_BANNER_ID = "admob-banner";
    public static final String ADS_ADMOB_FULLSCREEN_ID = "admob-fullscreen";
    public static final String ADS_ADMOB_REWARDED_ID = "admob-rewarded";
    public static final String ADS_FACEBOOK_BANNER_ID = "facebook-banner";
    public static final String ADS_FACEBOOK_FULLSCREEN_ID = "facebook-fullscreen";

    /**
     * Downloads made since the last rewarded ad.
     */
    public static int REWARDEDADS_COUNT = 0;

    private static final String SERVER_URL = "http://api.videozone.example/live-app/book_app/service/";
    public static final String LATEST_VIDEOURL = SERVER_URL + "latest_videos.php";
    public static final String POPULER_VIDEOURL = SERVER_URL + "popular_videos.php";
    public static final String SEARCH_VIDEOURL = SERVER_URL + "search_videos.php";
    public static final String RELATED_VIDEOURL = SERVER_URL + "related_videos.php";
    public static final String LIKE_VIDEOURL = SERVER_URL + "like_video.php";

    /**
     * Packages of the apps that share codes 1 to 5 send to; code 6 lets the user choose.
     */
    private static final String[] SHARE_PACKAGES = {"com.whatsapp", "com.instagram.android",
            "com.facebook.katana", "com.facebook.orca", "com.bsb.hike"};

    /**
     * Form-encodes the pairs as UTF-8, for example "category_id=1&keyword=a+b".
     */
    public static String getQuery(List<? extends NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (NameValuePair pair : params) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Sends the video file at path to the app of the share code: WhatsApp 1, Instagram 2,
     * Facebook 3, Messenger 4, Hike 5, or any app the user picks for 6.
     */
    public static void shareVideo(Context context, int code, String path) {
        Uri uri = getFileUri(context, path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (code == 6) {
            intent = Intent.createChooser(intent, "Share video");
        } else {
            intent.setPackage(SHARE_PACKAGES[code - 1]);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "App not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The content URI through which other apps read the local file at path.
     */
    public static Uri getFileUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Tells the media scanner that the file was added, changed or removed.
     */
    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
