package com.seldarex.meme.sns;

import android.graphics.Bitmap;

import com.seldarex.meme.http.api.ApiCommon;

/**
 * What is shared: the GIF, its frames, and the path of its saved file.
 */
public class SnsObj {

    public final ApiCommon.ApiSearchGifs gif;
    public final Bitmap thumb;
    public final Bitmap image;
    /**
     * Path of the saved gif file. It is null until setUrl is called, and shareGif builds its
     * stream from it.
     */
    private String url;

    public SnsObj(ApiCommon.ApiSearchGifs gif, Bitmap thumb, Bitmap image) {
        this.gif = gif;
        this.thumb = thumb;
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
