/*
 * Runs a keyword search against the server and shows the matching posts in a list.
 * onActivityCreated wires the views, picks menu or back mode from whether arguments were passed,
 * and hooks both the search button and the keyboard action to HttpSearchApi. HttpSearchApi posts
 * the query, parses the JSON reply into objAdPostK items and replaces the list adapter. Results
 * live in static fields, so a later instance of this fragment can show the last non-empty search
 * again without a request.
 */
package com.norbeVan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.adptrMaster_Search_IWK;
import com.zaldeRel.appSetter_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miriVo.objAdPostK;
import com.miriVo.objBannerK;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Fragment extends Fragment {

    ListView listview;
    ImageView searchbtn;
    /**
     * Shared by every instance of this class; HttpSearchApi replaces it with a new list on each
     * reply, and onActivityCreated reads it to rebuild the list.
     */
    public static ArrayList<objAdPostK> item;
    /**
     * Always set to an empty list in this file, so the adapter gets no banners from here.
     */
    public static ArrayList<objBannerK> itemAds;
    adptrMaster_Search_IWK adp;
    EditText SearchText;
    ImageView imgMenuBtn;
    /**
     * Set true by the first reply with at least one post and not cleared in this file;
     * onActivityCreated needs it together with non-null lists to restore the list.
     */
    public static boolean isLoadResult = false;
    SharedPreferences spkD;
    /**
     * Last text sent; the search button ignores input equal to it. The comparison is on the
     * untrimmed text, so "car" followed by "car " counts as a new search.
     */
    String LastSearch = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns a view here because onCreateView has already returned the inflated
        // layout.
        View v = getView();
        spkD = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        SearchText = (EditText) v.findViewById(R.id.SearchText);
        searchbtn = (ImageView) v.findViewById(R.id.searchbtn);
        imgMenuBtn = (ImageView) v.findViewById(R.id.imgMenuBtn);
        listview = (ListView) v.findViewById(R.id.listview);

        // Any bundle, even an empty one, means menu mode, and no bundle means back mode. The
        // chosen word is stored on imgMenuBtn's tag and read back by its click handler.
        Bundle bundle = getArguments();
        if (bundle != null) {
            imgMenuBtn.setTag("Menu");
            appSetter_IWK.Search_Came_From = "Menu";
            imgMenuBtn.setImageResource(R.drawable.menuicon);
            MasterAct_IWK.tempMaster.enableResideMenuK();
        } else {
            // In back mode the fragment also records itself as fragment 1 with MasterAct_IWK and
            // turns the side menu off.
            imgMenuBtn.setTag("back");
            appSetter_IWK.Search_Came_From = "back";
            MasterAct_IWK.curFragNum = 1;
            MasterAct_IWK.tempMaster.disableResideMenuK();
        }

        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three must hold: the network check passes, the text is not blank after
                // trimming, and it differs from LastSearch. Example: after searching "shoes",
                // pressing again with "shoes" does nothing until the text changes or a request
                // fails.
                if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)
                        && SearchText.getText().toString().trim().length() != 0
                        && !SearchText.getText().toString().equals(LastSearch)) {
                    // This is recorded before the request is sent, so the same text is not sent
                    // again while it runs; a failed request clears it.
                    LastSearch = SearchText.getText().toString();
                    hideSoftKeyboardKroid();
                    HttpSearchApi();
                }
            }
        });

        SearchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Enter key or the keyboard's search action triggers the button, so
                // both paths go through the same checks.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    searchbtn.performClick();
                }
                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        // Restores the last non-empty result list held in the static fields, without a new
        // request.
        if (isLoadResult && item != null && itemAds != null) {
            adp = new adptrMaster_Search_IWK(getActivity(), item, itemAds);
            listview.setAdapter(adp);
        }

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set above to "Menu" or "back"; anything other than "Menu" goes back.
                if (((String) imgMenuBtn.getTag()).equals("Menu")) {
                    MasterAct_IWK.tempMaster.openResideMenuK();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

    }

    /**
     * Sends the text as a POST with the stored user id (empty if none is saved) and the device
     * time zone, then rebuilds the list from the reply. It reads SearchText itself, so the text
     * sent is whatever the field holds when called.
     */
    public void HttpSearchApi() {

        RequestParams params = new RequestParams();
        params.put("user_id", spkD.getString("keyuserid", ""));
        params.put("search_data", SearchText.getText().toString());
        params.put("my_timezone", MasterAct_IWK.tempMaster.getCurrentTimeZoneK3());

        String url = serviceMasterIWK.getSearchUrl();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), url, params, new AsyncHttpResponseHandler() {
            // Created with the handler, before the request starts; onStart shows it and onFinish
            // dismisses it, and the user cannot cancel it.
            ProgressDialog pd = new ProgressDialog(getActivity());

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                Log.i("response", response);

                try {
                    JSONObject jobject = new JSONObject(response);
                    // Status "1" means results follow in Get_post_data; any other value empties
                    // the list and shows the server's msg.
                    if (jobject.getString("status").equals("1")) {
                        JSONArray jAry = jobject.getJSONArray("Get_post_data");
                        item = new ArrayList<objAdPostK>();

                        item.clear();
                        for (int i = 0; i < jAry.length(); i++) {
                            // Every key is read with getString, so a missing one throws
                            // JSONException; the catch below only prints it, and the adapter is
                            // not replaced.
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

                            // The post's own mobile_no wins when non-empty; otherwise the poster's
                            // user_mobile is used. Example: mobile_no "" and user_mobile "5551"
                            // gives "5551".
                            if (j.getString("mobile_no").length() != 0) {
                                o.setUser_mobile(j.getString("mobile_no"));
                            } else {
                                o.setUser_mobile(j.getString("user_mobile"));
                            }

                            o.setCategory_name_en(j.getString("category_name_en"));
                            o.setCategory_name_ar(j.getString("category_name_ar"));
                            o.setCategory_name_en_sub(j.getString("category_name_en_sub"));
                            o.setCategory_name_ar_sub(j.getString("category_name_ar_sub"));
                            o.setPost_by_fname(j.getString("post_by_fname"));
                            o.setPost_by_lname(j.getString("post_by_lname"));

                            item.add(o);

                        }

                        itemAds = new ArrayList<objBannerK>();
                        itemAds.clear();

                        // An empty result array still replaces the list with an empty adapter but
                        // leaves isLoadResult as it was.
                        if (item.size() != 0) {
                            isLoadResult = true;
                        }

                        adp = new adptrMaster_Search_IWK(getActivity(), item, itemAds);
                        listview.setAdapter(adp);
                    } else {
                        item = new ArrayList<objAdPostK>();
                        item.clear();
                        itemAds = new ArrayList<objBannerK>();
                        itemAds.clear();
                        adp = new adptrMaster_Search_IWK(getActivity(), item, itemAds);
                        listview.setAdapter(adp);

                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failure shows a notice and forgets the text, so the same search can be sent again.
            // The dialog is still dismissed in onFinish.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LastSearch = "";
                Toast.makeText(getActivity(), getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
            }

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
        });
    }

    public void hideSoftKeyboardKroid() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
