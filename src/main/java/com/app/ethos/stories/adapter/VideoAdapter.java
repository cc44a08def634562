/*
 * Binds a list of VideoModel entries to a RecyclerView, drawing each null entry as a progress row
 * and every other entry as a video card. A scroll listener reads stored item counts from the
 * config table and calls OnLoadMoreListener when the last visible row nears the end. The isLoading
 * flag then blocks further requests until the owner calls setLoaded. Each card takes its image
 * from a local file when one exists and otherwise from the configured server link. Taps on the
 * card body go to OnItemClickListener, and taps on the download and favourite areas go to
 * ClickListener.
 */
package com.app.ethos.stories.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.ethos.stories.R;
import com.app.ethos.stories.databases.DBTransactionFunctions;
import com.app.ethos.stories.model.VideoModel;
import com.app.ethos.stories.utilities.ClickListener;
import com.app.ethos.stories.utilities.OnLoadMoreListener;
import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; code 1
     * marks a null placeholder entry.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final OnItemClickListener listener;
    private final ClickListener clicklistener;
    private Context mContext;
    private List<VideoModel> albumList;
    private Activity activity;
    /**
     * Set when a load-more request is sent and cleared only by setLoaded, so the scroll listener
     * sends at most one request at a time.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Number of rows from the end at which scrolling asks for more; with 30 rows listed, any last
     * visible position of 20 or more qualifies, since 30 <= 20 + 10.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount, totalSyncitem;


    /**
     * The RecyclerView's layout manager must already be a LinearLayoutManager, because it is cast
     * here and then read on every scroll event.
     */
    public VideoAdapter(Context mContext, List<VideoModel> albumList, OnItemClickListener listener, ClickListener clicklistener, RecyclerView recycleView, Activity activity) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.listener = listener;
        this.clicklistener = clicklistener;
        this.activity = activity;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycleView.getLayoutManager();
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Both counts are re-read from the config table on every scroll event; a
                    // non-numeric value makes parseInt throw, the catch below logs it, and no
                    // request is made for that event.
                    totalItemCount = Integer.parseInt(DBTransactionFunctions.getConfigvalue("total_item_count"));
                    totalSyncitem = Integer.parseInt(DBTransactionFunctions.getConfigvalue("sync_item_count"));
                    // Counts every row the adapter reports, including a null progress row.
                    int listedItems = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    boolean nearEnd = listedItems <= lastVisibleItem + visibleThreshold;
                    // Requests more only when no load is pending and the last visible row is
                    // within visibleThreshold rows of the list's end. Mode 1 is asked while the
                    // stored total exceeds the synced count, otherwise mode 0 while the total
                    // exceeds the last visible position; e.g. total 50, synced 20 gives mode 1.
                    if ((!isLoading) && nearEnd && (totalItemCount > totalSyncitem)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore(1);
                        }
                        isLoading = true;
                    } else if (!isLoading && nearEnd && totalItemCount > lastVisibleItem) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore(0);
                        }
                        isLoading = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * The owner calls this once the requested rows are in place; until then no further onLoadMore
     * call is made.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is drawn as the progress row; any other entry is drawn as a video card.
        return albumList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public
    @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Inflating with attachToRoot set to false leaves it to the RecyclerView to attach the
        // view itself.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_new, parent, false);
            vh = new MyViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
            vh = new LoadingViewHolder(view);
        }
        return vh;

    }

    /**
     * Replaces the list reference rather than copying into it, so later changes to the old list
     * are no longer shown, and every row is redrawn.
     */
    public void updateVideoList(List<VideoModel> newlist) {
        albumList = newlist;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            try {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                VideoModel video = albumList.get(position);

                try {
                    // The server URL is the app_link config value followed by images/ and the
                    // item's image path; it is used only when no file exists at the item's stored
                    // path.
                    String media_server_link = DBTransactionFunctions.getConfigvalue("app_link") + "images/" + video.getImagePath();
                    File file = new File(albumList.get(position).getImagestorepath());
                    if (file.exists()) {
                        // When the stored file is present, the image is loaded from that path and
                        // the server link is not used.
                        Glide.with(mContext).load(albumList.get(position).getImagestorepath()).into(viewHolder.videoImage);
                    } else {
                        Glide.with(mContext).load(media_server_link).into(viewHolder.videoImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Button Download
                try {
                    // Download status 2 shows the green tick; every other status shows the
                    // download icon.
                    if (video.getDownloadStatus() == 2) {
                        Glide.with(mContext).load(R.drawable.greentick).into(viewHolder.downBtn);
                    } else {
                        Glide.with(mContext).load(R.drawable.download).into(viewHolder.downBtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Button Favorite
                try {
                    // A favourite value of 0 shows favorite_normal; any other value shows the
                    // favorite drawable.
                    if (video.getFavourite() == 0) {
                        Glide.with(mContext).load(R.drawable.favorite_normal).into(viewHolder.favBtn);
                    } else {
                        Glide.with(mContext).load(R.drawable.favorite).into(viewHolder.favBtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The card click is set again on every bind, so a recycled holder reports the item
                // now at its position.
                viewHolder.bind(albumList.get(position), listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof LoadingViewHolder) {
            try {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null, because size() then throws and the exception is caught
        // here.
        int itemcount = 0;
        try {
            itemcount = albumList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemcount;
    }


    /**
     * Receives the whole item when the card body is tapped, as wired up in MyViewHolder.bind.
     */
    public interface OnItemClickListener {
        void onItemClick(VideoModel item);
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holds one card's views. The download and favourite areas are wired to this holder's onClick
     * once, at creation, while the card body is wired again by bind each time the holder is bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WeakReference<ClickListener> listenerRef;
        ImageView videoImage;
        RelativeLayout downloadButton;
        RelativeLayout favoriteButton;
        ImageView downBtn, favBtn;

        public MyViewHolder(View view) {
            super(view);
            listenerRef = new WeakReference<>(clicklistener);
            videoImage = view.findViewById(R.id.iv_video_item_image);
            downloadButton = view.findViewById(R.id.video_item_download);
            favoriteButton = view.findViewById(R.id.video_item_favourite);

            downBtn = view.findViewById(R.id.iv_video_item_download_button);
            favBtn = view.findViewById(R.id.iv_video_item_favorite_button);

            // Both areas share this holder's onClick, which tells them apart by view id.
            downloadButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
        }

        public void bind(final VideoModel item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }


        @Override
        public void onClick(View view) {
            // Code 1 reports the download area and 0 the favourite area, each with the item at the
            // current adapter position.
            switch (view.getId()) {
                case R.id.video_item_download:
                    listenerRef.get().onPositionClicked(1, albumList.get(getAdapterPosition()));
                    break;
                case R.id.video_item_favourite:
                    listenerRef.get().onPositionClicked(0, albumList.get(getAdapterPosition()));
                    break;
                default:
                    break;
            }
        }
    }


}
