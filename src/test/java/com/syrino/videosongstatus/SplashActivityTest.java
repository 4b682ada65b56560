/*
 * Checks the three ways the splash screen can end, against the content server that ServerTestBase
 * starts for each test. When online, it stores the served ad settings in Constants, opens
 * MainActivity and finishes. When ads are turned off in the served data, or the server is stopped,
 * it still opens MainActivity. When offline, it shows a dialog whose OK button finishes it without
 * opening anything.
 */
package com.syrino.videosongstatus;

import android.support.v7.app.AlertDialog;

import com.syrino.videosongstatus.utils.Constants;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends ServerTestBase {

    /**
     * Holds the edited copy of the served data for the second test; JUnit removes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlineStoresAdSettingsOpensMainAndFinishes() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The settings arrive through background work, so the looper runs until the splash has
        // started an activity; peek leaves that intent in place for nextStarted to take below.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertTrue(Constants.ADS_STATUS);
        assertEquals("admob", Constants.ADS_TYPE);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adsTurnedOffOrSettingsUnreachableStillOpenMain() throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        // The replace must match the exact text and line break in stubs/server/data.json; if that
        // file's layout differs, the copy keeps ads on and the assertFalse below fails.
        Files.write(new File(folder.getRoot(), "data.json").toPath(),
                data.replace("\"status\": true,\n   \"add_status\": \"admob\"", "\"status\": false").getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The first server is stopped before a server on the edited folder takes over as proxy, so
        // no request can reach the old data.
        server = new ContentServer(folder.getRoot());
        server.useAsProxy();

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertFalse(Constants.ADS_STATUS);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // With the server stopped, the settings request fails, yet the splash still opens
        // MainActivity and finishes.
        server.stop();
        SplashActivity unreachable = Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> shadowOf(unreachable).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(unreachable).getComponent().getClassName());
        assertTrue(unreachable.isFinishing());
    }

    @Test
    public void offlineShowsDialogWhoseOkClosesTheApp() {
        goOffline();

        // Offline, the dialog is already shown when setup returns, with no looper run, and the
        // activity stays open until a button is pressed.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("No internet connectivity", dialogMessage());
        assertFalse(splash.isFinishing());

        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // Nothing was started, so OK only finishes the splash.
        assertEquals(null, nextStarted(splash));
    }
}
