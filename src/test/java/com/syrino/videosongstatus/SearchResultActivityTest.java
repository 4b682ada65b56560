/*
 * Robolectric tests of SearchResultActivity, started with the "search_string" extra the same way
 * MainActivity starts it. search() waits until searchVideoList has results or the no-result
 * message is visible. The tests cover matching, opening the player, a repeat search from the
 * screen's own box, an unreachable server, refusing blank text, and the clear and up buttons.
 */
package com.syrino.videosongstatus;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchResultActivityTest extends ServerTestBase {

    private SearchResultActivity search(String text) {
        Intent intent = new Intent().putExtra("search_string", text);
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        waitFor(() -> !activity.searchVideoList.isEmpty()
                || activity.findViewById(R.id.txtMessageNoResult).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static java.util.List<String> results(SearchResultActivity activity) {
        return rows(activity.findViewById(R.id.recyclerViewSearch), R.id.txtVideoTitle);
    }

    @Test
    public void searchesAtOnceAndATapOpensThePlayer() {
        grantStorage();
        SearchResultActivity activity = search("RAIN");
        // The search ignores case: "RAIN" matches both titles that contain "Rain".
        assertEquals(Arrays.asList("Monsoon Rain Love", "Rain Dance"), results(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.txtMessageNoResult).getVisibility());

        ((RecyclerView) activity.findViewById(R.id.recyclerViewSearch)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = nextStarted(activity);
        assertEquals(VideoPlayScreenActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("2", player.getStringExtra("videoId"));
    }

    @Test
    public void noMatchShowsTheMessageAndTheSearchActionSearchesAgain() {
        SearchResultActivity activity = search("zzz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtMessageNoResult).getVisibility());
        assertEquals(Collections.emptyList(), results(activity));

        EditText box = activity.findViewById(R.id.searchTextView);
        box.setText("night");
        // The box's search action runs a new query on the same screen and hides the no-result
        // message once there are results.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !activity.searchVideoList.isEmpty());
        assertEquals(Collections.singletonList("Night Drive"), results(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.txtMessageNoResult).getVisibility());
    }

    @Test
    public void unreachableServerClosesTheWaitDialogAndSaysSo() {
        // With the server stopped, the wait dialog must close and a toast reports the failure.
        server.stop();
        Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("search_string", "rain")).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not load videos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankTextIsRefusedAndClearAndUpButtonsWork() {
        SearchResultActivity activity = search("rain");
        EditText box = activity.findViewById(R.id.searchTextView);
        box.setText("   ");
        // Text of only spaces is refused: a toast appears, the clear button stays hidden, and the
        // two earlier results stay in the list.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.action_empty_btn).getVisibility());
        assertEquals(2, activity.searchVideoList.size());

        box.setText("rain");
        // The clear button empties the box, and the up button finishes the screen.
        activity.findViewById(R.id.action_empty_btn).performClick();
        assertEquals("", box.getText().toString());
        activity.findViewById(R.id.action_up_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
