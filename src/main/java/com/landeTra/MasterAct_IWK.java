/*
 * Hosts every screen of the app as fragments swapped into one container, and keeps shared state in
 * static fields that those screens read and write. Each fire method sets curFragNum, builds a
 * fragment with its arguments and passes it to replaceNorbeVan for a root screen (tag ending in
 * "1") or replaceToBackStackNorbeVan for a stacked screen (tag ending in "2"). onBackPressed reads
 * the tag of the fragment in the container to choose between closing the video overlay or popup,
 * popping, or asking to exit. The activity also fetches the category tree and the bottom banner
 * over HTTP, plays video in an overlay, computes time spans, builds detail HTML and runs logout
 * through the GCM registration id. onCreate must run first, because it sets tempMaster, the
 * preferences and the view fields that everything else uses.
 */
package com.landeTra;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.zaldeRel.appSetter_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.norbeVan.AddPostAuctionFrag_IWK;
import com.norbeVan.AddPostFrag_IWK;
import com.norbeVan.AdvertisementFrag_IWK;
import com.norbeVan.AuctionFrag_IWK;
import com.norbeVan.AuctionOffersFrag_IWK;
import com.norbeVan.Chat_List_Fragment;
import com.norbeVan.Chat_Screen_Fragment;
import com.norbeVan.CompanyFrag_IWK;
import com.norbeVan.DetailFrag_IWK;
import com.norbeVan.EditFrag_IWK;
import com.norbeVan.FavoritesFrag_IWK;
import com.norbeVan.HistoryFrag_IWK;
import com.norbeVan.HomeFrag_IWK;
import com.norbeVan.IndividualFrag_IWK;
import com.norbeVan.InfoFrag_IWK;
import com.norbeVan.MakeAnOfferFrag_IWK;
import com.norbeVan.MoreFrag_IWK;
import com.norbeVan.OffersFrag_IWK;
import com.norbeVan.PaymentFrag_IWK;
import com.norbeVan.ProfileFrag_IWK;
import com.norbeVan.PurchaseFrag_IWK;
import com.norbeVan.ResetPassFrag_IWK;
import com.norbeVan.ResultListFrag_IWK;
import com.norbeVan.Search_Fragment;
import com.norbeVan.SettingsFrag_IWK;
import com.norbeVan.SignInFrag_IWK;
import com.norbeVan.SignUpFrag_IWK;
import com.norbeVan.UpdatePostFrag_IWK;
import com.google.android.gcm.GCMRegistrar;
import com.kroid.residemenu.ResideMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.miriVo.countryDataK;
import com.miriVo.objAdPostK;
import com.miriVo.objBannerK;
import com.miriVo.objCatK;
import com.miriVo.objTimeKroid;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterAct_IWK extends AppCompatActivity {
    /**
     * Filled only by kttpCategoryK. itemCatMaster holds every entry, and itemCat holds those with
     * parent_id "0". itemCatIndi and itemCatComp are subsets of itemCat chosen by type_of.
     * itemSubCat holds non-root entries with as_leaf "0", and itemLeafCat holds the other non-root
     * entries. Being static, they outlive restartActivityK, and onCreate refetches only while
     * itemCatMaster is null.
     */
    public static ArrayList<objCatK> itemCatMaster, itemCat, itemSubCat, itemLeafCat, itemCatIndi, itemCatComp;
    /**
     * screenWidthK and screenHeightK are the display size in pixels, taken in onCreate. curFragNum
     * numbers the screen most recently opened by a fire method. Several fire methods compare
     * against it to skip reopening the same screen, and onCreate resets it to 0.
     */
    public static int screenWidthK, screenHeightK, curFragNum;
    /**
     * Each field holds the instance most recently created by its fire method, so other classes can
     * reach the live screen through it. A later fire call replaces the reference even when the old
     * instance is still on the back stack.
     */
    public static AuctionOffersFrag_IWK aucOffFrag;
    public static AuctionFrag_IWK auctionFrag;
    public static ResetPassFrag_IWK resetPFrag;
    public static HomeFrag_IWK homeFrag;
    public static AddPostFrag_IWK addPostFrag;
    public static AddPostAuctionFrag_IWK addPostAucFrag;
    public static ResultListFrag_IWK resultLFrag;
    public static Search_Fragment search_fragment;
    public static Chat_List_Fragment chat_list_fragment;
    public static Chat_Screen_Fragment chat_screen_fragment;
    public static IndividualFrag_IWK individualFrag;
    public static DetailFrag_IWK detailFrag;
    public static MakeAnOfferFrag_IWK makeAnOffFrag;
    public static CompanyFrag_IWK companyFrag;
    public static MoreFrag_IWK moreFrag;
    public static OffersFrag_IWK offersFrag;
    public static ProfileFrag_IWK profileFrag;
    public static AdvertisementFrag_IWK adsFrag;
    public static EditFrag_IWK editFrag;
    public static UpdatePostFrag_IWK updateAdFrag;
    public static SettingsFrag_IWK settFrag;
    public static SignInFrag_IWK signInFrag;
    public static SignUpFrag_IWK signUpFrag;
    public static HistoryFrag_IWK historyFrag;
    public static PurchaseFrag_IWK purchaseFrag;
    public static PaymentFrag_IWK paymentFrag;
    public static FavoritesFrag_IWK favoFrag;
    public static InfoFrag_IWK infoFrag;
    /**
     * When true, showBottomAdsK keeps the banner hidden, and a banner response without status "1"
     * hides any banner already shown.
     */
    public static boolean bottomBannerHardLock;

    /**
     * Set to the running activity in onCreate, giving static access to it from code outside this
     * class.
     */
    public static MasterAct_IWK tempMaster;

    public static countryDataK countryOBJ;
    /**
     * The banner currently shown at the bottom. It starts as an empty objBannerK and is replaced
     * on each successful kttpBannerBottomK response. The popup, call, SMS and browser handlers all
     * read their URL and phone from it.
     */
    objBannerK oAdCurrent;

    public static int homeH, refWidthK = 720, refHeightK = 1280;
    /**
     * plusEncode is the percent-encoded form of a plus sign, for building query strings.
     */
    public static String charsetUTF8="UTF-8", plusEncode="%2B";
    public ResideMenu resideMenu;
    SharedPreferences.Editor edtr;
    SharedPreferences spiwk;
    /**
     * Uses a fixed US locale so digits format and parse the same on every device. No time zone is
     * set, so the device default applies. Both time-span methods share this one instance.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);

    /**
     * Millisecond units for getDifferenceKroid, each built from the previous one. For example,
     * daysInMilli = 1000 × 60 × 60 × 24 = 86,400,000.
     */
    long secondsInMilli = 1000;
    long minutesInMilli = secondsInMilli * 60;
    long hoursInMilli = minutesInMilli * 60;
    long daysInMilli = hoursInMilli * 24;

    /**
     * Pixel sizes shared with other screens. Only _16dp and _8dp are assigned here, from dimension
     * resources.
     */
    public static int _52dp, _32dp, _2dp, _8dp, _16dp, _56dp, _w, _h, acotionBh;
    LinearLayout linBottomMaster;
    ImageView imgAds;
    RelativeLayout relVDOview, PopupLayOut;
    VideoView myVideo;
    ProgressBar progressBar;
    ImageView ImageBig, CallIcon, SmsIcon, BrowserIcon;
    /**
     * Set by getDensityKroid: 3 for low through xhigh density, 2 for xxhigh and 1 for xxxhigh. Any
     * other density leaves the previous value, which is 0 on first use.
     */
    public static int BitmapImageOption;
    private ScrollGalleryView scrollGalleryView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_act_iwk);

        // Preferences file that holds the session keys (keyislogin, keyuserid), the language key
        // (keysellanguage) and the country number (keyselcountrynumber) read throughout this
        // class.
        spiwk = getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        // Assigned before any fragment is created below, so fragments can reach the activity
        // through tempMaster from their own lifecycle calls.
        tempMaster = this;
        countryOBJ = new countryDataK(this);
        oAdCurrent = new objBannerK();

        linBottomMaster = (LinearLayout) findViewById(R.id.linBottomMaster);
        imgAds = (ImageView) findViewById(R.id.imgAds);
        relVDOview = (RelativeLayout) findViewById(R.id.relVDOview);
        myVideo = (VideoView) findViewById(R.id.myVideo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        PopupLayOut = (RelativeLayout) findViewById(R.id.PopupLayOut);
        ImageBig = (ImageView) findViewById(R.id.ImageBig);
        CallIcon = (ImageView) findViewById(R.id.CallIcon);
        SmsIcon = (ImageView) findViewById(R.id.SmsIcon);
        BrowserIcon = (ImageView) findViewById(R.id.BrowserIcon);

        Typeface.createFromAsset(getAssets(), "fonts/roboto_r.otf");

        // getDimension converts the resource to pixels for the current density, and the int cast
        // drops any fraction.
        _16dp = (int) getResources().getDimension(R.dimen._16dp);
        _8dp = (int) getResources().getDimension(R.dimen._8dp);

        Bundle extras = getIntent().getExtras();

        Point size = new Point();
        MasterAct_IWK.this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidthK = size.x;
        screenHeightK = size.y;

        // Must follow the preference and view lookups above, because setUpMenuKroid reads
        // keysellanguage and resizes linBottomMaster.
        setUpMenuKroid();
        getDensityKroid();

        // Reset to 0 so the "already showing" checks in fireHomeK, fireMoreK and fireInboxKD never
        // skip the first screen of a new instance.
        this.curFragNum = 0;

        // The launch extras pick the first screen. fromIntentMaster "home" opens the home root,
        // "setting" opens the more screen with isChange true, and fromnoti opens the chat list.
        // Any other value adds no fragment. restartActivityK is the shown source of
        // fromIntentMaster.
        if (extras.containsKey("fromIntentMaster")) {
            String fromMs = extras.getString("fromIntentMaster");
            if (fromMs.equals("home")) {
                fireHomeK();
            } else if (fromMs.equals("setting")) {
                fireMoreK(true);
            }
        }
        else if(extras.containsKey("fromnoti"))
        {
            fireInboxKD();
        }

        // Categories are fetched once per process; the network check passes false so a missing
        // connection is skipped without a toast.
        if (itemCatMaster == null) {
            if (isNetworkAvailableK3(false)) {
                kttpCategoryK();
            }
        }

        // A tap opens the large-image popup only when the current banner has a click URL. Setting
        // Is_popupOpen makes the next back press close the popup before anything else.
        imgAds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (oAdCurrent.getClick_url().length() != 0) {
                    appSetter_IWK.Is_popupOpen = true;
                    ImageLoader.getInstance().displayImage("http://media.example/bottembanner/" + oAdCurrent.getBanner_image(), ImageBig, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // Clears any background left from an earlier image as soon as the new
                            // load begins.
                            view.setBackgroundResource(0);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    // The popup is shown at once, before the image load finishes, so it may appear
                    // briefly without its picture.
                    PopupLayOut.setVisibility(View.VISIBLE);
                }

            }
        });

        CallIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!oAdCurrent.getPhone().equals("")) {
                    // The stored phone number carries no "+", so one is added. The call starts
                    // only when CALL_PHONE is granted; otherwise the tap asks for it.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + '+' + oAdCurrent.getPhone()));
                    callPhoneK(callIntent);

                } else
                    Toast.makeText(MasterAct_IWK.this, "Phone number not available", Toast.LENGTH_SHORT).show();

            }
        });

        // Builds an sms: URI with a '+' added in front of the stored number, matching the call
        // handler.
        SmsIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!oAdCurrent.getPhone().equals("")) {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", '+' + oAdCurrent.getPhone(), null));
                    startActivity(sendIntent);
                } else
                    Toast.makeText(MasterAct_IWK.this, "Phone number not available", Toast.LENGTH_SHORT).show();

            }
        });

        // Opens the banner's click URL in a browser; onClickBannerK ignores an empty URL.
        BrowserIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickBannerK(oAdCurrent.getClick_url());
            }
        });

    }

    /**
     * Creates the side menu and attaches it to this activity. For "en-us" swipe direction "1" is
     * disabled, otherwise direction "0". When the device has an on-screen navigation bar, the
     * bottom strip is pinned to the parent bottom with a bottom margin equal to the bar height.
     * With a height of 0 the layout file's own parameters stay.
     */
    private void setUpMenuKroid() {
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.55f);
        // disable swipe gesture
        if (spiwk.getString("keysellanguage", "").equals("en-us")) {
            resideMenu.setSwipeDirectionDisable("1");
        } else
            resideMenu.setSwipeDirectionDisable("0");

        int heightNav = getNavBarHeightKroid(this);
        Log.i("nav bar height", "" + heightNav);
        if (heightNav != 0) {
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            llp.setMargins(0, 0, 0, heightNav);
            linBottomMaster.setLayoutParams(llp);
        }


    }

    /**
     * For "en-us" it disables direction "1" and enables "0"; for any other stored value it does
     * the opposite. enableResideMenuK tests for "ar" instead, so a value such as "fr" enables "1"
     * here but "0" there.
     */
    public void EnableMenu() {
        if (spiwk.getString("keysellanguage", "").equals("en-us")) {
            resideMenu.setSwipeDirectionDisable("1");
            resideMenu.setSwipeDirectionEnable("0");
        } else {
            resideMenu.setSwipeDirectionDisable("0");
            resideMenu.setSwipeDirectionEnable("1");
        }
    }


    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    /**
     * A missing language key counts as "en-us", so the menu opens from direction "0" unless the
     * stored value is exactly "ar".
     */
    public void openResideMenuK() {
        if (spiwk.getString("keysellanguage", "en-us").equals("ar")) {
            resideMenu.openMenu("1");
        } else
            resideMenu.openMenu("0");
    }

    /**
     * Disables both swipe directions, so a swipe cannot open the menu until enableResideMenuK or
     * EnableMenu runs.
     */
    public void disableResideMenuK() {
        resideMenu.setSwipeDirectionDisable("1");
        resideMenu.setSwipeDirectionDisable("0");
    }

    public void enableResideMenuK() {
        if (spiwk.getString("keysellanguage", "en-us").equals("ar")) {
            resideMenu.setSwipeDirectionEnable("1");
        } else
            resideMenu.setSwipeDirectionEnable("0");
    }

    /**
     * Both callbacks are empty; opening and closing the menu trigger nothing in this class.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    @Override
    public void onBackPressed() {
        // Tag of the fragment now in container_main, which every later branch compares. A fragment
        // must be present there when back is pressed.
        String fragCurr = getSupportFragmentManager().findFragmentById(R.id.container_main).getTag();
        // The checks run in a fixed order: video overlay first, then the banner popup, then
        // fragment navigation. One press handles only the first that applies.
        if (isVDOshow()) {
            relVDOview.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            myVideo.stopPlayback();
            myVideo.suspend();


        } else if (appSetter_IWK.Is_popupOpen) {

            PopupLayOut.setVisibility(View.GONE);
            Intent int_change = new Intent("POP");
            sendBroadcast(int_change);
            appSetter_IWK.Is_popupOpen = false;

        } else {
            // On the individual or company root, back returns at once while isSubCatOpenK() is
            // false. Only when it is true does the press fall through to the root-screen handling
            // below, which ends in the exit dialog.
            if ((fragCurr.equals("individualFragment1") && !IndividualFrag_IWK.tempIndi.isSubCatOpenK())
                    || (fragCurr.equals("companyFragment1") && !CompanyFrag_IWK.tempCom.isSubCatOpenK())) {
                return;
            }
            // Tags ending in "1" are root screens added with replaceNorbeVan, which adds no
            // back-stack entry, so back offers to exit the app. Tags ending in "2" were added with
            // replaceToBackStackNorbeVan and are popped. The test uses contains, so every tag must
            // keep its digit only in the suffix.
            if (fragCurr.contains("1")) {

                // Closes the side menu if it is open before the exit handling that follows.
                if (resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                }


                if (fragCurr.equals("offersFragment1")) {

                    if (appSetter_IWK.Is_popupOpen) {
                        Intent int_change = new Intent("POP");
                        sendBroadcast(int_change);

                    }
                }
                if (fragCurr.equals("homeFragment1")) {
                    if (appSetter_IWK.Is_popupOpen) {
                        Intent int_change = new Intent("POP");
                        sendBroadcast(int_change);

                    }
                }

                if (appSetter_IWK.Is_popupOpen) {
                    PopupLayOut.setVisibility(View.GONE);
                    appSetter_IWK.Is_popupOpen = false;
                } else {
                    // Root screens have no back-stack entry to pop, so back asks for confirmation
                    // before finishing.
                    exitPopK3();
                }


            } else
            {
                // Tags with no "1" but a "2" are stacked screens, and each press pops at least one
                // entry. A tag containing neither digit does nothing here.
                if (fragCurr.contains("2")) {

                    // After a completed update, the load flags are cleared so list screens reload.
                    // Two entries are popped, which also removes the screen that opened the update
                    // form.
                    if (fragCurr.equals("updadFragment2")) {
                        if (UpdatePostFrag_IWK.isUpdate) {
                            resetStaticsK();
                            getSupportFragmentManager().popBackStack();
                            getSupportFragmentManager().popBackStack();
                        } else {
                            getSupportFragmentManager().popBackStack();
                        }
                    } else if (fragCurr.equals("detailFragment2")) {
                        // The detail fragment's backer() decides; when it returns false, the
                        // fragment has consumed the press and nothing is popped.
                        if (DetailFrag_IWK.tempDetail.backer())
                            getSupportFragmentManager().popBackStack();

                    } else if (fragCurr.equals("signinFragment2")) {
                        // Sign-in opened from the detail screen pops two entries, removing the
                        // detail screen along with sign-in.
                        if (SignInFrag_IWK.isFromDetail) {
                            getSupportFragmentManager().popBackStack();
                            getSupportFragmentManager().popBackStack();
                        } else {
                            getSupportFragmentManager().popBackStack();
                        }
                    } else
                        getSupportFragmentManager().popBackStack();

                    // When the screen left on top is a root screen, swiping to the menu is enabled
                    // again.
                    if (getSupportFragmentManager().findFragmentById(R.id.container_main).getTag().contains("1")) {
                        enableResideMenuK();
                    }
                }
            }
        }

    }

    /**
     * Skips when home is already the current screen. Otherwise it installs a new home fragment as
     * a root with no back-stack entry. Methods that check curFragNum first (numbers 1–7, 15–17 and
     * 26) follow this pattern.
     */
    public void fireHomeK() {
        if (curFragNum != 1) {
            curFragNum = 1;
            homeFrag = new HomeFrag_IWK();

            replaceNorbeVan(homeFrag, "homeFragment1");
        }
    }

    /**
     * The adType string goes to the fragment as argument "adType".
     */
    public void fireAddPostK(String adType) {
        if (curFragNum != 2) {
            curFragNum = 2;
            addPostFrag = new AddPostFrag_IWK();
            Bundle args = new Bundle();
            args.putString("adType", adType);
            addPostFrag.setArguments(args);

            replaceNorbeVan(addPostFrag, "addpostFragment1");
        }
    }

    public void fireIndividualK() {
        if (curFragNum != 3) {
            curFragNum = 3;
            individualFrag = new IndividualFrag_IWK();

            replaceNorbeVan(individualFrag, "individualFragment1");
        }
    }

    public void fireCompanyK() {
        if (curFragNum != 4) {
            curFragNum = 4;
            companyFrag = new CompanyFrag_IWK();

            replaceNorbeVan(companyFrag, "companyFragment1");
        }
    }

    public void fireAuctionK() {
        if (curFragNum != 5) {
            curFragNum = 5;
            auctionFrag = new AuctionFrag_IWK();
            // Clears the auction load flag so the new fragment fetches its data rather than
            // keeping an earlier result.
            AuctionFrag_IWK.isLoadAuc = false;

            replaceNorbeVan(auctionFrag, "auctionFragment1");
        }
    }

    public void fireOffersK() {
        if (curFragNum != 6) {
            curFragNum = 6;
            offersFrag = new OffersFrag_IWK();
            // Same reset as in fireAuctionK, for the offers flag. resetStaticsK does not touch
            // this flag.
            OffersFrag_IWK.isLoadOffer = false;

            replaceNorbeVan(offersFrag, "offersFragment1");
        }
    }

    public void fireInboxKD() {
        // Checks only keyislogin, not the user id that isLoginK also requires. When logged out, it
        // starts SignInIWK and finishes this activity, so no chat screen is added.
        if (spiwk.getBoolean("keyislogin", false)) {
            if (curFragNum != 26) {
                curFragNum = 26;
                chat_list_fragment = new Chat_List_Fragment();
                replaceNorbeVan(chat_list_fragment, "Chat_List_Fragment1");


            }
        }
        else
        {
            Intent loginIntent = new Intent(MasterAct_IWK.this, SignInIWK.class);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * The isChange flag is handed to the fragment as an argument; onCreate passes true when
     * launched with "setting".
     */
    public void fireMoreK(boolean isChange) {
        if (curFragNum != 7) {
            curFragNum = 7;
            moreFrag = new MoreFrag_IWK();
            Bundle args = new Bundle();
            args.putBoolean("isChange", isChange);
            moreFrag.setArguments(args);

            replaceNorbeVan(moreFrag, "moreFragment1");
        }
    }
    /**
     * No curFragNum check precedes the push, so each call adds another back-stack entry even when
     * favorites is already on top. Methods 8–14, 18–25, 27 and 28 behave the same way.
     */
    public void fireFavoritesK() {

        curFragNum = 8;
        favoFrag = new FavoritesFrag_IWK();
        FavoritesFrag_IWK.isLoadFav = false;

        replaceToBackStackNorbeVan(favoFrag, "favoriteFragment2");

        if (curFragNum != 8) {
        }


    }

    public void fireSettingsK() {

        curFragNum = 9;
        settFrag = new SettingsFrag_IWK();

        replaceToBackStackNorbeVan(settFrag, "settingFragment2");

        if (curFragNum != 9) {
        }
    }

    /**
     * Pushes search as a stacked screen ("Search_Fragment2"), so back pops it.
     */
    public void fireSearchKD() {

        curFragNum = 28;
        Search_Fragment.isLoadResult = false;
        search_fragment = new Search_Fragment();
        replaceToBackStackNorbeVan(search_fragment, "Search_Fragment2");
    }

    /**
     * Same screen number as fireSearchKD, but installed as a root ("Search_Fragment1") with
     * argument from = "menu". Back on it therefore shows the exit dialog instead of popping.
     */
    public void fireSearch_MenuKD() {

        curFragNum = 28;
        Search_Fragment.isLoadResult = false;
        search_fragment=new Search_Fragment();
        Bundle bundle=new Bundle();
        bundle.putString("from","menu");
        search_fragment.setArguments(bundle);
        replaceNorbeVan(search_fragment, "Search_Fragment1");
    }

    public void fireInfoK() {

        curFragNum = 10;
        infoFrag = new InfoFrag_IWK();

        replaceToBackStackNorbeVan(infoFrag, "infoFragment2");

        if (curFragNum != 10) {
        }
    }

    public void firePurchaseK() {

        curFragNum = 11;
        purchaseFrag = new PurchaseFrag_IWK();

        replaceToBackStackNorbeVan(purchaseFrag, "purchaseFragment2");

        if (curFragNum != 11) {
        }
    }

    /**
     * The five strings are passed unchanged as named arguments, and the result list's load flag is
     * cleared so it loads for these filters.
     */
    public void fireResultLK(String title,
                             String catID, String subCatID, String leafCatID,
                             String postTYPE) {

        curFragNum = 12;
        resultLFrag = new ResultListFrag_IWK();
        ResultListFrag_IWK.isLoadResult = false;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("catID", catID);
        args.putString("subCatID", subCatID);
        args.putString("leafCatID", leafCatID);
        args.putString("postTYPE", postTYPE);
        resultLFrag.setArguments(args);

        replaceToBackStackNorbeVan(resultLFrag, "resultlFragment2");

        if (curFragNum != 12) {
        }
    }

    /**
     * The single ad is wrapped in a one-item list because the fragment reads argument "list".
     * fromFragNum tells it which screen opened it.
     */
    public void fireDetailK(objAdPostK ad, int fromFragNum) {

        curFragNum = 13;
        detailFrag = new DetailFrag_IWK();
        ArrayList<objAdPostK> list = new ArrayList<>();
        list.add(ad);
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        args.putInt("fromFragNum", fromFragNum);
        detailFrag.setArguments(args);

        replaceToBackStackNorbeVan(detailFrag, "detailFragment2");

        if (curFragNum != 13) {
        }
    }

    public void fireMakeAnOffK(ArrayList<objAdPostK> list) {

        curFragNum = 14;
        makeAnOffFrag = new MakeAnOfferFrag_IWK();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        makeAnOffFrag.setArguments(args);

        replaceToBackStackNorbeVan(makeAnOffFrag, "makeanoFragment2");

        if (curFragNum != 14) {
        }
    }

    public void fireAddPostAuctionK(String adType) {
        if (curFragNum != 15) {
            curFragNum = 15;
            addPostAucFrag = new AddPostAuctionFrag_IWK();
            Bundle args = new Bundle();
            args.putString("adType", adType);
            addPostAucFrag.setArguments(args);

            replaceToBackStackNorbeVan(addPostAucFrag, "addpostaucFragment2");
        }
    }

    /**
     * When not signed in, sign-in opens instead and curFragNum keeps its old value, which
     * fireSignInK then records as fromNum.
     */
    public void fireProfileK() {
        if (isLoginK()) {
            if (curFragNum != 16) {
                curFragNum = 16;
                profileFrag = new ProfileFrag_IWK();
                ProfileFrag_IWK.isLoadPro = false;

                replaceToBackStackNorbeVan(profileFrag, "profileFragment2");
            }
        } else {
            fireSignInK();
        }


    }

    /**
     * Stacked like the other back-stack screens, but skipped when curFragNum is already 17, so
     * repeated calls add no second entry.
     */
    public void fireAdsK() {
        if (curFragNum != 17) {
            curFragNum = 17;
            adsFrag = new AdvertisementFrag_IWK();
            AdvertisementFrag_IWK.isLoadAd = false;

            replaceToBackStackNorbeVan(adsFrag, "advertFragment2");
        }
    }

    public void fireAuctionOfferK(ArrayList<objAdPostK> list) {

        curFragNum = 18;
        aucOffFrag = new AuctionOffersFrag_IWK();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        aucOffFrag.setArguments(args);

        replaceToBackStackNorbeVan(aucOffFrag, "aucoffFragment2");

        if (curFragNum != 18) {
        }
    }

    public void fireEditK() {

        curFragNum = 19;
        editFrag = new EditFrag_IWK();

        replaceToBackStackNorbeVan(editFrag, "editFragment2");

        if (curFragNum != 19) {
        }
    }

    public void fireUpdateAdK(ArrayList<objAdPostK> list) {

        curFragNum = 20;
        updateAdFrag = new UpdatePostFrag_IWK();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        updateAdFrag.setArguments(args);

        replaceToBackStackNorbeVan(updateAdFrag, "updadFragment2");

        if (curFragNum != 20) {
        }
    }

    public void fireSignInK() {

        // The previous screen number is read before it is overwritten. For example, calling this
        // from home (1) passes fromNum 1, so sign-in knows where it was opened from.
        int fromNum = curFragNum;
        curFragNum = 21;
        signInFrag = new SignInFrag_IWK();
        Bundle args = new Bundle();
        args.putInt("fromNum", fromNum);
        signInFrag.setArguments(args);

        replaceToBackStackNorbeVan(signInFrag, "signinFragment2");

        if (curFragNum != 21) {
        }
    }

    public void fireSignUpK() {

        curFragNum = 22;
        signUpFrag = new SignUpFrag_IWK();

        replaceToBackStackNorbeVan(signUpFrag, "signupFragment2");

        if (curFragNum != 22) {
        }
    }

    public void fireResetPK() {

        curFragNum = 23;
        resetPFrag = new ResetPassFrag_IWK();

        replaceToBackStackNorbeVan(resetPFrag, "resetpFragment2");

        if (curFragNum != 23) {
        }
    }

    public void fireHistoryPK() {

        curFragNum = 24;
        historyFrag = new HistoryFrag_IWK();

        replaceToBackStackNorbeVan(historyFrag, "historyFragment2");

        if (curFragNum != 24) {
        }
    }

    public void firePaymentK(String plan_id) {

        curFragNum = 25;
        paymentFrag = new PaymentFrag_IWK();
        Bundle args = new Bundle();
        args.putString("plan_id", plan_id);
        paymentFrag.setArguments(args);

        replaceToBackStackNorbeVan(paymentFrag, "paymentFragment2");

        if (curFragNum != 25) {
        }
    }

    public void fireChatKD() {

        curFragNum = 27;
        chat_screen_fragment = new Chat_Screen_Fragment();
        replaceToBackStackNorbeVan(chat_screen_fragment, "Chat_Screen_Fragment2");
    }

    /**
     * Hides the keyboard first while the focused view still exists, then replaces the container
     * without a back-stack entry. commit() schedules the change rather than running it
     * immediately.
     */
    public void replaceNorbeVan(Fragment f, String name) {
        hideSoftKeyboardKroid();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, f, name).commit();
    }

    /**
     * Same transaction as replaceNorbeVan.
     */
    public void replaceFragSupportK(android.support.v4.app.Fragment f, String name) {
        hideSoftKeyboardKroid();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, f, name).commit();
    }

    /**
     * The back-stack entry takes the tag as its name, so a later popBackStack removes this
     * fragment and restores the one it replaced.
     */
    public void replaceToBackStackNorbeVan(Fragment f, String name) {
        hideSoftKeyboardKroid();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, f, name).addToBackStack(name).commit();
    }

    /**
     * True only when keyislogin is set and keyuserid is non-empty. A cleared id after logout
     * therefore counts as logged out even if the flag were still true.
     */
    public boolean isLoginK() {
        if (spiwk.getBoolean("keyislogin", false) && (spiwk.getString("keyuserid", "").length() != 0))
            return true;
        else
            return false;

    }

    /**
     * Clears the load flags of five list screens so each fetches fresh data the next time it is
     * shown.
     */
    public void resetStaticsK() {

        ResultListFrag_IWK.isLoadResult = false;
        AuctionFrag_IWK.isLoadAuc = false;
        FavoritesFrag_IWK.isLoadFav = false;
        AdvertisementFrag_IWK.isLoadAd = false;
        ProfileFrag_IWK.isLoadPro = false;

    }

    /**
     * Builds a Locale from the code, makes it the JVM default and writes it into the configuration
     * of the base, application and activity resources. Views already inflated keep their current
     * text.
     */
    private void setLocaleKroid(String localeCode, Bundle b) {
        Log.i("set location function", localeCode);
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Returns 0 when the device has a permanent menu key or a hardware back key. Otherwise it
     * looks up the system dimen "navigation_bar_height" in portrait or "navigation_bar_width" in
     * landscape. It also returns 0 when that resource is missing.
     */
    public int getNavBarHeightKroid(Context context) {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        Log.i("getNavBarHeightKroid", "hasMenuKey" + hasMenuKey + "\nhasBackKey" + hasBackKey);

        if (!hasMenuKey && !hasBackKey) {
            Resources resources = context.getResources();

            //The device has a navigation bar
            int orientation = MasterAct_IWK.this.getResources().getConfiguration().orientation;
            int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            if (resourceId > 0) {
                result = MasterAct_IWK.this.getResources().getDimensionPixelSize(resourceId);
                return result;
            }
        }
        Log.i("getNavBarHeightKroid", "" + result);
        return result;
    }



    /**
     * Only exact matches of the six named density buckets set the option. A device reporting a
     * density between buckets leaves BitmapImageOption unchanged.
     */
    public void getDensityKroid() {
        DisplayMetrics metrics = new DisplayMetrics();
        MasterAct_IWK.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        if (density == DisplayMetrics.DENSITY_HIGH) {
            BitmapImageOption = 3;


        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            BitmapImageOption = 3;

        } else if (density == DisplayMetrics.DENSITY_LOW) {
            BitmapImageOption = 3;

        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            BitmapImageOption = 3;

        } else if (density == DisplayMetrics.DENSITY_XXHIGH) {
            BitmapImageOption = 2;

        } else if (density == DisplayMetrics.DENSITY_XXXHIGH) {
            BitmapImageOption = 1;

        }

    }
    /**
     * Requests the category list for the stored country number, defaulting to 0. A non-cancelable
     * progress dialog shows in onStart and is dismissed in onFinish, which runs after both success
     * and failure. A network failure is only logged, so the lists stay null and the next onCreate
     * tries again.
     */
    public void kttpCategoryK() {
        String url = serviceMasterIWK.getCategoryURL();
        url += "?country_id=" + spiwk.getInt("keyselcountrynumber",0);

        Log.i("url", url);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(MasterAct_IWK.this, url, new JsonHttpResponseHandler() {
            ProgressDialog pd = new ProgressDialog(MasterAct_IWK.this);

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
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1")) {

                        // get ary
                        JSONArray jAry = jobject.getJSONArray("Get_category_data");
                        // All six lists are replaced with new empty ones before parsing. A
                        // JSONException partway through the loop leaves them partly filled and
                        // non-null, which stops onCreate from refetching.
                        itemCatMaster = new ArrayList<>();
                        itemCat = new ArrayList<>();
                        itemSubCat = new ArrayList<>();
                        itemLeafCat = new ArrayList<>();
                        itemCatIndi = new ArrayList<>();
                        itemCatComp = new ArrayList<>();

                        for (int i = 0; i < jAry.length(); i++) {

                            JSONObject item = jAry.getJSONObject(i);
                            objCatK obj = new objCatK();
                            obj.setCat_id(item.getString("cat_id"));
                            obj.setParent_id(item.getString("parent_id"));
                            obj.setIcon(item.getString("icon"));
                            obj.setCategory_name_en(item.getString("category_name_en"));
                            obj.setCategory_name_ar(item.getString("category_name_ar"));
                            obj.setType_of(item.getString("type_of"));
                            obj.setCat_lock_unlock(item.getString("cat_lock_unlock"));
                            obj.setAs_leaf(item.getString("as_leaf"));

                            // An entry with type_of "both" gets check type "individual,company".
                            // For example, such an entry with parent_id "0" lands in
                            // itemCatMaster, itemCat, itemCatIndi and itemCatComp. An entry with
                            // parent_id "5" and as_leaf "1" lands in itemCatMaster and
                            // itemLeafCat.
                            if (obj.getType_of().equals("both")) {
                                obj.setCheck_type("individual" + "," + "company");
                            } else {
                                obj.setCheck_type(item.getString("type_of"));
                            }


                            itemCatMaster.add(obj);

                            if (obj.getParent_id().equals("0")) {
                                itemCat.add(obj);

                                if (obj.getType_of().equals("both")) {
                                    itemCatIndi.add(obj);
                                    itemCatComp.add(obj);

                                } else if (obj.getType_of().equals("individual")) {
                                    itemCatIndi.add(obj);
                                } else if (obj.getType_of().equals("company")) {
                                    itemCatComp.add(obj);
                                }

                            } else {
                                if (item.getString("as_leaf").equals("0")) {
                                    itemSubCat.add(obj);
                                } else {
                                    itemLeafCat.add(obj);
                                }
                            }


                        }
                        Log.i("cat", "update");


                    } else {
                        // Any status other than "1" shows the server's msg field; a response
                        // without msg throws and is only logged below.
                        Toast.makeText(MasterAct_IWK.this, jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the bottom banner for a category and subcategory. The stored country number minus
     * one is passed as an index to countryOBJ.getIdK, so a stored 3 looks up index 2 and the
     * default 0 looks up -1. There is no progress dialog, and a failure is only logged.
     */
    public void kttpBannerBottomK(String cat_id, String sub_cat_id) {

        Log.i("bottomBanner", "new request - " + curFragNum);
        String url = serviceMasterIWK.getBannerURL(countryOBJ.getIdK(spiwk.getInt("keyselcountrynumber",0)-1), "bottem", cat_id, sub_cat_id);
        Log.i("url", url);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(MasterAct_IWK.this, url, new JsonHttpResponseHandler() {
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
                try {
                    Log.i("bottomBanner", response.toString());

                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1")) {
                        // Only the first banner in the array is used; an empty array throws
                        // JSONException and the current banner stays.
                        JSONObject item = jobject.getJSONArray("Get_banner_data").getJSONObject(0);
                        objBannerK banner = new objBannerK();
                        banner.setB_id(item.getString("b_id"));
                        banner.setBanner_image(item.getString("banner_image"));
                        banner.setClick_url(item.getString("click_url"));
                        banner.setPhone(item.getString("phone"));

                        // The new banner becomes current before its image loads, so popup, call
                        // and SMS taps use it at once.
                        oAdCurrent = banner;
                        ImageLoader.getInstance().displayImage("http://media.example/bottembanner/" + banner.getBanner_image(), imgAds, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                // The banner is hidden while loading and on failure, and shown
                                // only after a complete load, subject to bottomBannerHardLock in
                                // showBottomAdsK.
                                hideBottomAdsK();
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                hideBottomAdsK();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                showBottomAdsK();
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });

                    } else {
                        Log.i("bottomBanner", "");
                        // Without the hard lock, a failed lookup leaves the previous banner
                        // visible.
                        if (bottomBannerHardLock) {
                            hideBottomAdsK();
                        }

                        if (jobject.has("msg")) {
                            Log.i("bottomBanner", jobject.getString("msg"));
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With no connection it shows an alert and stops. Otherwise it checks the device and manifest
     * for GCM support and reads the stored registration id. The server logout runs only when that
     * id is non-empty, and both branches of the registered-on-server check make the same call. An
     * empty id ends the method with the user still signed in.
     */
    public void GCMlogOutKroid(String login_user_id) {
        Log.i("GCM", "call");

        if (!isNetworkAvailableK3(false)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(MasterAct_IWK.this);
            ab.setTitle(getResources().getString(R.string.str_Internet_Conn_Err));
            ab.setMessage(getResources().getString(R.string.str_Internet_Req));
            ab.setPositiveButton(getResources().getString(R.string.str_Ok), null);
            ab.show();
        } else {

            GCMRegistrar.checkDevice(MasterAct_IWK.this);
            GCMRegistrar.checkManifest(MasterAct_IWK.this);


            String regId = GCMRegistrar.getRegistrationId(MasterAct_IWK.this);
            Log.i("regid 123456", regId);
            if (!regId.equals("")) {
                if (GCMRegistrar.isRegisteredOnServer(MasterAct_IWK.this)) {
                    // Skips registration.
                    Log.i("GCMk", "Already registered with GCM ");
                    if (isNetworkAvailableK3(true)) {
                        kttpLogOutK(login_user_id, regId);

                    }
                } else {
                    if (isNetworkAvailableK3(true)) {
                        kttpLogOutK(login_user_id, regId);
                    }

                }
            }


        }
    }

    /**
     * Calls the logout endpoint with the user id and push token. A network failure is only logged
     * and a status other than "1" shows msg; in both cases the stored session stays.
     */
    public void kttpLogOutK(final String login_user_id, String token) {
        String url = serviceMasterIWK.getLogoutURL(login_user_id, token);
        Log.i("url", url);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(MasterAct_IWK.this, url, new JsonHttpResponseHandler() {
            ProgressDialog pd = new ProgressDialog(MasterAct_IWK.this);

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

                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("content lout", response.toString());
                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1")) {
                        // Clears every stored user field, turns push back on and marks the session
                        // logged out. commit() writes synchronously, so the sign-in activity
                        // started next already sees the cleared values.
                        edtr = spiwk.edit();
                        edtr.putString("keyuserid", "");
                        edtr.putString("keyfname", "");
                        edtr.putString("keylname", "");
                        edtr.putString("keyemail", "");
                        edtr.putString("keypassword", "");
                        edtr.putString("keymobile", "");
                        edtr.putBoolean("keyispushena", true);
                        edtr.putString("keyusertype", "");
                        edtr.putString("keycrefree", "");
                        edtr.putString("keycresale", "");
                        edtr.putString("keycreauc", "");
                        edtr.putBoolean("keyislogin", false);
                        edtr.commit();

                        Intent loginIntent = new Intent(MasterAct_IWK.this, SignInIWK.class);
                        startActivity(loginIntent);
                        finish();

                    } else {
                        Toast.makeText(MasterAct_IWK.this, jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Starts the call when CALL_PHONE is granted; otherwise asks for it, and a later tap calls. */
    public void callPhoneK(Intent callIntent) {
        if (ActivityCompat.checkSelfPermission(MasterAct_IWK.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        } else {
            ActivityCompat.requestPermissions(MasterAct_IWK.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /**
     * Hides the banner regardless of bottomBannerHardLock.
     */
    public void hideBottomAdsK() {
        imgAds.setVisibility(View.GONE);
        Log.i("bottomBanner", "hide force");
    }
    /**
     * Shows the banner unless the hard lock is set, in which case it stays hidden.
     */
    public void showBottomAdsK() {
        if (bottomBannerHardLock) {
            imgAds.setVisibility(View.GONE);
            Log.i("bottomBanner", "hide locked");
        } else {
            imgAds.setVisibility(View.VISIBLE);
            Log.i("bottomBanner", "show");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reuses the launching intent with added extras, starts it as a new instance and finishes this
     * one. fromIntentMaster picks the first screen in the new onCreate, and static fields such as
     * the category lists carry over.
     */
    public void restartActivityK(String fromIntMas) {
        Intent intent = getIntent();
        intent.putExtra("fromIntent", "change");
        intent.putExtra("fromIntentMaster", fromIntMas);
        startActivity(intent);
        finish();
    }
    /**
     * Plays a video in the overlay; the connectivity check applies even to a local path. isFromURL
     * picks setVideoURI for a remote URL or setVideoPath for a file, and the spinner shows only
     * for a URL. The overlay stays visible until onBackPressed hides it.
     */
    public void fireLoadVideoKroid(String url,boolean isFromURL) {
        if (isNetworkAvailableK3(true)){
            progressBar.setVisibility(isFromURL?View.VISIBLE:View.GONE);
            relVDOview.setVisibility(View.VISIBLE);
            if(isFromURL) {
                Uri vidUri = Uri.parse(url);
                myVideo.setVideoURI(vidUri);
            }
            else {
                myVideo.setVideoPath(url);
            }

            MediaController vidControl = new MediaController(this);
            vidControl.setAnchorView(myVideo);
            myVideo.setMediaController(vidControl);

            myVideo.setOnPreparedListener(
                        new MediaPlayer.OnPreparedListener() {


                            // Playback starts once prepared. The first video-size callback hides
                            // the spinner and calls start() again.
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                                    public void onVideoSizeChanged(MediaPlayer mp, int i, int i1) {

                                        progressBar.setVisibility(View.GONE);
                                        mp.start();
                                    }
                                });


                            }
                        });
                myVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        // Resets the player when playback finishes; the overlay stays open.
                        mp.reset();

                    }
                });

                // Requests playback now; VideoView starts it once preparation completes.
                myVideo.start();

        }

    }
    /**
     * True while the video overlay is visible, which makes the next back press close it.
     */
    public boolean isVDOshow(){
        if(relVDOview.getVisibility()==View.VISIBLE) {
            return true;
        } else
            return false;
    }
    /**
     * Formats the current time and parses it back so both dates pass through the same pattern and
     * zone, truncated to whole seconds. It returns the span from expCreateDate to now; for
     * example, a post made 90 minutes ago gives hour 1 and minute 30. A parse error returns an
     * empty objTimeKroid.
     */
    public objTimeKroid getTimeDifferenceKroid(String expCreateDate) {
        String currStr = simpleDateFormat.format(new Date());
        String creStr = expCreateDate;
        Log.i("currStr", currStr);
        Log.i("creStr", creStr);
        objTimeKroid result = new objTimeKroid();
        Date dateCurrent, date2;
        try {
            dateCurrent = simpleDateFormat.parse(currStr);
            date2 = simpleDateFormat.parse(creStr);
            result = getDifferenceKroid(date2, dateCurrent);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The auction ends two calendar days after creation, and the span runs from now to that end.
     * For example, created 10 hours ago leaves 38 hours, which is day 1 and hour 14, giving "1D
     * 14H". After the end the span is negative.
     */
    public objTimeKroid getAuctionCountDownKroid(String expCreateDate) {
        String currStr = simpleDateFormat.format(new Date());
        String creStr = expCreateDate;
        Log.i("currStr auc", currStr);
        Log.i("creStr auc", creStr);
        objTimeKroid result = new objTimeKroid();
        Date dateCurrent, date2, dateAfter2;
        try {
            dateCurrent = simpleDateFormat.parse(currStr);
            date2 = simpleDateFormat.parse(creStr);


            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date2);
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            dateAfter2 = calendar.getTime();

            result = getDifferenceKroid(dateCurrent, dateAfter2);

        } catch (ParseException e) {
            e.printStackTrace();

        }

        return result;


    }

    /**
     * Splits the span from startDate to endDate by repeated division and remainder. For example,
     * 93,784,000 ms gives 1 day, then 2 hours from 7,384,000, then 3 minutes from 184,000, then 4
     * seconds. That yields "1D 2H 3M", total minutes 1440 + 120 + 3 = 1563, and 0 weeks. Zero
     * parts and seconds are left out of the string, so under a minute gives "".
     */
    public objTimeKroid getDifferenceKroid(Date startDate, Date endDate) {
        String result = "";
        objTimeKroid obj = new objTimeKroid();
//milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long totalMnt = 0;

        // For a negative span, Java division and remainder both truncate toward zero, so every
        // part is negative. For example, -93,784,000 ms gives "-1D -2H -3M".
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;
        obj.setDay(elapsedDays + "");
        totalMnt += (((elapsedDays) * 24) * 60);


        int totalWeek = (int) (elapsedDays / 7);

        if (elapsedDays != 0) {
            result += "" + elapsedDays + "D";
        }

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        obj.setHour(elapsedHours + "");
        totalMnt += (elapsedHours * 60);
        if (elapsedHours != 0) {
            result += "" + (elapsedDays == 0 ? "" : " ") + elapsedHours + "H";
        }
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        obj.setMinute(elapsedMinutes + "");
        totalMnt += elapsedMinutes;
        if (elapsedMinutes != 0) {
            result += "" + ((elapsedDays == 0 && elapsedHours == 0) ? "" : " ") + "" + elapsedMinutes + "M";
        }

        long elapsedSeconds = different / secondsInMilli;
        obj.setSecond(elapsedSeconds + "");

        obj.setDiffInString(result);
        obj.setTotal_minute(totalMnt + "");
        obj.setTotal_week(totalWeek);
        // Writes the breakdown to standard output for debugging; it has no effect on the returned
        // object.
        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds, , %d total%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds, totalMnt);
        return obj;

    }


    /**
     * An empty URL does nothing. When no app can open the URL, the ActivityNotFoundException is
     * logged and nothing else happens.
     */
    public void onClickBannerK(String url) {

        if (url.length() != 0) {

            try {


                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);


            } catch (ActivityNotFoundException e) {
                Log.i("Exception", "Activity Not Found Exception");
            }
        }
    }

    /**
     * Builds a full HTML page for the detail view. The title is HTML-escaped, while bid_detail is
     * inserted as given, so callers pass it as markup. align is written straight into the CSS
     * text-align value, and the vw font sizes come after the px ones so they take effect.
     */
    public String getDetailHTMLK(String title, String description, String align, String bid_detail) {
        title = TextUtils.htmlEncode(title);
        // The text is escaped first and the line breaks are converted afterwards, so the inserted
        // <br> tags survive. Both the two-character sequence backslash-n and real newlines become
        // <br>. Example: "a & b\nc" becomes "a &amp; b<br>c".
        String descriptionNEW = TextUtils.htmlEncode(description).replace("\\n", "<br>");
        descriptionNEW = descriptionNEW.replace("\n", "<br>");
        return "<html>\n" +
                "    <head>\n" +
                "        <link href=\"http://fonts.googleapis.com/css?family=Roboto\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "        <style>\n" +
                "            body{margin:0 0 0 0;font-family: 'Roboto';text-align:" + align + ";}\n" +
                "            #title{width:100%;font-weight:bolder;font-size:20px; margin: 10 0 10 0;font-size: 5.0vw;}\n" +
                "            #seperator{width:100%;height:1px;background-color:#787878;}\n" +
                "            #description{width:100%;color:#909090;font-size:16px;font-size: 4.0vw;}\n" +
                "            h3{width:100%;font-weight:bolder;font-size:17px; margin: 5 0 5 0;color:#B166CB;font-size: 4.0vw;}\n" +
                "            strong{\n" +
                "           \tfont-size:24px;\t\n" +
                "           }\n" +
                "           .name{text-align:left; font-weight:bold; font-size:17px;}\n" +
                "           .price{text-align:right;}\n" +
                "           span{ color:#999; font-style:italic; font-size:13px;}        </style>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "    <div id=\"title\">\n" +
                "        " + title + "\n" +
                "    </div>\n" +
                "    <div id=\"seperator\">\n" +
                "    </div>\n" +
                "    <h3>" + getResources().getString(R.string.str_Description) + "</h3>\n" +
                "    <div id=\"description\">\n" +
                "        " + descriptionNEW + "\n" +
                "    </div>\n <br/>" +
                "    <h3>Bid Detail</h3>\n" +
                "    <div id=\"bid_detail\">\n" +
                "        " + bid_detail + "\n" +
                "    </div>\n" +

                "    </body>\n" +
                "</html>";
    }

    /**
     * The same page as getDetailHTMLK without the bid section and its trailing break. The title
     * and description get the same escaping and line-break conversion.
     */
    public String getDetailHTMLK_without_bid(String title, String description, String align) {

        title = TextUtils.htmlEncode(title);
        String descriptionNEW = TextUtils.htmlEncode(description).replace("\\n", "<br>");
        descriptionNEW = descriptionNEW.replace("\n", "<br>");

        return "<html>\n" +
                "    <head>\n" +
                "        <link href=\"http://fonts.googleapis.com/css?family=Roboto\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "        <style>\n" +
                "            body{margin:0 0 0 0;font-family: 'Roboto';text-align:" + align + ";}\n" +
                "            #title{width:100%;font-weight:bolder;font-size:20px; margin: 10 0 10 0;font-size: 5.0vw;}\n" +
                "            #seperator{width:100%;height:1px;background-color:#787878;}\n" +
                "            #description{width:100%;color:#909090;font-size:16px;font-size: 4.0vw;}\n" +
                "            h3{width:100%;font-weight:bolder;font-size:17px; margin: 5 0 5 0;color:#B166CB;font-size: 4.0vw;}\n" +
                "            strong{\n" +
                "           \tfont-size:24px;\t\n" +
                "           }\n" +
                "           .name{text-align:left; font-weight:bold; font-size:17px;}\n" +
                "           .price{text-align:right;}\n" +
                "           span{ color:#999; font-style:italic; font-size:13px;}        </style>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "    <div id=\"title\">\n" +
                "        " + title + "\n" +
                "    </div>\n" +
                "    <div id=\"seperator\">\n" +
                "    </div>\n" +
                "    <h3>" + getResources().getString(R.string.str_Description) + "</h3>\n" +
                "    <div id=\"description\">\n" +
                "        " + descriptionNEW + "\n" +
                "    </div>\n" +
                "    </body>\n" +
                "</html>";
    }


    /**
     * Opens a messaging app addressed to the number with a '+' prefix and an empty body.
     */
    public void shareSMSKroid(String toNumber) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + '+' + toNumber));
        smsIntent.putExtra("sms_body", "");
        startActivity(smsIntent);
    }

    /**
     * The address is wrapped in a one-element array because EXTRA_EMAIL takes a String array. No
     * chooser is shown.
     */
    public void sendEmailKroid(String toMailID) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toMailID});

        startActivity(emailIntent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so unlike callPhoneK it needs
     * no CALL_PHONE permission.
     */
    public void callKroid(String number) {
        Log.i("n", number);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + '+' + number));
        startActivity(intent);
    }

    /**
     * The Calendar's GMT zone does not reach the formatter, which uses the device zone. Pattern
     * "Z" yields the device offset such as "+0530", which is reshaped to "+05:30"; "-0800" becomes
     * "-08:00".
     */
    public String getCurrentTimeZoneK3() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);

        Date currentLocalTime = calendar.getTime();
        DateFormat formatter = new SimpleDateFormat("Z", java.util.Locale.US);
        String localTime = formatter.format(currentLocalTime);

        Log.i("getCurrentTimeZoneK3", "GMT" + localTime.substring(0, 3) + ":" + localTime.substring(3, 5));
        return localTime.substring(0, 3) + ":" + localTime.substring(3, 5);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Yes finishes the activity and no
     * just closes the dialog.
     */
    public void exitPopK3() {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(MasterAct_IWK.this);
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.poptitleexit));
        alert.setPositiveButton(getResources().getString(R.string.popyes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MasterAct_IWK.this.finish();
                    }

                });
        alert.setNegativeButton(getResources().getString(R.string.popno), null);

        alert.show();

    }

    /**
     * Yes starts the logout flow with the stored user id; no closes the dialog.
     */
    public void logOutPopK3() {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(MasterAct_IWK.this);
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.poptitlelogout));
        alert.setPositiveButton(getResources().getString(R.string.popyes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        GCMlogOutKroid(spiwk.getString("keyuserid", ""));
                    }

                });
        alert.setNegativeButton(getResources().getString(R.string.popno), null);

        alert.show();
    }


    /**
     * The keyboard can be hidden only through a focused view's window token, so nothing happens
     * when no view has focus.
     */
    public void hideSoftKeyboardKroid() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested before showSoftInput, since the keyboard is shown only for a focused
     * view.
     */
    public void showSoftKeyboardKroid(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Null or empty input returns false; otherwise the platform's email address pattern must match
     * the whole text.
     */
    public static final boolean isValidEmailKroid(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * True only when an active network reports connected. isShowPop controls whether a toast
     * explains a false result; onCreate passes false to stay silent.
     */
    public boolean isNetworkAvailableK3(boolean isShowPop) {
        boolean IsOK = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        if (ni != null && ni.isConnected()) {
            IsOK = true;
        } else if (isShowPop) {
            Toast.makeText(MasterAct_IWK.this, getResources().getString(R.string.str_Internet_Req), Toast.LENGTH_SHORT).show();
        }

        return IsOK;
    }


}
