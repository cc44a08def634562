/*
 * Drives Home as StartApp.launch opens it after Splash's first sync, against the server field
 * inherited from SyncedAppTest. Each test starts once ten rows are loaded, then taps, scrolls,
 * answers the permission request or runs the download service, and checks the list, database
 * columns, toasts, dialogs, notifications and icon colours. Taps and waits pump the main looper
 * through idleUntil, where Home's network and task results land. A null entry in videoModelList is
 * the loading row, so the waits look for its absence.
 */
package com.app.ethos.stories;

import static com.app.ethos.stories.StartApp.idleUntil;
import static com.app.ethos.stories.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ethos.stories.databases.DBTransactionFunctions;
import com.app.ethos.stories.service.DownloadVideosService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Home as Splash opens it after the first sync; its first layout syncs the second batch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends SyncedAppTest {
    /**
     * Expected RGB of the icons: DOWNLOAD on a video not yet saved, SAVED on a downloaded one, and
     * the two favourite states; shows compares each channel within 11.
     */
    static final int DOWNLOAD = 0x1976D2, SAVED = 0x388E3C, NOT_FAVOURITE = 0xBDBDBD, FAVOURITE = 0xD81B60;
    Home home;

    @Before
    public void openHome() throws Exception {
        home = launch();
        // The first wait ends with ten rows and no loading row; the extra second lets work started
        // by the last result settle.
        idleUntil(() -> home.videoModelList.size() == 10 && !home.videoModelList.contains(null), 15);
        idleUntil(() -> false, 1);
    }

    RecyclerView list(int id) {
        return home.findViewById(id);
    }

    View row(int listId, int position) {
        // Only rows laid out on screen have a holder; any other position gives null and a
        // NullPointerException here.
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    void tap(View view) throws InterruptedException {
        view.performClick();
        // One second of looper time lets the click's database writes, dialogs and toasts land
        // before the checks.
        idleUntil(() -> false, 1);
    }

    /** Taps the row's download icon and the dialog's OK. */
    void confirmDownload(int position) throws InterruptedException {
        tap(row(R.id.rv_home_videolist, position).findViewById(R.id.video_item_download));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_noconnection_ok));
    }

    void answerPermission(int result) {
        // 200 is the request code Home asks with, as grantAndRunDownloads checks.
        home.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
    }

    /** The icon's colour, read away from its word. */
    static boolean shows(View row, int iconId, int rgb) {
        Drawable drawable = ((ImageView) row.findViewById(iconId)).getDrawable();
        // Draws the icon into a 96x40 bitmap and samples pixel (2,2); a pixel of 0x1A77D0 matches
        // DOWNLOAD, since red, green and blue differ by 1, 1 and 2.
        Bitmap bitmap = Bitmap.createBitmap(96, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 96, 40);
        drawable.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(2, 2);
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 12 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 12;
    }

    static String column(String table, String column, String where, String value) {
        // Reads the column of the first matching row; with no match get(0) throws.
        return DBTransactionFunctions.DB_ReadRow(table, null, where, new String[]{value}, "", "", "", "0").responsedata.get(0).data.get(column);
    }

    /** Grants the storage permission and runs the DownloadVideosService that Home started. */
    void grantAndRunDownloads() {
        assertEquals(200, shadowOf(home).getLastRequestedPermission().requestCode);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // Robolectric only records started services, so the one Home started is built and its
        // start command run by hand here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadVideosService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadVideosService.class, service).create().startCommand(0, 1);
    }

    /** Stores a catalogue video as a sync does. */
    void storeVideo(int sl) {
        ContentValues values = new ContentValues();
        values.put("sl", sl);
        values.put("title", "Story " + sl);
        values.put("imagePath", "story_" + sl + ".png");
        values.put("videoPath", "story_" + sl + ".mp4");
        values.put("imagestorepath", "");
        // The links point at the current server's images and videos paths.
        values.put("imagelink", server.link() + "images/story_" + sl + ".png");
        values.put("videolink", server.link() + "videos/story_" + sl + ".mp4");
        DBTransactionFunctions.DB_InsertRow("tb_Video_Table", values);
    }

    @Test
    public void mainTabListsStoredVideosWithIconsAndReloads() throws Exception {
        assertEquals(10, list(R.id.rv_home_videolist).getAdapter().getItemCount());
        View first = row(R.id.rv_home_videolist, 0);
        assertTrue(((ImageView) first.findViewById(R.id.iv_video_item_image)).getDrawable() != null);
        assertTrue(shows(first, R.id.iv_video_item_download_button, DOWNLOAD));
        assertTrue(shows(first, R.id.iv_video_item_favorite_button, NOT_FAVOURITE));

        ContentValues favourite = new ContentValues();
        favourite.put("favourite", 1);
        // The database change alone does not reach the shown list; the myalbum button reloads it,
        // after which row 1 (sl 2) reads and shows favourite.
        DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", favourite, "sl=?", new String[]{"2"});
        tap(home.findViewById(R.id.button_myalbum));
        assertEquals(1, home.videoModelList.get(1).getFavourite());
        assertTrue(shows(row(R.id.rv_home_videolist, 1), R.id.iv_video_item_favorite_button, FAVOURITE));
    }

    @Test
    public void scrollingSyncsTheRestOfTheCatalogue() throws Exception {
        idleUntil(() -> {
            boolean done = home.videoModelList.size() == 12 && !home.videoModelList.contains(null);
            // Each pass scrolls 5000 px to reach the end and trigger load-more, until the list
            // holds all 12 with no loading row; the sync count then reads 12 and the last
            // thumbnail is a saved file.
            list(R.id.rv_home_videolist).scrollBy(0, done ? 0 : 5000);
            return done;
        }, 15);
        assertEquals(12, home.videoModelList.size());
        assertEquals("12", DBTransactionFunctions.getConfigvalue("sync_item_count"));
        assertTrue(new File(home.videoModelList.get(11).getImagestorepath()).isFile());
    }

    @Test
    public void scrollingSyncsTheLastVideoLeftOnTheServer() throws Exception {
        storeVideo(11);
        // Marks sl 11 as already synced, so the next batch brings only sl 12, which the total row
        // count of 12 confirms.
        DBTransactionFunctions.updateConfigvalues("sync_item_count", "11");
        idleUntil(() -> {
            boolean done = DBTransactionFunctions.getTotalVideoCount() == 12 && !home.videoModelList.contains(null);
            list(R.id.rv_home_videolist).scrollBy(0, done ? 0 : 5000);
            return done;
        }, 15);
        assertEquals(12, DBTransactionFunctions.getTotalVideoCount());
        assertEquals("12", home.videoModelList.get(11).getSl());
    }

    @Test
    public void scrollingWithAllSyncedAppendsTheNextStoredGroupAfterTheLoadingRow() throws Exception {
        storeVideo(11);
        DBTransactionFunctions.updateConfigvalues("sync_item_count", "11");
        DBTransactionFunctions.updateConfigvalues("total_item_count", "11");
        // With sync and total both at 11 nothing is left to sync, so load-more appends the next
        // stored group: first the loading row sits at the end, and only after five seconds of
        // looper time is it replaced by sl 11.
        list(R.id.rv_home_videolist).scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.videoModelList.get(home.videoModelList.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(11, home.videoModelList.size());
        assertEquals("11", home.videoModelList.get(10).getSl());
    }

    @Test
    public void loadMoreThatFailsOrBringsNothingEndsTheLoadingRow() throws Exception {
        RecyclerView list = list(R.id.rv_home_videolist);
        // With the server stopped the load-more request fails, and the loading row must still be
        // removed.
        server.stop();
        list.scrollBy(0, 5000);
        idleUntil(() -> !home.videoModelList.contains(null), 5);
        assertFalse(home.videoModelList.contains(null));

        // A server answering total 11 with no records: the total is stored and the loading row
        // ends, though nothing was added.
        HttpServer empty = answering("{\"total\":11,\"records\":[]}", 0);
        pointAt(empty);
        list.scrollBy(0, -200);
        idleUntil(() -> "11".equals(DBTransactionFunctions.getConfigvalue("total_item_count")) && !home.videoModelList.contains(null), 5);
        empty.stop(0);
        assertEquals("11", DBTransactionFunctions.getConfigvalue("total_item_count"));
        assertFalse(home.videoModelList.contains(null));
    }

    @Test
    public void aSmallScrollAtTheTopOfALongListAsksForNothing() throws Exception {
        // Thirty stored and synced rows, reloaded by the myalbum button; a 50 px scroll stays far
        // from the end, so no loading row or new rows appear.
        for (int sl = 11; sl <= 30; sl++) {
            storeVideo(sl);
        }
        DBTransactionFunctions.updateConfigvalues("sync_item_count", "30");
        DBTransactionFunctions.updateConfigvalues("total_item_count", "30");
        tap(home.findViewById(R.id.button_myalbum));
        list(R.id.rv_home_videolist).scrollBy(0, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, home.videoModelList.size());
        assertFalse(home.videoModelList.contains(null));
    }

    @Test
    public void favouriteTogglesOnTheMainAndFavouritesTabs() throws Exception {
        // Favouriting on the main tab writes 1, toasts and recolours the icon; on the favourites
        // tab (button_store) the same tap writes 0 and drops the row.
        tap(row(R.id.rv_home_videolist, 0).findViewById(R.id.video_item_favourite));
        assertEquals("1", column("tb_Video_Table", "favourite", "sl=?", "1"));
        assertEquals("Added to favourite!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, home.videoModelList.get(0).getFavourite());
        assertTrue(shows(row(R.id.rv_home_videolist, 0), R.id.iv_video_item_favorite_button, FAVOURITE));

        tap(home.findViewById(R.id.button_store));
        assertEquals(1, list(R.id.rv_home_favorite_videolist).getAdapter().getItemCount());
        tap(row(R.id.rv_home_favorite_videolist, 0).findViewById(R.id.video_item_favourite));
        assertEquals("0", column("tb_Video_Table", "favourite", "sl=?", "1"));
        assertEquals(0, list(R.id.rv_home_favorite_videolist).getAdapter().getItemCount());
    }

    @Test
    public void downloadQueuesOnceAndTheServiceSavesTheVideo() throws Exception {
        // Confirming marks the row queued (downloadStatus 1); the service then saves the file
        // under files/Videos, sets downloadStatus to 2, and records status "1" and the path in
        // tb_video_dowload, with a completion notification.
        confirmDownload(0);
        assertEquals("1", column("tb_Video_Table", "downloadStatus", "sl=?", "1"));
        assertEquals(home.getString(R.string.download_data), ShadowToast.getTextOfLatestToast());
        grantAndRunDownloads();
        idleUntil(() -> "2".equals(column("tb_Video_Table", "downloadStatus", "sl=?", "1")), 15);
        File saved = new File(home.getFilesDir(), "Videos/story_1.mp4");
        assertEquals(new File("stubs/server/media/videos/story_1.mp4").length(), saved.length());
        assertEquals("1", column("tb_video_dowload", "status", "video_id=?", "1"));
        assertEquals(saved.getAbsolutePath(), column("tb_video_dowload", "path", "video_id=?", "1"));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Download complete", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

        // A second confirm on the same video leaves a single download record.
        confirmDownload(0);
        assertEquals(1, DBTransactionFunctions.DB_ReadRow("tb_video_dowload", null, null, null, "", "", "", "0").count);

        // The saved tab (button_playground) lists the downloaded video with the SAVED colour, and
        // favouriting there keeps it listed.
        tap(home.findViewById(R.id.button_playground));
        assertEquals(1, list(R.id.rv_home_saved_videolist).getAdapter().getItemCount());
        assertTrue(shows(row(R.id.rv_home_saved_videolist, 0), R.id.iv_video_item_download_button, SAVED));
        tap(row(R.id.rv_home_saved_videolist, 0).findViewById(R.id.video_item_favourite));
        assertEquals("1", column("tb_Video_Table", "favourite", "sl=?", "1"));
        assertEquals(1, list(R.id.rv_home_saved_videolist).getAdapter().getItemCount());
    }

    @Test
    public void aDownloadCutShortLeavesTheVideoQueuedAndNoFile() throws Exception {
        // The video's link is pointed at a second local server from answering; the wait for
        // downloadStatus 2 runs its full five seconds, because it never comes.
        HttpServer cut = answering("the first bytes of a video", 100000);
        ContentValues link = new ContentValues();
        link.put("videolink", "http://127.0.0.1:" + cut.getAddress().getPort() + "/videos/story_1.mp4");
        DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", link, "sl=?", new String[]{"1"});
        confirmDownload(0);
        grantAndRunDownloads();
        idleUntil(() -> "2".equals(column("tb_Video_Table", "downloadStatus", "sl=?", "1")), 5);
        cut.stop(0);
        // The row stays queued, the download record keeps status "0", and no partial file is left.
        assertEquals("1", column("tb_Video_Table", "downloadStatus", "sl=?", "1"));
        assertEquals("0", column("tb_video_dowload", "status", "video_id=?", "1"));
        assertFalse(new File(home.getFilesDir(), "Videos/story_1.mp4").exists());
    }

    @Test
    public void refusedPermissionShowsTheSnackbarAndOfflineShowsTheRetryDialog() throws Exception {
        confirmDownload(0);
        // Refusing the storage permission shows the snackbar and starts no service.
        answerPermission(PackageManager.PERMISSION_DENIED);
        idleUntil(() -> false, 1);
        TextView snackbar = home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(home.getString(R.string.permission_not_enabled), snackbar.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Offline, a download tap opens the retry dialog (it has dialog_clos) and leaves sl 2's
        // downloadStatus at 0.
        SplashTest.setOnline(false);
        tap(row(R.id.rv_home_videolist, 1).findViewById(R.id.video_item_download));
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing() && retry.findViewById(R.id.dialog_clos) != null);
        assertEquals("0", column("tb_Video_Table", "downloadStatus", "sl=?", "2"));
    }
}
