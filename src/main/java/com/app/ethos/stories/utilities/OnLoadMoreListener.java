package com.app.ethos.stories.utilities;

/**
 * Asked by VideoAdapter for the next group: 1 syncs the next batch from the server, 0 appends the
 * next stored group.
 */
public interface OnLoadMoreListener {
    /**
     * The one listener serves both modes and must branch on mode.
     */
    void onLoadMore(int mode);
}
