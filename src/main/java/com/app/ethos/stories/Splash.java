/*
 * Runs the launch screen: it plays a looping splash video, seeds the config table on first run,
 * and then decides where to go. When sync_item_count is nonzero, Home opens at once. Otherwise the
 * activity posts to the server's sync_data.php and stores the returned video records in
 * tb_Video_Table. It then downloads each missing thumbnail with a DownloadImage task and writes
 * the saved file path back to the row. The last row's task opens Home. Any failure that leaves
 * nothing to show brings up a retry dialog, which reruns either the sync or the thumbnail step.
 */
package com.app.ethos.stories;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.ethos.stories.databases.DBTransactionFunctions;
import com.app.ethos.stories.model.VideoModel;
import com.app.ethos.stories.utilities.Data;
import com.app.ethos.stories.utilities.Utilities;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    Context mcontext;
    VideoView videoView;

    /**
     * Holds the records parsed from the latest sync response; it is only set when the server
     * returns at least one record.
     */
    VideoModel[] videoModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        videoView = findViewById(R.id.videoView);
        mcontext = this;

        // Sets up the database helper before jump() reads config values through its static
        // methods.
        new DBTransactionFunctions(getApplicationContext());

        try {

            // Points at the splash clip bundled in res/raw, so playing it needs no network.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);
            videoView.setVideoURI(uri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Looping keeps the clip running for as long as the sync takes.
                    mediaPlayer.setLooping(true);
                }
            });
            videoView.start();

            // Called right after start(), so the sync begins while the video plays rather than
            // after it ends.
            jump();

        } catch (Exception e) {
            e.printStackTrace();
            jump();
        }

    }

    /**
     * Picks the first screen: it seeds config if it is missing, then either syncs or goes straight
     * to Home.
     */
    void jump(){
        try {
            new DBTransactionFunctions(Splash.this);
            String app_link = "";
            try {
                app_link = DBTransactionFunctions.getConfigvalue("app_link");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reference comparison. It matches the interned "" that getConfigvalue returns when no
            // app_link row exists yet, so the config is seeded on the first run.
            if (app_link == "") {

                DBTransactionFunctions.insertConfigValues();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Stays 0 if the value is missing or not a number, so a broken value leads to a fresh sync
        // instead of a crash.
        int sync_item_count = 0;
        try {
            sync_item_count = Integer.parseInt(DBTransactionFunctions.getConfigvalue("sync_item_count"));
        }catch (Exception e){
            e.printStackTrace();
        }


        try {

            // A count of 0 means no sync has stored videos yet; any other value skips the network
            // entirely.
            if (sync_item_count == 0) {

                syncData();

            } else {
                Intent intent = new Intent(Splash.this, Home.class);
                startActivity(intent);
                finish();
            }

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Posts the device id and the current synced count, then handles the response on Volley's
     * main-thread callback.
     */
    private void makeJsonObjectRequest() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("device_id", DBTransactionFunctions.getConfigvalue("device_id"));
            jsonBody.put("item_sync", DBTransactionFunctions.getConfigvalue("sync_item_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The app_link config value is used as a base URL that ends just before the script name.
        String link = DBTransactionFunctions.getConfigvalue("app_link") + "sync_data.php";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                link, jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Sync_Sreen", response.toString());

                        if (response != null) {

                            try {
                                // Parsing the json response
                                try{
                                    // Caught on its own, so a response without "total" still goes
                                    // on to process the records.
                                    DBTransactionFunctions.updateConfigvalues("total_item_count", response.getString("total"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Parsing json array response

                                JSONArray videoArray = response.optJSONArray("records");

                                if (videoArray == null) {
                                    // A response without records is a failed sync: offer a retry.
                                    alretNoInternet(0);
                                } else if (videoArray.length() == 0) {
                                    // The server lists no videos yet: Home opens with none.
                                    goToHome();
                                } else {

                                    Gson gson = new Gson();

                                    if (videoArray != null) {

                                        // Gson maps each JSON object onto VideoModel by matching
                                        // field names.
                                        videoModelList = gson.fromJson(videoArray.toString(), VideoModel[].class);

                                        // When the server lists exactly as many videos as are
                                        // stored locally, nothing needs inserting or downloading.
                                        if (videoModelList.length == DBTransactionFunctions.getTotalVideoCount()) {
                                            goToHome();
                                        } else {

                                            if (videoModelList != null && videoModelList.length > 0) {

                                                try {
                                                    // Rows are only inserted when the server has more
                                                    // records than the table holds. For example, 12
                                                    // records against an empty table inserts 12 rows and
                                                    // then sets sync_item_count to "12", so the next
                                                    // launch opens Home directly.
                                                    if (videoModelList.length > DBTransactionFunctions.getTotalVideoCount()) {
                                                        // Create a new map of values, where column names are the keys
                                                        for (VideoModel videoLoc : videoModelList) {
                                                            ContentValues values = new ContentValues();
                                                            values.put("sl", videoLoc.getSl());
                                                            values.put("episode", videoLoc.getEpisode());
                                                            values.put("title", videoLoc.getTitle());
                                                            values.put("duration", videoLoc.getDuration());

                                                            values.put("imagePath", videoLoc.getImagePath());
                                                            values.put("videoPath", videoLoc.getVideoPath());
                                                            // Starts empty; the thumbnail step later fills
                                                            // imagestorepath once the file has been saved.
                                                            values.put("imageByte", "");
                                                            values.put("videoSeen", videoLoc.getVideoSeen());
                                                            values.put("status", videoLoc.getStatus());
                                                            values.put("favourite", videoLoc.getFavourite());
                                                            values.put("downloadStatus", videoLoc.getDownloadStatus());
                                                            values.put("imagestorepath", "");
                                                            values.put("adddate", videoLoc.getModifyDate());

                                                            values.put("imagelink", videoLoc.getImageLink());
                                                            values.put("videolink", videoLoc.getVideoLink());

                                                            DBTransactionFunctions.DB_InsertRow("tb_Video_Table", values);

                                                        }

                                                        // Stored as a string because the config table holds
                                                        // text values, which jump() parses back with
                                                        // Integer.parseInt.
                                                        DBTransactionFunctions.updateConfigvalues("sync_item_count", "" + DBTransactionFunctions.getTotalVideoCount());

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Also runs when no rows were inserted, so
                                                // thumbnails missing from an earlier run are still
                                                // fetched.
                                                loadVideoImages();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed sync offers the retry dialog.
                VolleyLog.d("Sync_Sreen", "Error: " + error.getMessage());
                // Network errors, timeouts and server errors all lead to the same retry dialog.
                alretNoInternet(0);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * When offline, Home can still open with the stored videos; only an empty table forces the
     * retry dialog.
     */
    public void syncData() {
        try {
            if (Utilities.isNetworkAvailable(mcontext)) {
                makeJsonObjectRequest();
            } else {
                if(DBTransactionFunctions.getTotalVideoCount() >0){
                    goToHome();
                } else {
                    alretNoInternet(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type 0 makes "try again" rerun syncData. Any other type retries the thumbnails. Closing with
     * the X ends the activity.
     */
    public void alretNoInternet(final int type) {
        final Dialog dialog = new Dialog(Splash.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nointernet_new);


        final TextView tv_dialog_noconnection_ok = dialog.findViewById(R.id.tv_dialog_noconnection_ok);

        ImageView cmdCancelOk = dialog.findViewById(R.id.dialog_clos);
        Glide.with(Splash.this).load(R.drawable.close).into(cmdCancelOk);
        cmdCancelOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        ImageView alert_pic = dialog.findViewById(R.id.iv_dialog_pic);
        Glide.with(Splash.this).load(R.drawable.netconnection).into(alert_pic);


        tv_dialog_noconnection_ok.setText("TRYAGAIN");

        tv_dialog_noconnection_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == 0) {
                    syncData();
                } else {
                    loadVideoImages();
                }
            }
        });

        try {
            dialog.show();
            // Set after show() so that back presses and outside taps cannot dismiss the dialog;
            // only its two buttons close it.
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void goToHome(){
        Intent intent = new Intent(Splash.this, Home.class);
        startActivity(intent);
        finish();
    }

    /**
     * The thumbnail step needs the network; when offline it shows the dialog with type 1, so the
     * retry repeats only this step.
     */
    public  void loadVideoImages(){
        try {
            if (Utilities.isNetworkAvailable(mcontext)) {
                syncVideoImage();
            }  else {
                alretNoInternet(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the last row's task reports true, so Home opens once. AsyncTask.execute runs tasks one
     * at a time on its default serial executor, so that task finishes after the earlier ones. If
     * the table returns no rows, the loop never runs and Home does not open from here.
     */
    void syncVideoImage(){
        try{
            new Data(getApplicationContext());

            List<VideoModel> movies = DBTransactionFunctions.loadVideos("0");
            for (int i = 0; i < movies.size(); i++) {

                boolean last_movies = false;
                if(i == movies.size() -1 ){
                    last_movies = true;
                }

                // A row counts as done only when its stored image file is on disk; any other row
                // is downloaded again.
                File f=new File(movies.get(i).getImagestorepath());

                if (!f.exists()) {

                    String image_link = movies.get(i).getImageLink();

                    try {

                        // Arguments go in the order doInBackground reads them: link, sl, file
                        // name, and the last-row flag as text.
                        new DownloadImage().execute(image_link, movies.get(i).getSl(),movies.get(i).getImagePath(), last_movies + "");

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (last_movies) {
                    // No task for the last row, so none will open Home: open it here, once.
                    goToHome();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs one thumbnail download off the main thread and opens Home from onPostExecute when it
     * carries the last-row flag.
     */
    public class DownloadImage extends AsyncTask<String, Void, Boolean> {
        private String TAG = "DownloadImage";
        String videoId, imageName;


        /**
         * Downloads the image, saves it under imagePath in internal storage, and records its
         * absolute path on the row whose sl matches. It returns the last-row flag whether or not
         * the download succeeded.
         */
        private boolean downloadImageBitmap(String sUrl, String sl, String imagePath, boolean last_movies) {
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(sUrl).openStream();
                // decodeStream returns null for data it cannot decode, and saveImage then fails
                // and removes the partial file.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

                videoId = sl;
                imageName = imagePath;

                saveImage(getApplicationContext(), bitmap, imageName);

                File file = getApplicationContext().getFileStreamPath(imageName);
                String filePath = file.getAbsolutePath();

                // The path is recorded only when the file really exists, so a failed save keeps
                // the row eligible for another download.
                if (file.exists()) {
                    try {
                        Log.d("file", "my_image.jpeg exists!");
                        ContentValues values = new ContentValues();
                        values.put("imagestorepath", filePath);
                        String dawhere = "sl" + "=?";
                        DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", values, dawhere, new String[]{videoId});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return last_movies;
        }



        @Override
        protected Boolean doInBackground(String... urls) {
            // Boolean.parseBoolean turns any text other than "true" into false.
            return downloadImageBitmap(urls[0], urls[1], urls[2],  Boolean.parseBoolean(urls[3]));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, where starting an activity is allowed.
            if(result){
                goToHome();
            }
        }
    }

    /**
     * Writes to the app's private files directory under the given name, replacing any earlier file
     * with that name.
     */
    public void saveImage(Context context, Bitmap b, String imageName) {
        try (FileOutputStream foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE)) {
            // PNG is lossless, so compress ignores the quality value of 100; try-with-resources
            // closes the stream even when this throws.
            b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
            // An image that was not written leaves no file, so it is fetched again.
            context.deleteFile(imageName);
        }
    }



}
