/*
 * Lets the user bid on an ad. It reads a parcelable list of ads from its arguments and shows the
 * first ad's title, seller name, price and first image. The offer button hides the keyboard and
 * rejects an empty field or an amount under the listed price. It then checks the network through
 * the master activity and calls kttpMakeAnOfferK. That request shows a blocking progress dialog
 * and, depending on the returned status, confirms, goes back one or two screens, or shows the
 * server's message. As screen 14 it releases the banner lock and disables the side menu.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriVo.objAdPostK;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeAnOfferFrag_IWK extends Fragment {
    private ResideMenu resideMenu;
    private View rootView;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Reassigned to the newest instance each time onCreateView runs.
     */
    public static MakeAnOfferFrag_IWK tempMakOff;
    ImageView imgMenuBtn, imgProfBtn, imgListMain;
    EditText edPrice;
    TextView txtTitle, txtSoldBy, txtPrice, txtTime, txtOfferBtn;
    DisplayImageOptions options;
    ArrayList<objAdPostK> list;
    objAdPostK curObj;
    int curPos;
    Bundle b;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.make_an_offer_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempMakOff = this;

        MasterAct_IWK.bottomBannerHardLock = false;
        MasterAct_IWK.curFragNum = 14;

        MasterAct_IWK.tempMaster.disableResideMenuK();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        imgListMain = (ImageView) rootView.findViewById(R.id.imgListMain);
        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtSoldBy = (TextView) rootView.findViewById(R.id.txtSoldBy);
        txtPrice = (TextView) rootView.findViewById(R.id.txtPrice);
        txtTime = (TextView) rootView.findViewById(R.id.txtTime);
        txtOfferBtn = (TextView) rootView.findViewById(R.id.txtOfferBtn);
        edPrice = (EditText) rootView.findViewById(R.id.edPrice);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        //set options
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.descr_back)
                .showImageForEmptyUri(R.color.descr_back).showImageOnFail(R.color.descr_back)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        list = new ArrayList<>();
        curObj = new objAdPostK();
        curPos = 0;
        b = new Bundle();
        b = this.getArguments();

        // The arguments must carry the ads under the key "list", and the list must be non-empty.
        // Only the element at curPos, which stays 0, is shown and bid on.
        list = b.getParcelableArrayList("list");

        curObj = list.get(curPos);

        // Must follow the assignment of curObj, because every field it shows is read from that
        // object.
        setUpDetailK();

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        txtOfferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.hideSoftKeyboardKroid();
                // An empty field is rejected here, before the BigDecimal comparison below reads
                // the text.
                if(edPrice.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterPriceVAL), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both values are compared as decimal numbers of any length, so an offer below the
                // listed price is refused and an equal one passes. For example, with a price of
                // "50", 49 is refused and 50 is sent.
                if(new BigDecimal(edPrice.getText().toString()).compareTo(new BigDecimal(curObj.getPrice())) < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_LowerOfferAmount), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request is sent only when the master activity reports a network; otherwise
                // nothing is sent from this click.
                if(MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)) {
                    // The raw typed text is sent as the amount, not the parsed number, so "50.0"
                    // goes out exactly as written.
                    kttpMakeAnOfferK(curObj.getAdv_id(), edPrice.getText().toString());
                }
            }
        });

        return rootView;
    }

    /**
     * Fills the detail views from curObj. The price gets a dollar prefix, so "50" shows as "$50".
     * The images field is a comma-separated list, and the regex also strips spaces around each
     * comma. For example, "a.jpg , b.jpg" splits into "a.jpg" and "b.jpg", and only "a.jpg" is
     * loaded into imgListMain with the options built in onCreateView.
     */
    public void setUpDetailK(){
        txtTitle.setText(curObj.getTitle());
        txtSoldBy.setText(curObj.getPost_by_fname());
        txtPrice.setText("$" + curObj.getPrice());

        List<String> items = Arrays.asList(curObj.getImages().split("\\s*,\\s*"));
        ImageLoader.getInstance().displayImage("http://shop.example/media/media/advertisement_photo/small/"+items.get(0), imgListMain, options);
    }

    /**
     * Sends the bid as a GET whose URL serviceMasterIWK builds from the user id saved under
     * "keyuserid", the ad id and the amount. The id falls back to an empty string when nothing is
     * saved. The reply is handled asynchronously by the handler below, after this method has
     * returned.
     */
    public void kttpMakeAnOfferK(String advs_id, String amount_bids){
        final String url = serviceMasterIWK.getMakeOfferURL(spiwk.getString("keyuserid", ""), advs_id, amount_bids);
        AsyncHttpClient kttp = new AsyncHttpClient();

        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            // Created along with the handler while the fragment is attached. It is shown in
            // onStart and dismissed in onFinish, which runs after both success and failure.
            // Because it cannot be cancelled, it blocks the screen for the whole request.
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
                // Failures are only logged; the user sees the dialog close with no message.
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                final JSONObject jobject = response;

                try {

                    // Status is compared as a string: "1" is a new offer, "2" an update of an
                    // earlier one, "3" an expired ad. Any other value shows the server's "msg" and
                    // stays on this screen.
                    if (jobject.getString("status").equals("1")) {
                        // offer added successfully

                        Toast.makeText(getActivity(), getResources().getString(R.string.str_OfferAddSuccess), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();

                    } else if (jobject.getString("status").equals("2")) {
                        // offer updated successfully

                        Toast.makeText(getActivity(), getResources().getString(R.string.str_OfferUpdateSuccess), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();

                    } else if (jobject.getString("status").equals("3")) {
                        // offer expired

                        Toast.makeText(getActivity(), getResources().getString(R.string.str_OfferExpired), Toast.LENGTH_SHORT).show();
                        // Shared static state in the master activity is reset before leaving.
                        MasterAct_IWK.tempMaster.resetStaticsK();

                        // Two back presses leave both this screen and the one that opened it.
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();

                    } else {
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    // A reply without "status", or without "msg" in the last branch, ends here;
                    // the dialog still closes through onFinish.
                    e.printStackTrace();
                }

            }
        });
    }

}
