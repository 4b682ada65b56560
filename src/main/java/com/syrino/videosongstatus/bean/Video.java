/*
 * Holds one video's strings with no checks, copies or derived values; each getter returns exactly
 * what the constructor or that field's setter last stored.
 */
package com.syrino.videosongstatus.bean;

/**
 * One video of the server's lists or of the downloads table. localPath is set only for a
 * downloaded video.
 */
public class Video {

    /**
     * A field that is never passed in stays null: the five-argument constructor leaves localPath
     * null, and the empty constructor leaves all six null until the setters fill them.
     */
    private String id, name, video, thumb, category_id, localPath;

    public Video() {
    }

    public Video(String id, String name, String video, String thumb, String category_id) {
        this.id = id;
        this.name = name;
        this.video = video;
        this.thumb = thumb;
        this.category_id = category_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
