/*
 * Shows the payment page for one plan: it posts the plan, user and country to a confirm-payment
 * service and renders the HTML reply in a WebView. onCreateView reads plan_id from the arguments,
 * sets up the WebView and, if the network is up, calls kttpPaymentK. Links inside the page then
 * load in the same WebView, with a loading dialog for each page. The menu button acts as back.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miriVo.countryDataK;

import cz.msebera.android.httpclient.Header;

public class PaymentFrag_IWK extends Fragment {

    private View rootView;
    private ResideMenu resideMenu;

    ImageView imgMenuBtn, imgProfBtn;
    countryDataK countryOBJ;

    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Static handle to the most recently created instance, assigned in onCreateView.
     */
    public static PaymentFrag_IWK temppay;

    WebView webViewPayment; // webview for showing webpage
    ProgressDialog pdWeb; // progressDialog for showing page is loading

    String plan_id;
    /**
     * MIME type and encoding passed to loadDataWithBaseURL with the HTML reply.
     */
    final String mimeType = "text/html";
    final String encoding = "UTF-8";

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_iwk, container, false);

        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        temppay = this;
        // Records fragment number 25 with the host, hides the bottom banner and disables the side
        // menu while paying.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum = 25;
        MasterAct_IWK.tempMaster.disableResideMenuK();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);

        webViewPayment = (WebView) rootView.findViewById(R.id.webViewPayment);
        // One dialog shared by every page load: shown in onPageStarted and dismissed in
        // onPageFinished only if still showing.
        pdWeb = new ProgressDialog(getActivity());
        pdWeb.setMessage(getResources().getString(R.string.str_Loading));
        pdWeb.setCancelable(false);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);
        // A fresh countryDataK built from the activity, used to map the stored country number to
        // an id.
        countryOBJ = new countryDataK(getActivity());

        // The caller must supply arguments with "plan_id"; null arguments would throw here before
        // the page is set up.
        plan_id = this.getArguments().getString("plan_id");

        // JavaScript is enabled so the returned payment page's scripts can run.
        webViewPayment.getSettings().setJavaScriptEnabled(true);

        webViewPayment.getSettings().setJavaScriptEnabled(true);
        webViewPayment.setWebChromeClient(new WebChromeClient());
        webViewPayment.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pdWeb.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pdWeb.isShowing())
                    pdWeb.dismiss();

            }
        });

        //call web service
        //Payment
        if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)) {
            kttpPaymentK();
        }
        // Only the menu button gets a listener, and it acts as back; the profile button has none
        // here.
        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    public void kttpPaymentK() {
        String url = serviceMasterIWK.getConfirmPayURL();

        AsyncHttpClient kttp = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("plan_id", plan_id);
        // Missing user keys are sent as empty strings rather than omitted.
        params.put("user_id", spiwk.getString("keyuserid", ""));
        params.put("user_type", spiwk.getString("keyusertype", ""));
        // Same 1-based country number as the offers screen: a saved 3 sends the id at index 2.
        params.put("country_id", countryOBJ.getIdK(spiwk.getInt("keyselcountrynumber", 0) - 1));

        kttp.post(getActivity(), url, params, new AsyncHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // the server answers with the payment page as HTML
                String resHTML = new String(responseBody);
                // The bytes are decoded with the platform default charset. The base URL lets
                // relative links and resources in the HTML resolve against the payment path.
                webViewPayment.loadDataWithBaseURL("http://backend.example/app/API/Payment/", resHTML, mimeType, encoding, "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure a short toast is shown and the status code logged; the WebView stays
                // empty.
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
                Log.i("iwk", "" + statusCode);
            }
        });
    }
}
