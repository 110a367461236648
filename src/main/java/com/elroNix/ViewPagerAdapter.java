/*
 * Supplies the pages of a ViewPager that shows an ad's photos, one page per name in the list. Each
 * page is inflated from pager_imgs_iwk, added to the pager in instantiateItem and removed in
 * destroyItem, and isViewFromObject works because the page view itself is the key object returned.
 * When the video string is non-empty, page 0 shows only the play icon and loads no photo, while
 * every other page loads its big photo through the shared ImageLoader. Tapping a photo opens the
 * gallery through the static DetailFrag_IWK.tempDetail, which must be set by then.
 */
package com.elroNix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evrenex.iwaseet.R;
import com.norbeVan.DetailFrag_IWK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	// Declare Variables
	Activity activity;
	List<String> data;
	int[] imageArray;
	String video;
	DisplayImageOptions options;
	boolean isVideoAvail;

	/**
	 * video must be non-null, since instantiateItem calls length() on it; an empty string means
	 * there is no video.
	 */
	public ViewPagerAdapter(Activity act, List<String> imageNames, String video) {
		data = imageNames;
		activity = act;
		this.video = video;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == (View) object);
	}

	@Override
	public Object instantiateItem(View container, final int position) {

		View vi = ((LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pager_imgs_iwk, null);

		final ImageView imgV = (ImageView) vi.findViewById(R.id.imgV);

		final ImageView imgPlay = (ImageView) vi.findViewById(R.id.imgPlay);
		// first page shows the play button when the ad has a video
		if (video.length() != 0 && position == 0) {
			imgPlay.setVisibility(View.VISIBLE);
		}
		else
		{
			imgPlay.setVisibility(View.GONE);
			// The listener paints the descr_back colour while loading and on failure or cancel; on
			// completion ImageLoader has already placed the bitmap in the view, so nothing more is
			// done.
			ImageLoader.getInstance().displayImage("http://media.example/store/store/advertisement_photo/big/" + data.get(position), imgV, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imgV.setImageResource(R.color.descr_back);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					imgV.setImageResource(R.color.descr_back);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					imgV.setImageResource(R.color.descr_back);
				}
			});
		}

		imgV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailFrag_IWK.tempDetail.openGallery();
			}
		});


		((ViewPager) container).addView(vi, 0);

		// The returned view is the key object that the pager later hands back to isViewFromObject
		// and destroyItem.
		return vi;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the adapter keeps no state across the pager's save and restore.
		return null;
	}
	/**
	 * True only when an active network exists and reports itself connected; getActiveNetworkInfo
	 * returns null when there is no default network.
	 */
	private boolean isNetworkAvailableK3() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
