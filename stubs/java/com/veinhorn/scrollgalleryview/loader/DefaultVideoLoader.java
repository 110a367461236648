/*
 * Stand-in for ScrollGalleryView's com.veinhorn.scrollgalleryview.loader.DefaultVideoLoader (not on Maven Central),
 * written from the app's call new DefaultVideoLoader(url, placeholderResId): it shows the placeholder and hands the
 * video URL to a player app when its page is tapped.
 */
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class DefaultVideoLoader implements MediaLoader {

    private final String url;
    private final int placeholderResId;

    public DefaultVideoLoader(String url, int placeholderResId) {
        this.url = url;
        this.placeholderResId = placeholderResId;
    }

    @Override
    public boolean isImage() {
        return false;
    }

    @Override
    public void loadMedia(final Context context, ImageView imageView) {
        imageView.setImageResource(placeholderResId);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView) {
        thumbnailView.setImageResource(placeholderResId);
    }
}
