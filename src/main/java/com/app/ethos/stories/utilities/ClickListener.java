package com.app.ethos.stories.utilities;

import com.app.ethos.stories.model.VideoModel;

/**
 * Row actions of VideoAdapter: position 1 is the download area, 0 the favourite area.
 */
public interface ClickListener {
    /**
     * position names the tapped area, not the row. The row comes as item.
     */
    void onPositionClicked(int position, VideoModel item);

    void onLongClicked(VideoModel item);
}
