/*
 * Shows the detail screen for one classified ad and lets the viewer act on it. onCreateView binds
 * the views, reads the ad list from the fragment arguments and always shows the first entry. It
 * then pings a view counter when online, fills the screen through setUpDetailK and wires click
 * handlers. Most actions go to the host activity through the static MasterAct_IWK.tempMaster,
 * gated by its login check. Favourite toggling and abuse reports are async GET requests that run
 * behind a modal progress dialog. openGallery and backer pair up to show and close the full-screen
 * gallery over the image pager.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.ViewPagerAdapter;
import com.zaldeRel.appSetter_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.PicassoImageLoader;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miriVo.Chat_List_Model;
import com.miriVo.objAdPostK;
import com.miriVo.objTimeKroid;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.DefaultVideoLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailFrag_IWK extends Fragment {

    /**
     * Static handle to the most recent instance. It is reassigned on every onCreateView, so it
     * points at the latest view hierarchy rather than at any particular ad.
     */
    public static DetailFrag_IWK tempDetail;
    private View rootView;
    /**
     * Set only by AddCount, so onDestroy can cancel the view-count request. The favourite and
     * abuse requests use their own local clients and are not cancelled here.
     */
    AsyncHttpClient client;
    private ResideMenu resideMenu;
    ImageView imgMenuBtn, imgProfBtn, imgFavStar, imgBid, imgCall, imgSMS, imgMail, imgAbuse, imgIndi1, imgIndi2, imgIndi3, imgIndi4, imgIndi5;
    LinearLayout linContactPanel, linBidList, linMakeAnOff;
    TextView txtTop, txtPrice, txtSoldBy, txtTime, txtMAO, txtTimeOut, txtRemaining, txtDetailHTML;
    TextView txtDayHourCount, txtDayHourText, txtEditBtn, txtChat;
    RelativeLayout relTopPagerView, relativeLayout2;
    Bundle args;
    /**
     * The whole list from the arguments is passed on to the make-offer, auction-offer and update
     * screens. The details shown come from curObj alone.
     */
    ArrayList<objAdPostK> list;
    objAdPostK curObj;
    /**
     * curPos stays 0, so curObj is the first element of list. fromFragNum is read from the
     * arguments and only logged.
     */
    int curPos, fromFragNum;
    ViewPagerAdapter adapter;
    ViewPager pagerNew;
    WebView webView;
    final String mimeType = "text/html";
    final String encoding = "UTF-8";
    /**
     * Preferences holding "keyuserid", which decides ownership and is sent with requests, and
     * "keysellanguage", which sets the text direction of the HTML.
     */
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Full-screen media gallery that stays hidden until openGallery makes it visible. backer hides
     * it again.
     */
    private ScrollGalleryView scrollGalleryView;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.detail_iwk, container, false);

        // Every later spiwk read in this class uses this preferences file.
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        // Published before any other setup, so the static handle is set even if a later step in
        // this method throws.
        tempDetail = this;
        MasterAct_IWK.bottomBannerHardLock = false;
        MasterAct_IWK.curFragNum = 13;
        // Reports this screen to the host activity and turns off the reside menu while the detail
        // is shown.
        MasterAct_IWK.tempMaster.disableResideMenuK();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        imgFavStar = (ImageView) rootView.findViewById(R.id.imgFavStar);
        imgBid = (ImageView) rootView.findViewById(R.id.imgBid);
        imgCall = (ImageView) rootView.findViewById(R.id.imgCall);
        imgSMS = (ImageView) rootView.findViewById(R.id.imgSMS);
        imgMail = (ImageView) rootView.findViewById(R.id.imgMail);
        imgAbuse = (ImageView) rootView.findViewById(R.id.imgAbuse);
        imgIndi1 = (ImageView) rootView.findViewById(R.id.imgIndi1);
        imgIndi2 = (ImageView) rootView.findViewById(R.id.imgIndi2);
        imgIndi3 = (ImageView) rootView.findViewById(R.id.imgIndi3);
        imgIndi4 = (ImageView) rootView.findViewById(R.id.imgIndi4);
        imgIndi5 = (ImageView) rootView.findViewById(R.id.imgIndi5);

        linMakeAnOff = (LinearLayout) rootView.findViewById(R.id.linMakeAnOff);
        linContactPanel = (LinearLayout) rootView.findViewById(R.id.linContactPanel);
        linBidList = (LinearLayout) rootView.findViewById(R.id.linBidList);

        txtTop = (TextView) rootView.findViewById(R.id.txtTop);
        txtPrice = (TextView) rootView.findViewById(R.id.txtPrice);
        txtSoldBy = (TextView) rootView.findViewById(R.id.txtSoldBy);
        txtTime = (TextView) rootView.findViewById(R.id.txtTime);
        txtMAO = (TextView) rootView.findViewById(R.id.txtMAO);
        txtTimeOut = (TextView) rootView.findViewById(R.id.txtTimeOut);
        txtRemaining = (TextView) rootView.findViewById(R.id.txtRemaining);
        txtDetailHTML = (TextView) rootView.findViewById(R.id.txtDetailHTML);
        txtDayHourCount = (TextView) rootView.findViewById(R.id.txtDayHourCount);
        txtDayHourText = (TextView) rootView.findViewById(R.id.txtDayHourText);
        txtEditBtn = (TextView) rootView.findViewById(R.id.txtEditBtn);
        txtChat = (TextView) rootView.findViewById(R.id.txtChat);

        relTopPagerView = (RelativeLayout) rootView.findViewById(R.id.relTopPagerView);
        relativeLayout2 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);

        pagerNew = (ViewPager) rootView.findViewById(R.id.pagerNew);

        scrollGalleryView = (ScrollGalleryView) rootView.findViewById(R.id.scroll_gallery_view);
        webView = (WebView) rootView.findViewById(R.id.webView);
        // A zero ARGB value makes the WebView fully transparent, so the fragment background shows
        // behind the HTML.
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setJavaScriptEnabled(true);
        // Hides the WebView from page start until the page finishes, so a half-rendered page is
        // not shown.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
            }
        });

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        // Applies the Roboto face from assets through the helper, starting at the root view group.
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        list = new ArrayList<objAdPostK>();
        curObj = new objAdPostK();
        curPos = 0;

        args = new Bundle();
        // The caller must supply arguments holding a "list" parcelable array list and an int
        // "fromFragNum". A null bundle or an empty list makes the following lines throw.
        args = getArguments();

        list = args.getParcelableArrayList("list");

        fromFragNum = args.getInt("fromFragNum");

        curObj = list.get(curPos);

        // Passing false suppresses the no-internet toast, so the view count is skipped silently
        // when offline.
        if (isNetworkAvailableK3(false)) {
            AddCount();
        }

        // Setting height of pager view relative to screen
        relTopPagerView.getLayoutParams().height = (int) ((MasterAct_IWK.screenWidthK / 1.75));

        Log.i("fromFragNum", "" + fromFragNum);

        // Must run after every findViewById above, because it writes into those views.
        setUpDetailK();

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        linMakeAnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The make-offer, bid-list and edit handlers share one pattern: a logged-in user
                // goes on to the screen with the full list, and anyone else is sent to sign-in.
                if (MasterAct_IWK.tempMaster.isLoginK()) {
                    MasterAct_IWK.tempMaster.fireMakeAnOffK(list);
                } else {
                    MasterAct_IWK.tempMaster.fireSignInK();
                }
            }
        });
        linBidList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MasterAct_IWK.tempMaster.isLoginK()) {
                    MasterAct_IWK.tempMaster.fireAuctionOfferK(list);
                } else {
                    MasterAct_IWK.tempMaster.fireSignInK();
                }
            }
        });
        imgFavStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the host activity's connectivity check with the toast enabled, then the
                // login check, before the favourite toggle request.
                if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)) {
                    if (MasterAct_IWK.tempMaster.isLoginK()) {
                        kttpFavUnfavK(curObj.getAdv_id());
                    } else {
                        MasterAct_IWK.tempMaster.fireSignInK();
                    }
                }
            }
        });
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call, SMS and mail hand the seller's phone number or email from curObj to the
                // host activity without a login check.
                MasterAct_IWK.tempMaster.callKroid(curObj.getUser_mobile());
            }
        });
        imgSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.shareSMSKroid(curObj.getUser_mobile());
            }
        });

        imgMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.sendEmailKroid(curObj.getUser_email());
            }
        });

        imgAbuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting needs a login and goes through a yes/no confirmation before any
                // request is sent.
                if (MasterAct_IWK.tempMaster.isLoginK()) {
                    reportAbusePopK3();
                } else {
                    MasterAct_IWK.tempMaster.fireSignInK();
                }
            }
        });

        pagerNew.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int pageNum) {
                // Highlights the dot matching the selected page and whitens the other four. For
                // example, page 2 colours imgIndi3. Pages beyond 4 leave the dots unchanged.
                switch (pageNum) {
                    case 0: {
                        imgIndi1.setImageResource(R.drawable.cir_appclr);
                        imgIndi2.setImageResource(R.drawable.cir_white);
                        imgIndi3.setImageResource(R.drawable.cir_white);
                        imgIndi4.setImageResource(R.drawable.cir_white);
                        imgIndi5.setImageResource(R.drawable.cir_white);
                    }
                    break;
                    case 1: {
                        imgIndi1.setImageResource(R.drawable.cir_white);
                        imgIndi2.setImageResource(R.drawable.cir_appclr);
                        imgIndi3.setImageResource(R.drawable.cir_white);
                        imgIndi4.setImageResource(R.drawable.cir_white);
                        imgIndi5.setImageResource(R.drawable.cir_white);
                    }
                    break;
                    case 2: {
                        imgIndi1.setImageResource(R.drawable.cir_white);
                        imgIndi2.setImageResource(R.drawable.cir_white);
                        imgIndi3.setImageResource(R.drawable.cir_appclr);
                        imgIndi4.setImageResource(R.drawable.cir_white);
                        imgIndi5.setImageResource(R.drawable.cir_white);
                    }
                    break;
                    case 3: {
                        imgIndi1.setImageResource(R.drawable.cir_white);
                        imgIndi2.setImageResource(R.drawable.cir_white);
                        imgIndi3.setImageResource(R.drawable.cir_white);
                        imgIndi4.setImageResource(R.drawable.cir_appclr);
                        imgIndi5.setImageResource(R.drawable.cir_white);
                    }
                    break;
                    case 4: {
                        imgIndi1.setImageResource(R.drawable.cir_white);
                        imgIndi2.setImageResource(R.drawable.cir_white);
                        imgIndi3.setImageResource(R.drawable.cir_white);
                        imgIndi4.setImageResource(R.drawable.cir_white);
                        imgIndi5.setImageResource(R.drawable.cir_appclr);
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        txtEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MasterAct_IWK.tempMaster.isLoginK()) {
                    MasterAct_IWK.tempMaster.fireUpdateAdK(list);
                } else {
                    MasterAct_IWK.tempMaster.fireSignInK();
                }
            }
        });
        txtChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the chat target in a static model shared through appSetter_IWK before the
                // chat screen opens. The sender is the logged-in user id, or an empty string when
                // none is stored, and the receiver is the ad owner.
                appSetter_IWK.chat_list_model = new Chat_List_Model();
                appSetter_IWK.chat_list_model.setFrom_user_id(spiwk.getString("keyuserid", ""));
                appSetter_IWK.chat_list_model.setTo_user_id(curObj.getUser_id());
                appSetter_IWK.chat_list_model.setFname(curObj.getPost_by_fname());
                appSetter_IWK.chat_list_model.setAdv_id(curObj.getAdv_id());
                // The bottom ads are hidden before the chat screen is fired.
                MasterAct_IWK.tempMaster.hideBottomAdsK();
                MasterAct_IWK.tempMaster.fireChatKD();
            }
        });
        return rootView;
    }

    /**
     * Opens the gallery at the pager's current index. The indices line up because both lists start
     * with the video when there is one. For example, with a video, pager item 0 is the video
     * thumbnail and gallery item 0 is the video itself.
     */
    public void openGallery() {
        scrollGalleryView.setVisibility(View.VISIBLE);
        scrollGalleryView.setCurrentItem(pagerNew.getCurrentItem());
        MasterAct_IWK.tempMaster.hideBottomAdsK();
    }

    /**
     * Returns false when a visible gallery was just closed, meaning the back action was consumed
     * here. Returns true otherwise. Closing also reloads the bottom banner for the ad's category
     * and sub-category, undoing openGallery's hiding of the ads.
     */
    public boolean backer() {
        boolean flag = true;
        if (scrollGalleryView.getVisibility() == View.VISIBLE) {
            flag = false;
            scrollGalleryView.setVisibility(View.GONE);
            MasterAct_IWK.tempMaster.kttpBannerBottomK(curObj.getCategory_id(), curObj.getSub_cat_id());
        }
        return flag;
    }

    /**
     * Fills every visible field from curObj and switches the layout between an auction and a
     * regular ad, and between the owner and another user. It relies on the views bound in
     * onCreateView and on spiwk.
     */
    public void setUpDetailK() {
        // Only the exact string "1" marks the ad as a favourite. Any other value shows the white
        // star.
        changeFavoriteK(curObj.getYoulike().equals("1") ? true : false);
        // country_ids is parsed as a 1-based number and shifted to a 0-based currency index. For
        // example, "3" selects index 2. A non-numeric value throws NumberFormatException.
        txtPrice.setText(curObj.getPrice() + " " + MasterAct_IWK.countryOBJ.getCurrencyEnK(Integer.parseInt(curObj.getCountry_ids()) - 1));
        txtSoldBy.setText(curObj.getPost_by_fname());
        ArrayList<String> bid_data = curObj.getBid_data();
        String direction, html;
        // Only the language value "ar" lays the HTML out right-aligned. The default "en-us" and
        // every other value give left.
        direction = spiwk.getString("keysellanguage" ,"en-us").equals("ar") ? "right" : "left";
        // With at least one bid, the first bid entry is passed into the HTML template. Without
        // bids, the template variant that takes no bid is used.
        if( bid_data.size() != 0 ) {
            html = MasterAct_IWK.tempMaster.getDetailHTMLK(curObj.getTitle(),
                    curObj.getDescription(),
                    direction,
                    bid_data.get(0) );
        }else{
            html = MasterAct_IWK.tempMaster.getDetailHTMLK_without_bid(curObj.getTitle(),curObj.getDescription(),direction);
        }
        // Loads the generated HTML with an empty base URL and history URL, using the UTF-8
        // text/html constants.
        webView.loadDataWithBaseURL("", html, mimeType, encoding, "");
        objTimeKroid oTime = new objTimeKroid();
        oTime = MasterAct_IWK.tempMaster.getTimeDifferenceKroid(curObj.getAd_created_date_new());

        // Picks the coarsest unit that is non-zero. Days win over hours, and hours over minutes.
        // Within days, a week count above 3 switches to weeks. For example, 30 days with
        // getTotal_week 4 shows "4w ago", while 10 days with 1 week shows "10d ago". Zero minutes
        // shows the "just now" string.
        if (Integer.parseInt(oTime.getDay()) > 0) {
            if (oTime.getTotal_week() > 3) {
                txtTime.setText(oTime.getTotal_week() + "w ago");
            } else {
                txtTime.setText(oTime.getDay() + "d ago");
            }
        } else {
            if (Integer.parseInt(oTime.getHour()) > 0) {
                txtTime.setText(oTime.getHour() + "h ago");
            } else {
                if (Integer.parseInt(oTime.getMinute()) > 0) {
                    txtTime.setText(oTime.getMinute() + "m ago");
                } else {
                    txtTime.setText(getResources().getString(R.string.str_Justnow));
                }
            }
        }
        // A non-empty video name puts the placeholder "video_thumb" before the image names. The
        // combined string is split on commas, with surrounding whitespace removed. For example,
        // video "v.mp4" and images "a.jpg, b.jpg" give [video_thumb, a.jpg, b.jpg].
        String videoimg = "";
        if (curObj.getVideo().length() != 0) {
            videoimg = "video_thumb,";
        }
        videoimg = videoimg + curObj.getImages();
        List<String> items = Arrays.asList(videoimg.split("\\s*,\\s*"));
        // The adapter receives the raw names plus the video name.
        adapter = new ViewPagerAdapter(getActivity(), items, curObj.getVideo());
        pagerNew.setAdapter(adapter);
        // One item shows no dots. Two to five items show that many dots, with the first
        // highlighted to match pager position 0. More than five items leave the dots untouched.
        switch (items.size()) {
            case 0: {
                imgIndi1.setVisibility(View.GONE);
                imgIndi2.setVisibility(View.GONE);
                imgIndi3.setVisibility(View.GONE);
                imgIndi4.setVisibility(View.GONE);
                imgIndi5.setVisibility(View.GONE);
            }
            break;
            case 1: {
                imgIndi1.setVisibility(View.GONE);
                imgIndi2.setVisibility(View.GONE);
                imgIndi3.setVisibility(View.GONE);
                imgIndi4.setVisibility(View.GONE);
                imgIndi5.setVisibility(View.GONE);
            }
            break;
            case 2: {
                imgIndi1.setVisibility(View.VISIBLE);
                imgIndi1.setImageResource(R.drawable.cir_appclr);
                imgIndi2.setVisibility(View.VISIBLE);
                imgIndi2.setImageResource(R.drawable.cir_white);
                imgIndi3.setVisibility(View.GONE);
                imgIndi4.setVisibility(View.GONE);
                imgIndi5.setVisibility(View.GONE);
            }
            break;
            case 3: {
                imgIndi1.setVisibility(View.VISIBLE);
                imgIndi1.setImageResource(R.drawable.cir_appclr);
                imgIndi2.setVisibility(View.VISIBLE);
                imgIndi2.setImageResource(R.drawable.cir_white);
                imgIndi3.setVisibility(View.VISIBLE);
                imgIndi3.setImageResource(R.drawable.cir_white);
                imgIndi4.setVisibility(View.GONE);
                imgIndi5.setVisibility(View.GONE);
            }
            break;
            case 4: {
                imgIndi1.setVisibility(View.VISIBLE);
                imgIndi1.setImageResource(R.drawable.cir_appclr);
                imgIndi2.setVisibility(View.VISIBLE);
                imgIndi2.setImageResource(R.drawable.cir_white);
                imgIndi3.setVisibility(View.VISIBLE);
                imgIndi3.setImageResource(R.drawable.cir_white);
                imgIndi4.setVisibility(View.VISIBLE);
                imgIndi4.setImageResource(R.drawable.cir_white);
                imgIndi5.setVisibility(View.GONE);
            }
            break;
            case 5: {
                imgIndi1.setVisibility(View.VISIBLE);
                imgIndi1.setImageResource(R.drawable.cir_appclr);
                imgIndi2.setVisibility(View.VISIBLE);
                imgIndi2.setImageResource(R.drawable.cir_white);
                imgIndi3.setVisibility(View.VISIBLE);
                imgIndi3.setImageResource(R.drawable.cir_white);
                imgIndi4.setVisibility(View.VISIBLE);
                imgIndi4.setImageResource(R.drawable.cir_white);
                imgIndi5.setVisibility(View.VISIBLE);
                imgIndi5.setImageResource(R.drawable.cir_white);
            }
            break;
            default:
                break;
        }


        // With a video, the first item is the video thumbnail and is left out of the image gallery
        ArrayList<String> images = new ArrayList<String>();
        // Each kept name is prefixed with the big-photo URL base. When a video exists, index 0 is
        // the placeholder and is skipped, so only real image names become URLs.
        for (int io = 0; io < items.size(); io++) {
            if (curObj.getVideo().length() == 0) {
                images.add(serviceMasterIWK.urlPreAdPhotoBig + items.get(io));
            } else {
                if (io != 0)
                    images.add(serviceMasterIWK.urlPreAdPhotoBig + items.get(io));
            }
        }
        // Each image URL is wrapped in a Picasso-based loader entry for the gallery.
        List<MediaInfo> infos = new ArrayList<>(images.size());
        for (String url : images) {
            infos.add(MediaInfo.mediaLoader(new PicassoImageLoader(url)));
        }
        // With a video, the gallery gets the video loader first, built from the video URL base
        // with a default thumbnail, followed by the images. That order keeps gallery indices
        // aligned with the pager.
        if (curObj.getVideo().length() != 0) {
            scrollGalleryView
                    .setThumbnailSize(100)
                    .setZoom(true)
                    .setFragmentManager(MasterAct_IWK.tempMaster.getSupportFragmentManager())
                    .addMedia(MediaInfo.mediaLoader(new DefaultVideoLoader(serviceMasterIWK.urlPreAdVideo + curObj.getVideo(), R.mipmap.default_video)))
                    .addMedia(infos);
        } else {
            scrollGalleryView
                    .setThumbnailSize(100)
                    .setZoom(true)
                    .setFragmentManager(MasterAct_IWK.tempMaster.getSupportFragmentManager())
                    .addMedia(infos);
        }

        // An auction shows the bid icon and the make-offer button and hides the contact panel. The
        // bid list starts hidden and is shown further down only for the owner.
        if (curObj.getAd_type().equals("auction")) {
            txtTop.setText(getResources().getString(R.string.strcap_AUC_DETAIL));
            imgBid.setVisibility(View.VISIBLE);
            linMakeAnOff.setVisibility(View.VISIBLE);
            linContactPanel.setVisibility(View.GONE);
            linBidList.setVisibility(View.GONE);
            objTimeKroid oACD = new objTimeKroid();
            oACD = MasterAct_IWK.tempMaster.getAuctionCountDownKroid(curObj.getAd_created_date_new());
            int totalHour, totalMnt, totalTime;
            // Converts the countdown into total minutes. For example, 1 day, 5 hours and 30
            // minutes gives totalHour 29 and totalTime 29 × 60 + 30 = 1770.
            totalHour = (Integer.parseInt(oACD.getDay()) * 24) + (Integer.parseInt(oACD.getHour()));
            totalMnt = Integer.parseInt(oACD.getMinute());
            totalTime = totalHour * 60 + totalMnt;

            // Remaining time is shown only when under 48 hours
            if (totalTime < 2880 && totalTime > 0) {
                // Hours are shown whenever totalHour is non-zero, so 1770 minutes shows "29"
                // hours. 0 hours and 45 minutes shows "45" minutes. A total of zero or below, or
                // of 2880 and above, hides the counter and shows the time-out label instead.
                if (totalHour == 0 && totalMnt > 0) {
                    txtDayHourCount.setText("" + totalMnt);
                    txtDayHourText.setText(getResources().getString(R.string.str_Minutess));
                } else {
                    txtDayHourCount.setText("" + totalHour);
                    txtDayHourText.setText(getResources().getString(R.string.str_Hours));
                }
            } else {
                txtDayHourCount.setVisibility(View.GONE);
                txtDayHourText.setVisibility(View.GONE);
                txtRemaining.setVisibility(View.GONE);
                txtTimeOut.setVisibility(View.VISIBLE);
            }
            // The owner sees the bid list and the total-offer label. The edit button depends on
            // the time-out label's visibility left by the branch above, so it appears only when
            // that branch did not mark the auction as timed out. Other users get the chat button.
            if (curObj.getUser_id().equals(spiwk.getString("keyuserid", ""))) {
                linBidList.setVisibility(View.VISIBLE);
                txtMAO.setText(getResources().getString(R.string.str_TotalOffer));
                if (txtTimeOut.getVisibility() == View.GONE)
                    txtEditBtn.setVisibility(View.VISIBLE);
            } else {
                txtChat.setVisibility(View.VISIBLE);
            }
        } else {
            // A regular ad shows the contact panel with no bid or offer controls. The owner gets
            // the edit button and relativeLayout2 is hidden. Anyone else gets the chat button.
            txtTop.setText(getResources().getString(R.string.strcap_DETAIL));
            imgBid.setVisibility(View.GONE);
            linMakeAnOff.setVisibility(View.GONE);
            linContactPanel.setVisibility(View.VISIBLE);
            linBidList.setVisibility(View.GONE);
            if (curObj.getUser_id().equals(spiwk.getString("keyuserid", ""))) {
                relativeLayout2.setVisibility(View.GONE);
                txtEditBtn.setVisibility(View.VISIBLE);
            } else {
                txtChat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Casts the resource drawable to BitmapDrawable, so a resource that is not a bitmap throws
     * ClassCastException.
     */
    private Bitmap toBitmap(int image) {
        return ((BitmapDrawable) getResources().getDrawable(image)).getBitmap();
    }

    /**
     * true shows the filled star and false shows the white one. Both setUpDetailK and the
     * favourite response use this to keep the star in step with curObj.
     */
    public void changeFavoriteK(boolean action) {
        if (action) {
            imgFavStar.setImageResource(R.drawable.starlv);
        } else {
            imgFavStar.setImageResource(R.drawable.starwht);
        }
    }

    /**
     * The same endpoint is called whether the ad is being added or removed. The server's reply
     * decides the new state, not the star currently shown.
     */
    public void kttpFavUnfavK(String advs_id) {
        String url = serviceMasterIWK.getFavUnfavURL(spiwk.getString("keyuserid", ""), advs_id);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            // The progress dialog is created with the handler and blocks input, because it is not
            // cancelable, from onStart until onFinish. onFinish follows both success and failure,
            // so the dialog is dismissed either way.
            ProgressDialog pd = new ProgressDialog(getActivity());
            // Kept for the answer, which may come after the fragment has left its activity.
            Context ctx = getActivity();

            @Override
            public void onStart() {
                super.onStart();
                pd.setMessage("Please wait...");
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
                // A failed request is only logged, so the star and curObj keep their previous
                // state.
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try {
                    // On status "1", the ad counts as favourited only when the message equals
                    // "Sussesfully Added" exactly. Any other message counts as removed. The star,
                    // curObj's youlike value and FavoritesFrag_IWK.isLoadFav are then updated
                    // together.
                    if (jobject.getString("status").equals("1")) {
                        boolean isfav = false;
                        if (jobject.getString("message").equals("Sussesfully Added")) {
                            isfav = true;
                        } else {
                            isfav = false;
                        }
                        changeFavoriteK(isfav);
                        curObj.setYoulike(isfav ? "1" : "0");
                        FavoritesFrag_IWK.isLoadFav = false;
                    } else {
                        // A status other than "1" shows the server's "msg" text. A missing key
                        // ends in the JSONException branch, which only prints the stack trace.
                        Toast.makeText(ctx, jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the abuse report with an empty message argument, behind the same blocking progress
     * dialog as the favourite request.
     */
    public void kttpReportAbuseK(String advs_id) {
        String url = serviceMasterIWK.getReportAbuseURL(spiwk.getString("keyuserid", ""), advs_id, "");//msg empty
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            ProgressDialog pd = new ProgressDialog(getActivity());
            // Kept for the answer, which may come after the fragment has left its activity.
            Context ctx = getActivity();

            @Override
            public void onStart() {
                super.onStart();
                pd.setMessage("Please wait...");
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
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try {
                    // Status "1" shows the localized success text through the stored context. Any
                    // other status shows the server's "msg".
                    if (jobject.getString("status").equals("1")) {
                        Toast.makeText(ctx, ctx.getString(R.string.str_AbuseSuccess), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ctx, jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed from outside, so the user must choose. Yes reports the
     * current ad, and No only closes the dialog.
     */
    public void reportAbusePopK3() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.poptitleabuse));
        alert.setPositiveButton(getResources().getString(R.string.popyes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                kttpReportAbuseK(curObj.getAdv_id());
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.popno), null);
        alert.show();
    }
    /**
     * The view-count URL is the main base plus the AddCount path plus the ad id. The response body
     * is only logged, and a failure is ignored.
     */
    public void AddCount() {
        client = new AsyncHttpClient();
        final String url = serviceMasterIWK.urlPreMAIN + serviceMasterIWK.AddCount + curObj.getAdv_id();
        Log.i("url", url);
        client.get(getActivity(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the response bytes with the platform default charset, only for logging.
                String response = new String(responseBody);
                Log.i("response", response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (client != null) {
            // Cancels only requests made through client, which means the view-count request.
            // Passing false lets a request that is already running finish.
            client.cancelRequests(getActivity(), false);
        }
    }
    /**
     * Returns true only when an active network exists and reports itself connected. When isShow is
     * true, a "no internet" toast is shown in every other case.
     */
    public boolean isNetworkAvailableK3(boolean isShow) {
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            flag = true;
        } else {
            if(isShow)
                Toast.makeText(getActivity(), getResources().getString(R.string.str_Internet_Req), Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
}
