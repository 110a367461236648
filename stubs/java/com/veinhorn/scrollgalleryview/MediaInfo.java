/*
 * Stand-in for ScrollGalleryView's com.veinhorn.scrollgalleryview.MediaInfo (not on Maven Central),
 * written from the app's call MediaInfo.mediaLoader(loader): one gallery item and the loader that fills it.
 */
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class MediaInfo {

    final MediaLoader loader;

    private MediaInfo(MediaLoader loader) {
        this.loader = loader;
    }

    public static MediaInfo mediaLoader(MediaLoader loader) {
        return new MediaInfo(loader);
    }
}
