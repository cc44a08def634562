// The start, the host's part (README): starts the sync stand-in, points the app_link setting at it,
// launches Splash under Robolectric as the launcher does, lets the first sync run and prints what
// Home lists. Run from the project's root:
//   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.app.ethos.stories;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.ethos.stories.databases.DBTransactionFunctions;
import com.app.ethos.stories.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static SyncServer startSyncServer() throws IOException {
        return new SyncServer(new File("stubs/server/media"), 0);
    }

    /** The config's first-run seed, with app_link pointed at the given server. */
    public static void seedConfig(String appLink) {
        // The instance itself is dropped. Constructing it opens the shared database for the static
        // calls below.
        new DBTransactionFunctions(RuntimeEnvironment.getApplication());
        DBTransactionFunctions.insertConfigValues();
        // Runs after the seed because updating a name with no row stores nothing.
        DBTransactionFunctions.updateConfigvalues("app_link", appLink);
    }

    /** Runs the main looper, where network and task results land, until done or for about the given seconds. */
    public static void idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // Gives seconds * 100 rounds of a 10 ms sleep, so 15 means at least 15 s of sleeping plus
        // the idling. done is checked first, so a condition already true runs nothing.
        for (int i = 0; i < seconds * 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads post their results before the next idle.
            Thread.sleep(10);
        }
    }

    /** Launches Splash and returns the Home intent it starts, or null when it starts none. */
    public static Intent launchSplash() throws InterruptedException {
        Robolectric.buildActivity(Splash.class).setup();
        final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        idleUntil(() -> application.peekNextStartedActivity() != null, 15);
        // Takes the activity off the started queue, which peek above leaves in place.
        Intent intent = application.getNextStartedActivity();
        // Any other started activity counts as none.
        return intent != null && intent.getComponent().getClassName().equals(Home.class.getName()) ? intent : null;
    }

    /** Launches Splash and opens the Home it starts; null when it starts none. */
    public static Home launch() throws InterruptedException {
        Intent intent = launchSplash();
        return intent == null ? null : Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        SyncServer server = startSyncServer();
        try {
            seedConfig(server.link());
            System.out.println("sync stand-in: " + server.link());
            Intent intent = launchSplash();
            System.out.println("Splash synced " + DBTransactionFunctions.getConfigvalue("sync_item_count")
                    + " of " + DBTransactionFunctions.getConfigvalue("total_item_count") + " videos");
            if (intent == null) {
                System.out.println("Home did not open");
                return;
            }
            Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
            // The condition is never true, so the main looper runs for the full 5 s and Home's own
            // loading lands before the list is read.
            idleUntil(() -> false, 5);
            System.out.println("Home lists " + home.videoModelList.size() + " videos:");
            for (VideoModel video : home.videoModelList) {
                // The list can hold a null loading row.
                if (video != null) {
                    System.out.println("  " + video.getSl() + "  " + video.getTitle() + "  " + video.getEpisode()
                            + "  thumbnail " + (new File(video.getImagestorepath()).exists() ? "saved" : "missing")
                            + "  favourite " + video.getFavourite() + "  downloadStatus " + video.getDownloadStatus());
                }
            }
        } finally {
            server.stop();
        }
    }
}
