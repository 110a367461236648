/*
 * Shows the offers for the selected country as a list, and a popup for one chosen offer with a
 * large image and call, SMS and browser actions. onCreateView wires the views and either reuses
 * the list already held by this instance or, if the network is up, calls kttpOfferK, whose success
 * callback rebuilds item and the adapter. Tapping a row stores its index in SelectPosition, which
 * the popup's icon handlers read later. The popup is hidden again by a "POP" broadcast, which is
 * only received between onResume and onPause. State is shared with the host through static fields
 * of MasterAct_IWK and appSetter_IWK.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.adptrOffer_IWK;
import com.zaldeRel.appSetter_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriVo.objOffersK;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFrag_IWK extends Fragment {
    private View rootView;
    private ResideMenu resideMenu;

    ImageView Searchbtn, imgMenuBtn, imgProfBtn, ImageBig, CallIcon, SmsIcon, BrowserIcon;
    RelativeLayout PopupLayOut;

    ListView listView;
    ArrayList<objOffersK> item;
    adptrOffer_IWK adp;
    /**
     * Index into item of the offer shown in the popup; it starts at 0 and is overwritten on each
     * row tap, so the icon handlers act on the last tapped row.
     */
    int SelectPosition = 0;
    /**
     * Static, so shared by every instance; set true only after a load that returns status "1" with
     * at least one offer, and set false when the status is not "1".
     */
    public static boolean isLoadOffer = false;
    DisplayImageOptions options;
    /**
     * Static handle to the most recently created instance, assigned in onCreateView.
     */
    public static OffersFrag_IWK tempOff;

    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;

    // closes the offer popup when a "POP" broadcast arrives
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (PopupLayOut != null) {
                PopupLayOut.setVisibility(View.GONE);
                appSetter_IWK.Is_popupOpen = false;
            }
        }

    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.offers_iwk, container, false);

        // Options for every image load: a plain color while loading, for an empty URI and on
        // failure, with memory and disk caching. RGB_565 stores 2 bytes per pixel instead of the 4
        // of ARGB_8888, halving bitmap memory but dropping transparency.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.descr_back)
                .showImageForEmptyUri(R.color.descr_back)
                .showImageOnFail(R.color.descr_back)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Same preferences file as the payment screen; the selected country number read in
        // kttpOfferK comes from here.
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        tempOff = this;
        // Tells the host which screen is active: lock and hide the bottom banner, record fragment
        // number 6 and enable the side menu.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum = 6;
        MasterAct_IWK.tempMaster.EnableMenu();

        PopupLayOut = (RelativeLayout) rootView.findViewById(R.id.PopupLayOut);
        CallIcon = (ImageView) rootView.findViewById(R.id.CallIcon);
        SmsIcon = (ImageView) rootView.findViewById(R.id.SmsIcon);
        BrowserIcon = (ImageView) rootView.findViewById(R.id.BrowserIcon);
        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        ImageBig = (ImageView) rootView.findViewById(R.id.ImageBig);
        Searchbtn = (ImageView) rootView.findViewById(R.id.Searchbtn);

        listView = (ListView) rootView.findViewById(R.id.listView);

        //for text view font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        // The offers are reused only when this same instance rebuilds its view, because item is an
        // instance field while the flag is static. A new instance has item null and reloads even
        // when the flag is true. With no network nothing is fetched and the list has no adapter.
        if (isLoadOffer && item != null) {
            adp = new adptrOffer_IWK(getActivity(), item);
            listView.setAdapter(adp);
        } else if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)) {
            kttpOfferK();
        }

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.openResideMenuK();

            }
        });
        imgProfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //for profile fragment
                MasterAct_IWK.tempMaster.fireProfileK();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved before the popup opens, because the Call, SMS and Browser
                // handlers read item.get(SelectPosition) later rather than the clicked row.
                SelectPosition = position;
                appSetter_IWK.Is_popupOpen = true;
                // The big image address is a fixed base path followed by the offers_image file
                // name from the JSON.
                ImageLoader.getInstance().displayImage("http://backend.example/app/offers_images/" + item.get(position).getOffers_image(), ImageBig, options);
                PopupLayOut.setVisibility(View.VISIBLE);
            }
        });

        // consumes clicks so they don't reach the list behind the popup
        PopupLayOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        CallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty phone string shows a toast instead of an intent; the value comes from
                // getString, so it is a string and not null.
                if (!item.get(SelectPosition).getPhone().equals("")) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // A "+" is put before the stored number, so a phone of "12345" dials
                    // "tel:+12345". The call goes through the host's callPhoneK rather than
                    // startActivity here.
                    callIntent.setData(Uri.parse("tel:+" + item.get(SelectPosition).getPhone()));
                    MasterAct_IWK.tempMaster.callPhoneK(callIntent);
                } else {
                    Toast.makeText(getActivity(), "Phone number not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        SmsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!item.get(SelectPosition).getPhone().equals("")) {
                    // Opens the messaging app through ACTION_VIEW on an sms URI built from the
                    // same number, also with "+" in front.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "+"+item.get(SelectPosition).getPhone(), null)));

                } else {
                    Toast.makeText(getActivity(), "Phone number not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        BrowserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offer's URL goes to the host's onClickBannerK, the same entry point used for
                // banner taps.
                MasterAct_IWK.tempMaster.onClickBannerK(item.get(SelectPosition).getOffers_url());
            }
        });
        Searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireSearchKD();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is live only while the
        // screen is resumed. A "POP" sent while paused is missed and the popup stays as it was.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("POP"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    public void kttpOfferK() {

        // The stored country number is treated as 1-based, so a saved 3 selects index 2 in the
        // host's country data.
        String url = serviceMasterIWK.getOfferURL(MasterAct_IWK.countryOBJ.getIdK(spiwk.getInt("keyselcountrynumber", 0) - 1));

        AsyncHttpClient kttp = new AsyncHttpClient();

        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            // The dialog is created with the handler, shown in onStart and dismissed in onFinish,
            // which the library calls after either success or failure.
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
                // Failure is only logged; the list keeps whatever adapter it had before.
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try {
                    // Status is compared as a string, so only "1" counts as success; anything else
                    // takes the else branch.
                    if (jobject.getString("status").equals("1")) {
                        JSONArray jAry = jobject.getJSONArray("Get_offers_data");

                        item = new ArrayList<objOffersK>();
                        item.clear();

                        // Each entry must carry all six keys. A missing one throws JSONException
                        // and jumps to the catch after item has already been replaced but before
                        // the new adapter is set.
                        for (int i = 0; i < jAry.length(); i++) {
                            JSONObject j = jAry.getJSONObject(i);
                            objOffersK o = new objOffersK();

                            o.setOffers_id(j.getString("offers_id"));
                            o.setCountry_id(j.getString("country_id"));
                            o.setOffers_image(j.getString("offers_image"));
                            o.setOffers_url(j.getString("offers_url"));
                            o.setTitle(j.getString("title"));
                            o.setPhone(j.getString("phone"));
                            item.add(o);
                        }

                        adp = new adptrOffer_IWK(getActivity(), item);
                        listView.setAdapter(adp);
                        // An empty array still sets an empty adapter but leaves the flag
                        // unchanged.
                        if (item.size() != 0)
                            isLoadOffer = true;
                    } else {

                        // Not-"1" status: the list is emptied, the flag is cleared so the next
                        // view reloads, and the server's msg text is shown.
                        item = new ArrayList<objOffersK>();
                        item.clear();

                        adp = new adptrOffer_IWK(getActivity(), item);
                        listView.setAdapter(adp);
                        isLoadOffer = false;

                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
