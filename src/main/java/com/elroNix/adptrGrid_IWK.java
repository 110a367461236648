/*
 * Shows a grid of categories, each cell a square icon with a name under it. isEn chooses the
 * English or Arabic name, and isCat chooses the server folder the icon is loaded from: category,
 * subcategory or leaf subcategory. The icon side is a third of the static
 * MasterAct_IWK.screenWidthK less three _16dp margins, so those statics must be set before
 * construction. Cells are recycled through convertView, and each bind rewrites size, text and
 * image so nothing from an earlier position remains.
 */
package com.elroNix;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriVo.objCatK;

import java.util.ArrayList;

public class adptrGrid_IWK extends BaseAdapter {

	ArrayList<objCatK> data = new ArrayList<objCatK>();
	Context c;
	int widthby3, w, h, isC;
	private Integer[] mThumbIds = {R.drawable.indicar, R.drawable.indibike,
			R.drawable.indimobile, R.drawable.indielect,
			R.drawable.indirealextate, R.drawable.indikids,
			R.drawable.indipets, R.drawable.indiservice };
	DisplayImageOptions options;
	boolean isE;
	SharedPreferences spiwk;
	Typeface tf;
	
	/**
	 * isCat 0 and 1 select the category and subcategory folders; any other value selects the leaf
	 * folder.
	 */
	public adptrGrid_IWK(Context cc, ArrayList<objCatK> d, int isCat, boolean isEn) {
		data = d;
		c = cc;
		isC = isCat;
		isE = isEn;
		widthby3 = MasterAct_IWK.screenWidthK / 3;
		// Example: screenWidthK 1080 and _16dp 48 give widthby3 360 and w 360 - 144 = 216 pixels
		// per side.
		w = widthby3 - MasterAct_IWK._16dp*3;

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.descr_back)
		.showImageForEmptyUri(R.color.descr_back)
		.showImageOnFail(R.color.descr_back)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		spiwk = c.getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE); 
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
		// Every cell reports id 0, so ids cannot tell categories apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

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

		// Both sides are set to w on each bind so a recycled cell keeps the square size.
		holder.imgGridImg.getLayoutParams().width = w;
		holder.imgGridImg.getLayoutParams().height = w;
		
		// isE is fixed at construction, so showing the other language needs a new adapter.
		if(isE)
			holder.txtGridName.setText(data.get(position).getCategory_name_en());
		else
			holder.txtGridName.setText(data.get(position).getCategory_name_ar());
		
		// 0 = category, 1 = subcategory, otherwise leaf subcategory
		if(isC==0)
			ImageLoader.getInstance().displayImage("http://media.example/store/store/category_icon/" + data.get(position).getIcon(), holder.imgGridImg, options);
		else if(isC==1)
			ImageLoader.getInstance().displayImage("http://media.example/store/store/subcategory_icon/" + data.get(position).getIcon(), holder.imgGridImg, options);
		else 
			ImageLoader.getInstance().displayImage("http://media.example/store/store/leaf_subcategory_icon/" + data.get(position).getIcon(), holder.imgGridImg, options);	
		
		return vi;
	}

	class ViewHolder {
		ImageView imgGridImg;
		TextView txtGridName;
		LinearLayout linGridMain;
	}

}
