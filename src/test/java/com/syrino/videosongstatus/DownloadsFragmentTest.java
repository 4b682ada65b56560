/*
 * Robolectric tests of MainActivity's Downloads tab, run against a real DatabaseHelper and a
 * "Video Song Status" folder on external storage. record() adds a row to the downloads table and,
 * if asked, writes a three-byte file for it. The tab is opened by moving the pager to position 2
 * and waiting for its list. The tests cover the order of the list, dropping rows whose file is
 * gone, deleting after a confirm dialog, sharing and playing the local file, reloading after the
 * player closes, and the empty state with its banner.
 */
package com.syrino.videosongstatus;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.syrino.videosongstatus.utils.Constants;
import com.syrino.videosongstatus.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import contentserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsFragmentTest extends ServerTestBase {

    private DatabaseHelper db;
    private File folder;

    @Before
    public void setUpDatabase() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        folder = new File(Environment.getExternalStorageDirectory(), "Video Song Status");
        folder.mkdirs();
    }

    /**
     * With onDisk false, only the table row is made, and it points at a file that does not exist.
     * All records share the same video and thumbnail URLs, and the name becomes the file name.
     */
    private File record(String videoId, String name, boolean onDisk) throws Exception {
        File file = new File(folder, name + ".mp4");
        if (onDisk) {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        db.addFavorite("1", "http://api.videozone.example/files/clip1.mp4", name, file.getPath(),
                "http://api.videozone.example/files/thumb1.png", videoId);
        return file;
    }

    private MainActivity openDownloadsTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The tab's view appears only after the pager reaches it, so this waits for the list
        // instead of reading it right away.
        waitFor(() -> main.findViewById(R.id.recyclerDownload) != null);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerDownload);
    }

    @Test
    public void listsNewestFirstDropsMissingFilesAndDeletesAfterAsking() throws Exception {
        record("1", "Sunrise Melody", true);
        record("2", "Rain Dance", false);
        File newest = record("3", "Friendship Forever", true);
        MainActivity main = openDownloadsTab();

        assertEquals(Arrays.asList("Friendship Forever", "Sunrise Melody"), rows(list(main), R.id.txtVideoTitle));
        assertEquals(2, db.getFavoriteList(false).size());
        assertEquals(View.GONE, main.findViewById(R.id.textNotFound).getVisibility());

        // A delete tap only asks first; pressing the negative button keeps both the file and the
        // row.
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDeleteVideo).performClick();
        assertEquals("Are you sure you want to delete?", dialogMessage());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(newest.exists());
        assertEquals(2, list(main).getAdapter().getItemCount());

        // Confirming deletes the file and its row, and the row left in the table has id "1".
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDeleteVideo).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        assertEquals(Collections.singletonList("Sunrise Melody"), rows(list(main), R.id.txtVideoTitle));
        assertEquals("1", db.getFavoriteList(false).get(0).getId());

        // The remaining row is rebound after the removal, so this waits for it before the next
        // tap.
        waitFor(() -> list(main).findViewHolderForAdapterPosition(0) != null);
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDeleteVideo).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Deleting the last download shows the not-found message.
        assertEquals(View.VISIBLE, main.findViewById(R.id.textNotFound).getVisibility());
    }

    @Test
    public void rowSharesItsFileAndATapOpensThePlayerOnTheLocalFile() throws Exception {
        File file = record("3", "Friendship Forever", true);
        MainActivity main = openDownloadsTab();
        waitFor(() -> list(main).findViewHolderForAdapterPosition(0) != null);
        View row = list(main).findViewHolderForAdapterPosition(0).itemView;

        // The WhatsApp button sends to com.whatsapp. The stream is a content URI whose last
        // segment is the file name with the space encoded as %20.
        row.findViewById(R.id.imgShareWhatsappListItem).performClick();
        Intent share = nextStarted(main);
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Friendship%20Forever.mp4"));

        // A tap passes the id "3" given to record(). Because the table holds that video, the
        // player shows the download-complete icon and plays the local path, not the server URL.
        row.performClick();
        Intent open = nextStarted(main);
        assertEquals("3", open.getStringExtra("videoId"));
        VideoPlayScreenActivity player = (VideoPlayScreenActivity) AppHost.start(open).get();
        assertEquals(R.drawable.ic_download_complete, imageRes(player, R.id.imgDownloadVideoDetails));
        player.findViewById(R.id.imageViewThumbDetails).performClick();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(file.getPath(), ((ShadowVideoView) shadowOf(video)).getVideoURIString());
    }

    @Test
    public void aVideoDownloadedFromThePopularTabShowsWhenHomeComesBack() throws Exception {
        // With storage granted, a tap opens the player instead of asking for permission.
        grantStorage();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView popular = main.findViewById(R.id.recyclerPopular);
        waitFor(() -> popular.findViewHolderForAdapterPosition(0) != null && list(main) != null);
        popular.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The home screen is paused and stopped before the player runs, so the later restart calls
        // MainActivity.onRestart, which detaches and reattaches the Downloads fragment so that it
        // reads the table again.
        home.pause().stop();
        VideoPlayScreenActivity player = (VideoPlayScreenActivity) AppHost.start(nextStarted(main)).get();
        player.findViewById(R.id.imgDownloadVideoDetails).performClick();
        waitFor(() -> !db.getFavoriteList(false).isEmpty());
        player.onBackPressed();
        home.restart().resume();

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitFor(() -> list(main) != null && list(main).findViewHolderForAdapterPosition(0) != null);
        // The download from Popular position 0 should appear; a width above 0 shows the reattached
        // row was laid out and not merely bound.
        assertEquals(Collections.singletonList("Friendship Forever"), rows(list(main), R.id.txtVideoTitle));
        assertTrue(list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtVideoTitle).getWidth() > 0);
    }

    @Test
    public void emptyListSaysNotFoundAndTheBannerFollowsTheAdSettings() {
        Constants.ADS_STATUS = true;
        Constants.ADS_TYPE = "facebook";
        MainActivity main = openDownloadsTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.textNotFound).getVisibility());
        ViewGroup ads = (ViewGroup) list(main).getParent();
        assertTrue(((ViewGroup) ads.findViewById(R.id.linearAds)).getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
