/*
 * Robolectric tests of MainActivity and its Latest and Popular tabs, run against the eight videos
 * that ServerTestBase's server gives. startHome() waits until both lists have rows, because they
 * fill after the activity is set up. The tests check the tab titles, the search hand-off, the list
 * order with its ad row, the player intent, the storage-permission request, and the offline,
 * unreachable-server and pull-to-refresh paths.
 */
package com.syrino.videosongstatus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syrino.videosongstatus.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and the Latest and Popular lists that its tabs hold.
 */
public class MainActivityTest extends ServerTestBase {

    private static final int TITLE = R.id.txtVideoTitle;

    private MainActivity startHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> count(main, R.id.recyclerLatest) > 0 && count(main, R.id.recyclerPopular) > 0);
        return main;
    }

    /**
     * Returns 0 while a tab's list view does not exist yet, so waitFor keeps polling instead of
     * failing on null.
     */
    private static int count(MainActivity main, int listId) {
        RecyclerView list = main.findViewById(listId);
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void homeShowsThreeTabsAndSearchOpensTheSearchScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText());
        assertEquals("Popular", tabs.getTabAt(1).getText());
        assertEquals("Downloads", tabs.getTabAt(2).getText());

        EditText search = main.findViewById(R.id.editSearch);
        search.setText("rain");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = nextStarted(main);
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rain", intent.getStringExtra("search_string"));
    }

    @Test
    public void latestIsNewestFirstAndPopularMostLikedFirstWithAdRows() {
        MainActivity main = startHome();
        assertEquals(Arrays.asList("Wedding Beats", "Night Drive", "Dil Se Status", "Happy Birthday Song",
                "Monsoon Rain Love", "Friendship Forever", "AD", "Rain Dance", "Sunrise Melody"),
                rows(main.findViewById(R.id.recyclerLatest), TITLE));
        assertEquals(Arrays.asList("Friendship Forever", "Dil Se Status", "Sunrise Melody", "Monsoon Rain Love",
                "Night Drive", "Rain Dance", "AD", "Happy Birthday Song", "Wedding Beats"),
                rows(main.findViewById(R.id.recyclerPopular), TITLE));
    }

    @Test
    public void tapWithPermissionOpensThePlayerOnThatVideo() {
        grantStorage();
        MainActivity main = startHome();
        RecyclerView latest = main.findViewById(R.id.recyclerLatest);
        latest.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = nextStarted(main);
        assertEquals(VideoPlayScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals("7", intent.getStringExtra("videoId"));
        assertEquals("Night Drive", intent.getStringExtra("name"));
        assertEquals("http://api.videozone.example/files/clip1.mp4", intent.getStringExtra("video"));
        assertEquals("http://api.videozone.example/files/thumb1.png", intent.getStringExtra("thumb"));
    }

    @Test
    public void tapWithoutPermissionAsksAndTheFragmentShowsTheAnswer() {
        MainActivity main = startHome();
        ShadowActivity shadow = shadowOf(main);

        ((RecyclerView) main.findViewById(R.id.recyclerLatest)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted Successfully", ShadowToast.getTextOfLatestToast());

        ((RecyclerView) main.findViewById(R.id.recyclerPopular)).findViewHolderForAdapterPosition(0).itemView.performClick();
        request = shadow.getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void offlineListsShowADialogThatClosesTheScreen() {
        goOffline();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        assertEquals("No internet connectivity", dialogMessage());
        assertFalse(main.isFinishing());
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreachableServerStopsTheSpinnersAndSaysSo() {
        // With the server stopped, both spinners must stop and a toast reports the failure.
        server.stop();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SwipeRefreshLayout latest = (SwipeRefreshLayout) main.findViewById(R.id.recyclerLatest).getParent();
        SwipeRefreshLayout popular = (SwipeRefreshLayout) main.findViewById(R.id.recyclerPopular).getParent();
        waitFor(() -> !latest.isRefreshing() && !popular.isRefreshing());
        assertEquals("Could not load videos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        MainActivity main = startHome();
        for (int i = 0; i < 10; i++) {
            // Ten likes to video_id 8 lift Wedding Beats, which was last in Popular, to the top.
            post(Constants.LIKE_VIDEOURL, "video_id=8");
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.recyclerPopular).getParent();
        // SwipeRefreshLayout keeps its listener in the private mListener field, so the test reads
        // it by reflection to start a refresh as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first so that the wait below only passes once the reload has cleared
        // it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        waitFor(() -> !refresh.isRefreshing());
        RecyclerView popular = main.findViewById(R.id.recyclerPopular);
        // The refresh reorders the list without changing its size: still eight videos plus one ad
        // row.
        assertEquals(9, popular.getAdapter().getItemCount());
        assertEquals("Wedding Beats", rows(popular, TITLE).get(0));
    }
}
