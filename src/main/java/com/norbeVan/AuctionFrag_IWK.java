/*
 * Shows the auction posts list. On view creation it either rebinds the posts and banners cached in
 * static lists by an earlier load, or, when the network is available, posts a request with user,
 * country and timezone to the auction service. The success handler turns each post into an
 * objAdPostK, renders its bids as one HTML table string, parses banners and attaches them to every
 * third post starting at position 2, then binds a new adptrMaster_IWK. A search field filters that
 * adapter as text changes, and the search icon toggles between the title and the animated search
 * bar.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.adptrMaster_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miriVo.countryDataK;
import com.miriVo.objAdPostK;
import com.miriVo.objBannerK;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionFrag_IWK extends Fragment {

	ListView listView;
	adptrMaster_IWK adp;
	/**
	 * Parsed posts, static so they outlive the view; onCreateView reuses them only while isLoadAuc
	 * is true.
	 */
	public static ArrayList<objAdPostK> item;
	public static ArrayList<objBannerK> itemAds;
	TextView txtTop;
	RelativeLayout relSearch;
	EditText edSearch;
	ImageView imgSearch;
	ImageView imgMenuBtn;
	ImageView imgProfBtn;
	Animation slideIn, slideInright;
	SharedPreferences spiwk;
	SharedPreferences.Editor edtr;
	countryDataK countryOBJ;

	private ResideMenu resideMenu;

	/**
	 * Set true only after a status-1 response with at least one post, and false after any other
	 * status; while it is true and both lists are non-null, onCreateView skips the request.
	 */
	public static boolean isLoadAuc = false;
	/**
	 * Points to the instance whose view was created last, so other code can reach it statically.
	 */
	public static AuctionFrag_IWK tempAuc;

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is declared at the end of the class; every findViewById below goes through it.
		this.rootView = inflater
				.inflate(R.layout.auction_iwk, container, false);

		spiwk = getActivity().getSharedPreferences("Shared_iwaseetK",
				Context.MODE_PRIVATE);

		tempAuc = this;
		countryOBJ = new countryDataK(getActivity());

		// Updates shared state on the master activity: the bottom banner is unlocked, 5 is
		// recorded as the current fragment number and the menu is enabled.
		MasterAct_IWK.tempMaster.bottomBannerHardLock = false;
		MasterAct_IWK.curFragNum = 5;
		MasterAct_IWK.tempMaster.EnableMenu();

		imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
		imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
		listView = (ListView) rootView.findViewById(R.id.listView);
		txtTop = (TextView) rootView.findViewById(R.id.txtTop);
		relSearch = (RelativeLayout) rootView.findViewById(R.id.relSearch);
		edSearch = (EditText) rootView.findViewById(R.id.edSearch);
		imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/roboto_r.otf");
		ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

		// With no cache and no network nothing is requested, so the list stays without an adapter
		// until a later view creation.
		if (isLoadAuc && (item != null) && (itemAds != null)) {
			adp = new adptrMaster_IWK(getActivity(), item, itemAds);
			listView.setAdapter(adp);
		} else {
			if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)) {
				kttpAuctionK();
			} // if
		} // if

		// Requests the bottom banner on every view creation, whether the list came from the cache
		// or the network.
		MasterAct_IWK.tempMaster.kttpBannerBottomK("", "");

		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 0 is View.VISIBLE, so typing filters only while the field is shown and an
				// adapter is bound; before the first load completes, text changes do nothing.
				if (edSearch.getVisibility() == 0) {
					if (adp != null) {
						adp.getFilter().filter(s);
					} // if
				} // if
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		imgSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchClickK();
			}
		});

		imgProfBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MasterAct_IWK.tempMaster.isLoginK()) {
					MasterAct_IWK.tempMaster
							.fireAddPostAuctionK("auction");
				} else {
					MasterAct_IWK.tempMaster.fireSignInK();
				}
			}
		});

		imgMenuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MasterAct_IWK.tempMaster.openResideMenuK();
			}
		});

		return rootView;
	}

	public void kttpAuctionK() {

		String url = serviceMasterIWK.getPostAuctionURL();
		RequestParams params = new RequestParams();
		params.put("user_id", spiwk.getString("keyuserid", ""));
		// The stored country number is treated as one-based here, so that value minus one is
		// passed to countryDataK as the index.
		params.put("country_id",
				countryOBJ.getIdK(spiwk.getInt("keyselcountrynumber", 0) - 1));
		params.put("my_timezone",
				MasterAct_IWK.tempMaster.getCurrentTimeZoneK3());

		AsyncHttpClient kttp = new AsyncHttpClient();
		kttp.post(getActivity(), url, params, new JsonHttpResponseHandler() {

			// Built when the handler is constructed, shown non-cancelable in onStart and dismissed
			// in onFinish, which runs after success and failure alike, so the screen is blocked
			// for the whole request.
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
				// A failed request is only logged; item, itemAds, the adapter and isLoadAuc keep
				// their previous values.
				Log.i("fail", responseString + ", throwable: "
						+ (throwable == null ? "" : throwable.getMessage()));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jobject) {
				Log.i("Response", jobject.toString());

				JSONObject j;

				try {
					// A missing status or array throws JSONException, which the catch below only
					// prints; if that happens mid-loop, item already holds the posts parsed so far
					// while the old adapter stays bound.
					if (jobject.getString("status").equals("1")) {

						JSONArray jAry = jobject
								.getJSONArray("Get_auction_post_data");
						JSONArray jAdvAry = jobject
								.getJSONArray("Get_adv_banner_data");

						objAdPostK o;
						objBannerK oAd;
						// A new list is assigned rather than refilling the old one, so an adapter
						// built on the previous list keeps that list until it is replaced below.
						item = new ArrayList<objAdPostK>();
						item.clear();
						// Turns the stored one-based country number into an index for the currency
						// lookup: a stored 3 gives index 2, and a stored 0 or 1 both give 0.
						int index = spiwk
								.getInt("keyselcountrynumber", 0);
						if (index != 0) {
							index--;
						} // if

						for (int i = 0; i < jAry.length(); i++) {

							j = jAry.getJSONObject(i);
							o = new objAdPostK();

							o.setAdv_id(j.getString("adv_id"));
							o.setUser_id(j.getString("user_id"));
							o.setCountry_ids(j.getString("country_ids"));
							o.setTitle(j.getString("title"));
							o.setDescription(j.getString("description"));
							o.setImages(j.getString("images"));
							o.setVideo(j.getString("video"));
							o.setCategory_id(j.getString("category_id"));
							o.setSub_cat_id(j.getString("sub_cat_id"));
							o.setPrice(j.getString("price"));
							o.setAd_type(j.getString("ad_type"));
							o.setType_of_post(j.getString("type_of_post"));
							o.setAd_status(j.getString("ad_status"));
							o.setAd_created_date(j.getString("ad_created_date"));
							o.setAd_created_date_new(j
									.getString("ad_created_date_new"));
							o.setYoulike(j.getString("youlike"));
							o.setUser_email(j.getString("user_email"));
							o.setUser_mobile(j.getString("user_mobile"));
							o.setPost_by_fname(j.getString("post_by_fname"));
							o.setPost_by_lname(j.getString("post_by_lname"));

							JSONArray jsonArray = j.getJSONArray("bid_data");
							JSONObject jsonObject;
							// All bids of the post are rendered as one HTML table
							ArrayList<String> bid_data = new ArrayList<String>();
							// Each bid adds a name and date cell, an amount and currency cell, and
							// a separator row; server strings are HTML-encoded and the currency
							// text is appended as countryDataK returns it. With no bids the result
							// is an empty table element.
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append("<table width=\"100%\">");
							for (int j1 = 0; j1 < jsonArray.length(); j1++) {
								jsonObject = jsonArray.getJSONObject(j1);
								stringBuilder
										.append("<tr><td class='name'>"
												+ TextUtils.htmlEncode(jsonObject
														.getString("user_name"))
												+ "<br /><span>"
												+ TextUtils.htmlEncode(jsonObject
														.getString("bid_created_date"))
												+ "</span></td><td class='price'><strong>"
												+ TextUtils.htmlEncode(jsonObject
														.getString("amount_bids"))
												+ "</strong><br />"
												+ countryOBJ
														.getCurrencyEnK(index)
												+ "</td></tr><tr><td colspan='2'><hr /></td></tr>");
							}
							stringBuilder.append("</table>");
							// bid_data always holds exactly one entry, the whole table for this
							// post.
							bid_data.add(stringBuilder.toString());
							o.setBid_data(bid_data);

							item.add(o);
						} // for - q posts - jAry

						/* Loading Ads Now. */

						itemAds = new ArrayList<objBannerK>();
						itemAds.clear();

						// Banners go to posts 2, 5, 8 and so on. With 7 posts and 4 banners:
						// banner 0 goes to post 2 and adChecker becomes 5, banner 1 goes to post 5
						// and it becomes 8, banner 2 is added to itemAds and then 8 > 7 breaks, so
						// banner 3 is never read.
						int adChecker = 2;
						int total = item.size();
						int adGap = 3;

						for (int i = 0; i < jAdvAry.length(); i++) {
							j = jAdvAry.getJSONObject(i);
							oAd = new objBannerK();

							oAd.setB_id(j.getString("b_id"));
							oAd.setBanner_image(j.getString("banner_image"));
							oAd.setClick_url(j.getString("click_url"));
							itemAds.add(oAd);

							// When adChecker equals the post count, neither branch runs: the
							// banner is still added to itemAds, adChecker stays unchanged and the
							// loop moves to the next banner.
							if (adChecker < total) {
								item.get(adChecker).setObjListBanner(
										itemAds.get(i));
								adChecker = (adChecker + adGap);
							} else if (adChecker > total) {
								break;
							} // if

						} // for adv ary

						adp = new adptrMaster_IWK(getActivity(), item, itemAds);
						listView.setAdapter(adp);
						if (item.size() != 0) {
							isLoadAuc = true;
						} // if

					} else {

						// A status other than 1 replaces both lists with empty ones, binds an
						// empty adapter, clears the cache flag and shows the server's msg text.
						item = new ArrayList<objAdPostK>();
						item.clear();

						itemAds = new ArrayList<objBannerK>();
						itemAds.clear();

						adp = new adptrMaster_IWK(getActivity(), item, itemAds);
						listView.setAdapter(adp);

						isLoadAuc = false;

						Toast.makeText(getActivity(),
								jobject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} // if else

				} catch (JSONException e) {
					e.printStackTrace();
				} // try catch

			} // success

		}); // kttp

	} // kttpAuctionK

	public void searchClickK() {

		if (edSearch.getText().toString().length() != 0) {
			// Clearing the text first also fires onTextChanged with empty text, which filters the
			// adapter with that empty text while the field is visible.
			edSearch.setText("");
		} // if

		// Acts as a toggle: a hidden search bar is shown in place of the title with a slide
		// animation and the keyboard; otherwise the title returns and the keyboard is hidden.
		if (relSearch.getVisibility() == View.GONE) {

			// The Arabic language setting picks the right-side slide animation; any other value,
			// including the en-us default, picks the other one.
			if (spiwk.getString("keysellanguage", "en-us").equals("ar")) {
				slideIn = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slideinright);
			} else {
				slideIn = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slidein);
			} // if else

			txtTop.setVisibility(View.GONE);
			relSearch.setVisibility(View.VISIBLE);
			relSearch.startAnimation(slideIn);
			MasterAct_IWK.tempMaster.showSoftKeyboardKroid(edSearch);

		} else {
			txtTop.setVisibility(View.VISIBLE);
			relSearch.setVisibility(View.GONE);
			MasterAct_IWK.tempMaster.hideSoftKeyboardKroid();
		} // if else

	}// top_search_click_function

	/*
	 * Main View Handler Below
	 */

	private View rootView;

}
