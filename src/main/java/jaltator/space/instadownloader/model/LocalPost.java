/*
 * Plain data holder for one saved media file, with a getter and setter per field and no checks, so
 * any value, null included, passes through as given. The data source test shows every field
 * surviving a save and a read back, and _ID holding the row id that the save returns.
 */
package jaltator.space.instadownloader.model;

/**
 * One saved media file, as LocalDataSource stores it in a row of the history table.
 */
public class LocalPost {
    /**
     * Row id in the history table; it stays 0 until set, and MainActivity passes it to
     * deletePostObjectById.
     */
    private int _ID;
    private String media_id;
    private int width;
    private int height;
    /**
     * Path of the file on device storage; MainActivity opens and shares from it, and
     * ImageSlidingActivity loads it with Glide.
     */
    private String file_path;
    /**
     * Picks between the video and image branches in MainActivity's share and item-click handlers.
     */
    private boolean is_video;
    private String location;
    /**
     * Source link of a video; the service test shows it holding the .mp4 link of a video child.
     */
    private String video_url;
    /**
     * Kept as text, not as a number, both here and in the data source round trip.
     */
    private String date;
    private String display_src;
    private String caption;
    private String owner_id;
    private String profile_pic_url;
    private String username;
    private String full_name;
    /**
     * Link of the post page the file came from; the service test shows it equal to the copied
     * link.
     */
    private String original_url;

    public int get_ID() {
        return _ID;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public boolean is_video() {
        return is_video;
    }

    public void setIs_video(boolean is_video) {
        this.is_video = is_video;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplay_src() {
        return display_src;
    }

    public void setDisplay_src(String display_src) {
        this.display_src = display_src;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getOriginal_url() {
        return original_url;
    }

    public void setOriginal_url(String original_url) {
        this.original_url = original_url;
    }
}
