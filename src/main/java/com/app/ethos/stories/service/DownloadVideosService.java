/*
 * Downloads queued videos into app storage and reports progress in one notification.
 * onStartCommand starts a DownloaderTask, then posts a notification under the start id. The task
 * reads videos through DBTransactionFunctions and, for each whose downloadStatus is 1, starts a
 * DownloadVideo with its link, sl and videoPath. Each DownloadVideo streams the link into
 * filesDir/Videos/<videoPath>, updating the shared static builder and the same notification id.
 * Afterwards it marks the video row with downloadStatus 2 and fills the download row with path,
 * status and time. With AsyncTask's default serial executor these tasks run one at a time.
 */
package com.app.ethos.stories.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.app.ethos.stories.Home;
import com.app.ethos.stories.R;
import com.app.ethos.stories.databases.DBTransactionFunctions;
import com.app.ethos.stories.model.VideoModel;
import com.app.ethos.stories.utilities.Data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadVideosService extends Service {
    /**
     * The latest start id, reused as the notification id so every download updates the same
     * notification.
     */
    int v_id;
    /**
     * Static and shared with every DownloadVideo task; each new start replaces it, and running
     * downloads then update the new builder.
     */
    static NotificationCompat.Builder mBuilder;
    NotificationManagerCompat notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        try {
            DownloaderTask downloaderTask = new DownloaderTask();
            downloaderTask.execute();
            try {
                v_id = id;
                notificationManager = NotificationManagerCompat.from(this);
                // The start id doubles as the notification channel id string; for example, id 3
                // gives channel "3".
                mBuilder = new NotificationCompat.Builder(this, id + "");
                mBuilder.setContentTitle("Video Download")
                        .setContentText("Download in progress")
                        .setSmallIcon(R.drawable.ic_stat_ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_LOW);
                // A determinate bar with a maximum of 100 at 0, which downloads later advance as a
                // percentage.
                mBuilder.setProgress(100, 0, false);
                notificationManager.notify(v_id, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, id);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    /**
     * Runs once per start. The videoModel field holds the row currently being examined in the
     * loop.
     */
    private class DownloaderTask extends AsyncTask<String, Void, String> {
        VideoModel videoModel;

        public String getVideoId() {
            return videoModel.getSl();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadVideos();
        }

        private String downloadVideos() {
            try {
                // The instance is discarded; it is created with the application context ahead of
                // the database query.
                new Data(getApplicationContext());
                List<VideoModel> videoModels = DBTransactionFunctions.loadVideos("0");
                for (int i = 0; i < videoModels.size(); i++) {

                    videoModel = videoModels.get(i);
                    // Rows already marked 2 by a finished download are skipped, so a restart
                    // fetches only what is still queued.
                    if (videoModel.getDownloadStatus() == 1) {
                        try {
                            String videoLink = videoModel.getVideoLink();
                            // Arguments are URL, id and file name, in the order
                            // downloadVideoFile expects.
                            new DownloadVideo().execute(videoLink, videoModel.getSl(), videoModel.getVideoPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is ignored, since onPostExecute only calls super.
            return "";
        }
    }

    /**
     * One instance per video. doInBackground records videoId and videoName so that onPostExecute,
     * on the main thread, knows which rows to update.
     */
    private class DownloadVideo extends AsyncTask<String, Void, String> {

        String videoId;
        String videoName;
        int progressValue = 0;

        public int getProgressValue() {
            return progressValue;
        }

        @Override
        protected String doInBackground(String... params) {
            // The parameter order is fixed by the caller: link, sl, then videoPath.
            return downloadVideoFile(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            try {
                // Completion is judged by the file existing; a download cut short leaves none.
                File videoFile = new File(getApplicationContext().getFilesDir().getAbsolutePath(), "Videos/" + videoName);
                if (videoFile.exists()) {
                    try {
                        ContentValues cv = new ContentValues();
                        // Setting the video row to 2 takes it out of the queue that DownloaderTask
                        // scans.
                        cv.put("downloadStatus", "2");
                        DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", cv, "sl=?", new String[]{videoId});

                        ContentValues contentValues = new ContentValues();
                        // The download row gets the path returned by doInBackground, status 1 and
                        // the current epoch milliseconds as text.
                        contentValues.put("path", filePath);
                        contentValues.put("status", "1");
                        contentValues.put("down_time", "" + System.currentTimeMillis());

                        DBTransactionFunctions.DB_UpdateRow("tb_video_dowload", contentValues, "video_id=?", new String[]{videoId});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // A zero maximum with indeterminate false removes the bar and leaves only
                        // the text.
                        mBuilder.setContentText("Download complete").setProgress(0, 0, false);
                        notificationManager.notify(v_id, mBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the target path even when the download fails, or "" if the failure comes before
         * the path is built. For example, videoPath "ep1.mp4" gives <filesDir>/Videos/ep1.mp4.
         */
        private String downloadVideoFile(String stringUrl, String vId, String videoPath) {

            videoId = vId;
            videoName = videoPath;

            // Each read pulls at most 8192 bytes.
            int BUFFER_SIZE = 1024 * 8;
            String store = "";
            DataInputStream stream = null;
            DataOutputStream fos = null;
            try {
                File filesDir = getApplicationContext().getFilesDir();
                String videosPath = filesDir.getAbsolutePath() + "/Videos/";
                File storageFolder = new File(videosPath);
                if (!storageFolder.exists()) {
                    // mkdir creates only the last level; this relies on filesDir already existing.
                    storageFolder.mkdir();
                }
                store = videosPath + videoName;

                URL url = new URL(stringUrl);
                URLConnection conn = url.openConnection();
                // URLConnection reports -1 when the server sends no length, and the progress and
                // truncation checks handle that case.
                int file_size = conn.getContentLength();
                long total = 0;
                stream = new DataInputStream(conn.getInputStream());
                // fixed-size chunks, so large or unknown-length videos can be streamed
                byte byteBuffer[] = new byte[BUFFER_SIZE];
                // Opening the file truncates any earlier file at the same path.
                fos = new DataOutputStream(new FileOutputStream(store));
                int count = 0;

                while ((count = stream.read(byteBuffer)) != -1) {
                    total += count;

                    try {
                        // Percent done; e.g. 4,000,000 of 8,000,000 bytes gives 50. A long keeps
                        // total*100 from overflowing; an unknown or zero length shows an
                        // indeterminate bar.
                        mBuilder.setProgress(100, file_size > 0 ? (int) ((total * 100) / file_size) : 0, file_size <= 0);
                        // Posting on every chunk keeps one notification id, so the bar is replaced
                        // rather than duplicated.
                        notificationManager.notify(v_id, mBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fos.write(byteBuffer, 0, count);
                }
                // The stream is closed here so the file is complete before the length check and
                // before any delete.
                fos.flush();
                fos.close();
                // A body shorter than its announced length means the connection dropped.
                if (file_size > 0 && total < file_size) {
                    throw new IOException("Download cut short at " + total + " of " + file_size + " bytes");
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial file is not kept, so the video stays queued and is fetched again.
                new File(store).delete();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes whichever streams were opened, on success or failure.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // onPostExecute receives this value, but it checks the file itself rather than
            // trusting the path.
            return store;
        }

        private void publishProgress(int i) {
            progressValue = i;
            try {
                if (Home.active) {
                    Home.updateProgress(videoId, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
