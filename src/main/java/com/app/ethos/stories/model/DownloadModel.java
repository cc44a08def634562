/*
 * Serializable record of one video's download: which video, its status, stored path, time,
 * progress and a pause flag string. Only status, progress and pause_statys can change after
 * construction; the other fields are set only by the full constructor.
 */
package com.app.ethos.stories.model;

import java.io.Serializable;

public class DownloadModel implements Serializable {

    /**
     * Fields start as empty strings and zero, so the no-argument constructor yields no null
     * strings.
     */
    String video_id = "";
    String  status = "";
    String  path = "";
    String  down_time = "";

    /**
     * Holds whatever the caller sets; no range is checked here.
     */
    int progress_value = 0;
    String  pause_statys = "";
    public DownloadModel(String video_id, String status, String path, String down_time, int progress_value, String pause_statys) {
        this.video_id = video_id;
        this.status = status;
        this.path = path;
        this.down_time = down_time;
        this.progress_value = progress_value;
        this.pause_statys = pause_statys;
    }

    public DownloadModel() {
    }
    public String getVideo_id() {
        return video_id;
    }

    public String getStatus() {
        return status;
    }

     public String getPath() {
        return path;
    }

    public String getDown_time() {
        return down_time;
    }

    public int getProgress_value() {
        return progress_value;
    }

    public String getPause_statys() {
        return pause_statys;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setProgress_value(int progress_value) {
        this.progress_value = progress_value;
    }

    public void setPause_statys(String pause_statys) {
        this.pause_statys = pause_statys;
    }
}
