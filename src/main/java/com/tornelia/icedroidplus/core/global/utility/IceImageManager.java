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

    public void loadImage(Context context, String url, ImageView imageView) {
        if (Utility.isStringNullOrEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Picasso.get().load(url).into(imageView);
    }
}
