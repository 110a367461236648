/*
 * Runs the screen for posting an auction ad: the user enters a title, description, price and
 * optional phone, picks a category, subcategory and leaf from lists, and attaches up to four
 * photos and one video. Photos from the camera or gallery are copied into an app folder on
 * external storage, shrunk when large, and kept by slot in four path fields that also drive the
 * thumbnails. Category lists are static fields on MasterAct_IWK, fetched once by kttpCategoryK and
 * then filtered here by the user's type. Pressing add requires at least one photo and a valid
 * form, then asks the server for the user's credits, and only a VIP flag or a positive auction
 * balance leads to the multipart post in kttpAddPostK.
 */
package com.norbeVan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.AdptrAlert_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miriVo.countryDataK;
import com.miriVo.objCatK;
import com.miriVo.objPlanK;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state is held in instance fields rather than in the views, so when a view is built
 * again on the same instance, setUpIMGs redraws the photos and video from the stored paths.
 */
public class AddPostAuctionFrag_IWK extends Fragment
{
    /**
     * Static handle to the instance whose view was created most recently; onCreateView overwrites
     * it each time.
     */
    public static AddPostAuctionFrag_IWK tempAdd;
    private View rootView;
    private ResideMenu resideMenu;
    ImageView imgMenuBtn, imgProfBtn, img1, img2, img3, img4, Searchbtn, imgVdoThumb;
    TextView txtAddBtn, txtCurrCode;
    AutoCompleteTextView txtAutoCat, txtAutoSubCat, txtAutoLeafCat;
    RelativeLayout relCatDrop, relSubCatDrop, relLeafCatDrop;
    LinearLayout linFourImgs, linVdoImg;
    EditText edItemName, edDesci, edPrice, edphone;
    File fDir;
    ArrayList<objCatK> itemCat, subCatList, leafCatList;
    ArrayAdapter<String> adapterAutoCat, adapterAutoSubCat, adapterAutoLeafCat;
    String[] catAry, subCatAry, leafcatAry;
    /**
     * Permission request codes, kept apart from the slot codes so onRequestPermissionsResult can
     * tell a photo request from a video request.
     */
    public int MY_PERMISSIONS_REQUEST_PHOTO = 99;
    public int MY_PERMISSIONS_REQUEST_VIDEO = 88;
    ArrayList<String> Permissions;
    /**
     * Slot code (reqCodePic1..4) that asked for permissions, kept so the photo chooser can open
     * for that same slot once permission is granted.
     */
    int MainRequestcode;
    /**
     * The four reqCodePic values double as activity request codes and as slot ids, so
     * onActivityResult and setUpPhotosK can tell which thumbnail a picture belongs to.
     * MEDIA_TYPE_VIDEO is only a selector for getOutputMediaFile, never an activity request code.
     */
    final int reqCodePic1 = 111, reqCodePic2 = 222, reqCodePic3 = 333, reqCodePic4 = 444, MEDIA_TYPE_VIDEO = 654, REQUEST_VIDEO_CAPTURED = 987, REQUEST_VIDEO_SELECTED = 846;
    /**
     * An empty string means "not set" for every one of these; the add button, validateK and
     * setUpIMGs all test length() != 0. checker is "individual" or "company" and is matched with
     * contains() against each category's check_type.
     */
    String pathIMG1 = "", pathIMG2 = "", pathIMG3 = "", pathIMG4 = "", pathVDO = "", selCatId = "", selSubCatId = "", selLeafID = "", selCatName = "", selSubCatName = "", selLeafCatName = "", adType = "", checker = "";
    /**
     * Set just before a photo activity starts and read in onActivityResult to decide whether the
     * result is in takepicCam or in the returned gallery URI.
     */
    boolean fromCam;
    /**
     * Static, so the video thumbnail survives across instances of this fragment; loadVdoThumbK
     * shows it only when it is non-null.
     */
    public static Bitmap bitmap;
    /**
     * Output URI given to the video recorder; onActivityResult reads the recorded file's path from
     * it, because the capture result is not taken from the returned intent.
     */
    Uri fileUri;
    /**
     * File the camera writes the photo into; it must be set before the capture intent is started
     * and is read back when the result arrives.
     */
    File takepicCam;
    countryDataK countryOBJ;
    ArrayList<objPlanK> planSale, planAuction;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.add_post_iwk, container, false);
        // Preference store read for user id, user type, language, country number and mobile
        // number, and written with the credit balances after each server call.
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        // Registers this instance as the current one before any listener can fire.
        tempAdd = this;
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum = 15;
        MasterAct_IWK.tempMaster.disableResideMenuK();
        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        img4 = (ImageView) rootView.findViewById(R.id.img4);
        imgVdoThumb = (ImageView) rootView.findViewById(R.id.imgVdoThumb);
        Searchbtn = (ImageView) rootView.findViewById(R.id.Searchbtn);
        // The shared header layout has a search button that this screen hides.
        Searchbtn.setVisibility(View.INVISIBLE);
        txtAddBtn = (TextView) rootView.findViewById(R.id.txtAddBtn);
        txtCurrCode = (TextView) rootView.findViewById(R.id.txtCurrCode);
        edItemName = (EditText) rootView.findViewById(R.id.edItemName);
        edDesci = (EditText) rootView.findViewById(R.id.edDesci);
        edPrice = (EditText) rootView.findViewById(R.id.edPrice);
        edphone = (EditText) rootView.findViewById(R.id.edphone);
        txtAutoCat = (AutoCompleteTextView) rootView.findViewById(R.id.txtAutoCat);
        txtAutoSubCat = (AutoCompleteTextView) rootView.findViewById(R.id.txtAutoSubCat);
        txtAutoLeafCat = (AutoCompleteTextView) rootView.findViewById(R.id.txtAutoLeafCat);
        relCatDrop = (RelativeLayout) rootView.findViewById(R.id.relCatDrop);
        relSubCatDrop = (RelativeLayout) rootView.findViewById(R.id.relSubCatDrop);
        relLeafCatDrop = (RelativeLayout) rootView.findViewById(R.id.relLeafCatDrop);
        linFourImgs = (LinearLayout) rootView.findViewById(R.id.linFourImgs);
        linVdoImg = (LinearLayout) rootView.findViewById(R.id.linVdoImg);
        // The same font is applied to every view under the root, including the inputs and
        // dropdowns.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);
        // Every captured photo, gallery copy, resized image and video copy is written to this
        // folder, so it has to exist before any picker runs.
        fDir = new File(Environment.getExternalStorageDirectory(), "/iwaseet");
        if (!fDir.exists())
        {
            fDir.mkdir();
            Log.i("fDir created", "done");
            try
            {
                fDir.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Arabic uses the back icon that points the other way, to match a right-to-left layout.
        if (spiwk.getString("keysellanguage", "en-us").equals("ar"))
            imgMenuBtn.setImageResource(R.drawable.backiconright);
        else
            imgMenuBtn.setImageResource(R.drawable.backicon);
        imgProfBtn.setVisibility(View.INVISIBLE);
        // Sizes the four photo tiles and the video tile as squares from the screen width. For
        // example, with screenWidthK 1080 and _16dp 48: 1080 - 240 = 840, and 840 / 4 = 210, so
        // each photo is 210 wide, the photo row is 210 high and the video tile is 210 by 210.
        int hh = MasterAct_IWK.screenWidthK - MasterAct_IWK._16dp * 5;
        int hby4 = hh / 4;
        linFourImgs.getLayoutParams().height = hby4;
        img1.getLayoutParams().width = hby4;
        img2.getLayoutParams().width = hby4;
        img3.getLayoutParams().width = hby4;
        img4.getLayoutParams().width = hby4;
        linVdoImg.getLayoutParams().width = hby4;
        linVdoImg.getLayoutParams().height = hby4;
        // Country data is looked up by the stored country number minus one, both for the currency
        // label below and for the country_id sent with the post.
        countryOBJ = new countryDataK(getActivity());
        // Redraws any photos and video already chosen; on a brand-new instance all paths are empty
        // and only the video branch can act, through the static bitmap.
        setUpIMGs();
        // The fragment must be created with an "adType" argument; it is posted unchanged as
        // ad_type.
        adType = getArguments().getString("adType");
        itemCat = new ArrayList<objCatK>();
        // Only the "user" type counts as individual; any other stored type, including an empty
        // one, gets the company list and the "company" filter.
        if (spiwk.getString("keyusertype", "").equals("user"))
        {
            checker = "individual";
            itemCat = MasterAct_IWK.itemCatIndi;
        }
        else
        {
            checker = "company";
            itemCat = MasterAct_IWK.itemCatComp;
        }
        // When the shared category cache is empty it is fetched first, and kttpCategoryK then
        // rebuilds itemCat and catAry itself; otherwise the names are built straight from the
        // cached list.
        if (MasterAct_IWK.itemCatMaster == null)
            kttpCategoryK();
        else
            setUpCatListK();
        // The stored country number is one-based and the lookup index is zero-based, so 1 becomes
        // index 0.
        txtCurrCode.setText(countryOBJ.getCurrencyEnK(spiwk.getInt("keyselcountrynumber", 0) - 1));
        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Each photo tile passes its own slot code; the code goes through the permission
                // check and the chooser and comes back in onActivityResult.
                CheckPermission(reqCodePic1);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CheckPermission(reqCodePic2);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CheckPermission(reqCodePic3);
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CheckPermission(reqCodePic4);
            }
        });
        imgVdoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Unlike the photo tiles, this path leads straight to video recording once
                // permissions are granted, with no gallery choice.
                CheckPermissionForvideo();
            }
        });
        imgVdoThumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                // Plays the chosen video only when one is set. Returning true consumes the long
                // press, so the tap handler does not run on release.
                if (pathVDO.length() != 0)
                    MasterAct_IWK.tempMaster.fireLoadVideoKroid(pathVDO, false);
                return true;
            }
        });
        txtAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Gathers the filled slots in slot order, so the list has no gaps; for example,
                // with only slots 2 and 4 filled it holds pathIMG2 then pathIMG4, which become
                // photo[0] and photo[1].
                ArrayList<String> imgs = new ArrayList<>();
                if (pathIMG1.length() != 0)
                    imgs.add(pathIMG1);
                if (pathIMG2.length() != 0)
                    imgs.add(pathIMG2);
                if (pathIMG3.length() != 0)
                    imgs.add(pathIMG3);
                if (pathIMG4.length() != 0)
                    imgs.add(pathIMG4);
                // The photo check runs before validateK, so an empty form with no photo shows only
                // the photo message.
                if (imgs.size() == 0)
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_SelAtlImg), Toast.LENGTH_LONG).show();
                else if (validateK())
                    kttpCreditK(imgs);
            }
        });
        relCatDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openCategoryK();
            }
        });
        relSubCatDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openSubCategoryK();
            }
        });
        relLeafCatDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openLeafCategory();
            }
        });
        txtAutoCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes itemCat directly; this works because catAry was built from
                // itemCat in the same order.
                selCatId = itemCat.get(position).getCat_id();
                // Changing the category clears the chosen subcategory and leaf, so a value from
                // another parent is not sent.
                txtAutoSubCat.setText("");
                txtAutoLeafCat.setText("");
                selSubCatId = "";
                selLeafID = "";
                subCatList = new ArrayList<objCatK>();
                // Keeps subcategories whose parent is the chosen category and whose check_type
                // includes this user's type; a "both" category has check_type "individual,company"
                // and so matches either.
                for (int i = 0; i < MasterAct_IWK.itemSubCat.size(); i++)
                    if (MasterAct_IWK.itemSubCat.get(i).getParent_id().equals(selCatId) && MasterAct_IWK.itemSubCat.get(i).getCheck_type().contains(checker))
                        subCatList.add(MasterAct_IWK.itemSubCat.get(i));
                Log.i("subC", subCatList.size() + "");
                // The hint tells the user when the chosen category has no subcategories;
                // openSubCategoryK still opens an empty list in that case.
                if (subCatList.size() == 0)
                    txtAutoSubCat.setHint(getResources().getString(R.string.str_NoSubCatFound));
                else
                    txtAutoSubCat.setHint(getResources().getString(R.string.str_Sel_Sub_cat));
                // Names follow subCatList order, so a position picked from the subcategory
                // dropdown indexes subCatList.
                subCatAry = new String[subCatList.size()];
                for (int i = 0; i < subCatList.size(); i++)
                {
                    if (spiwk.getString("keysellanguage", "en-us").equals("ar"))
                        subCatAry[i] = subCatList.get(i).getCategory_name_ar();
                    else
                        subCatAry[i] = subCatList.get(i).getCategory_name_en();
                }
            }
        });
        txtAutoSubCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Picking a new subcategory clears only the leaf; the category choice stays.
                selSubCatId = subCatList.get(position).getCat_id();
                txtAutoLeafCat.setText("");
                selLeafID = "";
                leafCatList = new ArrayList<objCatK>();
                // Leaves need a parent match, a type match and cat_lock_unlock equal to "1";
                // leaves with any other value are not offered.
                for (int i = 0; i < MasterAct_IWK.itemLeafCat.size(); i++)
                    if (
                            MasterAct_IWK.itemLeafCat.get(i).getParent_id().equals(selSubCatId) &&
                                    MasterAct_IWK.itemLeafCat.get(i).getCheck_type().contains(checker) &&
                                    MasterAct_IWK.itemLeafCat.get(i).getCat_lock_unlock().equals("1")
                            )
                        leafCatList.add(MasterAct_IWK.itemLeafCat.get(i));
                if (leafCatList.size() == 0)
                    txtAutoLeafCat.setHint(getResources().getString(R.string.str_NoSubCatFound));
                else
                    txtAutoLeafCat.setHint(getResources().getString(R.string.str_Sel_Sub_cat));
                leafcatAry = new String[leafCatList.size()];
                for (int i = 0; i < leafCatList.size(); i++)
                {
                    if (spiwk.getString("keysellanguage", "en-us").equals("ar"))
                        leafcatAry[i] = leafCatList.get(i).getCategory_name_ar();
                    else
                        leafcatAry[i] = leafCatList.get(i).getCategory_name_en();
                }
            }
        });
        // The picked leaf's id is posted as leaf_sub_category_id.
        txtAutoLeafCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions index leafCatList because leafcatAry was built in the same order.
                selLeafID = leafCatList.get(position).getCat_id();
            }
        });
        return rootView;
    }
    
    /**
     * Redraws the thumbnails from the stored paths, packing filled paths into the tiles from the
     * left: with only pathIMG2 and pathIMG4 set, img1 shows pathIMG2 and img2 shows pathIMG4,
     * while the path fields stay as they are. The video tile shows the static bitmap, or a
     * thumbnail made from pathVDO when the bitmap is null and the file exists.
     */
    public void setUpIMGs()
    {
        Log.i("iwkadd", "pathIMG1 - " + pathIMG1);
        Log.i("iwkadd", "pathIMG2 - " + pathIMG2);
        Log.i("iwkadd", "pathIMG3 - " + pathIMG3);
        Log.i("iwkadd", "pathIMG4 - " + pathIMG4);
        Log.i("iwkadd", "pathVDO - " + pathVDO);
        Log.i("iwkadd", "selCatId - " + selCatId);
        Log.i("iwkadd", "selSubCatId - " + selSubCatId);
        Log.i("iwkadd", "adType - " + adType);
        ArrayList<String> photoPaths = new ArrayList<>();
        photoPaths.add(pathIMG1);
        photoPaths.add(pathIMG2);
        photoPaths.add(pathIMG3);
        photoPaths.add(pathIMG4);
        int counter = 0;
        // counter counts how many tiles have been filled so far, so it picks the next tile and
        // never goes past img4 with four paths.
        for (int i = 0; i < photoPaths.size(); i++)
            if (photoPaths.get(i).length() != 0)
            {
                switch (counter)
                {
                    case 0:
                        loadPhotoK(photoPaths.get(i), img1);
                        counter++;
                        break;
                    case 1:
                        loadPhotoK(photoPaths.get(i), img2);
                        counter++;
                        break;
                    case 2:
                        loadPhotoK(photoPaths.get(i), img3);
                        counter++;
                        break;
                    case 3:
                        loadPhotoK(photoPaths.get(i), img4);
                        counter++;
                        break;
                    default:
                        break;
                }
            }
        // loadVdoThumbK returns false only when the static bitmap is null; then a thumbnail is
        // made from the file, if it is still there, and shown.
        if (pathVDO.length() != 0)
        {
            if (!loadVdoThumbK())
            {
                Log.i("iwkadd", "bitmap null");
                File fv = new File(pathVDO);
                if (fv.isFile())
                {
                    // createVideoThumbnail can return null when the file cannot be decoded, in
                    // which case the second loadVdoThumbK call shows nothing.
                    bitmap = ThumbnailUtils.createVideoThumbnail(pathVDO, MediaStore.Video.Thumbnails.MINI_KIND);
                    loadVdoThumbK();
                }
            }
        }
    }
    
    /**
     * Checks the fields in a fixed order and shows a toast only for the first missing one. The
     * phone and leaf category are never required, because kttpAddPostK falls back to the stored
     * mobile number and sends an empty leaf id.
     */
    public boolean validateK()
    {
        boolean OK = true;
        if (edItemName.getText().toString().length() == 0)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterTitleVAL), Toast.LENGTH_SHORT).show();
            OK = false;
        }
        else if (selCatId.length() == 0)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_Sel_cat), Toast.LENGTH_SHORT).show();
            OK = false;
        }
        else if (selSubCatId.length() == 0 && spiwk.getString("keyusertype", "").equals("user"))
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_Sel_Sub_cat), Toast.LENGTH_SHORT).show();
            OK = false;
        }
        else if (edDesci.getText().toString().length() == 0)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterDesciVAL), Toast.LENGTH_SHORT).show();
            OK = false;
        }
        else if (edPrice.getText().toString().length() == 0)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterPriceVAL), Toast.LENGTH_SHORT).show();
            OK = false;
        }
        if (OK)
            return true;
        else
            return false;
    }
    
    /**
     * Does nothing until category data exists. The adapter is built once per view, since catAry
     * is only built in onCreateView.
     */
    public void openCategoryK()
    {
        if (MasterAct_IWK.itemCatMaster != null)
            if (txtAutoCat.getAdapter() == null)
            {
                adapterAutoCat = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, catAry);
                txtAutoCat.setAdapter(adapterAutoCat);
                txtAutoCat.showDropDown();
            }
            else
                txtAutoCat.showDropDown();
    }
    
    /**
     * Builds a new adapter from subCatAry on every open, because subCatAry is rebuilt whenever the
     * category changes. Without a category it only shows a toast.
     */
    public void openSubCategoryK()
    {
        if (selCatId.length() == 0)
            Toast.makeText(getActivity(), getResources().getString(R.string.str_SelCatFirst), Toast.LENGTH_SHORT).show();
        else
        {
            adapterAutoSubCat = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, subCatAry);
            txtAutoSubCat.setAdapter(adapterAutoSubCat);
            txtAutoSubCat.showDropDown();
        }
    }
    
    /**
     * Opens nothing, with no message, until a subcategory is chosen; the adapter is rebuilt on
     * each open from the latest leafcatAry.
     */
    public void openLeafCategory()
    {
        if (selSubCatId.length() != 0)
        {
            adapterAutoLeafCat = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, leafcatAry);
            txtAutoLeafCat.setAdapter(adapterAutoLeafCat);
            txtAutoLeafCat.showDropDown();
        }
    }
    
    /**
     * First step of posting: fetches the user's credit balances, stores them, and then either
     * calls kttpAddPostK with flag "auction" or shows the no-credit popup. imgAry is passed
     * through unchanged.
     */
    public void kttpCreditK(final ArrayList<String> imgAry)
    {
        String url = serviceMasterIWK.getCheckCreditURL(spiwk.getString("keyuserid", ""));
        final AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            // A blocking, non-cancelable dialog is shown in onStart and dismissed in onFinish,
            // which runs after both success and failure.
            final ProgressDialog pd = new ProgressDialog(getActivity());
            
            @Override
            public void onStart()
            {
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                pd.setCancelable(false);
                pd.show();
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                pd.dismiss();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // A failed request is only logged; the dialog closes and the user gets no message.
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Log.i("response", response.toString());
                JSONObject jobject = response;
                try
                {
                    if (jobject.getString("status").equals("1"))
                    {
                        // Balances are read by position in the array, not by searching: index 0
                        // holds buy_credit, 1 auction_credit, 2 free_credit_auction, 3 free_credit
                        // and 4 user_vip, so a response with fewer than five entries throws
                        // JSONException and nothing is posted.
                        JSONArray jAry = jobject.getJSONArray("get_credit_data");
                        String
                                buy_credit = jAry.getJSONObject(0).getString("buy_credit"),
                                auction_credit = jAry.getJSONObject(1).getString("auction_credit"),
                                free_credit = jAry.getJSONObject(3).getString("free_credit"),
                                vip = jAry.getJSONObject(4).getString("user_vip"),
                                free_auc = jAry.getJSONObject(2).getString("free_credit_auction");
                        edtr = spiwk.edit();
                        edtr.putString("keycrefree", free_credit);
                        edtr.putString("keycresale", buy_credit);
                        // The stored auction balance is paid plus free auction credit; for
                        // example, auction_credit "2" and free_credit_auction "1" are stored as
                        // "3".
                        edtr.putString("keycreauc", (Integer.parseInt(auction_credit) + Integer.parseInt(free_auc)) + "");
                        edtr.commit();
                        int
                                creFree = Integer.parseInt(free_credit),
                                creSale = Integer.parseInt(buy_credit),
                                creAuc = Integer.parseInt(auction_credit) + Integer.parseInt(free_auc),
                                total = creFree + creSale;
                        // A VIP user posts whatever the balance; otherwise the combined auction
                        // balance must be at least 1. Sale and free credits are stored but do not
                        // affect this choice.
                        if (vip.equals("1"))
                            kttpAddPostK(imgAry, "auction");
                        else if (creAuc > 0)
                            kttpAddPostK(imgAry, "auction");
                        else
                            noCreditPopK3();
                    }
                    else
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Sends the ad as a multipart POST built from the current form fields, the selected category
     * ids, imgAry and pathVDO. On success it stores the updated credits the server returns and
     * leaves the screen.
     */
    public void kttpAddPostK(final ArrayList<String> imgAry, String flag)
    {
        String url = serviceMasterIWK.getAddAdPostURL();
        final AsyncHttpClient kttp = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("user_id", spiwk.getString("keyuserid", ""));
        params.put("title", edItemName.getText().toString());
        params.put("category_id", selCatId);
        params.put("sub_category_id", selSubCatId);
        params.put("leaf_sub_category_id", selLeafID);
        params.put("description", edDesci.getText().toString());
        params.put("price", edPrice.getText().toString());
        // Uses the same one-based to zero-based country index as the currency label.
        params.put("country_id", countryOBJ.getIdK(spiwk.getInt("keyselcountrynumber", 0) - 1));
        params.put("ad_type", adType);
        params.put("type_of_post", spiwk.getString("keyusertype", ""));
        // A phone entered with only spaces counts as empty and the stored mobile number is sent
        // instead; a non-blank entry is sent untrimmed.
        if (edphone.getText().toString().trim().length() != 0)
            params.put("mobile_no", edphone.getText().toString());
        else
            params.put("mobile_no", spiwk.getString("keymobile", ""));
        // kttpCreditK always passes "auction" here.
        params.put("flag", flag);
        try
        {
            Log.i("imgs", "count " + imgAry.size());
            // Photos are numbered from 0 in the order of imgAry. If a file cannot be opened, the
            // loop stops at that photo and the request is still sent with the parameters added so
            // far.
            for (int i = 0; i < imgAry.size(); i++)
                params.put("photo[" + i + "]", new File(imgAry.get(i)));
            if (pathVDO.length() != 0)
            {
                Log.i("video", "yes");
                params.put("video_file", new File(pathVDO));
            }
            else
            {
                Log.i("video", "no");
                // With no video the field is still sent, as an empty string.
                params.put("video_file", "");
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        kttp.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            
            @Override
            public void onStart()
            {
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                // Unlike the other requests, this dialog is a horizontal bar from 0 to 100 that
                // onProgress moves as the upload is written.
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setIndeterminate(false);
                pd.setMax(100);
                pd.setCancelable(false);
                pd.show();
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                pd.dismiss();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }
            
            @Override
            public void onProgress(long bytesWritten, long totalSize)
            {
                super.onProgress(bytesWritten, totalSize);
                // Converts bytes written into a percentage; for example, 512000 of 2048000 bytes
                // gives 512000 * 100 / 2048000 = 25.
                pd.setProgress((int) ((bytesWritten * 100) / totalSize));
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                JSONObject jobject = response;
                try
                {
                    if (jobject.getString("status").equals("1"))
                    {
                        // These balances are taken from the post response itself, so they already
                        // reflect any credit the post used.
                        edtr = spiwk.edit();
                        edtr.putString("keycrefree", jobject.getString("free_credit"));
                        edtr.putString("keycresale", jobject.getString("buy_credit"));
                        edtr.putString("keycreauc", jobject.getString("auction_credit"));
                        edtr.commit();
                        Toast.makeText(getActivity(), getResources().getString(R.string.str_AddSuccess), Toast.LENGTH_LONG).show();
                        // Clears AuctionFrag_IWK's static isLoadAuc before going back.
                        AuctionFrag_IWK.isLoadAuc = false;
                        getActivity().onBackPressed();
                    }
                    else
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /** Builds the dropdown's names, in itemCat order, from the cached top categories of the user's type. */
    public void setUpCatListK()
    {
        catAry = new String[itemCat.size()];
        for (int i = 0; i < itemCat.size(); i++)
        {
            if (spiwk.getString("keysellanguage", "en-us").equals("ar"))
                catAry[i] = itemCat.get(i).getCategory_name_ar();
            else
                catAry[i] = itemCat.get(i).getCategory_name_en();
        }
    }

    /**
     * Loads every category in one call and rebuilds the shared lists on MasterAct_IWK. Entries
     * with parent_id "0" are top level. They go to itemCat, and by type_of to itemCatIndi,
     * itemCatComp or both. Other entries go to itemSubCat when as_leaf is "0" and to itemLeafCat
     * otherwise. The form's itemCat and catAry are then built as onCreateView builds them.
     */
    public void kttpCategoryK()
    {
        String url = serviceMasterIWK.getCategoryURL();
        final AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            
            @Override
            public void onStart()
            {
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                pd.setCancelable(false);
                pd.show();
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                pd.dismiss();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1"))
                    {
                        JSONArray jAry = jobject.getJSONArray("Get_category_data");
                        // Each list is replaced with a new one before filling, so a second load
                        // never appends to the entries of an earlier one.
                        MasterAct_IWK.itemCatMaster = new ArrayList<>();
                        MasterAct_IWK.itemCat = new ArrayList<>();
                        MasterAct_IWK.itemSubCat = new ArrayList<>();
                        MasterAct_IWK.itemLeafCat = new ArrayList<>();
                        MasterAct_IWK.itemCatIndi = new ArrayList<>();
                        MasterAct_IWK.itemCatComp = new ArrayList<>();
                        boolean lang = spiwk.getString("keysellanguage", "en-us").equals("ar");
                        for (int i = 0; i < jAry.length(); i++)
                        {
                            JSONObject j = jAry.getJSONObject(i);
                            objCatK obj = new objCatK();
                            obj.setCat_id(j.getString("cat_id"));
                            obj.setParent_id(j.getString("parent_id"));
                            obj.setIcon(j.getString("icon"));
                            obj.setCategory_name_en(j.getString("category_name_en"));
                            obj.setCategory_name_ar(j.getString("category_name_ar"));
                            obj.setType_of(j.getString("type_of"));
                            obj.setCat_lock_unlock(j.getString("cat_lock_unlock"));
                            // "both" becomes "individual,company" so that the contains(checker)
                            // filters in the dropdown listeners match either user type.
                            if (obj.getType_of().equals("both"))
                                obj.setCheck_type("individual,company");
                            else
                                obj.setCheck_type(j.getString("type_of"));
                            MasterAct_IWK.itemCatMaster.add(obj);
                            if (obj.getParent_id().equals("0"))
                            {
                                MasterAct_IWK.itemCat.add(obj);
                                if (obj.getType_of().equals("both"))
                                {
                                    MasterAct_IWK.itemCatIndi.add(obj);
                                    MasterAct_IWK.itemCatComp.add(obj);
                                }
                                else if (obj.getType_of().equals("individual"))
                                    MasterAct_IWK.itemCatIndi.add(obj);
                                else if (obj.getType_of().equals("company"))
                                    MasterAct_IWK.itemCatComp.add(obj);
                            }
                            else if (j.getString("as_leaf").equals("0"))
                                MasterAct_IWK.itemSubCat.add(obj);
                            else
                                MasterAct_IWK.itemLeafCat.add(obj);
                        }
                        // Re-picks the list here because the reference taken in onCreateView
                        // pointed at the static list that existed before this load replaced it.
                        itemCat = checker.equals("individual") ? MasterAct_IWK.itemCatIndi : MasterAct_IWK.itemCatComp;
                        setUpCatListK();
                        Log.i("cat", "update");
                    }
                    else
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Fetches all plans, splits them by plan_type into planSale and planAuction, and shows only
     * the auction plans in a chooser dialog.
     */
    public void kttpGetPlanK()
    {
        String url = serviceMasterIWK.getPlanURL();
        Log.i("url", url);
        final AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            
            @Override
            public void onStart()
            {
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                pd.setCancelable(false);
                pd.show();
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                pd.dismiss();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    Log.i("content plan", response.toString());
                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1"))
                    {
                        planSale = new ArrayList<objPlanK>();
                        planAuction = new ArrayList<objPlanK>();
                        JSONArray jAry = jobject.getJSONArray("Get_plan_data");
                        for (int i = 0; i < jAry.length(); i++)
                        {
                            JSONObject j = jAry.getJSONObject(i);
                            objPlanK obj = new objPlanK();
                            obj.setPlan_id(j.getString("plan_id"));
                            obj.setPlan_name(j.getString("plan_name"));
                            obj.setPlan_credit(j.getString("plan_credit"));
                            obj.setPlan_type(j.getString("plan_type"));
                            obj.setPlan_amount_ind(j.getString("plan_amount_ind"));
                            obj.setPlan_amount_comp(j.getString("plan_amount_comp"));
                            // Any plan_type other than "sale" is treated as an auction plan.
                            if (obj.getPlan_type().equals("sale"))
                                planSale.add(obj);
                            else
                                planAuction.add(obj);
                        }
                        alertPopPriceK(planAuction);
                    }
                    else
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Shows the given plans in a list dialog; the adapter receives whether the stored user type is
     * "admin".
     */
    public void alertPopPriceK(ArrayList<objPlanK> data)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        View vi = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alertlay_iwk, null);
        ListView lv1 = (ListView) vi.findViewById(R.id.lv1);
        final AdptrAlert_IWK adpAlt = new AdptrAlert_IWK(getActivity(), data, spiwk.getString("keyusertype", "").equals("admin"));
        lv1.setAdapter(adpAlt);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The selected row is kept in a static field on the adapter, and
                // notifyDataSetChanged redraws the rows so the selection can be shown.
                AdptrAlert_IWK.checkpos = position;
                adpAlt.notifyDataSetChanged();
            }
        });
        adb.setView(vi);
        adb.setNegativeButton(getResources().getString(R.string.popCancel), null);
        // The positive button runs no code of its own; like the negative one, it just closes the
        // dialog.
        adb.setPositiveButton(getResources().getString(R.string.popok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        adb.show();
    }
    
    /**
     * Offers gallery (item 0) or camera (item 1) for one photo slot; reqCodeImg is passed on as
     * the activity request code so the result lands in the right slot.
     */
    public void alertPhotoSelectK(final int reqCodeImg)
    {
        final CharSequence[] items = {getResources().getString(R.string.str_AddPhotoGallery), getResources().getString(R.string.str_ClickPhoto)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                switch (item)
                {
                    case 0:
                        galleryPhotoIntentK(reqCodeImg);
                        break;
                    case 1:
                        photoCaptureIntentK(reqCodeImg);
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The no-title feature must be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
    
    /**
     * Same chooser as for photos but for the single video: gallery (item 0) or recording (item 1).
     * Its labels are fixed English text, not string resources.
     */
    public void alertVideoSelectK()
    {
        final CharSequence[] items = {"Add video from gallery", "Create a video"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                switch (item)
                {
                    case 0:
                        galleryVideoIntentK();
                        break;
                    case 1:
                        videoCaptureIntentK();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
    
    /**
     * Starts the camera with an output file prepared in fDir. fromCam is set only when the
     * activity is actually started, so a failed launch leaves the previous value.
     */
    public void photoCaptureIntentK(int reqid)
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            takepicCam = setUpPhotoFileK3();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takepicCam));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            takepicCam = null;
            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
        }
        // Without the output file there is nothing to read the picture from, so no camera.
        if (takepicCam != null && takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
        {
            fromCam = true;
            startActivityForResult(takePictureIntent, reqid);
        }
    }
    
    /**
     * Opens the system picker for images; the chosen URI comes back in onActivityResult under the
     * same slot code. If no app can handle the pick, nothing happens.
     */
    public void galleryPhotoIntentK(int reqid)
    {
        Intent igall = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (igall.resolveActivity(getActivity().getPackageManager()) != null)
        {
            fromCam = false;
            startActivityForResult(igall, reqid);
        }
    }
    
    /**
     * createTempFile adds a unique number between prefix and suffix and creates the empty file, so
     * two pictures taken in the same second still get different names.
     */
    private File createImageFileK3() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG" + timeStamp + "_";
        File imageF = File.createTempFile(imageFileName, ".png", fDir);
        return imageF;
    }
    
    /**
     * Creates the file that receives a camera shot, a gallery copy or a resized image.
     */
    private File setUpPhotoFileK3() throws IOException
    {
        File f = createImageFileK3();
        return f;
    }
    
    /**
     * Handles returns from the photo pickers, the video picker and the video recorder; any result
     * other than RESULT_OK, such as a cancel, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK)
        {
            Log.i("reqCode " + requestCode, fromCam + "");
            switch (requestCode)
            {
                case reqCodePic1:
                    // The four photo cases differ only in the slot code they pass on. A camera
                    // result is read from takepicCam; a gallery result comes from the returned
                    // URI, and a null intent is ignored.
                    if (fromCam)
                        if (takepicCam.exists())
                            setUpPhotosK(resizeImageKroid(takepicCam.getAbsolutePath()), requestCode);
                        else
                            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
                    else
                    {
                        if (data != null)
                            SaveGalleryPicKroid3(data.getData(), requestCode);
                    }
                    break;
                case reqCodePic2:
                    if (fromCam)
                        if (takepicCam.exists())
                            setUpPhotosK(resizeImageKroid(takepicCam.getAbsolutePath()), requestCode);
                        else
                            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
                    else
                    {
                        if (data != null)
                            SaveGalleryPicKroid3(data.getData(), requestCode);
                    }
                    break;
                case reqCodePic3:
                    if (fromCam)
                        if (takepicCam.exists())
                            setUpPhotosK(resizeImageKroid(takepicCam.getAbsolutePath()), requestCode);
                        else
                            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
                    else
                    {
                        if (data != null)
                            SaveGalleryPicKroid3(data.getData(), requestCode);
                    }
                    break;
                case reqCodePic4:
                    if (fromCam)
                        if (takepicCam.exists())
                            setUpPhotosK(resizeImageKroid(takepicCam.getAbsolutePath()), requestCode);
                        else
                            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
                    else
                    {
                        if (data != null)
                            SaveGalleryPicKroid3(data.getData(), requestCode);
                    }
                    break;
                case REQUEST_VIDEO_SELECTED:
                    // A picked video is copied into fDir; a null URI is only logged.
                    if (data.getData() != null)
                        SaveGalleryVideoKroid3(data.getData());
                    else
                        Log.d("vdoK", "fileUri is null**");
                    break;
                case REQUEST_VIDEO_CAPTURED:
                    // The recorder wrote to fileUri, so its path becomes pathVDO and a thumbnail
                    // is made from it right away.
                    if (fileUri != null)
                    {
                        Log.d("vdoK", "Video path:\n" + fileUri.getPath());
                        pathVDO = fileUri.getPath();
                        bitmap = ThumbnailUtils.createVideoThumbnail(pathVDO, MediaStore.Video.Thumbnails.MINI_KIND);
                        loadVdoThumbK();
                    }
                    else
                        Toast.makeText(getActivity(), "File error..", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    
    /**
     * Turns a gallery URI into a file path through the media store's DATA column, copies the file
     * into fDir, then resizes the copy and puts it into a slot. Working on a copy means that the
     * delete in resizeImageKroid removes only the copy, never the gallery's own file.
     */
    public void SaveGalleryPicKroid3(Uri selectedImage, int requestCode)
    {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        File fdst, fsrc = new File(picturePath);
        try
        {
            fdst = setUpPhotoFileK3();
            FileUtils.copyFile(fsrc, fdst);
            if (fdst.exists())
                setUpPhotosK(resizeImageKroid(fdst.getAbsolutePath()), requestCode);
            else
                Toast.makeText(getActivity(), "File error.", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }
    
    /**
     * Returns the clockwise rotation in degrees recorded in the image's EXIF orientation tag: 90,
     * 180 or 270, and 0 for a normal or missing tag or when the file cannot be read.
     */
    public static int getImageOrientation(String imagePath)
    {
        int rotate = 0;
        try
        {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return rotate;
    }
    
    /**
     * A tap on a filled slot replaces that slot's picture; a tap on an empty slot fills the first
     * empty slot instead. For example, with only slot 1 filled, a picture chosen from slot 3 goes
     * into slot 2, so the photos stay packed from the left.
     */
    public void setUpPhotosK(String path, int reqCode)
    {
        switch (reqCode)
        {
            case reqCodePic1:
                if (pathIMG1.length() == 0)
                    smartLoaderK(path);
                else
                {
                    pathIMG1 = path;
                    loadPhotoK(path, img1);
                }
                break;
            case reqCodePic2:
                if (pathIMG2.length() == 0)
                    smartLoaderK(path);
                else
                {
                    pathIMG2 = path;
                    loadPhotoK(path, img2);
                }
                break;
            case reqCodePic3:
                if (pathIMG3.length() == 0)
                    smartLoaderK(path);
                else
                {
                    pathIMG3 = path;
                    loadPhotoK(path, img3);
                }
                break;
            case reqCodePic4:
                if (pathIMG4.length() == 0)
                    smartLoaderK(path);
                else
                {
                    pathIMG4 = path;
                    loadPhotoK(path, img4);
                }
                break;
        }
    }
    
    /**
     * Puts the path into the first empty slot, from 1 to 4, and shows it in that slot's tile; with
     * all four filled it does nothing.
     */
    public void smartLoaderK(String path)
    {
        if (pathIMG1.length() == 0)
        {
            pathIMG1 = path;
            loadPhotoK(path, img1);
        }
        else if (pathIMG2.length() == 0)
        {
            pathIMG2 = path;
            loadPhotoK(path, img2);
        }
        else if (pathIMG3.length() == 0)
        {
            pathIMG3 = path;
            loadPhotoK(path, img3);
        }
        else if (pathIMG4.length() == 0)
        {
            pathIMG4 = path;
            loadPhotoK(path, img4);
        }
    }
    
    /**
     * Decodes the file downsampled by the host activity's sample size, to limit memory, then
     * rotates it by its EXIF orientation for display. The file on disk is not changed.
     */
    public void loadPhotoK(String path, ImageView imgView)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = MasterAct_IWK.tempMaster.BitmapImageOption;
        Bitmap myBitmap = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        // Images resized by resizeImageKroid are already rotated and are written without an EXIF
        // tag, so this adds no rotation for them; small files kept as they are still carry their
        // tag and are turned here.
        matrix.postRotate(getImageOrientation(path));
        Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
        imgView.setImageBitmap(rotatedBitmap);
    }
    
    /**
     * Returns the path to upload for a picture: files above 600 KiB are scaled to 600 pixels wide,
     * turned upright from their EXIF tag, saved as JPEG into a new file in fDir and the source
     * file is deleted; smaller files, and any failure, give back the original path.
     */
    public String resizeImageKroid(String PATH_ORIGINAL_IMAGE)
    {
        String PATH_MODIFIED_IMAGE = null;
        Bitmap b = BitmapFactory.decodeFile(PATH_ORIGINAL_IMAGE);
        int w = b.getWidth(), h = b.getHeight();
        File fileOri = new File(PATH_ORIGINAL_IMAGE);
        // Size in whole KiB by integer division; for example, 700000 bytes gives 683, which is
        // above 600 and so is resized, while 614400 bytes gives exactly 600 and is kept.
        int file_size = Integer.parseInt(String.valueOf(fileOri.length() / 1024));
        Log.i("file size", file_size + "-");
        if (file_size > 600)
        {
            int newW = 600;
            // Height keeps the aspect ratio; for example, a 4000 by 3000 picture becomes 600 by
            // 600 * 3000 / 4000 = 450.
            int newH = (newW * h) / w;
            Bitmap out = Bitmap.createScaledBitmap(b, newW, newH, false);
            // unrotated images are saved as the scaled bitmap itself
            Bitmap bitmap = out;
            try
            {
                ExifInterface exif = new ExifInterface(PATH_ORIGINAL_IMAGE);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.e("ExifInteface .........", "rotation =" + orientation);
                Log.e("orientation", "" + orientation);
                Matrix m = new Matrix();
                // EXIF values 3, 6 and 8 are the 180, 90 and 270 degree rotations, so the saved
                // image is upright; for example, the 600 by 450 picture with value 6 is saved as
                // 450 by 600.
                if (orientation == 3)
                {
                    m.postRotate(180);
                    Log.e("in orientation", "" + orientation);
                    bitmap = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), m, true);
                }
                else if (orientation == 6)
                {
                    m.postRotate(90);
                    Log.e("in orientation", "" + orientation);
                    bitmap = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), m, true);
                }
                else if (orientation == 8)
                {
                    m.postRotate(270);
                    Log.e("in orientation", "" + orientation);
                    bitmap = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), m, true);
                }
            }
            catch (Exception e)
            {
                // An unreadable EXIF header keeps the original file, as for a small one.
                PATH_MODIFIED_IMAGE = PATH_ORIGINAL_IMAGE;
                return PATH_MODIFIED_IMAGE;
            }
            
            try
            {
                File file = setUpPhotoFileK3();
                FileOutputStream fOut = new FileOutputStream(file);
                // Quality 100 keeps as much detail as JPEG allows; the size saving comes from the
                // smaller dimensions.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                b.recycle();
                out.recycle();
                bitmap.recycle();
                // Only after the new file is written is the source deleted; that source is the
                // camera file or a copy made in fDir.
                Log.i("ori del", "" + fileOri.delete());
                PATH_MODIFIED_IMAGE = file.getAbsolutePath();
            }
            catch (Exception e)
            {
                // If writing fails the original path is used, and the source file is not deleted.
                PATH_MODIFIED_IMAGE = PATH_ORIGINAL_IMAGE;
            }
        }
        else
            PATH_MODIFIED_IMAGE = PATH_ORIGINAL_IMAGE;
        return PATH_MODIFIED_IMAGE;
    }
    
    /**
     * Shows the static video thumbnail and reports whether there was one, so callers can try to
     * make a thumbnail when there was not.
     */
    public boolean loadVdoThumbK()
    {
        if (bitmap != null)
        {
            imgVdoThumb.setImageBitmap(bitmap);
            return true;
        }
        else
            return false;
    }
    
    public void videoCaptureIntentK()
    {
        //start the Video Capture Intent
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The recorder writes to this URI, and onActivityResult reads the video path back from it.
        fileUri = getOutputMediaFile(MEDIA_TYPE_VIDEO);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Limits recording to 10 seconds; quality 0 asks the recorder for low quality, keeping the
        // uploaded file small.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURED);
    }
    
    public Uri getOutputMediaFile(int type)
    {
        if (Environment.getExternalStorageState() != null)
        {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile;
            if (type == MEDIA_TYPE_VIDEO)
            {
                mediaFile = new File(fDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
                return Uri.fromFile(mediaFile);
            }
            else
                return null;
        }
        else
            return null;
    }
    
    /**
     * Opens the system picker for videos; the URI comes back under REQUEST_VIDEO_SELECTED. If no
     * app can handle the pick, nothing happens.
     */
    public void galleryVideoIntentK()
    {
        Intent igall = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (igall.resolveActivity(getActivity().getPackageManager()) != null)
        {
            fromCam = false;
            startActivityForResult(igall, REQUEST_VIDEO_SELECTED);
        }
    }
    
    /**
     * Looks up the picked video's file path, copies it into fDir and, when the copy exists, sets
     * pathVDO and makes the static thumbnail. It does not call loadVdoThumbK itself; the thumbnail
     * appears when setUpIMGs next runs.
     */
    public void SaveGalleryVideoKroid3(Uri selectedImage)
    {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String videoPath = cursor.getString(columnIndex);
        cursor.close();
        File fsrc = new File(videoPath), fdst;
        try
        {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The copy is named by the current second, so picking a second video within the same
            // second writes over the first copy.
            fdst = new File(fDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            FileUtils.copyFile(fsrc, fdst);
            if (fdst.exists())
            {
                pathVDO = fdst.getAbsolutePath();
                bitmap = ThumbnailUtils.createVideoThumbnail(pathVDO, MediaStore.Video.Thumbnails.MINI_KIND);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Non-cancelable popup shown when the user is not VIP and has no auction credit; the purchase
     * button hands off to the host activity and cancel just closes it.
     */
    public void noCreditPopK3()
    {
        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.poptitleNoCreditAuction));
        alert.setPositiveButton(getResources().getString(R.string.strcap_PURCHASE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                MasterAct_IWK.tempMaster.firePurchaseK();
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.popCancel), null);
        alert.show();
    }

    /**
     * Asks for camera and storage read permission only if either is missing, then opens the photo
     * chooser for the given slot; when everything is already granted the chooser opens at once.
     */
    public void CheckPermission(int request){
        Permissions = new ArrayList<>();
        Permissions.clear();
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ) {
            Permissions.add(Manifest.permission.CAMERA);
        }
        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            Permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(Permissions.size() > 0){
            // Saved before asking, because onRequestPermissionsResult receives only the permission
            // code and needs this to know which slot to open the chooser for.
            MainRequestcode=request;
            String[] permissionarray= new String[Permissions.size()];
            String[] permissionarray1  = Permissions.toArray(permissionarray);
            // The runtime request is made only on API 23 and above, where runtime permissions
            // exist.
            if (Build.VERSION.SDK_INT >= 23)
                requestPermissions(permissionarray1, MY_PERMISSIONS_REQUEST_PHOTO);
        }else{
            alertPhotoSelectK(request);
        }
    }

    /**
     * Same permission check as for photos, but with the video request code; once the permissions
     * are held, recording starts directly.
     */
    public void CheckPermissionForvideo(){
        Permissions = new ArrayList<>();
        Permissions.clear();
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ) {
            Permissions.add(Manifest.permission.CAMERA);
        }
        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            Permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(Permissions.size() > 0){
            String[] permissionarray= new String[Permissions.size()];
            String[] permissionarray1  = Permissions.toArray(permissionarray);
            if (Build.VERSION.SDK_INT >= 23)
                requestPermissions(permissionarray1, MY_PERMISSIONS_REQUEST_VIDEO);
        }else{
            videoCaptureIntentK();
        }
    }

    /**
     * Reads at most the first two results. When only one permission was asked for, a single
     * granted result is enough. A refusal ends here; the next tap asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if( MY_PERMISSIONS_REQUEST_PHOTO == requestCode){
            if(grantResults.length >0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                alertPhotoSelectK(MainRequestcode);
            }
        }else if(MY_PERMISSIONS_REQUEST_VIDEO == requestCode){
            if(grantResults.length >0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                videoCaptureIntentK();
            }
        }

    }
}
