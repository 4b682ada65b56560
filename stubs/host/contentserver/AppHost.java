/*
 * The start of the app here: Robolectric stands in for the device. It starts the content server
 * stand-in, points the app's server address at it, launches the manifest's launcher activity, runs
 * the main looper until MainActivity shows its lists, and prints the texts that the screens show;
 * then it opens the most liked video from the Popular tab, downloads it, goes back and shows the
 * Downloads tab.
 * Run it with: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package contentserver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrino.videosongstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Runs the main looper, waiting for the app's background work, until done holds or 20 seconds
     * pass; returns whether it held.
     */
    public static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Starts the activity that intent names, as the system would after startActivity.
     */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void run() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/server"));
        server.useAsProxy();
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
            print(splash);
            runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                System.out.println("The splash screen opened nothing.");
                return;
            }
            ActivityController<? extends Activity> home = start(next);
            Activity main = home.get();
            runUntil(() -> filledLists(main.getWindow().getDecorView()) >= 2);
            print(main);

            // A user's first steps: open the most liked video from the Popular tab, download it, go
            // back, then look at the Downloads tab.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
            RecyclerView popular = main.findViewById(R.id.recyclerPopular);
            runUntil(() -> popular.findViewHolderForAdapterPosition(0) != null);
            popular.findViewHolderForAdapterPosition(0).itemView.performClick();
            home.pause().stop();
            Activity player = start(shadowOf(main).getNextStartedActivity()).get();
            player.findViewById(R.id.imgDownloadVideoDetails).performClick();
            runUntil(() -> player.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
            print(player);
            player.onBackPressed();
            home.restart().resume();
            ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
            runUntil(() -> main.findViewById(R.id.recyclerDownload) != null
                    && ((RecyclerView) main.findViewById(R.id.recyclerDownload)).getChildCount() > 0);
            System.out.println("== Downloads tab");
            print(main.findViewById(R.id.recyclerDownload), "  ");
        } finally {
            server.stop();
        }
    }

    private static int filledLists(View view) {
        int count = view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0 ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += filledLists(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof RecyclerView ? "  " : ""));
            }
        }
    }
}
