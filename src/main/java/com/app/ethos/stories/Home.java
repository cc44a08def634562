/*
 * Runs the app's home screen, where three tabs switch between three RecyclerViews: all stored
 * videos, saved videos and favourites. Each view has its own VideoAdapter and a list loaded from
 * the local database. The main list grows when its adapter asks for more: mode 0 appends the next
 * group already in the database, while mode 1 posts a sync request with Volley, stores the
 * returned records, downloads missing thumbnails on AsyncTasks and then appends the next group. An
 * item action either toggles a favourite or queues a download, which passes a network check, a
 * confirm dialog, a queue row in the database and a storage permission request before
 * DownloadVideosService is started. Each adapter must exist before its list is loaded, since every
 * loader hands its new list to that adapter, and a banner held by the application object is placed
 * at the bottom of the screen.
 */
package com.app.ethos.stories;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.ethos.stories.adapter.VideoAdapter;
import com.app.ethos.stories.databases.DBTransactionFunctions;
import com.app.ethos.stories.inmobi.BannerFetcher;
import com.app.ethos.stories.model.VideoModel;
import com.app.ethos.stories.service.DownloadVideosService;
import com.app.ethos.stories.utilities.ClickListener;
import com.app.ethos.stories.utilities.Data;
import com.app.ethos.stories.utilities.OnLoadMoreListener;
import com.app.ethos.stories.utilities.Utilities;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    /**
     * True only between onStart and onStop, so it tells whether a Home instance is currently
     * started; being static, it is shared by all instances.
     */
    public static boolean active = false;
    private final String TAG = Home.class.getSimpleName();
    /**
     * Holds the records of the latest sync response after Gson parsing; each one is copied into
     * tb_Video_Table.
     */
    VideoModel[] videoSyncModelList;
    Context mContext;
    ImageView gototop;
    int windowHeight;
    int windowWidth;
    /**
     * Counts the videos placed in the main list: initVideos resets it to zero and counts the first
     * group, and addNextGroup adds one for each appended video.
     */
    int itemCount = 0;
    /**
     * 1 is the main list, 2 saved videos and 3 favourites; addToFavourite reads it to choose which
     * list and adapter to update after a toggle.
     */
    int activeTab = 1;
    /**
     * Reassigned to a new GridLayoutManager before each setLayoutManager call, because a layout
     * manager can be attached to only one RecyclerView at a time.
     */
    RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private RecyclerView favoritevideos;
    /**
     * Backs the main list. While a group is loading it ends with a null entry that serves as the
     * loading row.
     */
    List<VideoModel> videoModelList = new ArrayList<>();
    /**
     * Saved videos; loadSavedVideos replaces the whole list with a new one from the database.
     */
    List<VideoModel> videoModelList2 = new ArrayList<>();
    /**
     * Favourites; loadFavoriteVideos replaces it, and addToFavourite removes entries from it while
     * the favourites tab is shown.
     */
    List<VideoModel> videoModelList3 = new ArrayList<>();
    List<VideoModel> allVideoModelList2 = new ArrayList<>();
    private VideoAdapter adapter;
    VideoAdapter adapter2;
    VideoAdapter adapter3;
    ImageView menuImage;
    private RecyclerView savedVideos;
    private View mainView;
    String url = "";
    AdView mAdView;

    //INMOBI DECLARATIONS
    public static final int BANNER_WIDTH = 320;
    /**
     * Banner size in dp; toPixelUnits converts both values before they become layout params.
     */
    public static final int BANNER_HEIGHT = 50;
    private InMobiBanner mBannerAd;
    private AppController bannerApplication;
    private BannerFetcher bannerFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Kept for the network checks and dialogs that run later from listeners.
        mContext = this;

        try {
            // Each background image is loaded through Glide; if one fails, the error is logged and
            // setup continues.
            ImageView home_top_background = findViewById(R.id.home_top_background);
            Glide.with(mContext).load(R.drawable.my_bg_top).into(home_top_background);
            ImageView home_bottomrec_bottom = findViewById(R.id.home_bottomrec_bottom);
            Glide.with(mContext).load(R.drawable.menu_bg_bottom_pad).into(home_bottomrec_bottom);
            ImageView home_background_bottom = findViewById(R.id.home_background_bottom);
            Glide.with(mContext).load(R.drawable.my_bg_bottom).into(home_background_bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Screen size in pixels; if reading the metrics fails, both values stay zero.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            windowHeight = displayMetrics.heightPixels;
            windowWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The instance is not kept; it is constructed with the application context before any of
        // the static DBTransactionFunctions calls below.
        new DBTransactionFunctions(getApplicationContext());
        menuImage = findViewById(R.id.home_menu_tab_1);
        // Tab 1 is the starting tab, so its header image is shown first.
        menuImage.setImageResource(R.drawable.menu_bg_top_1);
        View tab_myalbum = findViewById(R.id.button_myalbum);
        View tab_playground = findViewById(R.id.button_playground);
        View tab_store = findViewById(R.id.button_store);

        recyclerView = findViewById(R.id.rv_home_videolist);
        favoritevideos = findViewById(R.id.rv_home_favorite_videolist);
        savedVideos = findViewById(R.id.rv_home_saved_videolist);
        mainView = findViewById(R.id.main_activity);

        try {
            tab_myalbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Main tab: the adapter is detached, initVideos rebuilds the list from the
                        // first database group, and the adapter is reattached with that new list.
                        // Pages added earlier by scrolling are dropped.
                        videoModelList.clear();
                        recyclerView.setAdapter(null);
                        initVideos();
                        adapter.updateVideoList(videoModelList);
                        recyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These lines sit outside the try, so the header, activeTab and visibility
                    // change even when the reload throws.
                    activeTab = 1;
                    menuImage.setImageResource(R.drawable.menu_bg_top_1);
                    recyclerView.setVisibility(View.VISIBLE);
                    favoritevideos.setVisibility(View.GONE);
                    savedVideos.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tab_playground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saved tab: the list is read again from the database each time the tab opens,
                    // so changes stored since the last visit show up.
                    videoModelList2.clear();
                    savedVideos.setAdapter(null);
                    activeTab = 2;
                    menuImage.setImageResource(R.drawable.menu_bg_top_2);
                    recyclerView.setVisibility(View.GONE);
                    favoritevideos.setVisibility(View.GONE);
                    savedVideos.setVisibility(View.VISIBLE);
                    try {
                        loadSavedVideos();
                        adapter2.updateVideoList(videoModelList2);
                        savedVideos.setAdapter(adapter2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tab_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Favourites tab: read again on each visit, so favourites toggled on the other
                    // tabs appear here.
                    videoModelList3.clear();
                    savedVideos.setAdapter(null);
                    activeTab = 3;
                    menuImage.setImageResource(R.drawable.menu_bg_top_3);
                    recyclerView.setVisibility(View.GONE);
                    favoritevideos.setVisibility(View.VISIBLE);
                    savedVideos.setVisibility(View.GONE);
                    try {
                        loadFavoriteVideos();
                        adapter3.updateVideoList(videoModelList3);
                        favoritevideos.setAdapter(adapter3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // single-column grid
        mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);

        try {
            // Main-list adapter; the RecyclerView and the activity are passed in as well, and the
            // listener for further pages is attached after the first group is loaded.
            adapter = new VideoAdapter(Home.this, videoModelList, new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoModel item) {

                    try {
                        // Only clicks in the main list store this preference; the saved and
                        // favourite lists open details without setting it.
                        Utilities.setSharedPreferences(getApplicationContext(), "adsst", "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The clicked model is passed to VideoDetails under the key "videoobj".
                        Intent myIntent = new Intent(Home.this, VideoDetails.class);
                        myIntent.putExtra("videoobj", item);
                        Home.this.startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new ClickListener() {
                @Override
                public void onPositionClicked(int position, VideoModel item) {

                    try {
                        // Position 1 is the download action; any other position toggles the
                        // favourite.
                        if (position == 1) {//Download
                            videoDownloadCheck(item);
                        } else {
                            // Favourite
                            addToFavourite(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLongClicked(VideoModel item) {

                }
            }, recyclerView, Home.this);
            recyclerView.setAdapter(adapter);

            /**
             * Load first group
             */
            initVideos();
            // The adapter reports a mode with each request for more rows; both branches first
            // append a null loading row and end by calling setLoaded so that scrolling can ask
            // again.
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(int mode) {
                    // Mode 1 fetches the next page from the server. Mode 0
                    // only appends the next page already stored in the local database.
                    if (mode == 1) {
                        if (Utilities.isNetworkAvailable(Home.this)) {

                            // Both counts are kept as strings in config. A server fetch happens
                            // only while fewer items are synced than the server reported: with 20
                            // synced of 50 a fetch starts, with 50 of 50 the toast shows. Without
                            // a network nothing is added.
                            if (Integer.parseInt(DBTransactionFunctions.getConfigvalue("sync_item_count")) < Integer.parseInt(DBTransactionFunctions.getConfigvalue("total_item_count"))) {
                                // The null entry is the loading row; removeLoadingRow or the
                                // thumbnail step removes it later.
                                videoModelList.add(null);
                                adapter.notifyItemInserted(videoModelList.size() - 1);
                                /**
                                 * Fetch Next set items
                                 */
                                SyncNextItem();
                            } else {
                                Toast.makeText(Home.this, "Loading data completed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (mode == 0) {
                        // After the loading row is shown, the last entry is removed 5000 ms later,
                        // before the next local group is appended from the database.
                        videoModelList.add(null);
                        adapter.notifyItemInserted(videoModelList.size() - 1);
                        //Load more data for reyclerview
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //Remove loading item
                                    videoModelList.remove(videoModelList.size() - 1);
                                    // After the removal, size equals the removed index, so
                                    // notifyItemRemoved(size) points at the former last row.
                                    adapter.notifyItemRemoved(videoModelList.size());
                                    addNextGroup();
                                    adapter.notifyDataSetChanged();
                                    adapter.setLoaded();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 5000);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Saved-videos adapter with the same item actions as the main list, but opening an
            // item sets no preference.
            adapter2 = new VideoAdapter(Home.this, videoModelList2, new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoModel item) {

                    try {
                        Intent myIntent = new Intent(Home.this, VideoDetails.class);
                        myIntent.putExtra("videoobj", item);
                        Home.this.startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new ClickListener() {
                @Override
                public void onPositionClicked(int position, VideoModel item) {
                    try {
                        if (position == 1) {//Download
                            videoDownloadCheck(item);
                        } else {
                            // Favourite
                            addToFavourite(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLongClicked(VideoModel item) {

                }
            }, savedVideos, Home.this);
            savedVideos.setNestedScrollingEnabled(false);

            mLayoutManager = new GridLayoutManager(this, 1);
            savedVideos.setLayoutManager(mLayoutManager);

            // The adapter is attached before loadSavedVideos, which hands it the list read from
            // the database.
            savedVideos.setAdapter(adapter2);
            loadSavedVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Favourites adapter; its item actions match the other two lists.
            adapter3 = new VideoAdapter(Home.this, videoModelList3, new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoModel item) {

                    try {
                        Intent myIntent = new Intent(Home.this, VideoDetails.class);
                        myIntent.putExtra("videoobj", item);
                        Home.this.startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new ClickListener() {
                @Override
                public void onPositionClicked(int position, VideoModel item) {
                    try {
                        if (position == 1) {
                            //Download
                            videoDownloadCheck(item);
                        } else {
                            // Favourite
                            addToFavourite(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLongClicked(VideoModel item) {

                }
            }, favoritevideos, Home.this);
            favoritevideos.setNestedScrollingEnabled(false);
            mLayoutManager = new GridLayoutManager(this, 1);
            favoritevideos.setLayoutManager(mLayoutManager);
            favoritevideos.setAdapter(adapter3);
            // Runs after adapter3 exists, because loadFavoriteVideos passes the new list to it.
            loadFavoriteVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The InMobi SDK is initialised before the first setupBannerAd call below.
        InMobiSdk.init(this,"YOUR_INMOBI_ACCOUNT_ID");
        // A banner fetched after Home opened is added when it arrives.
        bannerFetcher = new BannerFetcher() {
            @Override
            public void onFetchSuccess() {
                // On success setupBannerAd runs again, and this time it finds the banner held by
                // the application.
                setupBannerAd();
            }

            @Override
            public void onFetchFailure() {
            }
        };
        // First attempt: places the banner if the application already holds one, otherwise starts
        // a fetch through bannerFetcher.
        try{setupBannerAd();}catch (Exception e){e.printStackTrace();}

    }

    /**
     * Toggles the favourite flag: 0 becomes 1 and any other value becomes 0. The row in
     * tb_Video_Table is updated by sl, then the copy in the list on screen is updated so that its
     * row redraws without a reload.
     */
    void addToFavourite(VideoModel item) {
        int favourite = item.getFavourite();
        int favourited = 0;
        if (favourite == 0) {
            favourited = 1;
        } else {
            favourited = 0;
        }
        try {
            ContentValues data = new ContentValues();
            data.put("favourite", "" + favourited);
            DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", data, "sl=?", new String[]{item.getSl()});
            if (favourited == 1) {
                // The toast appears only when an item is added; removing a favourite is silent.
                Toast.makeText(this, "Added to favourite!", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only the visible tab's list is updated here; the other tabs read the database again
            // when opened.
            if (activeTab == 1) {
                //MYALUM Tab
                for (int i = 0; i < videoModelList.size(); i++) {
                    if (videoModelList.get(i).getSl() == item.getSl()) {
                        videoModelList.get(i).setFavourite(favourited);
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else if (activeTab == 2) {
                // PlayGround Tab
                for (int i = 0; i < videoModelList2.size(); i++) {
                    if (videoModelList2.get(i).getSl() == item.getSl()) {
                        videoModelList2.get(i).setFavourite(favourited);
                        adapter2.notifyItemChanged(i);
                        break;
                    }
                }
            } else if (activeTab == 3) {
                // Favourite Tab
                for (int i = 0; i < videoModelList3.size(); i++) {
                    // On the favourites tab the item is removed instead of redrawn, since that
                    // list holds only favourites; when the list becomes empty, the whole adapter
                    // is refreshed.
                    if (videoModelList3.get(i).getSl() == item.getSl()) {
                        videoModelList3.remove(i);
                        if (videoModelList3.size() == 0) {
                            videoModelList3.clear();
                            adapter3.notifyDataSetChanged();
                        } else {
                            adapter3.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels through TypedValue.applyDimension with the display metrics and rounds
     * the result; 8 dp at density 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Final step of the download path: with a network it moves to the permission step, and without
     * one it shows the no-internet dialog with type 0, whose "try again" repeats this check.
     */
    public void checkDownloadQue() {
        try {
            if (Utilities.isNetworkAvailable(mContext)) {
                checkStoragePermissions();
            } else {
                alretNoInternet(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkStoragePermissions() {
        try {
            // From Marshmallow on, the permission is always requested and the service starts from
            // onRequestPermissionsResult; on older versions the grant made at install applies and
            // the service starts at once. Request code 200 links the request to its result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            } else {
                enqueueDownloads();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, an empty result or a denial shows a snackbar that stays until it
        // is dismissed.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enqueueDownloads();
        } else {
            Snackbar.make(mainView, R.string.permission_not_enabled, Snackbar.LENGTH_INDEFINITE)
                    .show();
        }
    }

    private void enqueueDownloads() {
        try {
            // Starts the service; the queue row it works from was written in videoDownlodAlert.
            startService(new Intent(getApplicationContext(), DownloadVideosService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the next local group after the current last video: that video's sl is passed to
     * loadVideos, whereas initVideos passes "0" for the first group. The last entry must be a real
     * video, since a null loading row would make getSl throw and add nothing, so callers remove
     * the loading row first.
     */
    void addNextGroup() {
        try {
            String id = videoModelList.get(videoModelList.size() - 1).getSl();
            List<VideoModel> video_group = DBTransactionFunctions.loadVideos(id);
            for (int i = 0; i < video_group.size(); i++) {
                videoModelList.add(video_group.get(i));
                itemCount++;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the main list from loadVideos("0") and sets itemCount to that group's size; a group
     * of 10 copies indexes 0 to 9 and leaves itemCount at 10. It must run after the adapter is
     * created, since it calls adapter.updateVideoList.
     */
    void initVideos() {
        try {
            int index = 0;
            itemCount = 0;
            List<VideoModel> video_group = DBTransactionFunctions.loadVideos("0");
            // A new list object is created here, so the adapter must receive it through
            // updateVideoList. The old reference held by callers goes stale.
            videoModelList = new ArrayList<>();
            // index and itemCount start at zero and advance together, so each item of the group is
            // copied once, in order.
            while (itemCount < video_group.size()) {
                videoModelList.add(video_group.get(index));
                itemCount++;
                index++;
            }
            adapter.updateVideoList(videoModelList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // The ad view is destroyed only when one was assigned.
            if (mAdView != null) {
                mAdView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    void loadSavedVideos() {
        try {
            // videoModelList2 is replaced by a new list instead of being refilled, so the adapter
            // must be given that list; the clear in the tab handler only affects the list being
            // discarded.
            videoModelList2 = DBTransactionFunctions.loadSavedVideos();
            adapter2.updateVideoList(videoModelList2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadFavoriteVideos() {
        try {
            // Same replacement as for saved videos: the favourites adapter receives the new list
            // read from the database.
            videoModelList3 = DBTransactionFunctions.loadFavouriteVideos();
            adapter3.updateVideoList(videoModelList3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a download: with a network the confirm dialog opens, otherwise the
     * no-internet dialog appears, and its "try again" returns here with the same item.
     */
    void videoDownloadCheck(VideoModel item) {
        try {
            if (Utilities.isNetworkAvailable(mContext)) {
                videoDownlodAlert(item);
            } else {
                alretNoInternet(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void videoDownlodAlert(VideoModel item) {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.download_alert);
        ImageView download_alert_back = dialog.findViewById(R.id.iv_download_alert_back);
        Glide.with(this).load(R.drawable.download_alert).into(download_alert_back);
        ImageView download_alert_close = dialog.findViewById(R.id.iv_download_alert_close);
        Glide.with(this).load(R.drawable.close).into(download_alert_close);
        download_alert_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // set the custom dialog components - text, image and button
        TextView tv_ok = dialog.findViewById(R.id.tv_dialog_noconnection_ok);
        TextView tv_cancel = dialog.findViewById(R.id.tv_dialog_noconnection_cancel);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // The query is limited to one row, since only whether any row exists matters.
                    if (DBTransactionFunctions.DB_ReadRow("tb_video_dowload",
                            null,
                            "video_id=?",
                            new String[]{item.getSl()},
                            "", "", "", "1").responsedata.size() == 0) {
                        // Insert into downloald table
                        ContentValues video_status = new ContentValues();
                        // The video is marked with downloadStatus "1" before its queue row is
                        // inserted with status 0, progress 0 and pause_statys 0. The path joins
                        // the video directory, "Video/" and the file name from the record, and
                        // down_time holds the request time in milliseconds.
                        video_status.put("downloadStatus", "1");
                        DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", video_status, "sl=?", new String[]{item.getSl()});
                        ContentValues data_dowload = new ContentValues();
                        data_dowload.put("video_id", item.getSl());
                        data_dowload.put("status", "0");
                        data_dowload.put("path", Utilities.getVideoDir(getApplicationContext()) + "Video/" + item.getVideoPath());
                        data_dowload.put("down_time", System.currentTimeMillis());
                        data_dowload.put("progress_value", "0");
                        data_dowload.put("pause_statys", "0");
                        DBTransactionFunctions.DB_InsertRow("tb_video_dowload", data_dowload);
                        try {
                            Toast.makeText(Home.this, R.string.download_data, Toast.LENGTH_SHORT).show();
                            // Moves on to the network and permission checks that end by starting
                            // the download service.
                            checkDownloadQue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
            // Set after show, it stops the back key and outside touches from closing the dialog;
            // only the close, OK and cancel views dismiss it.
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Method to show alert
     */
    public void alretNoInternet(VideoModel item) {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        // Variant used by the download path: its "try again" reruns videoDownloadCheck for the
        // same item, so the dialog comes back until a network is found, and the back key cannot
        // close it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nointernet_new);

        // set the custom dialog components - text, image and button
        TextView dialogbtnok = dialog.findViewById(R.id.tv_dialog_noconnection_ok);

        ImageView dialogbtnClose = dialog.findViewById(R.id.dialog_clos);
        Glide.with(this).load(R.drawable.close).into(dialogbtnClose);
        dialogbtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        ImageView dialogpic = dialog.findViewById(R.id.iv_dialog_pic);
        try {
            Glide.with(this).load(R.drawable.netconnection).into(dialogpic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogbtnok.setText("TRYAGAIN");

        dialogbtnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                videoDownloadCheck(item);
            }
        });
        try {
            dialog.show();
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to show alert
     */
    public void alretNoInternet(int type) {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        // Variant used by the queue check: the close view also finishes Home, while "try again"
        // reruns checkDownloadQue only when type is 0 and merely dismisses for any other type. It
        // is cancelable, so the back key closes it without finishing the activity.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nointernet_new);
        // set the custom dialog components - text, image and button
        TextView dialogbtnok = dialog.findViewById(R.id.tv_dialog_noconnection_ok);

        ImageView dialogbtnClose = dialog.findViewById(R.id.dialog_clos);
        Glide.with(this).load(R.drawable.close).into(dialogbtnClose);
        dialogbtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });

        ImageView dialogpic = dialog.findViewById(R.id.iv_dialog_pic);
        Glide.with(this).load(R.drawable.netconnection).into(dialogpic);

        dialogbtnok.setText("TRYAGAIN");

        dialogbtnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == 0) {
                    checkDownloadQue();
                }
            }
        });
        try {
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stays true until onStop clears it.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Sync Next items
     */

    private void SyncNextItem() {
        // The body holds the device id and the number of items already synced, both read from
        // config; a JSONException leaves a field out and the request is still sent by POST to
        // app_link plus "sync_data.php".
        JSONObject sync_request = new JSONObject();
        try {
            sync_request.put("device_id", DBTransactionFunctions.getConfigvalue("device_id"));
            sync_request.put("item_sync", DBTransactionFunctions.getConfigvalue("sync_item_count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, DBTransactionFunctions.getConfigvalue("app_link") + "sync_data.php", sync_request,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Sync_Sreen", response.toString());
                        if (response != null) {
                            try {
                                try {
                                    // The server's "total" becomes total_item_count, which the
                                    // load-more check compares with sync_item_count; if the field
                                    // is missing, the old value stays.
                                    DBTransactionFunctions.updateConfigvalues("total_item_count", response.getString("total"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                /**
                                 * Store the received records
                                 */
                                JSONArray syncarray = response.optJSONArray("records");

                                // A response with no records removes the loading row so that
                                // scrolling can ask again.
                                if (syncarray == null || syncarray.length() == 0) {
                                    removeLoadingRow();
                                } else {
                                    Gson gson = new Gson();
                                    if (syncarray != null) {
                                        ///Data Sync code
                                        videoSyncModelList = gson.fromJson(syncarray.toString(), VideoModel[].class);
                                        if (videoSyncModelList != null && videoSyncModelList.length > 0) {
                                            try {
                                                for (VideoModel app : videoSyncModelList) {
                                                    ContentValues data = new ContentValues();
                                                    data.put("sl", app.getSl());
                                                    data.put("episode", app.getEpisode());
                                                    data.put("title", app.getTitle());
                                                    data.put("duration", app.getDuration());
                                                    data.put("imagePath", app.getImagePath());
                                                    data.put("videoPath", app.getVideoPath());
                                                    // The thumbnail fields start empty; imagestorepath
                                                    // is filled by DownloadImage once the image file is
                                                    // saved.
                                                    data.put("imageByte", "");
                                                    data.put("videoSeen", app.getVideoSeen());
                                                    data.put("status", app.getStatus());
                                                    data.put("favourite", app.getFavourite());
                                                    data.put("downloadStatus", app.getDownloadStatus());
                                                    data.put("imagestorepath", "");
                                                    data.put("adddate", app.getModifyDate());
                                                    data.put("imagelink", app.getImageLink());
                                                    data.put("videolink", app.getVideoLink());
                                                    DBTransactionFunctions.DB_InsertRow("tb_Video_Table", data);
                                                }
                                                // sync_item_count is set to the number of rows now
                                                // stored instead of being incremented; with 20 rows
                                                // stored and 10 received and inserted, it becomes
                                                // 30.
                                                DBTransactionFunctions.updateConfigvalues("sync_item_count", "" + DBTransactionFunctions.getTotalVideoCount());

                                                // Thumbnails come next; the loading row is removed
                                                // and the next group appended only after that step.
                                                loadVideoImages();

                                            } catch (Exception e) {
                                                e.printStackTrace();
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
                VolleyLog.d("Sync_Sreen", "Error: " + error.getMessage());
                // A failed request also removes the loading row, so the list does not stay in its
                // loading state.
                removeLoadingRow();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }


    public void loadVideoImages() {
        // Without a network the thumbnails are skipped and only the loading row is removed, so no
        // new group is appended.
        if (Utilities.isNetworkAvailable(mContext)) {
            syncVideoImage();
        } else {
            removeLoadingRow();
        }
    }

    /**
     * Ends a server load that brings no new group: drops the loading row and lets scrolling ask
     * again.
     */
    void removeLoadingRow() {
        // Finds the loading row by searching for null instead of assuming it is last; setLoaded
        // runs even when no such row exists.
        int loadingRow = videoModelList.indexOf(null);
        if (loadingRow >= 0) {
            videoModelList.remove(loadingRow);
            adapter.notifyItemRemoved(loadingRow);
        }
        adapter.setLoaded();
    }

    /**
     * Downloads the thumbnails of stored videos that are not saved yet
     */
    void syncVideoImage() {
        try {

            // Constructed with the application context before the database read below; the
            // instance is not kept.
            new Data(getApplicationContext());

            // Reads the same loadVideos("0") group that initVideos uses for the first page of the
            // main list.
            List<VideoModel> video_list = DBTransactionFunctions.loadVideos("0");

            for (int i = 0; i < video_list.size(); i++) {
                // end marks the last entry: with 3 videos only index 2 gets true. That entry alone
                // finishes the page load, directly when its file exists or otherwise in
                // DownloadImage.onPostExecute.
                boolean end = false;

                if (i == video_list.size() - 1) {
                    end = true;
                }

                File file = new File(video_list.get(i).getImagestorepath());

                // A video whose stored path names no existing file gets a download task.
                if (!file.exists()) {
                    String image_link = video_list.get(i).getImageLink();
                    try {
                        // Parameters in order: image link, sl, imagePath used as the file name,
                        // and the end flag as text.
                        new DownloadImage().execute(image_link, video_list.get(i).getSl(), video_list.get(i).getImagePath(), String.valueOf(end));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (end) {
                        try {
                            //Remove loading item
                            videoModelList.remove(videoModelList.size() - 1);
                            adapter.notifyItemRemoved(videoModelList.size());
                            addNextGroup();
                            adapter.notifyDataSetChanged();
                            adapter.setLoaded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DownloadImage extends AsyncTask<String, Void, Boolean> {
        /**
         * Downloads one thumbnail on a background thread and, for the task flagged end, finishes
         * the page load on the main thread.
         */
        private String TAG = "DownloadImage";
        String videoId;
        String imageName;

        @Override
        protected Boolean doInBackground(String... params) {
            // end is passed through to onPostExecute whether or not the download worked, so a
            // failure on the last image still ends the loading state.
            boolean end = Boolean.parseBoolean(params[3]);
            downloadImageBitmap(params[0], params[1], params[2], end);
            return end;
        }

        /**
         * Downloads the image at <code>sUrl</code>, saves it to internal storage and stores its path
         * for the video.
         */
        private boolean downloadImageBitmap(String sUrl, String videoId, String imageName, boolean end) {
            // Runs on the background thread, so it only does network, file and database work and
            // leaves the list and adapter alone.
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new URL(sUrl).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                // decodeStream returns null for data it cannot decode; compress then throws inside
                // saveImage, whose catch deletes the file, so no path is stored.
                input.close();
                this.videoId = videoId;
                this.imageName = imageName;
                saveImage(getApplicationContext(), bitmap, this.imageName);
                //Store the saved file's path for the video
                File file = getApplicationContext().getFileStreamPath(this.imageName);
                String path = file.getAbsolutePath();
                if (file.exists()) {
                    try {
                        Log.d("file", "my_image.jpeg exists!");
                        ContentValues data = new ContentValues();
                        data.put("imagestorepath", path);
                        DBTransactionFunctions.DB_UpdateRow("tb_Video_Table", data, "sl=?", new String[]{this.videoId});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return end;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the list and adapter can be changed here.
            if (result) {
                //Remove loading item
                videoModelList.remove(videoModelList.size() - 1);
                adapter.notifyItemRemoved(videoModelList.size());
                addNextGroup();
                adapter.notifyDataSetChanged();
                adapter.setLoaded();
            }
        }
    }

    /**
     * Writes the bitmap as PNG into a private file of this name, replacing any earlier file; PNG
     * is lossless, so the quality value 100 has no effect. The try-with-resources closes the
     * stream on every path.
     */
    public void saveImage(Context context, Bitmap b, String imageName) {
        try (FileOutputStream foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
            // An image that was not written leaves no file, so it is fetched again.
            context.deleteFile(imageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The ad view is resumed only when one was assigned.
            if (mAdView != null) {
                mAdView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A grid on item decoration which the divider interval
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spreads the spacing so that every gap between columns is equal. With includeEdge,
         * spanCount 3 and spacing 30, left and right offsets are 30/10, 20/20 and 10/30, giving 30
         * px at both outer edges and 10 plus 20 equals 30 between columns.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // With edges, only the first row gets top spacing, while every row gets bottom
                // spacing, so the rows are spaced evenly.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the same example gives 0/20, 10/10 and 20/0, with no outer margin
                // and still 30 px between columns; top spacing starts from the second row.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * InMobi banner ad setup
     */

    private void setupBannerAd() {
        try {bannerApplication = (AppController) getApplication();
            // The banner is held by the application object, which also fetches it.
            mBannerAd = bannerApplication.getBanner();

            // If the application holds no banner yet, a fetch is started and setup stops here;
            // bannerFetcher runs it again when the banner arrives.
            if (mBannerAd == null) {
                Log.d("SOS", "mBannerAd is null.. Fetching again..");
                bannerApplication.fetchBanner(bannerFetcher);
                return;
            }
            RelativeLayout adContainer = findViewById(R.id.ad_container);
            // The animation and the refresh interval are set before the listener; each listener
            // callback only logs.
            mBannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
            mBannerAd.setRefreshInterval(60);

            mBannerAd.setListener(new InMobiBanner.BannerAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                    Log.d(TAG, "onAdLoadSucceeded");
                }

                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    Log.d(TAG, "Banner ad failed to load with error: " +
                            inMobiAdRequestStatus.getMessage());
                }

                @Override
                public void onAdDisplayed(InMobiBanner inMobiBanner) {
                    Log.d(TAG, "onAdDisplayed");
                }

                @Override
                public void onAdDismissed(InMobiBanner inMobiBanner) {
                    Log.d(TAG, "onAdDismissed");
                }

                @Override
                public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    Log.d(TAG, "onAdInteraction");
                }

                @Override
                public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                    Log.d(TAG, "onUserLeftApplication");
                }

                @Override
                public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    Log.d(TAG, "onAdRewardActionCompleted");
                }
            });
            // Layout params are set before the banner is added to the container, and the ad is
            // loaded after it is attached.
            setBannerLayoutParams();
            adContainer.addView(mBannerAd);
            mBannerAd.load(this);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setBannerLayoutParams() {
        // The banner gets a fixed 320 by 50 dp size and is centred at the bottom of its container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                toPixelUnits(BANNER_WIDTH), toPixelUnits(BANNER_HEIGHT));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBannerAd.setLayoutParams(layoutParams);
    }

    private int toPixelUnits(int dipUnit) {
        // Multiplies by the display density and rounds: at density 2.0, 320 by 50 dp becomes 640
        // by 100 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }

    public static void updateProgress(String video_id,int progress){
    }
}
