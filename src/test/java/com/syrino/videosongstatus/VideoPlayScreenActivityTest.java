/*
 * Drives VideoPlayScreenActivity against the content server for one video, opened by open() with
 * the extras the screen reads. The tests cover the related list and switching to one of its rows,
 * playback through the shadow VideoView's listeners, and the full-screen layout on rotation. They
 * also cover downloads with their like requests and favourites rows, cancelling, sharing to apps
 * by package, and a download that skips the rewarded ad. Each download lands in the Video Song
 * Status folder of external storage, which Robolectric gives each test afresh.
 */
package com.syrino.videosongstatus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;
import com.syrino.videosongstatus.utils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayScreenActivityTest extends ServerTestBase {

    /**
     * The bytes served at this address are those of stubs/server/files/clip2.mp4, which the
     * download test compares with the saved file.
     */
    private static final String VIDEO = "http://api.videozone.example/files/clip2.mp4";

    /**
     * Kept so a test can send configuration changes to the same activity instance it is checking.
     */
    private ActivityController<VideoPlayScreenActivity> controller;

    private VideoPlayScreenActivity open() {
        // The id extra is the category and videoId the video, as the favourites row recorded later
        // shows (category_id 1, id 8).
        Intent intent = new Intent().putExtra("id", "1").putExtra("videoId", "8").putExtra("name", "Wedding Beats")
                .putExtra("video", VIDEO).putExtra("thumb", "http://api.videozone.example/files/thumb2.png");
        controller = Robolectric.buildActivity(VideoPlayScreenActivity.class, intent).setup();
        return controller.get();
    }

    private static File downloaded(String name) {
        // Where a finished download of that file name is expected.
        return new File(Environment.getExternalStorageDirectory(), "Video Song Status/" + name);
    }

    private static List<Video> favorites() {
        // Reads the rows anew on every call, so the lambdas passed to waitFor see rows written by
        // background downloads.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getFavoriteList(false);
    }

    @Test
    public void relatedVideosOfTheCategoryAndATapMakesOneCurrent() {
        VideoPlayScreenActivity activity = open();
        assertEquals("Wedding Beats", ((TextView) activity.findViewById(R.id.txtVideoTitleDetails)).getText().toString());
        RecyclerView related = activity.findViewById(R.id.recyclerViewRelated);
        // The related adapter is set only once the request returns; the progress bar is hidden by
        // then.
        waitFor(() -> related.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarRelated).getVisibility());
        // The current video is itself the first row, so position 1 holds a different video.
        assertEquals(Arrays.asList("Wedding Beats", "Night Drive", "Dil Se Status", "Happy Birthday Song",
                "Monsoon Rain Love", "Friendship Forever", "Rain Dance", "Sunrise Melody"),
                rows(related, R.id.txtVideoTitleReleased));

        // A row tap makes that video current: the title changes, and the next thumbnail tap plays
        // clip1.mp4 instead of clip2.mp4.
        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Night Drive", ((TextView) activity.findViewById(R.id.txtVideoTitleDetails)).getText().toString());
        activity.findViewById(R.id.imageViewThumbDetails).performClick();
        // The VideoView is the first child of the video_view container.
        VideoView player = (VideoView) ((ViewGroup) activity.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals("http://api.videozone.example/files/clip1.mp4", ((ShadowVideoView) shadowOf(player)).getVideoURIString());
    }

    @Test
    public void unreachableServerHidesTheRelatedProgressBar() {
        // The server is stopped before the screen opens, so the related request fails; the
        // progress bar must still be hidden.
        server.stop();
        VideoPlayScreenActivity activity = open();
        waitFor(() -> activity.findViewById(R.id.progressBarRelated).getVisibility() == View.GONE);
    }

    @Test
    public void thumbnailTapPlaysAndCompletionOrErrorBringsTheThumbnailBack() {
        VideoPlayScreenActivity activity = open();
        View thumb = activity.findViewById(R.id.imageViewThumbDetails);
        View videoView = activity.findViewById(R.id.video_view);
        VideoView player = (VideoView) ((ViewGroup) videoView).getChildAt(0);
        ShadowVideoView shadow = shadowOf(player);

        thumb.performClick();
        assertEquals(VIDEO, shadow.getVideoURIString());
        assertEquals(View.GONE, thumb.getVisibility());
        assertEquals(View.VISIBLE, videoView.getVisibility());
        // The shadow never prepares by itself, so the test calls the prepared listener, which is
        // where the screen starts playback.
        shadow.getOnPreparedListener().onPrepared(null);
        assertTrue(player.isPlaying());

        // Completion shows the thumbnail and play icon again and makes the video container
        // INVISIBLE, whereas the thumbnail had been GONE.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPlayIco).getVisibility());
        assertEquals(View.INVISIBLE, videoView.getVisibility());

        thumb.performClick();
        // An error shows a toast and leaves the thumbnail and container as completion does.
        shadow.getOnErrorListener().onError(null, 1, 0);
        assertEquals("Failed to play video", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertEquals(View.INVISIBLE, videoView.getVisibility());
    }

    @Test
    public void orientationButtonAndRotationSwitchToFullScreenAndBackReturnsToPortrait() {
        VideoPlayScreenActivity activity = open();
        assertEquals(0, activity.findViewById(R.id.toolbar_video_details).getTop());
        // The button only requests landscape; the layout changes when the configuration change
        // arrives, so the test switches qualifiers and sends that change itself.
        activity.findViewById(R.id.imgOrientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the action bar hides, the window goes full screen and the header container
        // fills the height.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.layoutHeaderContainer).getLayoutParams().height);

        // Back in landscape requests portrait instead of closing; only back in portrait finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadLikesStoresRecordsAndThenOpensTheFile() throws Exception {
        VideoPlayScreenActivity activity = open();
        // The progress layout shows as soon as the tap is handled, before any byte arrives.
        activity.findViewById(R.id.imgDownloadVideoDetails).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutProgress).getVisibility());
        // Waits both for the row written when the download ends and for the server's like count
        // for video 8 to reach 2.
        waitFor(() -> !favorites().isEmpty() && server.likes("8") == 2);

        File file = downloaded("Wedding Beats.mp4");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/clip2.mp4").toPath()), Files.readAllBytes(file.toPath()));
        // After the download, the text holds the total size in decimal units and the bar stands at
        // 100, and then the layout is hidden.
        assertEquals("Downloading 26.0 kB", ((TextView) activity.findViewById(R.id.txtDownloadingTextDetails)).getText().toString());
        assertEquals(100, ((NumberProgressBar) activity.findViewById(R.id.progressBarDownloadNumber)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());
        // The newest row records video 8, category 1 and the saved file's path.
        Video row = favorites().get(0);
        assertEquals("8", row.getId());
        assertEquals("1", row.getCategory_id());
        assertEquals(file.getPath(), row.getLocalPath());
        assertEquals(R.drawable.ic_download_complete, imageRes(activity, R.id.imgDownloadVideoDetails));

        // Once downloaded, the same button opens the file with ACTION_VIEW through the
        // FileProvider content URI instead of downloading again; the spaces in the folder and file
        // names appear as %20.
        activity.findViewById(R.id.imgDownloadVideoDetails).performClick();
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("content://com.syrino.videosongstatus.fileprovider/external/Video%20Song%20Status/Wedding%20Beats.mp4", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void twoDownloadsAtOnceEachRecordTheirOwnVideo() {
        VideoPlayScreenActivity activity = open();
        RecyclerView related = activity.findViewById(R.id.recyclerViewRelated);
        waitFor(() -> related.getAdapter() != null);
        // The first tap downloads video 8, the row tap makes video 7 current, and the second tap
        // downloads it while the first download may still be running.
        activity.findViewById(R.id.imgDownloadVideoDetails).performClick();
        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.imgDownloadVideoDetails).performClick();

        waitFor(() -> favorites().size() == 2);
        // Compared as sets because the downloads may finish in either order; each row must carry
        // the id of the video it downloaded, not of the one current when it ends.
        assertEquals(new HashSet<>(Arrays.asList("7", "8")), new HashSet<>(Arrays.asList(favorites().get(0).getId(), favorites().get(1).getId())));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        VideoPlayScreenActivity activity = open();
        activity.findViewById(R.id.imgDownloadVideoDetails).performClick();
        // Cancel hides the progress layout at once.
        activity.findViewById(R.id.imgCancelDownload).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());

        // The like request for video 8 is still sent. The sleep gives a late end of the cancelled
        // download time to write a row, and waitFor(() -> true) runs the looper once so any posted
        // result lands before the checks.
        waitFor(() -> server.likes("8") == 2);
        Thread.sleep(500);
        waitFor(() -> true);
        assertTrue(favorites().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());
        // The button keeps the plain download icon, not the completed one.
        assertEquals(R.drawable.ic_download_1, imageRes(activity, R.id.imgDownloadVideoDetails));
    }

    @Test
    public void shareButtonsDownloadFirstThenSendTheFileToTheirApps() {
        VideoPlayScreenActivity activity = open();
        // With no file yet, a share button downloads first and only then sends ACTION_SEND to that
        // app's package, with the file's content URI as the stream.
        activity.findViewById(R.id.imgInstragramAction).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent first = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, first.getAction());
        assertEquals("com.instagram.android", first.getPackage());
        assertEquals("content://com.syrino.videosongstatus.fileprovider/external/Video%20Song%20Status/Wedding%20Beats.mp4",
                first.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // These buttons find the file already saved, so each starts its intent at once without
        // waitFor; the first two send to the same package.
        int[] buttons = {R.id.imgShareWhatsapp, R.id.imgWhtasAppAction, R.id.imgFacebookAction, R.id.imgMessengerAction, R.id.imgHikeAction};
        String[] packages = {"com.whatsapp", "com.whatsapp", "com.facebook.katana", "com.facebook.orca", "com.bsb.hike"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(packages[i], nextStarted(activity).getPackage());
        }
        // The general share button wraps the send intent in a chooser instead of naming a package.
        activity.findViewById(R.id.imgShareAction).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Seven share taps leave a single favourites row, because only the first of them
        // downloaded.
        assertEquals(1, favorites().size());
    }

    @Test
    public void fromTheFifthDownloadWithoutAnAdTheDownloadStartsDirectly() {
        // Ads are on with admob and the count is at 4; from there the download tap starts the
        // download directly and records the row.
        Constants.ADS_STATUS = true;
        Constants.ADS_TYPE = "admob";
        Constants.REWARDEDADS_COUNT = 4;
        VideoPlayScreenActivity activity = open();
        // With ads on, a banner AdView is the first child of linearAds.
        assertTrue(((ViewGroup) activity.findViewById(R.id.linearAds)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        activity.findViewById(R.id.imgDownloadVideoDetails).performClick();
        waitFor(() -> !favorites().isEmpty());
        assertEquals("8", favorites().get(0).getId());
        assertEquals("1", favorites().get(0).getCategory_id());
        assertEquals(R.drawable.ic_download_complete, imageRes(activity, R.id.imgDownloadVideoDetails));
    }
}
