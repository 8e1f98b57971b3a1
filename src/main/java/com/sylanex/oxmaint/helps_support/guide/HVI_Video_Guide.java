/*
 * Plain holder that Gson fills from the JSON keys id, title, language, url, image and sort_order;
 * DemoActivity reads only the title and url.
 */
package com.sylanex.oxmaint.helps_support.guide;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one video guide (offline table "HVI_Video_Guide", columns of VideoDB). All values are strings.
 */
public class HVI_Video_Guide {

    /**
     * The id key lands in mId, so its accessors are getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String title;

    @SerializedName("language")
    private String language;

    @SerializedName("url")
    private String url;

    @SerializedName("image")
    private String image;

    /**
     * Held as text, so comparing it as a string puts "10" before "2".
     */
    @SerializedName("sort_order")
    private String sort_order;

    /**
     * Accessors pass values through unchanged; Gson writes the private fields directly by their
     * serialized names.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
