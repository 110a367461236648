/*
 * Shows a grid of text labels, one per string, each above a square image slot sized from a third
 * of the screen width. The size comes from the static MasterAct_IWK.screenWidthK and _16dp values,
 * which must be set before the adapter is built. Rows are recycled through convertView with a
 * ViewHolder kept in the view's tag, and no picture is loaded into the slot here.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeTra.MasterAct_IWK;
import com.evrenex.iwaseet.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class adptrGridCompany_IWK extends BaseAdapter {

	ArrayList<String> data = new ArrayList<String>();
	Context c;
	int widthby3, w, h;
	private Integer[] mThumbIds = {R.drawable.indicar, R.drawable.indibike,
			R.drawable.indimobile, R.drawable.indielect,
			R.drawable.indirealextate, R.drawable.indikids,
			R.drawable.indipets, R.drawable.indiservice };
	DisplayImageOptions options;
	Typeface tf;
	
	public adptrGridCompany_IWK(Context cc, ArrayList<String> d) {
		data = d;
		c = cc;
		widthby3 = MasterAct_IWK.screenWidthK / 3;
		// Example: screenWidthK 1080 and _16dp 48 give widthby3 360 and w 360 - 96 = 264 pixels.
		w = widthby3 - MasterAct_IWK._16dp*2;

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.descr_back)
		.showImageForEmptyUri(R.color.descr_back)
		.showImageOnFail(R.color.descr_back)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		tf = Typeface.createFromAsset(c.getAssets(), "fonts/roboto_r.otf");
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
		// Every cell reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		// A new cell is inflated only when there is none to recycle; a recycled cell reuses the
		// holder stored in its tag.
		if (vi == null) {
			vi = ((LayoutInflater) c.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.grid_item_iwk, null);
			holder = new ViewHolder();
			holder.imgGridImg = (ImageView) vi.findViewById(R.id.imgGridImg);
			holder.txtGridName = (TextView) vi.findViewById(R.id.txtGridName);
			holder.linGridMain = (LinearLayout) vi.findViewById(R.id.linGridMain);

			holder.txtGridName.setTypeface(tf);
			
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Width and height are both w, making the slot square; setting them on every bind also
		// covers recycled cells.
		holder.imgGridImg.getLayoutParams().width = w;
		holder.imgGridImg.getLayoutParams().height = w;
		
		holder.txtGridName.setText(data.get(position));
		
		return vi;
	}

	class ViewHolder {
		ImageView imgGridImg;
		TextView txtGridName;
		LinearLayout linGridMain;
	}

}
