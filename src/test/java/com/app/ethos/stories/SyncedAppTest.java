package com.app.ethos.stories;

import android.content.ContentValues;

import com.app.ethos.stories.databases.DBTransactionFunctions;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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

    /**
     * A server on 127.0.0.1 that answers every request with the body; when bytesCutOff is above 0,
     * it announces that many bytes more and drops the connection after the body.
     */
    static HttpServer answering(String body, int bytesCutOff) throws IOException {
        // Port 0 takes any free port; pointAt reads the chosen one back.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The announced length counts bytes never sent: a 10-byte body with bytesCutOff 4
            // announces 14, so the client's read ends short.
            exchange.sendResponseHeaders(200, bytes.length + bytesCutOff);
            exchange.getResponseBody().write(bytes);
            exchange.getResponseBody().flush();
            if (bytesCutOff > 0) {
                // Throwing instead of closing the exchange is what drops the connection.
                throw new IOException("connection dropped");
            }
            exchange.close();
        });
        other.start();
        return other;
    }

    /** Points the app_link setting at the given server. */
    static void pointAt(HttpServer other) {
        // The trailing slash fits answering's "/" context, which takes every path.
        DBTransactionFunctions.updateConfigvalues("app_link", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
    }
}
