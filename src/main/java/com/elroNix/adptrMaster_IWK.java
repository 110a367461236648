/*
 * Feeds the main list of ad posts and lets it be narrowed by a title search. The constructor
 * points originalData and filteredData at the same list; getCount, getItem and getView read
 * filteredData, while ItemFilter always searches originalData and swaps filteredData for the
 * matches, so each search starts from the full set. Each row shows title, seller, price with the
 * currency of the post's country, a relative age, an optional category path, the first photo and
 * an optional banner. Taps and the age calculation go to the static MasterAct_IWK.tempMaster,
 * which must be set before rows are shown.
 */
package com.elroNix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeTra.MasterAct_IWK;
import com.evrenex.iwaseet.R;
import com.kroid.utils.ViewUtilsKroid;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriVo.countryDataK;
import com.miriVo.objAdPostK;
import com.miriVo.objBannerK;
import com.miriVo.objTimeKroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class adptrMaster_IWK extends BaseAdapter {

	ArrayList<objAdPostK> data;
	ArrayList<objBannerK> adData;
	Context c;
	int adPosition, adChecker, adTotal, adGap;
	Typeface tf;
	DisplayImageOptions options;
	/**
	 * Holds the most recently constructed adapter; each new adapter replaces the previous one.
	 */
	public static adptrMaster_IWK tempAdp;
	countryDataK countryOBJad;
	SharedPreferences spiwk;
	private ItemFilter mFilter = new ItemFilter();
	List<objAdPostK> originalData = null;
	List<objAdPostK> filteredData = null;

	public adptrMaster_IWK(Context context, ArrayList<objAdPostK> d, ArrayList<objBannerK> ad) {
		spiwk = context.getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE); 
		data = new ArrayList<objAdPostK>();
		adData = new ArrayList<objBannerK>();
		data = d;
		adData = ad;
		c = context;
		adPosition = 0;
		adChecker = 2;
		// adTotal is the banner count taken at construction, used here only in the log line.
		adTotal = adData.size();
		adGap = 3;
		tempAdp = this;
		countryOBJad = new countryDataK(c);
		// Both references share the caller's list, so changes made to it show in both until a
		// filter result replaces filteredData.
		originalData = data;
		filteredData = data;
		Log.i("list ads", "total " + adTotal);
		tf = Typeface.createFromAsset(c.getAssets(), "fonts/roboto_r.otf");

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
		return filteredData.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell posts apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh list_main_iwk row and builds its holder before binding.
		View vi = null;
		final viewHolder holder;
		if (vi == null) {
			vi = ((LayoutInflater) c.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.list_main_iwk, null);
			holder = new viewHolder();

			holder.imgListMain = (ImageView) vi.findViewById(R.id.imgListMain);
			holder.imgBid = (ImageView) vi.findViewById(R.id.imgBid);
			holder.imgAdList = (ImageView) vi.findViewById(R.id.imgAdList);
			holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
			holder.txtSoldBy = (TextView) vi.findViewById(R.id.txtSoldBy);
			holder.txtPrice = (TextView) vi.findViewById(R.id.txtPrice);
			holder.txtTime = (TextView) vi.findViewById(R.id.txtTime);
			holder.category = (TextView) vi.findViewById(R.id.category);
			holder.relSeprtr = (RelativeLayout) vi
					.findViewById(R.id.relSeprtr);
			holder.linListDetail = (LinearLayout) vi
					.findViewById(R.id.linListDetail);
			holder.objAD = new objBannerK();

			ViewUtilsKroid.changeFontsKroid((ViewGroup) vi, tf);
			
			vi.setTag(holder);
		} else {
			holder = (viewHolder) vi.getTag();
		}

		holder.relSeprtr.setVisibility(View.VISIBLE);
		
		// set auction banner
		if(filteredData.get(position).getAd_type().equals("auction"))
			holder.imgBid.setVisibility(View.VISIBLE);
		else
			holder.imgBid.setVisibility(View.GONE);
		
		holder.txtTitle.setText(filteredData.get(position).getTitle());
		holder.txtSoldBy.setText(filteredData.get(position).getPost_by_fname());
		// country_ids must be a numeric string and is taken as one-based, so "2" looks up currency
		// index 1; a non-number throws NumberFormatException.
		holder.txtPrice.setText(filteredData.get(position).getPrice() + " " + countryOBJad.getCurrencyEnK(Integer.parseInt(filteredData.get(position).getCountry_ids()) - 1));
		
		objTimeKroid oTime = new objTimeKroid();
		oTime = MasterAct_IWK.tempMaster.getTimeDifferenceKroid(filteredData.get(position).getAd_created_date_new());

		// Units are tried from largest to smallest: 30 days with total_week 4 shows "4w ago", 10
		// days with total_week 1 shows "10d ago", 5 hours shows "5h ago", and under a minute shows
		// the Just now string.
		if (Integer.parseInt(oTime.getDay()) > 0) {
			if(oTime.getTotal_week()>3)
				holder.txtTime.setText(oTime.getTotal_week() + "w ago");
			else
				holder.txtTime.setText(oTime.getDay() + "d ago");
		} else if (Integer.parseInt(oTime.getHour()) > 0) {
			holder.txtTime.setText(oTime.getHour() + "h ago");
		} else if (Integer.parseInt(oTime.getMinute()) > 0) {
			holder.txtTime.setText(oTime.getMinute() + "m ago");
		} else {
			holder.txtTime.setText(c.getResources().getString(
					R.string.str_Justnow));
		}

		// An empty English category name hides the category line; otherwise keysellanguage "en-us"
		// picks the English path and any other value, including none saved, picks the Arabic one.
		if (filteredData.get(position).getCategory_name_en().length() != 0) {
			if(spiwk.getString("keysellanguage", "").equals("en-us"))
				holder.category.setText(filteredData.get(position).getCategory_name_en() + " >> "+filteredData.get(position).getCategory_name_en_sub());
			else
				holder.category.setText(filteredData.get(position).getCategory_name_ar() + " >> "+filteredData.get(position).getCategory_name_ar_sub());
			
			holder.category.setVisibility(View.VISIBLE);
		} else {
			holder.category.setVisibility(View.GONE);
		}

		// images is a comma list with spaces around commas trimmed, so "a.jpg , b.jpg" gives
		// [a.jpg, b.jpg]; only the first name is loaded as the thumbnail.
		List<String> items = Arrays.asList(filteredData.get(position).getImages().split("\\s*,\\s*"));
		ImageLoader.getInstance().displayImage("http://media.example/store/store/advertisement_photo/small/" + items.get(0), holder.imgListMain, options);
		
		// A non-empty banner image shows and loads the row banner; an empty one hides the banner
		// view.
		if (filteredData.get(position).getObjListBanner().getBanner_image().length() != 0) {
			holder.imgAdList.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://media.example/store/store/bottembanner/" + filteredData.get(position).getObjListBanner().getBanner_image(), holder.imgAdList, options);
		} else {
			holder.imgAdList.setVisibility(View.GONE);
		}

		holder.linListDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post is looked up in filteredData at tap time and passed with the current
				// fragment number.
				MasterAct_IWK.tempMaster
				.fireDetailK(filteredData.get(position), MasterAct_IWK.curFragNum);
			}
		});
		holder.linListDetail.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so it does not stop other
				// handling.
				return false;
			}
		});
		holder.imgAdList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MasterAct_IWK.tempMaster.onClickBannerK(filteredData.get(position)
						.getObjListBanner().getClick_url());
			}
		});

		return vi;
	}

	class viewHolder {
		ImageView imgListMain, imgAdList, imgBid;
		TextView txtSoldBy, txtPrice, txtTitle, txtTime, category;
		RelativeLayout relSeprtr;
		LinearLayout linListDetail;
		objBannerK objAD;
	}

	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// constraint must be non-null since toString is called on it; Android's Filter runs
			// this method on a worker thread, and the test is a case-insensitive substring match
			// on the title, so an empty constraint keeps every post.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			// The search always reads the full original list, never the current filtered one.
			final List<objAdPostK> list = originalData;

			int count = list.size();
			final ArrayList<objAdPostK> nlist = new ArrayList<objAdPostK>(
					count);

			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i).getTitle();
				if (filterableString.toLowerCase().contains(filterString)) {
					nlist.add(list.get(i));
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Android's Filter calls this on the UI thread, where the matches replace filteredData
			// and the list is told to redraw.
			filteredData = (ArrayList<objAdPostK>) results.values;
			notifyDataSetChanged();
		}

	}
}
