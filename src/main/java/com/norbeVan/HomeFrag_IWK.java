/*
 * Shows the home screen and an optional promotional banner fetched from the server, with a popup
 * of call, SMS and browser actions for that banner. On view creation it registers itself in a
 * static field, tells the master activity to hide its bottom ads, and marks itself as fragment
 * number 1. When the network is available it requests banner data. The image is only made visible
 * if this fragment is still current when the image finishes loading. Tapping the banner opens the
 * popup when the banner has a click URL, and a "POP" broadcast, listened for only while the
 * fragment is resumed, closes it.
 */
package com.norbeVan;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.appSetter_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.miriVo.objBannerK;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFrag_IWK extends Fragment {
    private ResideMenu resideMenu;

    private View rootView;
    ImageView  CallIcon,SmsIcon,BrowserIcon;

    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Points to the most recently created instance, set on each onCreateView.
     */
    public static HomeFrag_IWK tempHome;
    ImageView imgMenuBtn, imgProfBtn, imgHomeBanner,Searchbtn;
    RelativeLayout PopupLayOut;
    /**
     * Starts as an empty banner so the click handlers always have an object to read, and is
     * replaced whole by each successful banner response.
     */
    objBannerK objHomeBannner;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.home_iwk,container,false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempHome=this;
        // Home hard-locks the bottom ad banner and hides it. Other fragments set this flag back,
        // as IndividualFrag_IWK does with false.
        MasterAct_IWK.bottomBannerHardLock=true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        // The banner response and image-loaded callbacks compare against this value, so they only
        // touch the view while home is still the current fragment.
        MasterAct_IWK.curFragNum=1;
        imgMenuBtn=(ImageView)rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn=(ImageView)rootView.findViewById(R.id.imgProfBtn);
        imgHomeBanner=(ImageView)rootView.findViewById(R.id.imgHomeBanner);
        Searchbtn=(ImageView)rootView.findViewById(R.id.Searchbtn);
        PopupLayOut=(RelativeLayout)rootView.findViewById(R.id.PopupLayOut);
        CallIcon=(ImageView)rootView.findViewById(R.id.CallIcon);
        SmsIcon=(ImageView)rootView.findViewById(R.id.SmsIcon);
        BrowserIcon=(ImageView)rootView.findViewById(R.id.BrowserIcon);
        
        //change font
        Typeface tf= Typeface.createFromAsset(getActivity().getAssets(),"fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup)rootView,tf);
        
        // Kept hidden until a banner image has finished loading.
        imgHomeBanner.setVisibility(View.GONE);
        objHomeBannner=new objBannerK();

       
        if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
            kttpBannerK();

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.openResideMenuK();
            }
        });
        imgProfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireProfileK();
            }
        });
        imgHomeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup only opens when the banner carries a non-empty click URL, and the
                // shared popup flag is raised so it can be cleared by the "POP" receiver.
                if(objHomeBannner.getClick_url().length()!=0){
                    appSetter_IWK.Is_popupOpen=true;
                    PopupLayOut.setVisibility(View.VISIBLE);
              }
            }
        });

        Searchbtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                MasterAct_IWK.tempMaster.fireSearchKD();
            }

        });

        CallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty phone number shows a toast instead of dialing. Otherwise a "+" is
                // prefixed, so a stored "123" becomes the URI "tel:+123".
                if(!objHomeBannner.getPhone().equals("")){
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:+"+objHomeBannner.getPhone()));
                    // The call intent is handed to the master activity rather than started here.
                    MasterAct_IWK.tempMaster.callPhoneK(callIntent);
                }else{
                    Toast.makeText(getActivity(),"Phone number not available",Toast.LENGTH_SHORT).show();
                }
            }
            });


        SmsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!objHomeBannner.getPhone().equals("")){
					// SMS opens through ACTION_VIEW with an "sms" URI built from the same
					// "+"-prefixed number, started directly by this fragment.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "+"+objHomeBannner.getPhone(), null)));
                }else{
                    Toast.makeText(getActivity(),"Phone number not available",Toast.LENGTH_SHORT).show();
                }
            }
        });

        BrowserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the click URL to the master activity without checking it here.
                MasterAct_IWK.tempMaster.onClickBannerK(objHomeBannner.getClick_url());
            }

            });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MasterAct_IWK.tempMaster.enableResideMenuK();

        // Registration here and unregistration in onPause must stay paired, so the receiver only
        // listens while the fragment is resumed.
        getActivity().registerReceiver(broadcastReceiver,new IntentFilter("POP"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Any broadcast with action "POP" hides the popup and clears the shared popup flag. The null
     * check skips this if the views were never bound.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(PopupLayOut!=null){
                PopupLayOut.setVisibility(View.GONE);
                appSetter_IWK.Is_popupOpen=false;
            }
        }
    };

    /**
     * Builds the banner URL from the selected country. The stored "keyselcountrynumber" is reduced
     * by one before the lookup, so a stored 3 looks up entry 2, and the default 0 passes -1. The
     * placement is "home" with the two remaining arguments left empty.
     */
    public void kttpBannerK(){

        String url= serviceMasterIWK.getBannerURL(MasterAct_IWK.countryOBJ.getIdK(spiwk.getInt("keyselcountrynumber",0)-1),"home","","");
        Log.i("url",url);
        AsyncHttpClient kttp=new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler(){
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
                // Failures are only logged, so the banner stays hidden.
                Log.i("fail",responseString+", throwable: "+(throwable==null?"":String.valueOf(throwable.getMessage())));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {

                JSONObject jobject=response;

                try {
                    // Only a status of the string "1" counts as success, and only the first entry
                    // of the banner array is used. An empty array throws a JSONException, which
                    // leaves the previous banner object in place.
                    if(jobject.getString("status").equals("1")){
                        JSONArray jAry=jobject.getJSONArray("Get_banner_data");
                        JSONObject j=jAry.getJSONObject(0);
                        objBannerK o=new objBannerK();
                        o.setB_id(j.getString("b_id"));
                        o.setBanner_image(j.getString("banner_image"));
                        o.setClick_url(j.getString("click_url"));
                        o.setPhone(j.getString("phone"));
                        // The banner object is replaced before any display check, so the popup
                        // actions use the new phone and URL even if home is no longer current.
                        objHomeBannner=o;

                        // Checked here and again when the image completes, because the user may
                        // leave home during either asynchronous step.
                        if(MasterAct_IWK.curFragNum==1){
                            ImageLoader.getInstance().displayImage("http://app.example/app/app/homebanner/"+o.getBanner_image(), imgHomeBanner, new ImageLoadingListener() {
                                                                    @Override
                                                                    public void onLoadingStarted(String s, View view) {

                                                                    }

                                                                    @Override
                                                                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                                                                    }

                                                                    @Override
                                                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                                                        if(MasterAct_IWK.curFragNum==1)
                                                                            imgHomeBanner.setVisibility(View.VISIBLE);

                                                                    }

                                                                    @Override
                                                                    public void onLoadingCancelled(String s, View view) {

                                                                    }
                                                                });

                        }

                    }
                } catch (JSONException e) {
                    // On a malformed response the stack trace is printed and the banner view stays
                    // hidden.
                    e.printStackTrace();
                }
            }
        });

    }


}
