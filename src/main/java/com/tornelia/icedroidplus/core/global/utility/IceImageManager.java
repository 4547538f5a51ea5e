/*
 * Loads images from URLs into image views through one Picasso loader shared by the whole process.
 * The loader is built on the first call that has a usable URL and is reused by every call after
 * it.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads the web service's images into views (Picasso).
 */
public final class IceImageManager {
    private static final IceImageManager instance = new IceImageManager();

    public static IceImageManager getInstance() {
        return instance;
    }

    private Picasso picasso;

    public void loadImage(Context context, String url, ImageView imageView) {
        // A null or blank URL clears the view instead of loading, so the view does not keep the
        // image it showed before.
        if (Utility.isStringNullOrEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        // Built from the caller's context: the loader's own context provider is not in the app.
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        picasso.load(url).into(imageView);
    }
}
