/*
 * Fills a list with auction bids, one row per offer: the bidder's full name, the bid amount with a
 * currency label, and call, SMS and email buttons. The currency comes from the country number
 * saved in the Shared_iwaseetK preferences, mapped through countryDataK. Button taps are handed to
 * the static MasterAct_IWK.tempMaster, which must already be set when a row is tapped. Building
 * the adapter also stores it in the static tempAdp so other code can reach the latest instance.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeTra.MasterAct_IWK;
import com.evrenex.iwaseet.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.miriVo.countryDataK;
import com.miriVo.objAuctionOfferK;

import java.util.ArrayList;

public class adptrAucOff_IWK extends BaseAdapter {

	ArrayList<objAuctionOfferK> data = new ArrayList<objAuctionOfferK>();
	Context c;
	Typeface tf;
	DisplayImageOptions options;
	/**
	 * Holds the most recently constructed adapter; each new adapter replaces the previous one.
	 */
	public static adptrAucOff_IWK tempAdp;
	SharedPreferences spiwk;
	countryDataK countryOBJ;

	public adptrAucOff_IWK(Context context, ArrayList<objAuctionOfferK> d) {
		data = d;
		c = context;
		tempAdp = this;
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
		spiwk = c.getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE); 
		countryOBJ = new countryDataK(c);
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
		// Every row reports id 0, so ids cannot tell offers apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh list_aucoff_iwk row and builds its holder before binding.
		View vi = null;
		final viewHolder holder;
		if (vi == null) {
			vi = ((LayoutInflater) c.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.list_aucoff_iwk, null);
			holder = new viewHolder();

			holder.txtUname = (TextView) vi.findViewById(R.id.txtUname);
			holder.txtPrice = (TextView) vi.findViewById(R.id.txtPrice);
			holder.imgCall = (ImageView) vi.findViewById(R.id.imgCall);
			holder.imgSMS = (ImageView) vi.findViewById(R.id.imgSMS);
			holder.imgMail = (ImageView) vi.findViewById(R.id.imgMail);

			holder.txtUname.setTypeface(tf);
			holder.txtPrice.setTypeface(tf);

			vi.setTag(holder);
		} else {
			holder = (viewHolder) vi.getTag();
		}

		// The name is first and last name joined by a single space.
		holder.txtUname.setText(data.get(position).getFname() + " " + data.get(position).getLname());
		// The saved number is treated as one-based: a stored 3 becomes index 2, while 0 (nothing
		// saved) and 1 both give index 0.
		int index = spiwk.getInt("keyselcountrynumber", 0);
		if(index!=0)
			index = index-1;
		holder.txtPrice.setText(data.get(position).getAmount_bids() + " " + countryOBJ.getCurrencyEnK(index));
		// position is final, so each listener reads the offer for its own row at the moment of the
		// tap.
		holder.imgCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MasterAct_IWK.tempMaster.callKroid(data.get(position).getMobile_no());
			}
		});
		holder.imgSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MasterAct_IWK.tempMaster.shareSMSKroid(data.get(position).getMobile_no());
			}
		});
		holder.imgMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MasterAct_IWK.tempMaster.sendEmailKroid(data.get(position).getEmail());
			}
		});
		return vi;
	}

	class viewHolder {
		TextView txtUname, txtPrice;
		RelativeLayout relSeprtr;
		ImageView imgCall,imgSMS,imgMail;
	}

}
