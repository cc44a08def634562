/*
 * Serializable, mostly read-only snapshot of one video entry, filled in a single constructor call
 * with its text fields, numeric flags, a nested DownloadModel and two links. Only favourite can be
 * changed afterwards. The download service reads sl, videoPath, videoLink and downloadStatus from
 * it to decide what to fetch and where to save it.
 */
package com.app.ethos.stories.model;

import java.io.Serializable;

public class VideoModel implements Serializable {

    /**
     * The download service matches this key with "sl=?" when it marks the row as downloaded.
     */
    String sl;
    String episode;
    String title;
    String duration;
    String imagePath;
    /**
     * Used as a bare file name: the service saves to filesDir/Videos/ followed by it, so "a.mp4"
     * gives Videos/a.mp4.
     */
    String videoPath;
    String imageByte;
    int videoSeen;
    int status;
    int favourite;
    /**
     * The service fetches only entries with value 1, and writes 2 to the table once the file
     * exists.
     */
    int downloadStatus;
    String imagestorepath;
    String modifyDate;
    /**
     * Stored as passed with no check, so it is null if the caller passed null.
     */
    DownloadModel downloadModel;
    String imageLink;
    /**
     * The download service opens this as the URL it streams from.
     */
    String videoLink;

    public String getVideoLink() {
        return videoLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public VideoModel(String sl, String episode, String title, String duration, String imagePath, String videoPath, String imageByte, int videoSeen, int status, int favourite, int downloadStatus, String imagestorepath, String modifyDate, DownloadModel downloadModel, String imageLink, String videoLink) {
        this.sl = sl;
        this.episode = episode;
        this.title = title;
        this.duration = duration;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        this.imageByte = imageByte;
        this.videoSeen = videoSeen;
        this.status = status;
        this.favourite = favourite;
        this.downloadStatus = downloadStatus;
        this.imagestorepath = imagestorepath;
        this.modifyDate = modifyDate;
        this.downloadModel = downloadModel;
        this.imageLink = imageLink;
        this.videoLink = videoLink;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public DownloadModel getDownloadModel() {
        return downloadModel;
    }

    public String getImagestorepath() {
        return imagestorepath;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public int getVideoSeen() {
        return videoSeen;
    }

    public int getStatus() {
        return status;
    }

    public int getFavourite() {
        return favourite;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getSl() {
        return sl;
    }

    public String getEpisode() {
        return episode;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImageByte() {
        return imageByte;
    }
}
