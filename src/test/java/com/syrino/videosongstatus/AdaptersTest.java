/*
 * Robolectric tests of the list adapters. Each test binds rows into a RecyclerView hosted by a
 * bare FragmentActivity and then reads their text or views. The video tests use videos(n), which
 * makes n videos named "Video 0" to "Video n-1", all in category "1". The static ad settings in
 * Constants decide what an ad row holds. setUp turns ads off before each test, and only the last
 * test turns them on.
 */
package com.syrino.videosongstatus;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrino.videosongstatus.adapter.CategoriesAdapter;
import com.syrino.videosongstatus.adapter.CategoriesVideoAdapter;
import com.syrino.videosongstatus.adapter.LanguageAdapter;
import com.syrino.videosongstatus.adapter.LanguageVideoAdapter;
import com.syrino.videosongstatus.adapter.LatestAdapter;
import com.syrino.videosongstatus.adapter.PopularAdapter;
import com.syrino.videosongstatus.adapter.RelatedVideoAdapter;
import com.syrino.videosongstatus.adapter.SearchVideoAdapter;
import com.syrino.videosongstatus.bean.Category;
import com.syrino.videosongstatus.bean.Language;
import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The category and language lists, which the app exposes for a host to show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private FragmentActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // ADS_STATUS is static and the last test sets it to true, so it is reset before each
        // activity and adapter are built. ADS_TYPE is not reset, but the tests that depend on it
        // set it themselves.
        Constants.ADS_STATUS = false;
        activity = Robolectric.setupActivity(FragmentActivity.class);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Making the list the activity's content lets it be measured and laid out, so its rows are
        // created and bound.
        activity.setContentView(list);
    }

    /**
     * Gives video i the id and name index i, for example id "3" and name "Video 3", so the
     * expected rows can be written from the indexes.
     */
    private static ArrayList<Video> videos(int count) {
        ArrayList<Video> videos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            videos.add(new Video(String.valueOf(i), "Video " + i, "v" + i + ".mp4", "t" + i + ".png", "1"));
        }
        return videos;
    }

    @Test
    public void categoryAndLanguageRowsShowTheirBeans() {
        list.setAdapter(new CategoriesAdapter(activity, new ArrayList<>(Arrays.asList(new Category("Love", "love.png"), new Category("Sad", "sad.png")))));
        // Category rows show their name in textName, while language rows use txtCategory.
        assertEquals(Arrays.asList("Love", "Sad"), ServerTestBase.rows(list, R.id.textName));

        list.setAdapter(new LanguageAdapter(activity, new ArrayList<>(Arrays.asList(new Language("Hindi"), new Language("Tamil")))));
        assertEquals(Arrays.asList("Hindi", "Tamil"), ServerTestBase.rows(list, R.id.txtCategory));
    }

    @Test
    public void videoGridsPutAnAdRowAtEverySixthPositionAndReportTheListIndex() {
        // With 17 videos an ad row comes after every six videos, at positions 6, 12 and 18. That
        // makes 20 rows, and the grid ends with Video 16 because nothing follows it.
        CategoriesVideoAdapter adapter = new CategoriesVideoAdapter(activity, videos(17));
        final List<Integer> clicked = new ArrayList<>();
        adapter.setOnClickListenerItem(clicked::add);
        list.setAdapter(adapter);
        assertEquals(Arrays.asList("Video 0", "Video 1", "Video 2", "Video 3", "Video 4", "Video 5", "AD",
                "Video 6", "Video 7", "Video 8", "Video 9", "Video 10", "AD", "Video 11", "Video 12",
                "Video 13", "Video 14", "Video 15", "AD", "Video 16"),
                ServerTestBase.rows(list, R.id.txtVideoTitle));

        // Position 7 is built and bound by hand. It holds Video 6, because one ad row (position 6)
        // comes before it, so the click reports list index 6 rather than the adapter position.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(7));
        adapter.bindViewHolder(row, 7);
        row.itemView.performClick();
        assertEquals(Arrays.asList(6), clicked);

        // No ad row is added after the last video: six videos give exactly six rows.
        assertEquals(6, new LanguageVideoAdapter(activity, videos(6)).getItemCount());
    }

    @Test
    public void everyVideoListEndsWithItsLastVideo() {
        // Each of these four adapters gets 17 videos, and whether or not it adds ad rows, its last
        // row must still be the seventeenth video.
        for (RecyclerView.Adapter adapter : Arrays.asList(new LanguageVideoAdapter(activity, videos(17)),
                new LatestAdapter(activity, videos(17)), new PopularAdapter(activity, videos(17)),
                new SearchVideoAdapter(activity, videos(17)))) {
            list.setAdapter(adapter);
            List<String> rows = ServerTestBase.rows(list, R.id.txtVideoTitle);
            assertEquals("Video 16", rows.get(rows.size() - 1));
        }
    }

    @Test
    public void relatedRowWhoseThumbnailFailsShowsAFrameOfTheVideo() {
        String video = "http://127.0.0.1:1/clip.mp4";
        // The retriever shadow keys its data by path, so the metadata and frame are registered
        // under the absolute path that the URL string becomes as a File.
        String path = new File(video).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is stored at 1,000,000 microseconds, which is one second and half of the 2000
        // ms duration.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        list.setAdapter(new RelatedVideoAdapter(activity, new ArrayList<>(Arrays.asList(new Video("1", "Clip", video, "http://127.0.0.1:1/thumb.png", "1")))));
        // A manual measure and layout creates the row at position 0, so
        // findViewHolderForAdapterPosition can return it.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);

        ImageView thumb = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgThumbVideoReleased);
        // Waits until the thumbnail view holds a bitmap drawable with a non-null bitmap; the test
        // fails if that never happens.
        assertTrue(AppHost.runUntil(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null));
    }

    @Test
    public void languageGridAdRowsFollowTheAdSettings() {
        LanguageVideoAdapter adapter = new LanguageVideoAdapter(activity, videos(7));
        // With ads off, the row at position 6 of a seven-video grid is an ad row with no children.
        assertEquals(0, ((ViewGroup) adapter.createViewHolder(list, adapter.getItemViewType(6)).itemView).getChildCount());

        // ADS_TYPE chooses the ad class: "facebook" puts the Facebook AdView in the row, "admob"
        // the Google one.
        Constants.ADS_STATUS = true;
        Constants.ADS_TYPE = "facebook";
        assertTrue(((ViewGroup) adapter.createViewHolder(list, adapter.getItemViewType(6)).itemView).getChildAt(0) instanceof com.facebook.ads.AdView);
        Constants.ADS_TYPE = "admob";
        assertTrue(((ViewGroup) adapter.createViewHolder(list, adapter.getItemViewType(6)).itemView).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }
}
