/*
 * Profile screen fragment that shows the signed-in user's name and email from shared preferences,
 * fetches the user's own ads and credit balance over HTTP, and deletes an ad after a long press
 * and a confirmation. onCreateView builds the views and either reuses the static item list, when
 * isLoadPro is set, or calls kttpMyAdsK; it also calls kttpCreditK each time, subject to the
 * network check. A long press leads through deletePopK3 to kttpDeleteAdK, whose success clears
 * isLoadPro and calls kttpMyAdsK again. item, itemAds and isLoadPro are static, so a loaded list
 * outlives this fragment instance and is reused when the view is rebuilt.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.miriVo.objAdPostK;
import com.miriVo.objBannerK;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFrag_IWK extends Fragment {

    private View rootView;
    private ResideMenu resideMenu;

    ImageView imgMenuBtn, imgProfBtn;
    TextView txtSignOutBtn, txtEditBtn, txtUname, txtEmail, txtCreditCount;
    ListView listView;

    /**
     * Static, so the last fetched ads list is shared by every instance and read by deletePopK3 to
     * map a row position to an ad id.
     */
    public static ArrayList<objAdPostK> item;
    public static ArrayList<objBannerK> itemAds;
    adptrMaster_IWK adp;

    /**
     * Set to the newest instance in onCreateView, giving static access to the fragment that last
     * built its view.
     */
    public static ProfileFrag_IWK tempPro;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;

    /**
     * True only after a status 1 reply with at least one ad; onCreateView then skips the fetch and
     * reuses item.
     */
    public static boolean isLoadPro = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_iwk, container, false);
        // Every preference read or written here (keyfname, keyemail, keyuserid, keycre*) lives in
        // this private file.
        spiwk= getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempPro=this;

        // These lines touch MasterAct_IWK's static fields and its tempMaster instance, so
        // tempMaster must be non-null before this view is created.
        MasterAct_IWK.bottomBannerHardLock=true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum=16;
        MasterAct_IWK.tempMaster.disableResideMenuK();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        txtSignOutBtn = (TextView) rootView.findViewById(R.id.txtSignOutBtn);
        txtEditBtn = (TextView) rootView.findViewById(R.id.txtEditBtn);
        txtUname = (TextView) rootView.findViewById(R.id.txtUname);
        txtEmail = (TextView) rootView.findViewById(R.id.txtEmail);
        txtCreditCount = (TextView) rootView.findViewById(R.id.txtCreditCount);
        listView = (ListView) rootView.findViewById(R.id.listView);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        // Missing keys fall back to "", leaving the labels blank rather than failing.
        txtUname.setText(spiwk.getString("keyfname",""));
        txtEmail.setText(spiwk.getString("keyemail",""));

        // The cached path needs both the flag and a non-null list; otherwise a fresh fetch runs
        // only when the network check passes.
        if (isLoadPro && item!=null){
            adp= new adptrMaster_IWK(getActivity(), item, itemAds);
            listView.setAdapter(adp);
        }else {
            if(MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
            kttpMyAdsK();
        }
        // Credit is requested on every view creation, even when the ads list comes from the cache.
        if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
        kttpCreditK();

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu image acts as a back button here.
                getActivity().onBackPressed();
            }
        });

        txtSignOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MasterAct_IWK.tempMaster.logOutPopK3();
            }
        });

        txtEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MasterAct_IWK.tempMaster.fireEditK();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                ProfileFrag_IWK.this.deletePopK3(i);
                // Returning true consumes the long press so no ordinary item click follows it.
                return true;
            }
        });

        return rootView;
    }


    /**
     * POSTs the user id and time zone, then rebuilds item and a fresh adapter from the reply.
     */
    public void kttpMyAdsK() {
        String url = serviceMasterIWK.getMyAdsURL();
        RequestParams params = new RequestParams();
        params.put("user_id", spiwk.getString("keyuserid",""));
        params.put("my_timezone", MasterAct_IWK.tempMaster.getCurrentTimeZoneK3());
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.post(getActivity(),url, params, new JsonHttpResponseHandler() {
            // One dialog per request: shown in onStart and dismissed in onFinish, which the
            // library calls after either success or failure, so it closes in both cases.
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("fail", responseString +", throwable: "+ (throwable==null?"": throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try {
                    // status is compared as text; getString turns a numeric 1 into "1", so both
                    // forms take the success branch and any other value takes the else branch.
                    if (jobject.getString("status").equals("1")) {
                        JSONArray jAry = jobject.getJSONArray("Get_post_data");
                        ArrayList<objAdPostK> list = new ArrayList<objAdPostK>();
                        for (int i = 0; i < jAry.length(); i++) {
                            // Every field is read with getString, so one missing key aborts the
                            // loop. item and the adapter then both keep the list shown before.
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
                            list.add(o);
                        }
                        // item is replaced only after every row parsed, so a failed parse never
                        // leaves a partly filled list.
                        item = list;
                        itemAds = new ArrayList<objBannerK>();
                        itemAds.clear();

                        adp = new adptrMaster_IWK(getActivity(), item, itemAds);
                        listView.setAdapter(adp);
                        // A status 1 reply with zero ads shows an empty list but leaves isLoadPro
                        // at its earlier value.
                        if(item.size()!=0)
                        isLoadPro=true;
                    } else {
                        // Any non-1 status clears the list and adapter before the toast; if msg is
                        // missing, getString throws after the clearing, so the list is emptied but
                        // no toast appears.
                        item=new ArrayList<objAdPostK>();
                        item.clear();
                        itemAds=new ArrayList<objBannerK>();
                        itemAds.clear();

                        adp= new adptrMaster_IWK(getActivity(), item, itemAds);
                        listView.setAdapter(adp);
                        isLoadPro=false;
                        Toast.makeText(getActivity(),jobject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GETs the three credit values, stores them as strings in preferences, and shows the free
     * credit as the count.
     */
    public void kttpCreditK() {
        // The user id is built into the URL by serviceMasterIWK rather than sent as a parameter;
        // an absent id becomes "".
        String url = serviceMasterIWK.getCheckCreditURL(spiwk.getString("keyuserid",""));
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(),url, new JsonHttpResponseHandler() {
            ProgressDialog pd = new ProgressDialog(getActivity());
            @Override
            public void onStart() {
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                pd.setCancelable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("fail", responseString +", throwable: "+ (throwable==null?"": throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try {
                    if (jobject.getString("status").equals("1")) {

                        JSONArray jAry = jobject.getJSONArray("get_credit_data");
                        // Credits are read by fixed position: buy at index 0, auction at 1, free
                        // at 2; fewer than three entries throws a JSONException, which is caught
                        // below with no change on screen.
                        String buy_credit=jAry.getJSONObject(0).getString("buy_credit");
                        String auction_credit=jAry.getJSONObject(1).getString("auction_credit");
                        String free_credit=jAry.getJSONObject(2).getString("free_credit");

                        // The strings are committed before parsing, so preferences still get the
                        // server's values even when a later parseInt fails.
                        edtr=spiwk.edit();
                        edtr.putString("keycrefree", free_credit);
                        edtr.putString("keycresale",buy_credit);
                        edtr.putString("keycreauc", auction_credit);
                        edtr.commit();

                        // A non-integer value such as "2.5" throws NumberFormatException; it is
                        // caught, and the label keeps its previous text.
                        int creFree= Integer.parseInt(free_credit);
                        int creSale=Integer.parseInt(buy_credit);
                        int creAuc= Integer.parseInt(auction_credit);
                        int totalCre= (creFree + creSale);
                        // Only the free credit is displayed, for example free "2" and buy "5" show
                        // "2".
                        txtCreditCount.setText(""+creFree);
                    } else {
                        Toast.makeText(getActivity(),jobject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes one ad by id with a GET and, on success, reloads the list so the removed row
     * disappears.
     */
    public void kttpDeleteAdK(final String adv_id) {
        String url = serviceMasterIWK.getDeleteURL(spiwk.getString("keyuserid",""), adv_id);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(),url, new JsonHttpResponseHandler() {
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
                // kttpMyAdsK, called on success, opens its own dialog, so this one closes
                // independently of the reload.
                pd.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("fail", responseString +", throwable: "+ (throwable==null?"": throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try {
                    if (jobject.getString("status").equals("1")) {
                        Toast.makeText(getActivity(),getResources().getString(R.string.str_DeleteSuccess),Toast.LENGTH_SHORT).show();
                        isLoadPro=false; //flag to reloadMyAds
                        // The reload depends on the network check; if it fails, the list still
                        // shows the deleted ad while isLoadPro is already false.
                        if(MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
                        kttpMyAdsK();
                    } else {
                        Toast.makeText(getActivity(),jobject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * pos is the clicked row and is used directly as an index into item.
     */
    public void deletePopK3(final int pos){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only the yes or no button closes the dialog.
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.poptitledelete));

        alert.setPositiveButton(getResources().getString(R.string.popyes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // item.get(pos) runs when yes is pressed, not when the dialog opens, so it reads
                // whatever list item holds at that moment.
                if(MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
                kttpDeleteAdK(item.get(pos).getAdv_id());
            }
        });
        // A null listener just closes the dialog without a request.
        alert.setNegativeButton(getResources().getString(R.string.popno),null);
        alert.show();
    }
}
