/*
 * Shows the signed-in user's credit plans and their plan and purchase history in two switchable
 * lists, with free, sale and auction credit counts. On view creation it first shows the credit
 * counts cached in shared preferences. It then posts one request whose JSON reply builds the plan
 * list, the combined history list and fresh credit counts, and only after that opens the first
 * tab. The list adapters are created on first tab opening and read the lists built from that
 * reply. Purchasing and navigation are handed to the hosting master activity through its static
 * instance.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.AdptrHistory_IWK;
import com.elroNix.AdptrPlan_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miriVo.countryDataK;
import com.miriVo.objPlanHistoryK;
import com.miriVo.objPlanK;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFrag_IWK extends Fragment {

    /**
     * Set to the latest instance in onCreateView, so other classes can reach the fragment
     * currently showing.
     */
    public static PurchaseFrag_IWK tempPur;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor edtr;

    ImageView imgMenuBtn, imgProfBtn;
    RelativeLayout relPlan, relHistory, relStrip1, relStrip2, relTab1, relTab2;
    ListView listViewPlan, listViewHistory;

    private View rootView;
    private ResideMenu resideMenu;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.purchase_iwk, container, false);
        sharedPrefs = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        tempPur = this;
        // Locks and hides the bottom banner while this screen is shown, and records screen number
        // 11 as the current fragment in the master activity.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();

        MasterAct_IWK.curFragNum = 11;
        MasterAct_IWK.tempMaster.disableResideMenuK();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);

        relPlan = (RelativeLayout) rootView.findViewById(R.id.relPlan);
        relHistory = (RelativeLayout) rootView.findViewById(R.id.relHistory);
        linHistory = (LinearLayout) rootView.findViewById(R.id.linHistory);

        listViewPlan = (ListView) rootView.findViewById(R.id.listViewPlan);
        listViewHistory = (ListView) rootView.findViewById(R.id.listViewHistory);

        txtHistBtn = (TextView) rootView.findViewById(R.id.txtHistBtn);
        txtAdvertBtn = (TextView) rootView.findViewById(R.id.txtAdvertBtn);
        txtPurchaseBtn = (TextView) rootView.findViewById(R.id.txtPurchaseBtn);

        txtFreeCredit = (TextView) rootView.findViewById(R.id.txtFreeCredit);
        txtSaleCredit = (TextView) rootView.findViewById(R.id.txtSaleCredit);
        txtAucCredit = (TextView) rootView.findViewById(R.id.txtAucCredit);

        relTab1 = (RelativeLayout) rootView.findViewById(R.id.relTab1);
        relTab2 = (RelativeLayout) rootView.findViewById(R.id.relTab2);
        relStrip1 = (RelativeLayout) rootView.findViewById(R.id.relStrip1);
        relStrip2 = (RelativeLayout) rootView.findViewById(R.id.relStrip2);

        // Used later to turn the stored country selection into the country_id request parameter.
        countryOBJ = new countryDataK(getActivity());

        // Font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        userID = sharedPrefs.getString("keyuserid", "");
        // Only the user type "admin" counts as a company; a missing type gives an empty string, so
        // the user is treated as an individual.
        isCompany = sharedPrefs.getString("keyusertype", "").equals("admin");

        Log.i("iwkpurchase", userID + " - isCompany: " + isCompany);

        // Shows the last cached credit counts right away; the server reply overwrites them once it
        // arrives.
        txtFreeCredit.setText(sharedPrefs.getString("keycrefree", ""));
        txtSaleCredit.setText(sharedPrefs.getString("keycresale", ""));
        txtAucCredit.setText(sharedPrefs.getString("keycreauc", ""));

        // Cleared so that each new view builds fresh adapters over the lists from the coming
        // reply, instead of keeping adapters bound to an older view.
        adpPlan = null;
        adpHistory = null;

        // Both lists stay empty until this request succeeds, because that success is the only
        // shown place that opens a tab.
        kttpGetUserHistoryK();

        /****************************************
         * Btn Listener *
         ***************************************/

        imgMenuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        txtHistBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireHistoryPK();
            }
        });

        txtAdvertBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireAdsK();
            }
        });

        relTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicK(tabPlan);
            }
        });

        relTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicK(tabHistory);
            }
        });

        txtPurchaseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plan adapter exists only after a tab has been opened, so taps before the
                // server reply do nothing.
                if (adpPlan != null)
                {
                    // AdptrPlan_IWK.checkpos is used as an index into planAll, which also holds
                    // section header rows; only a row with a non-empty plan id starts a payment.
                    if (planAll.get(AdptrPlan_IWK.checkpos).getPlan_id().length() != 0) {
                        MasterAct_IWK.tempMaster.firePaymentK(planAll.get(AdptrPlan_IWK.checkpos).getPlan_id());
                    }
                }
            }
        });

        return rootView;
    }

    /****************************************
     * Activity Layout *
     ***************************************/

    // 0:listCurrentPlan, 1:listPlan, 2:listHistory
    final int tabPlan = 1;
    /**
     * tabCurrent and tabPlan lead to the same display, since both branches of onTabClicK show the
     * plan panel.
     */
    final int tabHistory = 2;
    final int tabCurrent = 0;

    /**
     * Switches the visible panel and the matching strip, then makes sure that panel's list has an
     * adapter; any other number changes nothing.
     */
    public void onTabClicK(int tabNum)
    {
        switch (tabNum)
        {
            case tabCurrent:

                relStrip1.setVisibility(View.VISIBLE);
                relStrip2.setVisibility(View.GONE);

                relPlan.setVisibility(View.VISIBLE);
                relHistory.setVisibility(View.GONE);

                openPlanTabK();
                break;
            case tabPlan:

                relStrip1.setVisibility(View.VISIBLE);
                relStrip2.setVisibility(View.GONE);

                relPlan.setVisibility(View.VISIBLE);
                relHistory.setVisibility(View.GONE);

                openPlanTabK();
                break;
            // Reverses the visibility of both strip and panel pairs, so exactly one panel and one
            // strip are shown.
            case tabHistory:

                relStrip1.setVisibility(View.GONE);
                relStrip2.setVisibility(View.VISIBLE);

                relPlan.setVisibility(View.GONE);
                relHistory.setVisibility(View.VISIBLE);

                openHistoryTabK();
                break;
        }
    }

    /**
     * Builds the plan adapter only once per view; later calls keep the existing adapter, which
     * stays tied to the planAll instance it was given.
     */
    public void openPlanTabK() {

        if (adpPlan == null) {
            adpPlan = new AdptrPlan_IWK(getActivity(), planAll, isCompany);
            listViewPlan.setAdapter(adpPlan);
        }

    }

    AdptrHistory_IWK adpHistory;
    LinearLayout linHistory;

    /**
     * Same one-time adapter creation as the plan tab, over historyAll.
     */
    public void openHistoryTabK() {

        if (adpHistory == null) {
            adpHistory = new AdptrHistory_IWK(getActivity(), historyAll, isCompany);
            listViewHistory.setAdapter(adpHistory);
        }

    }

    /****************************************
     * KTTP Block *
     ***************************************/

    ArrayList<objPlanK> planSale, planAuction, planAll;
    /**
     * Current-plan rows and purchase-history rows parsed from the reply, kept apart before being
     * merged into historyAll.
     */
    ArrayList<objPlanHistoryK> listHistory, listCurrPlan;
    ArrayList<objPlanHistoryK> historyAll;

    countryDataK countryOBJ;
    String userID;

    /**
     * Null until the plan tab is first opened; the purchase button relies on this to ignore taps
     * made before data arrives.
     */
    AdptrPlan_IWK adpPlan;
    TextView txtHistBtn, txtAdvertBtn, txtPurchaseBtn;
    TextView txtFreeCredit, txtSaleCredit, txtAucCredit;

    boolean isCompany;

    /****************************************
     * KTTP *
     ***************************************/

    public void kttpGetUserHistoryK() {
        String url = serviceMasterIWK.getPostUserHistoryURL();
        AsyncHttpClient kttp = new AsyncHttpClient();
        RequestParams params = new RequestParams();


        params.put("user_id", userID);//user id login krne ke baad
        params.put("my_timezone", MasterAct_IWK.tempMaster.getCurrentTimeZoneK3());
        // The stored country number is treated as one-based: a stored 3 asks for the id at index
        // 2, and the default 0 gives index -1.
        params.put("country_id", countryOBJ.getIdK(sharedPrefs.getInt("keyselcountrynumber", 0) - 1));

        kttp.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            // Created with the handler, before the request starts, and shown without a cancel
            // option so the screen stays blocked until onFinish dismisses it.
            ProgressDialog pd = new ProgressDialog(getActivity());

            @Override
            public void onStart() {
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                pd.setCancelable(false);
                pd.show();
            }

            // Runs after both success and failure, so the dialog is always dismissed.
            @Override
            public void onFinish() {
                super.onFinish();
                pd.dismiss();
            }

            // A failed request is only logged; the lists and cached counts from before stay as
            // they are.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;

                try {

                    // All list fields are replaced with new instances on each successful reply, so
                    // adapters built earlier still point at the old lists.
                    planSale = new ArrayList<objPlanK>();
                    planAuction = new ArrayList<objPlanK>();
                    planAll = new ArrayList<objPlanK>();

                    if (jobject.has("Get_plan_data")) {
                        JSONArray jAry = jobject.getJSONArray("Get_plan_data");
                        for (int i = 0; i < jAry.length(); i++) {
                            JSONObject j = jAry.getJSONObject(i);

                            objPlanK obj = new objPlanK();
                            obj.setPlan_id(j.getString("plan_id"));
                            obj.setPlan_name(j.getString("plan_name"));
                            obj.setPlan_credit(j.getString("plan_credit"));
                            obj.setPlan_type(j.getString("plan_type"));
                            obj.setPlan_amount_ind(j.getString("plan_amount_ind"));
                            obj.setPlan_amount_comp(j.getString("plan_amount_comp"));

                            // Any type other than "sale" goes into the auction group, including
                            // unknown types.
                            if (obj.getPlan_type().equals("sale"))
                                planSale.add(obj);
                            else
                                planAuction.add(obj);

                        }
                    } else {
                        Log.i("iwkpurchase", "no plan data");
                    }

                    // planAll gets a Sale header, the sale plans, an Auction header, then the
                    // remaining plans. For example, types sale, auction, sale give Sale header,
                    // plan 1, plan 3, Auction header, plan 2.
                    objPlanK objS = new objPlanK(getResources().getString(R.string.str_Sale));
                    planAll.add(objS);
                    for (int i = 0; i < planSale.size(); i++)
                        planAll.add(planSale.get(i));

                    objPlanK objA = new objPlanK(getResources().getString(R.string.str_Auction));
                    planAll.add(objA);
                    for (int i = 0; i < planAuction.size(); i++)
                        planAll.add(planAuction.get(i));

                    listHistory = new ArrayList<objPlanHistoryK>();

                    if (jobject.has("Get_user_buy_history")) {
                        JSONArray jAry = jobject.getJSONArray("Get_user_buy_history");
                        for (int i = 0; i < jAry.length(); i++) {
                            JSONObject j = jAry.getJSONObject(i);

                            objPlanHistoryK obj = new objPlanHistoryK();
                            obj.setId(j.getString("id"));
                            obj.setUser_id(j.getString("user_id"));
                            obj.setCredit(j.getString("credit"));
                            obj.setPrice(j.getString("price"));
                            obj.setStart_date(j.getString("start_date"));
                            obj.setEnd_date(j.getString("end_date"));
                            obj.setCredit_type(j.getString("credit_type"));
                            obj.setNew_start_date(j.getString("new_start_date"));
                            obj.setNew_end_date(j.getString("new_end_date"));
                            // Purchase-history rows are marked type 2 and current-plan rows type
                            // 1, telling the history adapter which kind each row is.
                            obj.setHistory_type(2);

                            listHistory.add(obj);

                        }
                    } else {
                        Log.i("iwkpurchase", "no history data");
                    }

                    listCurrPlan = new ArrayList<objPlanHistoryK>();

                    if (jobject.has("Get_user_buy")) {
                        JSONArray jAry = jobject.getJSONArray("Get_user_buy");
                        for (int i = 0; i < jAry.length(); i++) {
                            JSONObject j = jAry.getJSONObject(i);

                            objPlanHistoryK obj = new objPlanHistoryK();
                            // Current plans use different keys from history rows: the id comes
                            // from cr_id and the new dates from the _user fields, and no price is
                            // read.
                            obj.setId(j.getString("cr_id"));
                            obj.setUser_id(j.getString("user_id"));
                            obj.setCredit(j.getString("credit"));
                            obj.setStart_date(j.getString("start_date"));
                            obj.setEnd_date(j.getString("end_date"));
                            obj.setCredit_type(j.getString("credit_type"));
                            obj.setNew_start_date(j.getString("new_start_date_user"));
                            obj.setNew_end_date(j.getString("new_end_date_user"));
                            obj.setHistory_type(1);

                            listCurrPlan.add(obj);

                        }
                    } else {
                        Log.i("iwkpurchase", "no curr plan data");
                    }

                    /****************************************
                     * combine all history data *
                     ***************************************/

                    historyAll = new ArrayList<objPlanHistoryK>();

                    // historyAll always has at least four rows: a current-plan header, then the
                    // current plans or one "no active plan" placeholder, then a purchase-history
                    // header, then the history rows or one "no history" placeholder.
                    objPlanHistoryK objCP = new objPlanHistoryK(getResources().getString(R.string.str_CurrentPlan));
                    historyAll.add(objCP);

                    if (listCurrPlan.size() == 0) {
                        objPlanHistoryK obj = new objPlanHistoryK();
                        obj.setPopup(getResources().getString(R.string.str_NoActivePlan));
                        historyAll.add(obj);
                    } else {
                        for (int i = 0; i < listCurrPlan.size(); i++)
                            historyAll.add(listCurrPlan.get(i));
                    }

                    objPlanHistoryK objPH = new objPlanHistoryK(getResources().getString(R.string.str_PurchaseHistory));
                    historyAll.add(objPH);

                    if (listHistory.size() == 0) {
                        objPlanHistoryK obj = new objPlanHistoryK();
                        obj.setPopup(getResources().getString(R.string.str_NoHistory));
                        historyAll.add(obj);
                    } else {
                        for (int i = 0; i < listHistory.size(); i++)
                            historyAll.add(listHistory.get(i));
                    }

                    // Credit Info

                    if (jobject.has("get_credit_data")) {
                        JSONArray jAry = jobject.getJSONArray("get_credit_data");

                        // The four credit values are read by position 0 to 3, each from its own
                        // object; a shorter array throws JSONException before anything is saved or
                        // shown.
                        creSale = jAry.getJSONObject(0).getString("buy_credit");
                        creAuc = jAry.getJSONObject(1).getString("auction_credit");
                        creFree = jAry.getJSONObject(2).getString("free_credit");
                        String free_auc = jAry.getJSONObject(3).getString("free_auction_credit");

                        edtr = sharedPrefs.edit();
                        edtr.putString("keycrefree", creFree);
                        edtr.putString("keycresale", creSale);
                        // Saved auction credit is the sum of paid and free auction credit, for
                        // example "5" and "2" store "7". Integer.parseInt needs plain integer
                        // strings, and a NumberFormatException is not caught by the JSONException
                        // handler below.
                        edtr.putString("keycreauc", (Integer.parseInt(creAuc) + Integer.parseInt(free_auc)) + "");
                        // commit writes synchronously, so the cached counts are saved before the
                        // text views are updated.
                        edtr.commit();

                        txtFreeCredit.setText(creFree);
                        txtSaleCredit.setText(creSale);
                        txtAucCredit.setText((Integer.parseInt(creAuc) + Integer.parseInt(free_auc)) + "");

                    } else {
                        Log.i("iwkpurchase", "no credit data");
                    }

                    // Opening the first tab here creates the plan adapter over the new planAll. A
                    // JSONException earlier in the reply skips this, which leaves both lists
                    // without adapters.
                    onTabClicK(tabCurrent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Latest credit counts as strings; they start empty until a reply sets them.
     */
    String creFree = "", creSale = "", creAuc = "";
    final String clrPur = "#B166CB", clrGrey = "#828282";

    /**
     * Fetches only the credit counts with a GET request that has the user id in its URL, and runs
     * without a progress dialog.
     */
    public void kttpCreditK() {
        String url = serviceMasterIWK.getCheckCreditURL(sharedPrefs.getString("keyuserid", ""));
        AsyncHttpClient kttp = new AsyncHttpClient();

        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;

                try {

                    // The status field is required; if it is absent, getString throws and the
                    // handler only prints the stack trace.
                    if (jobject.getString("status").equals("1")) {
                        JSONArray jAry = jobject.getJSONArray("get_credit_data");

                        // Credit Info

                        creSale = jAry.getJSONObject(0).getString("buy_credit");
                        // Unlike the combined request, only three positions are read here, and the
                        // auction count is stored and shown without adding free auction credit.
                        creAuc = jAry.getJSONObject(1).getString("auction_credit");
                        creFree = jAry.getJSONObject(2).getString("free_credit");

                        edtr = sharedPrefs.edit();
                        edtr.putString("keycrefree", creFree);
                        edtr.putString("keycresale", creSale);
                        edtr.putString("keycreauc", creAuc);
                        edtr.commit();

                        txtFreeCredit.setText(creFree);
                        txtSaleCredit.setText(creSale);
                        txtAucCredit.setText(creAuc);

                    } else {

                        // Any status other than "1" shows the server's msg text as a short toast
                        // and leaves the cached counts unchanged.
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
