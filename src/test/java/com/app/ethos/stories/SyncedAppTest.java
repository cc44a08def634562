package com.app.ethos.stories;

import android.content.ContentValues;

import com.app.ethos.stories.databases.DBTransactionFunctions;

import org.junit.After;
import org.junit.Before;

import syncserver.SyncServer;

/** Runs against the sync stand-in, with the config seeded and app_link pointed at it. */
public abstract class SyncedAppTest {
    SyncServer server;

    @Before
    public void startSyncServer() throws Exception {
        server = StartApp.startSyncServer();
        StartApp.seedConfig(server.link());
    }

    @After
    public void stopSyncServer() {
        server.stop();
    }

    /** Marks a stored video as downloaded to the given path, as the download service does. */
    static void storeDownload(String sl, String path) {
        ContentValues saved = new ContentValues();
        saved.put("downloadStatus", 2);
        DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", saved, "sl=?", new String[]{sl});
        ContentValues download = new ContentValues();
        download.put("video_id", sl);
        download.put("status", "1");
        download.put("path", path);
        download.put("progress_value", 0);
        DBTransactionFunctions.DB_InsertRow("tb_video_dowload", download);
    }
}
