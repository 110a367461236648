/*
 * Lists the bids placed on one auction post. onCreateView takes the first post from the "list"
 * parcelable array in the fragment arguments, hides the bottom ads, disables the side menu and,
 * when the network is available, fetches that post's bids with a GET request. Each bid becomes an
 * objAuctionOfferK bound through adptrAucOff_IWK, and a status other than 1 binds an empty adapter
 * and shows a no-offers message. The menu button acts as back.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.adptrAucOff_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miriVo.countryDataK;
import com.miriVo.objAdPostK;
import com.miriVo.objAuctionOfferK;
import com.miriVo.objBannerK;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionOffersFrag_IWK extends Fragment {

	ListView listView;
	/**
	 * Bids from the last successful load, replaced by a new list on each response.
	 */
	public static ArrayList<objAuctionOfferK> item;
	public static ArrayList<objBannerK> itemAds;
	ImageView imgMenuBtn;
	ImageView imgProfBtn;
	Animation slideIn, slideInright;
	SharedPreferences spiwk;
	SharedPreferences.Editor edtr;
	Bundle arguments;
	ArrayList<objAdPostK> list;
	int curPos;
	objAdPostK curObj;
	adptrAucOff_IWK adp;
	countryDataK countryOBJ;
	private ResideMenu resideMenu;

	public static boolean isLoadAucOff = false;
	public static AuctionOffersFrag_IWK tempAucOff;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.auction_offers_iwk,
				container, false);

		spiwk = getActivity().getSharedPreferences("Shared_iwaseetK",
				Context.MODE_PRIVATE);

		tempAucOff = this;
		countryOBJ = new countryDataK(getActivity());

		// Hard-locks and hides the bottom banner, records 18 as the current fragment number and
		// disables the side menu while this screen is shown.
		MasterAct_IWK.tempMaster.bottomBannerHardLock = true;
		MasterAct_IWK.tempMaster.hideBottomAdsK();
		MasterAct_IWK.curFragNum = 18;
		MasterAct_IWK.tempMaster.disableResideMenuK();

		imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
		imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
		listView = (ListView) rootView.findViewById(R.id.listView);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/roboto_r.otf");
		ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

		list = new ArrayList<objAdPostK>();
		curObj = new objAdPostK();

		curPos = 0;
		arguments = new Bundle();
		// The arguments must carry a non-empty parcelable list under "list"; curPos stays 0, so
		// only the first post is ever used.
		arguments = getArguments();

		list = arguments.getParcelableArrayList("list");

		curObj = list.get(curPos);

		// Without network no request is made and the list stays without an adapter.
		if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)) {
			kttpAuctionOffersK();
		} // if

		imgMenuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The menu icon here returns to the previous screen instead of opening the menu.
				getActivity().onBackPressed();

			}
		});

		return rootView;
	}

	public void kttpAuctionOffersK() {

		// The post's adv_id goes into the URL, and the request is a GET with no body parameters,
		// unlike the POST used for the auction list.
		String url = serviceMasterIWK
				.getAuctionBidURL(curObj.getAdv_id());

		AsyncHttpClient kttp = new AsyncHttpClient();
		kttp.get(getActivity(), url, new JsonHttpResponseHandler() {

			// Shown non-cancelable from onStart until onFinish, which follows success and failure
			// alike.
			ProgressDialog pd = new ProgressDialog(getActivity());

			@Override
			public void onStart() {
				super.onStart();
				pd.setMessage(getResources().getString(R.string.str_Loading));
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pd.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failure is only logged; any adapter bound earlier stays in place.
				Log.i("fail", responseString + ", throwable: "
						+ (throwable == null ? "" : throwable.getMessage()));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jobject) {

				JSONObject j;

				try {
					// A missing status or array throws JSONException, which is only printed below;
					// the adapter is then not replaced.
					if (jobject.getString("status").equals("1")) {

						JSONArray jAry = jobject
								.getJSONArray("Get_auction_bid_data");
						objAuctionOfferK o;
						item = new ArrayList<objAuctionOfferK>();
						item.clear();

						for (int i = 0; i < jAry.length(); i++) {
							j = jAry.getJSONObject(i);
							o = new objAuctionOfferK();

							o.setBid_id(j.getString("bid_id"));
							o.setUsers_ids(j.getString("users_ids"));
							o.setAdvs_id(j.getString("advs_id"));
							o.setAmount_bids(j.getString("amount_bids"));
							o.setFname(j.getString("fname"));
							o.setLname(j.getString("lname"));
							o.setEmail(j.getString("email"));
							o.setMobile_no(j.getString("mobile_no"));

							item.add(o);
						} // for - bids - jAry

						adp = new adptrAucOff_IWK(getActivity(), item);
						listView.setAdapter(adp);

					} else {
						// The toast uses a local string resource rather than the server's msg
						// text.
						item = new ArrayList<objAuctionOfferK>();
						item.clear();

						itemAds = new ArrayList<objBannerK>();
						itemAds.clear();

						adp = new adptrAucOff_IWK(getActivity(), item);
						listView.setAdapter(adp);

						Toast.makeText(getActivity(),
								getResources().getString(R.string.str_NoOffers),
								Toast.LENGTH_SHORT).show();
					} // if else

				} catch (JSONException e) {
					e.printStackTrace();
				} // try catch

			} // success

		}); // kttp

	} // kttpAuctionOffersK

	/*
	 * Main View Handler Below
	 */

	private View rootView;

}
