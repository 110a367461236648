/*
 * Shows the ad posts for one category chosen by the caller's arguments, with banners attached to
 * some posts and a toggleable search bar that filters the list. On creation it reuses the static
 * post and banner lists when an earlier load left them, and otherwise posts the filters to the
 * server and rebuilds them. Each reply replaces those static lists, and isLoadResult records
 * whether a non-empty set is cached for the next instance. Text typed in the search field is
 * passed to the adapter's filter while that field is visible.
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

public class ResultListFrag_IWK extends Fragment {

    public ResultListFrag_IWK() { }

    private View rootView;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;

    /**
     * Static handle to the instance whose view was created most recently.
     */
    public static ResultListFrag_IWK tempRes;
    /**
     * Set true after a successful non-empty load and false after a non-success status;
     * onCreateView reads it to decide whether to refetch.
     */
    public static boolean isLoadResult;

    countryDataK countryOBJ;

    ImageView imgMenuBtn, imgProfBtn, imgSearch;
    TextView txtTop;
    RelativeLayout relSearch;
    EditText edSearch;
    ListView listView;
    /**
     * Static so a recreated fragment can bind the last loaded posts without a request; replaced
     * with a new list on every successful or non-success reply.
     */
    public static ArrayList<objAdPostK> item;
    /**
     * Banners from the last reply in server order; only those reached by the placement loop are
     * tied to a post.
     */
    public static ArrayList<objBannerK> itemAds;

    String title, catID, leafCatID, subCatID, postTYPE;

    Animation slideIn, slideInright;
    adptrMaster_IWK adp;

    private ResideMenu resideMenu;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.result_list_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempRes = this;
        countryOBJ = new countryDataK(getActivity());

        // The banner lock is released here, the reverse of what the reset-password screen does.
        MasterAct_IWK.bottomBannerHardLock = false;

        MasterAct_IWK.curFragNum = 12;

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        txtTop = (TextView) rootView.findViewById(R.id.txtTop);
        listView = (ListView) rootView.findViewById(R.id.listView);
        relSearch = (RelativeLayout) rootView.findViewById(R.id.relSearch);
        edSearch = (EditText) rootView.findViewById(R.id.edSearch);
        imgSearch = (ImageView) rootView.findViewById(R.id.imgSearch);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        // The arguments bundle must be set by whoever adds this fragment; it is dereferenced
        // without a null check, and a missing key leaves its field null.
        Bundle b = getArguments();
        title       = b.getString("title");
        catID       = b.getString("catID");
        leafCatID   = b.getString("leafCatID");
        subCatID    = b.getString("subCatID");
        postTYPE    = b.getString("postTYPE");

        txtTop.setText(title);

        // Reuse depends only on the static flag and the two lists, not on the category arguments.
        if (ResultListFrag_IWK.isLoadResult && ResultListFrag_IWK.item != null && ResultListFrag_IWK.itemAds != null){
            adp = new adptrMaster_IWK(getActivity(), item, itemAds);
            listView.setAdapter(adp);
        }
        else
        if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
            kttpGetPostK();

        // The bottom banner request runs on every view creation, whether the list was reused or
        // fetched.
        MasterAct_IWK.tempMaster.kttpBannerBottomK(catID, subCatID);

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering happens only while edSearch reports VISIBLE and an adapter exists, so
                // typing is ignored before the first list is bound.
                if (edSearch.getVisibility() == View.VISIBLE && adp != null)
                    adp.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { searchClickK(); }
        });

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { getActivity().onBackPressed(); }
        });

        return rootView;
    }

    public void kttpGetPostK(){

        String url = serviceMasterIWK.getPostURL();

        RequestParams params = new RequestParams();
        params.put("user_id", spiwk.getString("keyuserid", ""));
        // The stored country number is treated as one-based: a stored 3 passes index 2 to getIdK,
        // and the default 0 passes -1.
        params.put("country_id", countryOBJ.getIdK(spiwk.getInt("keyselcountrynumber", 0) - 1));
        params.put("type_of_post", postTYPE);
        params.put("category_id", catID);
        params.put("sub_cat_id", subCatID);
        params.put("leaf_sub_category_id" , leafCatID);
        params.put("my_timezone" , MasterAct_IWK.tempMaster.getCurrentTimeZoneK3());

        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            // Non-cancellable dialog built with the activity of the moment; it stays up from
            // onStart until onFinish on both success and failure.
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
            // Failures are only logged: no toast is shown, and the list, the static lists and
            // isLoadResult keep their previous state.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobject) {
                try {
                    // Any status other than "1" goes to the else branch; a missing key in the
                    // reply throws JSONException, which is printed only, and the adapter is then
                    // not rebound.
                    if (jobject.getString("status").equals("1")) {

                        JSONArray jAry = jobject.getJSONArray("Get_post_data");
                        JSONArray jAdvAry = jobject.getJSONArray("Get_adv_banner_data");
                        item   = new ArrayList<objAdPostK>();
                        item.clear();

                        for (int i=0; i < jAry.length(); i++) {
                            JSONObject j= jAry.getJSONObject(i);
                            objAdPostK o= new objAdPostK();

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

                            // A non-empty mobile_no wins; otherwise user_mobile is used, which may
                            // itself be empty.
                            if (j.getString("mobile_no").length() != 0)
                                o.setUser_mobile(j.getString("mobile_no"));
                            else
                                o.setUser_mobile(j.getString("user_mobile"));

                            o.setPost_by_fname(j.getString("post_by_fname"));
                            o.setPost_by_lname(j.getString("post_by_lname"));

                            item.add(o);
                        }

                        itemAds   = new ArrayList<objBannerK>();
                        itemAds.clear();

                        // Attach a banner to every third post, starting with the third one
                        int adChecker = 2, total = item.size(), adGap = 3;

                        for (int i=0; i < jAdvAry.length(); i++) {
                            JSONObject j = jAdvAry.getJSONObject(i);
                            objBannerK oAd = new objBannerK();

                            oAd.setB_id(j.getString("b_id"));
                            oAd.setBanner_image(j.getString("banner_image"));
                            oAd.setClick_url(j.getString("click_url"));

                            itemAds.add(oAd);

                            if (adChecker < total) {
                                item.get(adChecker).setObjListBanner(itemAds.get(i));
                                adChecker = adChecker + adGap;
                            } else if (adChecker >= total) {
                                break;
                            }
                        }

                        adp = new adptrMaster_IWK(getActivity(), item, itemAds);
                        listView.setAdapter(adp);

                        // An empty successful result leaves isLoadResult as it was, so an earlier
                        // true keeps reuse on with these now-empty lists.
                        if (item.size() != 0)
                            isLoadResult = true;
                    } else {

                        // On a non-success status the static lists are swapped for empty ones and
                        // bound, so the screen shows an empty list instead of the previous
                        // results.
                        item   = new ArrayList<objAdPostK>();
                        item.clear();
                        itemAds   = new ArrayList<objBannerK>();
                        itemAds.clear();

                        adp = new adptrMaster_IWK(getActivity(), item, itemAds);
                        listView.setAdapter(adp);

                        isLoadResult = false;
                        // The toast text is the server's msg field; if that key is absent the
                        // JSONException comes after the list was already emptied.
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clearing non-empty text also resets the adapter filter while edSearch is visible, since the
     * watcher fires on the change.
     */
    public void searchClickK(){

        if (edSearch.getText().toString().length() != 0)
            edSearch.setText("");

        if (relSearch.getVisibility() == View.GONE) {

            // The language is checked each time the bar opens: "ar" picks the right-side slide,
            // and any other value, including the default "en-us", uses slidein.
            if (spiwk.getString("keysellanguage", "en-us").equals("ar"))
                slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slideinright);
            else
                slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein);

            // Opening swaps the title for the search bar and raises the keyboard on edSearch; the
            // else branch restores the title, hides the bar and lowers the keyboard.
            txtTop.setVisibility(View.GONE);
            relSearch.setVisibility(View.VISIBLE);
            relSearch.startAnimation(slideIn);

            MasterAct_IWK.tempMaster.showSoftKeyboardKroid(edSearch);
        } else {

            txtTop.setVisibility(View.VISIBLE);
            relSearch.setVisibility(View.GONE);

            MasterAct_IWK.tempMaster.hideSoftKeyboardKroid();
        }
    }
}
