/*
 * Stand-in for ScrollGalleryView's com.veinhorn.scrollgalleryview.loader.MediaLoader (not on Maven Central),
 * defined from the app's callers alone: what a gallery page needs to fill its view and its thumbnail.
 */
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {

    /** True for a still image (the gallery may zoom it); a video loader plays its media from loadMedia's view. */
    boolean isImage();

    void loadMedia(Context context, ImageView imageView);

    void loadThumbnail(Context context, ImageView thumbnailView);
}
