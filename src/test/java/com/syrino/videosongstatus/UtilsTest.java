/*
 * Runs under Robolectric without ServerTestBase, so no content server starts and each check needs
 * only the application or a bare Activity. The database check depends on insertion order, the
 * dialog checks reach the image by a fixed view nesting, and the size and query checks are pure
 * string results.
 */
package com.syrino.videosongstatus;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.syrino.videosongstatus.bean.Video;
import com.syrino.videosongstatus.utils.Constants;
import com.syrino.videosongstatus.utils.DatabaseHelper;
import com.syrino.videosongstatus.utils.TransparentProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites database, the loading dialog, the size text and the request encoding.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void favouritesAreListedNewestFirstAndDeletedByVideoId() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Twelve rows, two more than the limited list returns, with id1 to id12 in insertion order
        // and each field numbered alike so rows can be told apart.
        for (int i = 1; i <= 12; i++) {
            db.addFavorite("cat" + i, "v" + i + ".mp4", "Video " + i, "/local/" + i + ".mp4", "t" + i + ".png", "id" + i);
        }
        // The full list comes back newest first, so index 0 is the twelfth row added.
        List<Video> all = db.getFavoriteList(false);
        assertEquals(12, all.size());
        Video newest = all.get(0);
        assertEquals("id12", newest.getId());
        assertEquals("cat12", newest.getCategory_id());
        assertEquals("/local/12.mp4", newest.getLocalPath());
        assertEquals("v12.mp4", newest.getVideo());
        // With true the list is cut to ten, the newest ten being id12 down to id3, so index 9 is
        // id3.
        assertEquals(10, db.getFavoriteList(true).size());
        assertEquals("id3", db.getFavoriteList(true).get(9).getId());

        // isFavorite is given the first argument of addFavorite (cat5), while delete is given the
        // last (id5); both refer to the fifth row.
        assertTrue(db.isFavorite("cat5"));
        db.delete("id5");
        assertFalse(db.isFavorite("cat5"));
        assertEquals(11, db.getFavoriteList(false).size());
        assertEquals(0, db.deleteRowIfInDb("cat6"));
    }

    /**
     * Takes the content view's first child and that child's first child; the cast breaks if the
     * dialog's layout nesting changes.
     */
    private static ImageView shownImage(TransparentProgressDialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void loadingDialogInBothForms() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Built with a drawable id, the dialog shows that drawable and ignores back, so it is
        // still showing afterwards.
        TransparentProgressDialog image = new TransparentProgressDialog(activity, R.drawable.ic_play);
        image.show();
        assertEquals(R.drawable.ic_play, shadowOf(shownImage(image).getDrawable()).getCreatedFromResId());
        image.onBackPressed();
        assertTrue(image.isShowing());

        // Built with a boolean, it shows an image 100sdp wide and closes on back.
        TransparentProgressDialog loader = new TransparentProgressDialog(activity, true);
        loader.show();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen._100sdp), shownImage(loader).getLayoutParams().width);
        loader.onBackPressed();
        assertFalse(loader.isShowing());
    }

    @Test
    public void sizeTextUsesTheUnitsOfItsSystem() {
        // Decimal units step at 1000 and binary ones at 1024: 1500000 bytes gives 1.5 MB and 2048
        // gives 2.0 KiB, but 1000 stays in bytes under binary units because it is below 1024.
        assertEquals("999 B", VideoPlayScreenActivity.getFileSizeInMB(999, true));
        assertEquals("1.5 MB", VideoPlayScreenActivity.getFileSizeInMB(1500000, true));
        assertEquals("2.0 KiB", VideoPlayScreenActivity.getFileSizeInMB(2048, false));
        assertEquals("1000 B", VideoPlayScreenActivity.getFileSizeInMB(1000, false));
    }

    @Test
    public void queryIsFormEncodedAsUtf8() throws Exception {
        List<NameValuePair> params = new ArrayList<>(Arrays.asList(new BasicNameValuePair("category_id", "1"),
                new BasicNameValuePair("keyword", "dil & jaan é")));
        // URLEncoder turns spaces into +, the & inside the value into %26 and é into its two UTF-8
        // bytes %C3%A9, while a bare & joins the pairs.
        assertEquals("category_id=1&keyword=dil+%26+jaan+%C3%A9", Constants.getQuery(params));
    }
}
