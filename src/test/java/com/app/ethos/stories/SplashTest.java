/*
 * Robolectric tests that launch Splash against the SyncServer that SyncedAppTest starts and seeds,
 * and check the dialogs it shows, the rows it stores and the activities it starts. Each test first
 * changes that setup: it stops the server, points app_link at a one-answer server made by
 * answering, edits sync_item_count, or drops the network with setOnline. Waiting goes through
 * StartApp.idleUntil on the main looper, and the checks read the database through
 * DBTransactionFunctions and the started intents through the application's shadow.
 */
package com.app.ethos.stories;

import static com.app.ethos.stories.StartApp.idleUntil;
import static com.app.ethos.stories.StartApp.launchSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.ethos.stories.databases.DBTransactionFunctions;
import com.app.ethos.stories.model.VideoModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends SyncedAppTest {

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is no active network at all (null), not a disconnected one; online is a
        // connected, available Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Lets the tasks still running finish. */
    static void settle() throws InterruptedException {
        // The condition never holds, so the wait lasts its whole limit of 2.
        idleUntil(() -> false, 2);
    }

    static void assertFirstBatchStored() {
        // 5 is SyncServer.BATCH, the number of records one sync_data.php answer holds when
        // counting from item 0, and "12" is the total that server reports for its catalogue.
        assertEquals(5, DBTransactionFunctions.getTotalVideoCount());
        assertEquals("5", DBTransactionFunctions.getConfigvalue("sync_item_count"));
        assertEquals("12", DBTransactionFunctions.getConfigvalue("total_item_count"));
        for (VideoModel video : DBTransactionFunctions.loadVideos("0")) {
            // Every stored row's thumbnail must already be on disk at its imagestorepath; the
            // title names the failing row.
            assertTrue(video.getTitle(), new File(video.getImagestorepath()).isFile());
        }
    }

    /** Launches Splash and returns the dialog it shows after the given one. */
    static Dialog launchToDialogAfter(Dialog previous) throws InterruptedException {
        Robolectric.buildActivity(Splash.class).setup();
        // With previous null, any dialog ends the wait; otherwise only a different dialog does, so
        // a dialog left open is not mistaken for the new one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != previous, 15);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void failedSyncOrARecordlessAnswerShowsTheRetryDialog() throws Exception {
        // With the server stopped, the sync request cannot connect, which must bring up the first
        // dialog.
        server.stop();
        Dialog failed = launchToDialogAfter(null);
        assertTrue(failed != null && failed.isShowing());
        failed.findViewById(R.id.dialog_clos).performClick();

        // A total without a records array must also end in a dialog, and retry != failed proves it
        // is a new one.
        HttpServer recordless = answering("{\"total\":\"12\"}", 0);
        pointAt(recordless);
        Dialog retry = launchToDialogAfter(failed);
        recordless.stop(0);
        assertTrue(retry != failed && retry.isShowing());
    }

    @Test
    public void anEmptyCatalogueOnFirstLaunchOpensHome() throws Exception {
        HttpServer empty = answering("{\"total\":0,\"records\":[]}", 0);
        pointAt(empty);
        Intent home = launchSplash();
        empty.stop(0);
        assertNotNull(home);
    }

    @Test
    public void firstLaunchStoresTheFirstBatchAndOpensHomeOnce() throws Exception {
        assertNotNull(launchSplash());
        assertFirstBatchStored();
        settle();
        // An intent still queued after settle means Home was started a second time by sync tasks
        // that finished late.
        assertNull("Home opened twice", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void homeOpensOnceWhenTheLastThumbnailIsAlreadyStored() throws Exception {
        assertNotNull(launchSplash());
        // The reset makes the second launch sync the first batch again, whose thumbnails are
        // already stored.
        DBTransactionFunctions.updateConfigvalues("sync_item_count", "0");
        assertNotNull(launchSplash());
        settle();
        assertNull("Home opened twice", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void laterLaunchOpensHomeWithoutSync() throws Exception {
        // With the count already at 5 and the server stopped, any sync would fail; 0 stored videos
        // shows that none ran.
        DBTransactionFunctions.updateConfigvalues("sync_item_count", "5");
        server.stop();
        assertNotNull(launchSplash());
        assertEquals(0, DBTransactionFunctions.getTotalVideoCount());
    }

    @Test
    public void offlineWithoutVideosShowsTheDialogAndTryAgainSyncs() throws Exception {
        setOnline(false);
        Robolectric.buildActivity(Splash.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        setOnline(true);
        dialog.findViewById(R.id.tv_dialog_noconnection_ok).performClick();
        // peek leaves the intent queued for the getNextStartedActivity check that follows.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFirstBatchStored();
    }

    @Test
    public void offlineWithStoredVideosOpensHome() throws Exception {
        assertNotNull(launchSplash());
        // Online, the reset count would make this launch sync; offline, the stored videos must
        // still let Home open.
        DBTransactionFunctions.updateConfigvalues("sync_item_count", "0");
        setOnline(false);
        assertNotNull(launchSplash());
    }
}
