/*
 * Stand-in for ScrollGalleryView's com.veinhorn.scrollgalleryview.ScrollGalleryView (not on Maven Central),
 * written from the app's calls only: a dark full-screen pager of the media over a strip of thumbnails;
 * tapping a thumbnail shows its page, and with zoom on a tap on an image toggles double size.
 */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a full-screen ViewPager of plain ImageView pages over a bottom strip of thumbnails, both
 * filled from one media list that addMedia appends to and the adapter reads by position. In the
 * library, pages are fragments run through the fragment manager the app passes in; this stub
 * ignores that argument. Its zoom is a tap on an image page that toggles double scale.
 */
public class ScrollGalleryView extends FrameLayout {

    private final List<MediaInfo> media = new ArrayList<>();
    private final ViewPager pager;
    private final LinearLayout thumbnails;
    private int thumbnailSize = 100;
    private boolean zoom;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        setClickable(true);
        pager = new ViewPager(context);
        pager.setAdapter(new MediaAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        HorizontalScrollView strip = new HorizontalScrollView(context);
        strip.setBackgroundColor(0x99000000);
        thumbnails = new LinearLayout(context);
        strip.addView(thumbnails);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ScrollGalleryView setCurrentItem(int i) {
        pager.setCurrentItem(i, false);
        return this;
    }

    public ScrollGalleryView setThumbnailSize(int size) {
        thumbnailSize = size;
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    /** Pages here are plain views, not fragments, so the manager is not needed. */
    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        return this;
    }

    public ScrollGalleryView addMedia(MediaInfo info) {
        final int position = media.size();
        media.add(info);
        ImageView thumb = new ImageView(getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setPadding(2, 2, 2, 2);
        info.loader.loadThumbnail(getContext(), thumb);
        thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position, true);
            }
        });
        thumbnails.addView(thumb, new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        pager.getAdapter().notifyDataSetChanged();
        return this;
    }

    public ScrollGalleryView addMedia(List<MediaInfo> infos) {
        for (MediaInfo info : infos) {
            addMedia(info);
        }
        return this;
    }

    private class MediaAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            MediaInfo info = media.get(position);
            info.loader.loadMedia(container.getContext(), page);
            if (zoom && info.loader.isImage()) {
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float scale = page.getScaleX() == 1f ? 2f : 1f;
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                    }
                });
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
