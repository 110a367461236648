/*
 * Lists the posts returned for the stored user id, with a search bar that can be toggled to filter
 * the list. onCreateView sets up the host MasterAct_IWK through its static tempMaster. It then
 * either reuses the static item list from an earlier load or calls kttpMyAdsK. kttpMyAdsK parses
 * "Get_post_data" into objAdPostK objects and attaches a new adptrMaster_IWK. The static isLoadAd,
 * item and itemAds fields keep that result across fragment instances. searchClickK switches
 * between the title and the search field, whose text changes drive the adapter's filter.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class AdvertisementFrag_IWK extends Fragment{

	private View rootView;
	
	SharedPreferences spiwk;
	SharedPreferences.Editor edtr;

	public static AdvertisementFrag_IWK tempAd;

	private ResideMenu resideMenu;
	
	countryDataK countryOBJ;
	
	/**
	 * Set to true only after a load that returns at least one post; onCreateView then skips the
	 * request and rebuilds the adapter from item. A rejected status sets it to false, so the next
	 * visit requests the list again.
	 */
	public static boolean isLoadAd = false;
	
	ImageView imgMenuBtn;
	ImageView imgProfBtn;
	
	adptrMaster_IWK adp;
	
	TextView txtTop;
	ListView listView;
	
	ImageView imgSearch;
	EditText edSearch;
	RelativeLayout relSearch;
	
	Animation slideIn,slideInright;
	
	/**
	 * Static so that a later instance of this fragment can reuse the last fetched list.
	 */
	public static ArrayList<objAdPostK> item = null;
	
	/**
	 * This class only ever assigns it a new, empty list.
	 */
	public static ArrayList<objBannerK> itemAds = null;
	
	@Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {

    	rootView = inflater.inflate(R.layout.advertisement_iwk, container, false);

    	spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
		
		tempAd =this;
		
		countryOBJ = new countryDataK(getActivity());

		// Locks and hides the host's bottom banner, records 17 as the host's current fragment
		// number and disables its side menu while this screen is built.
		MasterAct_IWK.bottomBannerHardLock = true;
		
		MasterAct_IWK.tempMaster.hideBottomAdsK();
		
		MasterAct_IWK.curFragNum = 17;


		MasterAct_IWK.tempMaster.disableResideMenuK();
		
		imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
		imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
		
		listView = (ListView) rootView.findViewById(R.id.listView);
		
		txtTop = (TextView) rootView.findViewById(R.id.txtTop);

		relSearch = (RelativeLayout) rootView.findViewById(R.id.relSearch);
		edSearch = (EditText) rootView.findViewById(R.id.edSearch);
		
		imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);
		
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
		
		ViewUtilsKroid.changeFontsKroid((ViewGroup)rootView, tf);
		
		// Reuse needs both the flag and a non-null list. Otherwise the request runs only when
		// online; isNetworkAvailableK3(true) shows a toast when it is not, and the list stays
		// unset.
		if(isLoadAd && item!=null)
		{
			adp = new adptrMaster_IWK(getActivity(), item,itemAds);
			listView.setAdapter(adp);
		}
		else{
			if(MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
			{
				kttpMyAdsK();
			}
		}
		
		edSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Each text change re-filters the adapter. Nothing happens before the first
				// adapter exists, so typing during the initial load is not applied.
				if(edSearch.getVisibility() == View.VISIBLE)
				{
					if(adp != null)
					{
						adp.getFilter().filter(s);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				
			}
		});
		
		
		imgSearch.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				searchClickK();
			}
		});
		
		imgMenuBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The menu image acts as a back button and delegates to the activity's back
				// handling.
				getActivity().onBackPressed();
			}
		});
	
        return rootView;
    }

	
	
	/**
	 * The request body holds the stored user id (empty when none is stored) and the host's
	 * time-zone string. A non-cancelable progress dialog is shown from onStart until onFinish.
	 */
	public void kttpMyAdsK() {
		String url = serviceMasterIWK.getMyAdsURL();
		RequestParams params = new RequestParams();
		
		params.put("user_id",spiwk.getString("keyuserid", ""));
		params.put("my_timezone",MasterAct_IWK.tempMaster.getCurrentTimeZoneK3());

		AsyncHttpClient kttp = new AsyncHttpClient();

		kttp.post(getActivity(), url, params, new JsonHttpResponseHandler() {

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
			public void onFailure(final int statusCode, final Header[] headers, final String responseString,
					final Throwable throwable) {
				// A failure is only logged. No message is shown, and the list keeps whatever
				// adapter it already had.
				Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
				JSONObject jobject = response;

				try {
					if (jobject.getString("status").equals("1")) {
						
						JSONArray jAry = jobject.getJSONArray("Get_post_data");

						// Each response creates a fresh list, so an adapter built on the previous
						// list keeps its old data until it is replaced below.
						item = new ArrayList<objAdPostK>();
						
						item.clear();
						
						// Every listed key must be present in each post. A missing key throws
						// before setAdapter runs, leaving item holding a partial list while
						// isLoadAd keeps its earlier value.
						for (int i = 0; i < jAry.length(); i++) {
							JSONObject j = jAry.getJSONObject(i);

							objAdPostK o = new objAdPostK();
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
							o.setAd_created_date_new(j.getString("ad_created_date_new"));
							o.setYoulike(j.getString("youlike"));
							o.setUser_email(j.getString("user_email"));
							o.setUser_mobile(j.getString("user_mobile"));
							o.setPost_by_fname(j.getString("post_by_fname"));
							o.setPost_by_lname(j.getString("post_by_lname"));
							
							item.add(o);
						}

						itemAds = new ArrayList<objBannerK>();
						itemAds.clear();
						
						adp = new adptrMaster_IWK(getActivity(), item,itemAds);
						listView.setAdapter(adp);
						
						// For example, a status of "1" with zero posts shows an empty list but
						// leaves isLoadAd unchanged. If it was true, the next visit reuses the
						// empty list.
						if(item.size() != 0)
						{
							isLoadAd = true;
						}
					} else {

						
						item = new ArrayList<objAdPostK>();
						
						item.clear();
						
						itemAds = new ArrayList<objBannerK>();
						
						itemAds.clear();
						
						adp = new adptrMaster_IWK(getActivity(), item,itemAds);
						listView.setAdapter(adp);
						
						isLoadAd = false;
						
						// Shows the server's "msg". If "msg" is missing, it throws after the empty
						// adapter is already set.
						Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	public void searchClickK()
	{
		// Clearing first means the bar always opens empty, and closing it also drops the filter
		// text.
		if(edSearch.getText().toString().length()!=0)
		{
			edSearch.setText("");
		}
		if(relSearch.getVisibility() == View.GONE)
		{
			// For the stored language "ar" the bar slides in with slideinright. Every other value,
			// including the "en-us" default when nothing is stored, uses slidein.
			if(spiwk.getString("keysellanguage", "en-us").equals("ar"))
			{
				slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slideinright);
			}
			else{
				slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein);
			}
			
			txtTop.setVisibility(View.GONE);

			relSearch.setVisibility(View.VISIBLE);
			
			relSearch.startAnimation(slideIn);
			
			// Opening the bar also shows the keyboard for the search field, and closing it hides
			// the keyboard again.
			MasterAct_IWK.tempMaster.showSoftKeyboardKroid(edSearch);
		}
		else{
			txtTop.setVisibility(View.VISIBLE);
			
			relSearch.setVisibility(View.GONE);
			
			MasterAct_IWK.tempMaster.hideSoftKeyboardKroid();
		}
	}
	
}
