/*
 * Loads a GIF from a URL through Glide as raw bytes and shows it as the background of a
 * GifImageView, through one lazily created shared instance.
 */
package com.seldarex.meme.utility;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GlideHelper {

    private static GlideHelper singleton;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, so later calls
     * return without synchronizing.
     */
    public static GlideHelper getInstance() {
        if (singleton == null) {
            synchronized (GlideHelper.class) {
                if (singleton == null) {
                    singleton  = new GlideHelper();
                }
            }
        }
        return singleton;
    }

    public void loadGif(Activity activity,
                        final String url,
                        final GifImageView gifImageView) {
        // Requests the GIF's encoded bytes, a tenth-size thumbnail first, with source and result
        // both cached on disk; the target asks for 100x100.
        Glide.with(activity).load(url)
                .asGif()
                .toBytes()
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<byte[]>(100,100) {
                    @Override
                    public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                        // A tag naming another URL means the view now belongs to a different load,
                        // so this late result is dropped; an untagged view takes any result.
                        if (gifImageView.getTag()==null||url.equals(gifImageView.getTag())) {
                            try {
                                GifDrawable drawable = new GifDrawable(resource);
                                gifImageView.setBackground(drawable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
