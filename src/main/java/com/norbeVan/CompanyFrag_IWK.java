/*
 * Lists top-level ad categories meant for companies in a grid and passes a chosen category to the
 * master activity's results screen. The first visit downloads all categories into static lists on
 * MasterAct_IWK: every category, the top-level ones, the sub-categories, and the top-level ones
 * split into individual and company lists. Later visits reuse those lists, and this screen shows
 * only the company list. openSubCategoryK swaps the category grid for a filtered sub-category
 * grid, and isSubCatOpenK swaps back; the menu button uses that swap as a back step. Selected
 * positions and ids are fields, so they outlive a recreated view.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.adptrGrid_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miriVo.objCatK;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyFrag_IWK extends Fragment {

	private View rootView;
	boolean isEnglish;
	ImageView imgMenuBtn, imgProfBtn;
	GridView gridViewCat, gridViewSubCat;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor edtr;
	adptrGrid_IWK adpGridCat, adpGridSubCat;
	private ResideMenu resideMenu;
	/**
	 * Static handle to the most recently created instance, set in onCreateView.
	 */
	public static CompanyFrag_IWK tempCom;
	ArrayList<objCatK> itemCat, itemSubCat;
	String selCatId = "", selSubCatId = "";
	/**
	 * -1 means no selection; ids stay "" until a grid item is tapped.
	 */
	int catPosition = -1, subCatPosition = -1;
	TextView txtTop;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.company_iwk, container, false);
		sharedPreferences = getActivity().getSharedPreferences("Shared_iwaseetK",
				Context.MODE_PRIVATE);

		tempCom = this;
		MasterAct_IWK.bottomBannerHardLock = false;
		MasterAct_IWK.curFragNum = 4;
		MasterAct_IWK.tempMaster.EnableMenu();

		imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
		imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);

		gridViewCat = (GridView) rootView.findViewById(R.id.gridViewCat);
		gridViewSubCat = (GridView) rootView.findViewById(R.id.gridViewSubCat);
		txtTop = (TextView) rootView.findViewById(R.id.txtTop);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/roboto_r.otf");
		ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

		// Only the value "ar" selects Arabic names; any other value, or a missing key (read as
		// "en-us"), means English.
		if (sharedPreferences.getString("keysellanguage", "en-us")
				.equals("ar"))
			isEnglish = false;
		else
			isEnglish = true;

		// A null itemCatMaster means the categories have not been downloaded in this process;
		// otherwise the cached company list is reused without a request.
		if (MasterAct_IWK.itemCatMaster == null)
			kttpCategoryK();
		else {
			itemCat = new ArrayList<objCatK>();
			itemCat = MasterAct_IWK.itemCatComp;
			adpGridCat = new adptrGrid_IWK(getActivity(), itemCat, 0,
					isEnglish);
			gridViewCat.setAdapter(adpGridCat);

			// When both positions survive from an earlier visit, the sub-category grid of the
			// remembered category is reopened; openSubCategoryK then resets subCatPosition to -1.
			if (catPosition != -1 && subCatPosition != -1)
				openSubCategoryK(itemCat.get(catPosition));
		}

		MasterAct_IWK.tempMaster.kttpBannerBottomK("", "");

		imgMenuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the sub-category grid is showing, the first tap only returns to the
				// category grid; the side menu opens only from the top-level grid.
				if(isSubCatOpenK())
					MasterAct_IWK.tempMaster.openResideMenuK();
			}
		});
		
		imgProfBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MasterAct_IWK.tempMaster.fireProfileK();
			}
		});

		gridViewCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A category tap goes straight to results with the category id and an empty
				// sub-category id; it does not open the sub-category grid.
				catPosition = position;
				selCatId = itemCat.get(position).getCat_id();

				MasterAct_IWK.tempMaster.fireResultLK(isEnglish ? itemCat
						.get(catPosition).getCategory_name_en() : itemCat.get(
						catPosition).getCategory_name_ar(), selCatId, "", "",
						"admin");
			}
		});

		gridViewSubCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				subCatPosition = position;
				selSubCatId = itemSubCat.get(position).getCat_id();

				// Uses catPosition from the earlier category tap to pick the title, so itemCat
				// must still hold that index.
				MasterAct_IWK.tempMaster.fireResultLK(isEnglish ? itemCat
						.get(catPosition).getCategory_name_en() : itemCat.get(
						catPosition).getCategory_name_ar(), selCatId,
						selSubCatId, "", "admin");
			}
		});

		return rootView;
	}

	
	public void kttpCategoryK() {
		String url = serviceMasterIWK.getCategoryURL();

		com.loopj.android.http.AsyncHttpClient kttp = new com.loopj.android.http.AsyncHttpClient();
		kttp.get(getActivity(), url, new JsonHttpResponseHandler() {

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
				Log.i("fail",
						responseString
								+ ", throwable: "
								+
								(throwable == null ? "" : throwable.getMessage()));
				Toast.makeText(getActivity(),
						getResources().getString(R.string.str_ServerProb),
						Toast.LENGTH_SHORT).show();
			}

			// A network error, or an error answer in JSON, takes the same path.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					JSONObject jobject = response;
					// Only status "1" is handled as data; any other status shows the server's
					// "msg" text.
					if (jobject.getString("status").equals("1")) {
						JSONArray jAry = jobject
								.getJSONArray("Get_category_data");

						// All five static lists are replaced, so a reload drops the earlier
						// contents instead of adding duplicates.
						MasterAct_IWK.itemCatMaster = new ArrayList<objCatK>();
						MasterAct_IWK.itemCat = new ArrayList<objCatK>();
						MasterAct_IWK.itemSubCat = new ArrayList<objCatK>();
						MasterAct_IWK.itemCatIndi = new ArrayList<objCatK>();
						MasterAct_IWK.itemCatComp = new ArrayList<objCatK>();

						if (sharedPreferences.getString("keysellanguage", "en-us")
								.equals("ar"))
							;

						for (int i = 0; i < jAry.length(); i++) {
							JSONObject j = jAry.getJSONObject(i);

							objCatK obj = new objCatK();
							obj.setCat_id(j.getString("cat_id"));
							obj.setParent_id(j.getString("parent_id"));
							obj.setIcon(j.getString("icon"));
							obj.setCategory_name_en(j
									.getString("category_name_en"));
							obj.setCategory_name_ar(j
									.getString("category_name_ar"));
							obj.setType_of(j.getString("type_of"));
							// "both" is expanded to "individual,company" so the contains() filter
							// in openSubCategoryK matches it for either audience.
							if (obj.getType_of().equals("both"))
								obj.setCheck_type("individual,company");
							else
								obj.setCheck_type(j.getString("type_of"));

							MasterAct_IWK.itemCatMaster.add(obj);

							// A parent_id of "0" marks a top-level category, which is then sorted
							// by type_of; a top-level item with any other type_of lands only in
							// itemCat. Every other item goes to itemSubCat whatever its type.
							if (obj.getParent_id().equals("0")) {
								MasterAct_IWK.itemCat.add(obj);

								if (obj.getType_of().equals("both")) {
									MasterAct_IWK.itemCatIndi.add(obj);
									MasterAct_IWK.itemCatComp.add(obj);
								} else if (obj.getType_of().equals("individual"))
									MasterAct_IWK.itemCatIndi.add(obj);
								else if (obj.getType_of().equals("company"))
									MasterAct_IWK.itemCatComp.add(obj);

							} else
								MasterAct_IWK.itemSubCat.add(obj);
						}

						Log.i("cat", "update");

						// itemCat refers to the same list object as the static company list.
						itemCat = MasterAct_IWK.itemCatComp;
						adpGridCat = new adptrGrid_IWK(getActivity(), itemCat, 0,
								isEnglish);
						gridViewCat.setAdapter(adpGridCat);

					} else
						Toast.makeText(getActivity(),
								jobject.getString("msg"), Toast.LENGTH_SHORT)
								.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	
	/**
	 * Resets the sub-category selection, hides the top-level grid, sets a direction-specific back
	 * icon and title, and builds the grid from cached sub-categories of the chosen category.
	 */
	public void openSubCategoryK(objCatK cat) {
		selCatId = cat.getCat_id();
		selSubCatId = "";
		subCatPosition = -1;
		gridViewCat.setVisibility(View.GONE);

		if (isEnglish) {
			imgMenuBtn.setImageResource(R.drawable.backicon);
			txtTop.setText(cat.getCategory_name_en());
		} else {
			imgMenuBtn.setImageResource(R.drawable.backiconright);
			txtTop.setText(cat.getCategory_name_ar());
		}

		itemSubCat = new ArrayList<objCatK>();
		itemSubCat.clear();

		for (int i = 0; i < MasterAct_IWK.itemSubCat.size(); i++) {
			// Example: with selCatId "5", an item with parent_id "5" and check_type
			// "individual,company" is kept, while one with check_type "individual" or another
			// parent is dropped.
			if (MasterAct_IWK.itemSubCat.get(i).getParent_id().equals(selCatId)
					&& MasterAct_IWK.itemSubCat.get(i).getCheck_type()
							.contains("company"))
				itemSubCat.add(MasterAct_IWK.itemSubCat.get(i));
		}

		adpGridSubCat = new adptrGrid_IWK(getActivity(), itemSubCat, 1,
				isEnglish);
		gridViewSubCat.setAdapter(adpGridSubCat);
		gridViewSubCat.setVisibility(View.VISIBLE);

		// An empty result still shows the empty grid, with a toast explaining it.
		if (itemSubCat.size() == 0)
			Toast.makeText(getActivity(),
					getResources().getString(R.string.str_NoSubCatFound),
					Toast.LENGTH_SHORT).show();
		
		// The bottom banner is refreshed with the selected category id.
		MasterAct_IWK.tempMaster.kttpBannerBottomK(selCatId, "");
	}

	/**
	 * Returns false after closing an open sub-category grid and restoring the top-level title and
	 * menu icon; returns true when the top-level grid was already showing.
	 */
	public boolean isSubCatOpenK() {

		boolean isOpen = false;

		if (gridViewSubCat.getVisibility() == View.VISIBLE) {
			gridViewCat.setVisibility(View.VISIBLE);
			gridViewSubCat.setVisibility(View.GONE);
			txtTop.setText(getResources().getString(R.string.slideCOMPANY));
			imgMenuBtn.setImageResource(R.drawable.menuicon);
		} else
			isOpen = true;

		return isOpen;
	}

}
