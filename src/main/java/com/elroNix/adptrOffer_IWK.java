/*
 * Feeds a ListView with offer rows. The constructor builds one typeface and one image option set
 * that every row shares. getView inflates a row only when no recycled view is passed in, and it
 * keeps the row's two views in a ViewHolder tag so later binds skip findViewById. Each bind sets
 * the title and asks the global ImageLoader to fetch the offer image into the row.
 */
package com.elroNix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenex.iwaseet.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriVo.objOffersK;

import java.util.ArrayList;

/**
 * List adapter for offers: image and title. Rows hold nothing clickable, so taps reach the
 * ListView's item listener.
 */
public class adptrOffer_IWK extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor, so the adapter reads that same list
	 * object; changes to it show once notifyDataSetChanged is called.
	 */
	ArrayList<objOffersK> data = new ArrayList<objOffersK>();
	Context c;
	Typeface tf;
	DisplayImageOptions options;

	public adptrOffer_IWK(Context context, ArrayList<objOffersK> d) {
		data = d;
		c = context;
		tf = Typeface.createFromAsset(c.getAssets(), "fonts/roboto_r.otf");

		// One placeholder colour stands for loading, an empty uri and a failed load alike. RGB_565
		// uses two bytes per pixel instead of the four of the default ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.descr_back)
		.showImageForEmptyUri(R.color.descr_back)
		.showImageOnFail(R.color.descr_back)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		if (vi == null) {
			vi = ((LayoutInflater) c.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.list_offer_iwk, parent, false);
			holder = new ViewHolder();
			holder.imgOffer = (ImageView) vi.findViewById(R.id.imgOffer);
			holder.txtOfferTitle = (TextView) vi.findViewById(R.id.txtOfferTitle);

			// Applied only when a row is inflated; recycled rows already carry the typeface.
			holder.txtOfferTitle.setTypeface(tf);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.txtOfferTitle.setText(data.get(position).getTitle());
		// same store as the popup image in OffersFrag_IWK
		ImageLoader.getInstance().displayImage("http://backend.example/app/offers_images/" + data.get(position).getOffers_image(), holder.imgOffer, options);

		return vi;
	}

	class ViewHolder {
		ImageView imgOffer;
		TextView txtOfferTitle;
	}

}
