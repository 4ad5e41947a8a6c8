/*
 * Gson maps author_name and video_url onto these fields through @SerializedName, and title matches
 * by its own name. Absent keys leave the fields null.
 */
package io.zendedor.costv.model;

import com.google.gson.annotations.SerializedName;

/** A video as Flutter sends it: {"title", "author_name", "video_url"}. */
public class VideoInfo {
    private String title;
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("video_url")
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
