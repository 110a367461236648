/*
 * Drives the screen for posting a new ad. The user fills up to four photo slots and one video,
 * picks a category, sub-category and leaf from cached server lists, and enters title, description,
 * price and an optional phone. Pressing add first checks that at least one photo is set and the
 * fields pass validation. It then fetches the user's credits, and depending on them either posts
 * straight away, asks the user to spend bought credit under a ten-second timed dialog, or offers a
 * purchase. Photos pass through permission checks, a source chooser, a result handler that copies
 * or resizes the file into the app folder, and slot assignment. Files live under fDir, and the
 * selection state sits in the path and id fields that a successful post clears.
 */
package com.norbeVan;

import android.Manifest;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import com.kroid.CountDownTimerKroid;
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
 * A Fragment whose form state lives in plain fields, so it survives a view rebuild on the same
 * instance; setUpIMGs re-shows the chosen photos and video from those fields.
 */
public class AddPostFrag_IWK extends Fragment {
    private View rootView;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;

    /**
     * Four photo slots plus the video thumbnail; each photo view maps one to one to a pathIMG
     * field and a reqCodePic request code.
     */
    ImageView imgMenuBtn, imgProfBtn, imageView6, Searchbtn,
            img1, img2, img3, img4, imgVdoThumb;

    TextView txtAddBtn, txtCurrCode;
    EditText edItemName, edDesci, edPrice, edphone;
    AutoCompleteTextView txtAutoCat, txtAutoSubCat, txtAutoLeafCat;

    ArrayAdapter<String> adapterAutoCat,
            adapterAutoSubCat,
            adapterAutoLeafCat;

    RelativeLayout relCatDrop, relSubCatDrop, relLeafCatDrop;

    /**
     * Top-level categories of the user's type. setUpCatListK narrows this to unlocked entries, so
     * a dropdown position indexes it directly.
     */
    ArrayList<objCatK> itemCat;

    /**
     * Sub-categories and leaves matching the current parent selection; each is rebuilt whenever
     * its parent is picked, so positions line up with subCatAry and leafcatAry.
     */
    ArrayList<objCatK> subCatList;
    ArrayList<objCatK> leafCatList;

    /**
     * Display names parallel to itemCat, subCatList and leafCatList, in Arabic or English
     * depending on the stored language; the dropdown adapters are built from these.
     */
    String catAry[], subCatAry[], leafcatAry[];

    /**
     * App folder on external storage that receives every camera photo, resized photo and copied
     * video.
     */
    File fDir;

    ArrayList<objPlanK> planSale, planAuction;

    /**
     * True while the bought-credit dialog and its timer are active; onDestroy and the timer's
     * finish use it to decide whether there is anything to cancel.
     */
    boolean isAlertShow;

    CountDownTimerKroid cTimerK;

    private ResideMenu resideMenu;

    ArrayList<String> Permissions;

    /**
     * Output file handed to the camera; onActivityResult reads the captured photo back from it
     * when fromCam is true.
     */
    File takepicCam;

    /**
     * Static holder for the current video thumbnail, shared across instances, so a rebuilt view
     * can show it through loadVdoThumbK without decoding the video again.
     */
    public static Bitmap bitmap;

    /**
     * Static handle to the latest instance, set each time the view is created.
     */
    public static AddPostFrag_IWK tempAdd;

    countryDataK countryOBJ;
    /**
     * Records whether the last photo intent was the camera (true) or the gallery (false); a single
     * field serves all four slots, so it reflects whichever picker was launched last.
     */
    boolean fromCam;

    LinearLayout linFourImgs, linVdoImg;

    android.support.v7.app.AlertDialog alertWithTimer;

    /**
     * Permission request codes; onRequestPermissionsResult uses them to tell a photo request from
     * a video request.
     */
    public int MY_PERMISSIONS_REQUEST_PHOTO = 99;
    public int MY_PERMISSIONS_REQUEST_VIDEO = 88;
    /**
     * Photo slot request code saved while permissions are pending, so the chooser can open for the
     * same slot once access is granted.
     */
    int MainRequestcode;
    /**
     * Each photo slot has its own distinct request code, which flows through the chooser and the
     * picker intent back to onActivityResult and setUpPhotosK.
     */
    final int reqCodePic1 = 111, reqCodePic2 = 222, reqCodePic3 = 333, reqCodePic4 = 444;
    /**
     * MEDIA_TYPE_VIDEO only selects the file name pattern in getOutputMediaFile; the other two are
     * activity request codes for recording and picking a video.
     */
    final int MEDIA_TYPE_VIDEO = 654, REQUEST_VIDEO_CAPTURED = 987, REQUEST_VIDEO_SELECTED = 846;

    /**
     * Target Uri of the video recording, kept in a field because the capture result does not carry
     * it back.
     */
    Uri fileUri;

    /**
     * An empty string marks an empty photo slot, no video, or no selection; every check in this
     * class tests length() != 0 rather than null.
     */
    String pathIMG1 = "", pathIMG2 = "", pathIMG3 = "", pathIMG4 = "", pathVDO = "",
            selCatId = "", selSubCatId = "", selLeafID = "",
            selCatName = "", selSubCatName = "", selLeafCatName = "";
    String adType = "";

    /**
     * Either "individual" or "company"; matched with contains() against each category's
     * check_type, so a row whose check_type is "individual,company" passes for both.
     */
    String checker = "";

    @Override
    public void onStart() {
        super.onStart();
        Log.i("call", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("call", "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("call", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("call", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer runs only while the bought-credit dialog is up, so it is cancelled only in
        // that state; the null check covers the case where it has already finished and cleared
        // itself.
        if (isAlertShow) {
            if (cTimerK != null) cTimerK.cancel();
        }
        Log.i("call", "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to the container.
        rootView = inflater.inflate(R.layout.add_post_iwk, container, false);

        // Private preferences hold the user id, type, mobile number, language, selected country
        // number and credit counts that this screen reads and writes.
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        // Each view creation replaces the static handle, so it always points at the most recently
        // created instance.
        tempAdd = this;

        // While this form is shown, the bottom banner is locked hidden and the host records this
        // screen as fragment number 2 with the menu enabled.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();

        MasterAct_IWK.curFragNum = 2;
        MasterAct_IWK.tempMaster.EnableMenu();

        // The timed dialog cannot be open on a fresh view, so the flag starts false and onDestroy
        // will not cancel a timer that belongs to nobody.
        isAlertShow = false;

        // region findViewById
        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);

        imageView6 = (ImageView) rootView.findViewById(R.id.imageView6);
        Searchbtn = (ImageView) rootView.findViewById(R.id.Searchbtn);

        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        img4 = (ImageView) rootView.findViewById(R.id.img4);
        imgVdoThumb = (ImageView) rootView.findViewById(R.id.imgVdoThumb);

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

        // endregion

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        // Applies the asset font to every text view below the root in one pass.
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        // Creates the app folder on first use. If storage permission is missing at this point, the
        // folder may not be made; onRequestPermissionsResult repeats this after a grant.
        fDir = new File(Environment.getExternalStorageDirectory(), "/iwaseet");
        if (!fDir.exists()) {
            fDir.mkdir();
            Log.i("fDir created", "done");

            try {
                fDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The four square photo slots share the screen width minus five 16dp gaps, two at the
        // edges and three between them. For example, with screenWidthK 1080 and _16dp 48, hh is
        // 1080 - 240 = 840 and each slot is 210 px.
        int hh = MasterAct_IWK.screenWidthK - (MasterAct_IWK._16dp * 5);
        int hby4 = hh / 4;

        // The row height and each slot width are set to the same value, so the slots are square;
        // the video box uses that size as well.
        linFourImgs.getLayoutParams().height = hby4;

        img1.getLayoutParams().width = hby4;
        img2.getLayoutParams().width = hby4;
        img3.getLayoutParams().width = hby4;
        img4.getLayoutParams().width = hby4;

        linVdoImg.getLayoutParams().width = hby4;
        linVdoImg.getLayoutParams().height = hby4;

        // Country data gives the currency label here and the country id sent with the post.
        countryOBJ = new countryDataK(getActivity());

        // Re-shows any photos and video already chosen on this instance, for when the view is
        // rebuilt while the fields still hold paths.
        setUpIMGs();
        // The hosting code must pass an "adType" argument; it is sent unchanged as ad_type with
        // the post.
        adType = getArguments().getString("adType");

        itemCat = new ArrayList<>();

        //region load category
        if (spiwk.getString("keyusertype", "").equals("user")) {
            // Any user type other than "user" is handled as a company: it gets the company
            // category list, and its sub-category filter matches check_type against "company".
            checker = "individual";
            itemCat = MasterAct_IWK.itemCatIndi;
        } else {
            checker = "company";
            itemCat = MasterAct_IWK.itemCatComp;
        }

        // The list is built here only when categories are already cached. Otherwise, a fetch
        // starts and builds it when it arrives.
        if (MasterAct_IWK.itemCatMaster == null) {
            kttpCategoryK();
        } else {
            setUpCatListK();
        }
        //endregion

        int index = spiwk.getInt("keyselcountrynumber", 0);
        // The stored country number counts from 1, with 0 also mapping to the first entry. For
        // example, 3 becomes index 2, while both 1 and 0 give index 0.
        if (index != 0) {
            index--;
        }
        txtCurrCode.setText(countryOBJ.getCurrencyEnK(index));

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MasterAct_IWK.tempMaster.openResideMenuK();
            }
        });
        imgProfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MasterAct_IWK.tempMaster.fireProfileK();
            }
        });

        // Each photo slot passes its own request code into the permission check, so the chosen
        // image ends up attached to that slot.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPermission(reqCodePic1);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPermission(reqCodePic2);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPermission(reqCodePic3);
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPermission(reqCodePic4);
            }
        });
        // A tap on the video box checks camera and storage permissions and then starts recording
        // directly; CheckPermissionForvideo does not offer the gallery chooser.
        imgVdoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckPermissionForvideo();
            }
        });
        // Plays the video only when one is chosen. Returning true consumes the long press, so the
        // click listener does not start a new recording.
        imgVdoThumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (pathVDO.length() != 0) {
                    MasterAct_IWK.tempMaster.fireLoadVideoKroid(pathVDO, false);
                }
                return true;
            }
        });

        txtAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo paths are compacted in slot order, skipping empty slots. For example,
                // slots "", "a", "", "b" give the list [a, b], which is later posted as photo[0]
                // and photo[1].
                ArrayList<String> imgs = new ArrayList<>();
                if (pathIMG1.length() != 0) imgs.add(pathIMG1);
                if (pathIMG2.length() != 0) imgs.add(pathIMG2);
                if (pathIMG3.length() != 0) imgs.add(pathIMG3);
                if (pathIMG4.length() != 0) imgs.add(pathIMG4);

                // A photo is required before any field is checked, and the credit request is sent
                // only when validation passes as well.
                if (imgs.size() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_SelAtlImg), Toast.LENGTH_LONG).show();
                } else {
                    if (validateK()) {
                        kttpCreditK(imgs);
                    }
                }
            }
        });

        relCatDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCategoryK();
            }
        });

        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCategoryK();
            }
        });

        relSubCatDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSubCategoryK();
            }
        });
        relLeafCatDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLeafCategory();
            }
        });
        txtAutoCat.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Picking a category invalidates the sub-category and the leaf, so their text and
                // ids are cleared and its list is rebuilt.
                selCatId = itemCat.get(position).getCat_id();

                // The dependent boxes are cleared before their lists are rebuilt, so a
                // sub-category or leaf id can never point into another category's list.
                txtAutoSubCat.setText("");
                txtAutoLeafCat.setText("");
                selSubCatId = "";
                selLeafID = "";

                // Sub-categories come from the shared itemSubCat table, not from itemCat, and the
                // list is rebuilt on every pick.
                subCatList = new ArrayList<>();
                for (int i = 0; i < MasterAct_IWK.itemSubCat.size(); i++) {
                    // A row is kept when its parent is the picked category, its check_type
                    // contains the checker, and its lock flag is "1". For example, parent "5",
                    // check_type "individual,company" and lock "1" pass for a company user who
                    // picked category 5.
                    if (MasterAct_IWK.itemSubCat.get(i).getParent_id().equals(selCatId) && MasterAct_IWK.itemSubCat.get(i).getCheck_type().contains(checker) && MasterAct_IWK.itemSubCat.get(i).getCat_lock_unlock().equals("1")) {
                        subCatList.add(MasterAct_IWK.itemSubCat.get(i));
                    }
                }
                Log.i("subC", subCatList.size() + "");

                // The hint tells the user when the picked category has no sub-categories; the
                // dropdown would then open empty.
                if(subCatList.size() == 0) {
                    txtAutoSubCat.setHint(getResources().getString(R.string.str_NoSubCatFound));
                }else {
                    txtAutoSubCat.setHint(getResources().getString(R.string.str_Sel_Sub_cat));
                }

                // The name array is indexed exactly like subCatList, so a dropdown position
                // selects the matching object in the sub-category listener.
                subCatAry = new String[subCatList.size()];
                for (int i = 0; i < subCatList.size(); i++) {
                    if (spiwk.getString("keysellanguage", "en-us").equals("ar")) {
                        subCatAry[i] = subCatList.get(i).getCategory_name_ar();
                    } else {
                        subCatAry[i] = subCatList.get(i).getCategory_name_en();
                    }
                }
            }
        });
        txtAutoSubCat.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The leaf text and id are cleared and leafCatList rebuilt for the new
                // sub-category, using the same three filters.
                selSubCatId = subCatList.get(position).getCat_id();

                txtAutoLeafCat.setText("");
                selLeafID = "";

                // Leaves come from the shared itemLeafCat table and must name the picked
                // sub-category as their parent.
                leafCatList = new ArrayList<>();
                for (int i = 0; i < MasterAct_IWK.itemLeafCat.size(); i++) {

                    if (MasterAct_IWK.itemLeafCat.get(i).getParent_id().equals(selSubCatId) && MasterAct_IWK.itemLeafCat.get(i).getCheck_type().contains(checker) && MasterAct_IWK.itemLeafCat.get(i).getCat_lock_unlock().equals("1")){
                        leafCatList.add(MasterAct_IWK.itemLeafCat.get(i));
                    }
                }

                if(leafCatList.size() == 0) {
                    txtAutoLeafCat.setHint(getResources().getString(R.string.str_NoSubCatFound));
                }else {
                    txtAutoLeafCat.setHint(getResources().getString(R.string.str_Sel_Sub_cat));
                }

                // Built parallel to leafCatList, so the leaf listener's position resolves to the
                // right id.
                leafcatAry = new String[leafCatList.size()];
                for (int i = 0; i < leafCatList.size(); i++) {

                    if (spiwk.getString("keysellanguage", "en-us").equals("ar")) {
                        leafcatAry[i] = leafCatList.get(i).getCategory_name_ar();
                    } else {
                        leafcatAry[i] = leafCatList.get(i).getCategory_name_en();
                    }
                }
            }
        });
        // The picked leaf's id is what is posted as leaf_sub_category_id.
        txtAutoLeafCat.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selLeafID = leafCatList.get(position).getCat_id();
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

    /**
     * Redraws the chosen media from the path fields and the static thumbnail; it changes no state
     * except possibly that thumbnail.
     */
    public void setUpIMGs() {
        Log.i("iwkadd", "pathIMG1 - " + pathIMG1);
        Log.i("iwkadd", "pathIMG2 - " + pathIMG2);
        Log.i("iwkadd", "pathIMG3 - " + pathIMG3);
        Log.i("iwkadd", "pathIMG4 - " + pathIMG4);
        Log.i("iwkadd", "pathVDO - " + pathVDO);

        Log.i("iwkadd", "selCatId - " + selCatId);
        Log.i("iwkadd", "selSubCatId - " + selSubCatId);
        Log.i("iwkadd", "adType - " + adType);

        // The four photo paths are packed into the views in order, skipping empty ones, so two set
        // paths always land in img1 and img2 whatever slots they came from.
        ArrayList<String> photoPaths = new ArrayList<>();
        photoPaths.add(pathIMG1);
        photoPaths.add(pathIMG2);
        photoPaths.add(pathIMG3);
        photoPaths.add(pathIMG4);

        // counter counts only non-empty paths and can reach at most four, so the default branch is
        // never taken with four inputs.
        int counter = 0;
        for (int i = 0; i < photoPaths.size(); i++) {
            if (photoPaths.get(i).length() != 0) {
                switch (counter) {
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
        }
        // A video path without a cached thumbnail, for example after the static bitmap was lost,
        // regenerates the thumbnail from the file, but only if the file still exists.
        if (pathVDO.length() != 0) {
            if (!loadVdoThumbK()) {
                Log.i("iwkadd", "bitmap null");
                File fv = new File(pathVDO);
                if (fv.isFile()) {
                    // MINI_KIND asks the platform for a small thumbnail; it can return null for an
                    // unreadable file, in which case loadVdoThumbK leaves the box unchanged.
                    bitmap = ThumbnailUtils.createVideoThumbnail(pathVDO, MediaStore.Video.Thumbnails.MINI_KIND);
                    loadVdoThumbK();
                }
            }
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first one that fails,
     * returning true only when all pass. The sub-category is required only for "user" accounts,
     * and the leaf and phone are never required.
     */
    public boolean validateK() {
        boolean ret = false;

        // An empty title is reported first. If the title and category are set, a user account
        // without a sub-category stops at the sub-category check, before description and price are
        // even looked at.
        if (edItemName.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterTitleVAL), Toast.LENGTH_SHORT).show();
        } else if (selCatId.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_Sel_cat), Toast.LENGTH_SHORT).show();
        } else if (selSubCatId.length() == 0
                && spiwk.getString("keyusertype", "").equals("user")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_Sel_Sub_cat), Toast.LENGTH_SHORT).show();
        } else if (edDesci.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterDesciVAL), Toast.LENGTH_SHORT).show();
        } else if (edPrice.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterPriceVAL), Toast.LENGTH_SHORT).show();
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * The adapter is built once per view from catAry; later calls only reopen the dropdown. Nothing
     * happens until categories are cached.
     */
    public void openCategoryK() {
        if (MasterAct_IWK.itemCatMaster != null) {
            if (txtAutoCat.getAdapter() == null) {
                adapterAutoCat = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, catAry);
                txtAutoCat.setAdapter(adapterAutoCat);
                txtAutoCat.showDropDown();
            } else {
                txtAutoCat.showDropDown();
            }
        }
    }

    /**
     * Opens the sub-category dropdown only after a category is picked. A new adapter is built on
     * each call, because subCatAry changes with every category pick.
     */
    public void openSubCategoryK() {
        if (selCatId.length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_SelCatFirst), Toast.LENGTH_SHORT).show();
        } else {
            // The adapter is replaced rather than reused, so the dropdown always shows the array
            // built by the latest category pick.
            adapterAutoSubCat = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, subCatAry);
            txtAutoSubCat.setAdapter(adapterAutoSubCat);
            txtAutoSubCat.showDropDown();
        }
    }

    /**
     * Opens the leaf dropdown only after a sub-category is picked; without one, it does nothing
     * and shows no message.
     */
    public void openLeafCategory() {
        if (selSubCatId.length() != 0) {
            adapterAutoLeafCat = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, leafcatAry);
            txtAutoLeafCat.setAdapter(adapterAutoLeafCat);
            txtAutoLeafCat.showDropDown();

        }
    }

    /**
     * Fetches the user's credit balances, stores them in preferences, and picks the posting route.
     * Only a reply with status "1" continues; any other status shows its msg.
     */
    public void kttpCreditK(final ArrayList<String> imgAry) {

        // The user id comes from preferences and is passed to the service helper, which builds the
        // credit endpoint URL.
        String url = serviceMasterIWK.getCheckCreditURL(spiwk.getString("keyuserid", ""));
        Log.i("url", url);

        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            // Each request owns its progress dialog; it is shown in onStart and dismissed in
            // onFinish, which runs after both success and failure.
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
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("content cre", response.toString());
                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1")) {

                        // The credit array is read by position: index 0 holds buy_credit, 1 holds
                        // auction_credit, 3 holds free_credit and 4 holds user_vip; index 2 is not
                        // read.
                        JSONArray jAry = jobject.getJSONArray("get_credit_data");
                        String buy_credit = jAry.getJSONObject(0).getString("buy_credit");
                        String auction_credit = jAry.getJSONObject(1).getString("auction_credit");
                        String free_credit = jAry.getJSONObject(3).getString("free_credit");

                        String vip = jAry.getJSONObject(4).getString("user_vip");

                        edtr = spiwk.edit();
                        edtr.putString("keycrefree", free_credit);
                        edtr.putString("keycresale", buy_credit);
                        edtr.putString("keycreauc", auction_credit);
                        edtr.commit();

                        // The balances arrive as strings and are parsed here after being stored
                        // unchanged in preferences.
                        int creFree = Integer.parseInt(free_credit);
                        int creSale = Integer.parseInt(buy_credit);
                        int creAuc = Integer.parseInt(auction_credit);

                        // Auction credit is left out of the total. For example, free 0, sale 2 and
                        // auction 5 give a total of 2, and the post goes through the bought-credit
                        // dialog with flag "buy".
                        int creTotal = creFree + creSale;

                        // A non-VIP user with free credit posts with flag "free", one with only
                        // bought credit must confirm, and one with neither sees the purchase
                        // prompt. For example, free 0 and sale 0 give the purchase prompt.
                        if (vip.equals("0")) {
                            if (creTotal > 0) {
                                if (creFree > 0) {
                                    // free
                                    kttpAddPostK(imgAry, "free");
                                } else {
                                    // purchase
                                    useBoughtCreditPopK3(imgAry, "buy");
                                }
                            } else {
                                // no credit
                                noCreditPopK3();
                            }
                        } else {
                            // Any user_vip value other than "0" posts as free, without looking at
                            // the balances.
                            kttpAddPostK(imgAry, "free");
                        }

                    } else {
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the ad as a multipart request with the form fields, the photos and an optional video,
     * and shows a percentage progress dialog while uploading. On status "1" it stores the returned
     * credits and resets the whole form.
     */
    public void kttpAddPostK(ArrayList<String> imgAry, final String flag) {
        String url = serviceMasterIWK.getAddAdPostURL();
        Log.i("url", url);

        AsyncHttpClient kttp = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Text fields are sent as typed, without trimming; only the phone field is trimmed, and
        // only to decide whether it is empty.
        params.put("user_id", spiwk.getString("keyuserid", ""));
        params.put("title", edItemName.getText().toString());
        params.put("category_id", selCatId);
        params.put("sub_category_id", selSubCatId);
        params.put("leaf_sub_category_id", selLeafID);
        params.put("description", edDesci.getText().toString());
        params.put("price", edPrice.getText().toString());
        // The stored country number is shifted down by one to index the country list. For example,
        // 4 sends getIdK(3).
        params.put("country_id", countryOBJ.getIdK(spiwk.getInt("keyselcountrynumber", 0) - 1));
        params.put("ad_type", adType);
        params.put("type_of_post", spiwk.getString("keyusertype", ""));

        // A blank phone field falls back to the mobile number stored in preferences.
        if (edphone.getText().toString().trim().length() != 0) {
            params.put("mobile_no", edphone.getText().toString());
        } else {
            params.put("mobile_no", spiwk.getString("keymobile", ""));
        }

        // flag is "free" or "buy", as chosen from the credit check, and is posted unchanged.
        params.put("flag", flag);
        Log.i("iwk", params.toString());

        try {
            Log.i("imgs", "count " + imgAry.size());
            // Photo keys follow the compacted list order, photo[0] to photo[n-1]. If a file is
            // missing, put throws FileNotFoundException, which ends this block early, so the
            // remaining photos and the video are left out but the request is still sent.
            for (int i = 0; i < imgAry.size(); i++) {

                params.put("photo[" + i + "]", new File(imgAry.get(i)));
            }

            if (pathVDO.length() != 0) {
                Log.i("video", "yes");
                params.put("video_file", new File(pathVDO));
            }else {
                Log.i("video", "no");
                // With no video, video_file is still sent, as an empty text value.
                params.put("video_file", "");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        kttp.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            ProgressDialog pd = new ProgressDialog(getActivity());

            @Override
            public void onStart() {
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setIndeterminate(false);
                pd.setMax(100);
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
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Computes the percentage in long arithmetic before narrowing it. For example,
                // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                pd.setProgress((int) ((bytesWritten * 100) / totalSize));
            }

            // Called when the body is not JSON; it only logs the text, and the form is kept.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("responseString", responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("content addP", response.toString());
                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1")) {

                        // The server returns the credit balances left after posting, and these
                        // replace the stored ones.
                        edtr = spiwk.edit();
                        edtr.putString("keycrefree", jobject.getString("free_credit"));
                        edtr.putString("keycresale", jobject.getString("buy_credit"));
                        edtr.putString("keycreauc", jobject.getString("auction_credit"));
                        edtr.commit();

                        Toast.makeText(getActivity(), getResources().getString(R.string.str_AddSuccess), Toast.LENGTH_LONG).show();

                        // Clearing the paths and ids empties every slot and selection, so
                        // setUpIMGs and validateK treat the form as new; the views are then reset
                        // to match.
                        pathIMG1 = "";
                        pathIMG2 = "";
                        pathIMG3 = "";
                        pathIMG4 = "";
                        pathVDO = "";

                        img1.setImageResource(R.drawable.addimage);
                        img2.setImageResource(R.drawable.addimage);
                        img3.setImageResource(R.drawable.addimage);
                        img4.setImageResource(R.drawable.addimage);
                        imgVdoThumb.setImageResource(R.drawable.addimage);

                        edItemName.setText("");
                        edDesci.setText("");
                        edPrice.setText("");
                        edphone.setText("");
                        selCatId = "";
                        selSubCatId = "";
                        selLeafID = "";
                        txtAutoCat.setText("");
                        txtAutoSubCat.setText("");
                        txtAutoLeafCat.setText("");

                    } else {
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /** Builds the dropdown's names from the cached top categories of the user's type in itemCat. */
    public void setUpCatListK() {
        ArrayList<String> temp = new ArrayList<>();
        ArrayList<objCatK> open = new ArrayList<>();
        for (int i = 0; i < itemCat.size(); i++) {

            // Only categories whose lock flag is "1" are listed, and itemCat keeps just those
            // so a dropdown position indexes it. Names are Arabic when keysellanguage is "ar"
            // and English otherwise, with the default "en-us".
            if (itemCat.get(i).getCat_lock_unlock().equals("1")) {
                open.add(itemCat.get(i));
                if (spiwk.getString("keysellanguage", "en-us").equals("ar")) {
                    temp.add(itemCat.get(i).getCategory_name_ar());
                } else {
                    temp.add(itemCat.get(i).getCategory_name_en());
                }
            }
        }
        // The field is pointed at a new filtered list; the shared list in MasterAct_IWK that it
        // came from is left as it was.
        itemCat = open;
        // catAry gets exactly one name per unlocked category, in the same order as the new
        // itemCat.
        catAry = new String[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            catAry[i] = temp.get(i);
        }
    }

    /**
     * Rebuilds the shared category lists from the server. parent_id "0" marks a top-level
     * category; other rows go into itemSubCat when as_leaf is "0" and into itemLeafCat otherwise.
     * A top-level type_of of "both" lands in both the individual and company lists. Any other
     * unknown type_of appears only in itemCat.
     */
    public void kttpCategoryK() {
        String url = serviceMasterIWK.getCategoryURL();

        // The raw stored country number is appended here as country_id, without the decrement used
        // when posting.
        url += "?country_id=" + spiwk.getInt("keyselcountrynumber", 0);

        Log.i("url", url);

        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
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

                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1")) {
                        JSONArray jAry = jobject.getJSONArray("Get_category_data");

                        // All shared category tables are replaced with new lists before parsing,
                        // so the reply rebuilds them from scratch. A missing key in any row throws
                        // JSONException, which stops the loop with the tables only partly filled.
                        MasterAct_IWK.itemCatMaster = new ArrayList<>();
                        MasterAct_IWK.itemCat = new ArrayList<>();
                        MasterAct_IWK.itemSubCat = new ArrayList<>();
                        MasterAct_IWK.itemLeafCat = new ArrayList<>();

                        MasterAct_IWK.itemCatIndi = new ArrayList<>();
                        MasterAct_IWK.itemCatComp = new ArrayList<>();

                        if (spiwk.getString("keysellanguage", "en-us").equals("ar")) {

                        }
                        for (int i = 0; i < jAry.length(); i++) {
                            JSONObject j = jAry.getJSONObject(i);
                            objCatK obj = new objCatK();
                            obj.setCat_id(j.getString("cat_id"));
                            obj.setParent_id(j.getString("parent_id"));
                            obj.setIcon(j.getString("icon"));
                            obj.setCategory_name_en(j.getString("category_name_en"));
                            obj.setCategory_name_ar(j.getString("category_name_ar"));
                            obj.setType_of(j.getString("type_of"));
                            obj.setCat_lock_unlock(j.getString("cat_lock_unlock"));

                            // check_type is derived from type_of so that contains(checker) works
                            // for sub-categories and leaves: "both" becomes "individual,company",
                            // and any other value is copied as is.
                            if (obj.getType_of().equals("both")) {
                                obj.setCheck_type("individual,company");
                            } else {
                                obj.setCheck_type(j.getString("type_of"));
                            }
                            MasterAct_IWK.itemCatMaster.add(obj);

                            // Every row goes into itemCatMaster first. Then parent_id "0" sends it
                            // to the top-level lists, and the other rows are split by as_leaf,
                            // which is read only for those rows.
                            if (obj.getParent_id().equals("0")) {
                                MasterAct_IWK.itemCat.add(obj);

                                if (obj.getType_of().equals("both")) {
                                    MasterAct_IWK.itemCatIndi.add(obj);
                                    MasterAct_IWK.itemCatComp.add(obj);

                                } else if (obj.getType_of().equals("individual")) {
                                    MasterAct_IWK.itemCatIndi.add(obj);

                                } else if (obj.getType_of().equals("company")) {
                                    MasterAct_IWK.itemCatComp.add(obj);
                                }
                            } else if (j.getString("as_leaf").equals("0")) {
                                MasterAct_IWK.itemSubCat.add(obj);
                            } else {
                                MasterAct_IWK.itemLeafCat.add(obj);
                            }
                        }
                        // The form's list is built as onCreateView builds it from cached tables.
                        itemCat = checker.equals("individual") ? MasterAct_IWK.itemCatIndi : MasterAct_IWK.itemCatComp;
                        // Builds catAry from the freshly cached tables, so the category dropdown
                        // can open once this reply is in.
                        setUpCatListK();
                        Log.i("cat", "update");
                    } else {
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the plan list, splits it into sale and auction plans, and shows only the sale plans
     * in a choice dialog. A reply whose status is not "1" shows its msg instead.
     */
    public void kttpGetPlanK() {
        String url = serviceMasterIWK.getPlanURL();
        Log.i("url", url);

        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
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
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i("content plan", response.toString());
                    JSONObject jobject = response;
                    if (jobject.getString("status").equals("1")) {

                        // Both lists are replaced on every reply, so plans from an earlier request
                        // do not pile up.
                        planSale = new ArrayList<>();
                        planAuction = new ArrayList<>();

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

                            // Only plan_type "sale" goes to planSale; every other type, whatever
                            // its value, goes to planAuction.
                            if (obj.getPlan_type().equals("sale")) {
                                planSale.add(obj);
                            } else {
                                planAuction.add(obj);
                            }
                        }
                        alertPopPriceK(planSale);
                    } else {
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the given plans in a list dialog. A tap stores the position in the adapter's static
     * checkpos and redraws the list, and OK only logs the plan at that position.
     */
    public void alertPopPriceK(final ArrayList<objPlanK> data) {
        android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater adbInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vi = adbInflater.inflate(R.layout.alertlay_iwk, null);

        ListView lv1 = (ListView) vi.findViewById(R.id.lv1);

        // The adapter receives whether the stored user type is "admin", alongside the plans.
        final AdptrAlert_IWK adpAlt = new AdptrAlert_IWK(getActivity(), data, spiwk.getString("keyusertype", "").equals("admin"));

        lv1.setAdapter(adpAlt);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // checkpos is static on the adapter class, so the selection is shared by every
                // adapter instance and outlives this dialog.
                AdptrAlert_IWK.checkpos = i;
                adpAlt.notifyDataSetChanged();
            }
        });
        adb.setView(vi);

        adb.setNegativeButton(getResources().getString(R.string.popCancel), null);
        adb.setPositiveButton(getResources().getString(R.string.popok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i("which", AdptrAlert_IWK.checkpos + " " + data.get(AdptrAlert_IWK.checkpos).toString());
            }
        });


        adb.show();
    }

    // region photo

    public void alertPhotoSelectK(final int reqCodeImg) {
        // Offers gallery or camera for one photo slot. The slot's request code is passed on to the
        // intent, so the result fills that slot.
        final CharSequence[] items = {getResources().getString(R.string.str_AddPhotoGallery), getResources().getString(R.string.str_ClickPhoto)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: // 0 index for "from gallery"

                        galleryPhotoIntentK(reqCodeImg);
                        break;

                    case 1: // 1 index for "from camera"
                        photoCaptureIntentK(reqCodeImg);

                        break;

                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        android.app.AlertDialog dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public void alertVideoSelectK() {
        // Offers picking a video from the gallery or recording a new one; the option labels are
        // fixed English strings.
        final CharSequence[] items = {"Add video from gallery", "Create a video"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: // 0 index for "from gallery"

                        galleryVideoIntentK();
                        break;

                    case 1: // 1 index for "from camera"
                        videoCaptureIntentK();

                        break;

                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        android.app.AlertDialog dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * If the output file cannot be created, takepicCam becomes null and the camera is not started,
     * since the result is read from that file. fromCam is set only when some app can take the
     * picture.
     */
    public void photoCaptureIntentK(int reqid) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            takepicCam = setUpPhotoFileK3();
            // EXTRA_OUTPUT makes the camera write the full image to takepicCam, so the result
            // Intent carries no image and onActivityResult reads the file instead.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takepicCam));
        } catch (IOException e) {
            e.printStackTrace();
            takepicCam = null;
            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
        }

        // Without an app that can handle the capture intent, nothing starts and fromCam keeps its
        // earlier value.
        if (takepicCam != null && takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            fromCam = true;
            startActivityForResult(takePictureIntent, reqid);
        }
    }

    /**
     * Opens the image picker for one slot. fromCam is cleared only when a picker exists, so the
     * result is read from the returned Uri.
     */
    public void galleryPhotoIntentK(int reqid) {
        Intent igall = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (igall.resolveActivity(getActivity().getPackageManager()) != null) {
            fromCam = false;
            startActivityForResult(igall, reqid);
        }
    }

    /**
     * Creates an empty uniquely named file in fDir. createTempFile adds random characters between
     * the prefix and the suffix, so two calls in the same second still get different files. It
     * throws IOException when fDir cannot be written.
     */
    private File createImageFileK3() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG" + timeStamp + "_";
        File imageF = File.createTempFile(imageFileName, ".png", fDir);
        return imageF;
    }

    /**
     * Single entry point for new photo files, used by the camera, gallery copies and resized
     * output.
     */
    private File setUpPhotoFileK3() throws IOException {
        File f = createImageFileK3();
        return f;
    }

    /**
     * Handles results only when they are RESULT_OK, so a cancelled picker or camera leaves every
     * slot as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == getActivity().RESULT_OK) {
            Log.i("reqCode " + requestCode, fromCam + "");
            // The four photo cases differ only in their slot code: a camera result is read from
            // takepicCam, and a gallery result from its content Uri.
            switch (requestCode) {

                case reqCodePic1:

                    // A camera photo is resized in place first; resizeImageKroid may delete the
                    // original and return the path of the smaller copy.
                    if (fromCam) {
                        if (takepicCam.exists()) {
                            setUpPhotosK(resizeImageKroid(takepicCam.getAbsolutePath()), reqCodePic1);
                        } else {
                            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (data != null) {
                            SaveGalleryPicKroid3(data.getData(), reqCodePic1);
                        }
                    }
                    break;

                case reqCodePic2:
                    if (fromCam) {
                        if (takepicCam.exists()) {
                            setUpPhotosK(resizeImageKroid(takepicCam.getAbsolutePath()), reqCodePic2);
                        } else {
                            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (data != null) {
                            SaveGalleryPicKroid3(data.getData(), reqCodePic2);
                        }
                    }
                    break;

                case reqCodePic3:
                    if (fromCam) {
                        if (takepicCam.exists()) {
                            setUpPhotosK(resizeImageKroid(takepicCam.getAbsolutePath()), reqCodePic3);
                        } else {
                            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (data != null) {
                            SaveGalleryPicKroid3(data.getData(), reqCodePic3);
                        }
                    }
                    break;

                case reqCodePic4:
                    if (fromCam) {
                        if (takepicCam.exists()) {
                            setUpPhotosK(resizeImageKroid(takepicCam.getAbsolutePath()), reqCodePic4);
                        } else {
                            Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (data != null) {
                            SaveGalleryPicKroid3(data.getData(), reqCodePic4);
                        }
                    }
                    break;

                case REQUEST_VIDEO_CAPTURED:
                    if (fileUri != null) {
                        Log.d("vdoK", "Video path:\n" + fileUri.getPath());
                        // The recording's path comes from the Uri stored before launch, not from
                        // the result Intent.
                        pathVDO = fileUri.getPath();

                        // Builds a thumbnail for the new recording and shows it at once in the
                        // video box.
                        bitmap = ThumbnailUtils.createVideoThumbnail(pathVDO, MediaStore.Video.Thumbnails.MINI_KIND);
                        loadVdoThumbK();

                    } else {
                        Toast.makeText(getActivity(), "File error..", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Hands the picked video's Uri to SaveGalleryVideoKroid3, which copies the file
                // into fDir.
                case REQUEST_VIDEO_SELECTED:
                    if (data.getData() != null) {
                        SaveGalleryVideoKroid3(data.getData());
                    } else {
                        Log.d("vdoK", "fileUri is null**");
                    }
                    break;
            }
        }
    }

    /**
     * Resolves a gallery Uri to a file path through the MediaStore DATA column, copies the file
     * into fDir, and then resizes and assigns the copy. Working on a copy matters because
     * resizeImageKroid deletes the file it shrinks, so the user's original gallery file is never
     * touched.
     */
    public void SaveGalleryPicKroid3(Uri selectedImage, int requestCode) {
        // Only the DATA column is asked for; the cursor is moved to the first row and read before
        // the copy starts.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        File fsrc = new File(picturePath);

        try {
            // The copy goes to a fresh temp file, so repeated picks of the same picture produce
            // separate files.
            File fdst = setUpPhotoFileK3();
            FileUtils.copyFile(fsrc, fdst);

            if (fdst.exists()) {

                setUpPhotosK(resizeImageKroid(fdst.getAbsolutePath()), requestCode);
            } else {
                Toast.makeText(getActivity(), "File error.", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the EXIF orientation of a file into clockwise degrees: 90, 180 or 270. Any other
     * tag value, a missing tag, or an IOException gives 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotation values are mapped; mirrored orientations fall through
            // to 0.
            switch (orientation) {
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

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Stores a processed photo for a slot. Tapping an empty slot puts the photo in the first empty
     * slot in order, while tapping a filled slot replaces that slot's photo. For example, with
     * only slot 1 filled, tapping slot 3 fills slot 2.
     */
    public void setUpPhotosK(String path, int reqCode) {

        switch (reqCode) {
            case reqCodePic1:
                // When the tapped slot is empty, smartLoaderK picks the lowest empty slot, which
                // keeps filled slots packed from the left.
                if (pathIMG1.length() == 0) smartLoaderK(path);
                else {
                    pathIMG1 = path;
                    loadPhotoK(path, img1);
                }
                break;

            case reqCodePic2:
                if (pathIMG2.length() == 0) smartLoaderK(path);
                else {
                    pathIMG2 = path;
                    loadPhotoK(path, img2);
                }
                break;

            case reqCodePic3:
                if (pathIMG3.length() == 0) smartLoaderK(path);
                else {
                    pathIMG3 = path;
                    loadPhotoK(path, img3);
                }
                break;

            case reqCodePic4:
                if (pathIMG4.length() == 0) smartLoaderK(path);
                else {
                    pathIMG4 = path;
                    loadPhotoK(path, img4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the first empty slot from img1 to img4. If all four are full, the path is dropped and
     * nothing changes.
     */
    public void smartLoaderK(String path) {
        if (pathIMG1.length() == 0) {
            pathIMG1 = path;
            loadPhotoK(path, img1);
        } else if (pathIMG2.length() == 0) {
            pathIMG2 = path;
            loadPhotoK(path, img2);
        } else if (pathIMG3.length() == 0) {
            pathIMG3 = path;
            loadPhotoK(path, img3);
        } else if (pathIMG4.length() == 0) {
            pathIMG4 = path;
            loadPhotoK(path, img4);
        }
    }

    /**
     * Decodes the file scaled down by the shared sample size and rotates it by its EXIF
     * orientation before showing it. Files rewritten by resizeImageKroid already have the rotation
     * applied, while files kept at full size are rotated here.
     */
    public void loadPhotoK(String path, ImageView imgView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize of n decodes roughly one pixel in n along each side; the platform rounds it
        // down to a power of two.
        options.inSampleSize = MasterAct_IWK.BitmapImageOption;

        Bitmap myBitmap = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();

        // postRotate turns the bitmap clockwise by the EXIF degrees, and createBitmap with filter
        // true smooths the rotated result.
        matrix.postRotate((float) getImageOrientation(path));

        Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

        imgView.setImageBitmap(rotatedBitmap);

    }

    /**
     * Shrinks files over 600 KB to a width of 600 px, keeping the aspect ratio, applies the EXIF
     * rotation, writes the result as a new JPEG in fDir, deletes the original and returns the new
     * path. Smaller files are returned unchanged.
     */
    public String resizeImageKroid(String PATH_ORIGINAL_IMAGE) {
        Bitmap b = BitmapFactory.decodeFile(PATH_ORIGINAL_IMAGE);
        int newW = 0;
        int newH = 0;
        int w = b.getWidth();
        int h = b.getHeight();

        File fileOri = new File(PATH_ORIGINAL_IMAGE);

        // Size is measured in whole KB by integer division. For example, 614400 bytes is 600 KB
        // and is not resized, while 615424 bytes is 601 KB and is.
        int file_size = Integer.parseInt(String.valueOf(fileOri.length() / 1024));

        Log.i("file size", file_size + "-");
        if (file_size > 600)
        {
            Bitmap bitmap = null;
            newW = 600; // desired width
            // Height keeps the ratio in integer arithmetic. For example, a 3000 x 4000 image
            // becomes 600 x (600 * 4000 / 3000) = 600 x 800.
            newH = (newW * h / w); // desired height

            Bitmap out = Bitmap.createScaledBitmap(b, newW, newH, false);
            File file = null;

            try {
                ExifInterface exif = new ExifInterface(PATH_ORIGINAL_IMAGE);

                int rotation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                Log.e("ExifInteface .........", "rotation =" + rotation);

                Log.e("orientation", "" + rotation);

                Matrix m = new Matrix();
                // Rotation is applied after scaling, so a 90 or 270 degree turn gives a 800 x 600
                // result for the example above.
                if ((rotation == ExifInterface.ORIENTATION_ROTATE_180)) {
                    m.postRotate(180);

                    Log.e("in orientation", "" + rotation);
                    bitmap = Bitmap.createBitmap(out, 0, 0, out.getWidth(),
                            out.getHeight(), m, true);

                } else if ((rotation == ExifInterface.ORIENTATION_ROTATE_90)) {
                    m.postRotate(90);
                    Log.e("in orientation", "" + rotation);
                    bitmap = Bitmap.createBitmap(out, 0, 0, out.getWidth(),
                            out.getHeight(), m, true);

                } else if ((rotation == ExifInterface.ORIENTATION_ROTATE_270)) {
                    m.postRotate(270);
                    Log.e("in orientation", "" + rotation);
                    bitmap = Bitmap.createBitmap(out, 0, 0, out.getWidth(),
                            out.getHeight(), m, true);

                } else {
                    // no rotation needed, keep the scaled bitmap
                    bitmap = out;
                }
            } catch (Exception e) {
                // If the EXIF header cannot be read, the original file is kept and its path
                // returned, as for a small file.
                return PATH_ORIGINAL_IMAGE;
            }

            try {
                file = setUpPhotoFileK3();
                FileOutputStream fOut = new FileOutputStream(file);
                // Quality 100 keeps as much detail as JPEG allows. The bitmap written carries no
                // EXIF, so a later loadPhotoK sees no rotation to apply.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();

                b.recycle();
                out.recycle();
                bitmap.recycle();

                // The original is deleted only after the new file is written; for a gallery pick
                // it is the copy in fDir that is deleted.
                boolean del = fileOri.delete();
                Log.i("ori del", del + "");

                // If writing fails, the catch leaves PATH_ORIGINAL_IMAGE unchanged, so the caller
                // gets the original path back.
                PATH_ORIGINAL_IMAGE = file.getAbsolutePath();
            } catch (Exception e) {
            }
        } // end if for validating size
        return PATH_ORIGINAL_IMAGE;
    }

    // endregion

    // region video

    public boolean loadVdoThumbK() {
        // Returns whether a thumbnail was available, so setUpIMGs can tell when it must regenerate
        // one from the video file.
        boolean ret = false;

        if (bitmap != null) {
            imgVdoThumb.setImageBitmap(bitmap);
            ret = true;
        }
        return ret;
    }

    /**
     * Records to a file in fDir at low quality for at most 10 seconds. The target Uri is kept in
     * fileUri for the result handler.
     */
    public void videoCaptureIntentK() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fileUri = getOutputMediaFile(MEDIA_TYPE_VIDEO);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // EXTRA_DURATION_LIMIT is in seconds, and EXTRA_VIDEO_QUALITY 0 selects low quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        startActivityForResult(intent, REQUEST_VIDEO_CAPTURED);
    }

    /**
     * Builds a Uri for a new file in fDir named VID_ plus a seconds-resolution timestamp and .mp4.
     * Any other media type returns null, and two recordings in the same second get the same name.
     */
    public Uri getOutputMediaFile(int type) {
        Uri uri = null;
        // getExternalStorageState returns a state string, which is not compared with any
        // particular value here.
        if (Environment.getExternalStorageState() != null) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            final File dir = fDir;
            File mediaFile = null;
            if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(dir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            } else {
                return null;
            }
            uri = Uri.fromFile(mediaFile);
        }
        return uri;
    }

    /**
     * Opens the video picker; its result is handled under REQUEST_VIDEO_SELECTED.
     */
    public void galleryVideoIntentK() {
        Intent igall = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (igall.resolveActivity(getActivity().getPackageManager()) != null) {
            fromCam = false;
            startActivityForResult(igall, REQUEST_VIDEO_SELECTED);
        }
    }

    /**
     * Resolves the picked video's file path, copies it into fDir under a timestamped name, and on
     * success sets pathVDO and the static thumbnail from the copy.
     */
    public void SaveGalleryVideoKroid3(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String videoPath = cursor.getString(columnIndex);
        cursor.close();
        File fsrc = new File(videoPath);

        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The copy is named like a fresh recording, so later code treats picked and recorded
            // videos the same way.
            File fdst = new File(fDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");

            FileUtils.copyFile(fsrc, fdst);

            if (fdst.exists()) {
                pathVDO = fdst.getAbsolutePath();
                bitmap = ThumbnailUtils.createVideoThumbnail(pathVDO, MediaStore.Video.Thumbnails.MINI_KIND);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region Alert PopUp
    public void noCreditPopK3() {
        // Blocks posting until the user chooses: Purchase opens the purchase screen, and Cancel
        // just closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.poptitleNoCredit));
        alert.setPositiveButton(getResources().getString(R.string.strcap_PURCHASE), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MasterAct_IWK.tempMaster.firePurchaseK();
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.popCancel), null);
        alert.show();
    }

    /**
     * Asks before spending bought credit. Allow stops the timer and posts with the given flag, and
     * Cancel stops the timer. If neither is pressed within alertTime, the timer closes the dialog
     * and nothing is posted.
     */
    public void useBoughtCreditPopK3(final ArrayList<String> imgAry, final String flag) {
        AlertDialog.Builder alertWithTimerBuilder = new AlertDialog.Builder(getActivity());
        alertWithTimerBuilder.setPositiveButton(getResources().getString(R.string.popAllow), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The flag is cleared before the timer is cancelled, so a finish arriving late
                // skips closing the dialog.
                isAlertShow = false;
                cTimerK.cancel();

                kttpAddPostK(imgAry, flag);
            }
        });
        alertWithTimerBuilder.setNegativeButton(getResources().getString(R.string.popCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isAlertShow = false;
                cTimerK.cancel();
            }
        });
        // The dialog is kept in a field so the timer's onFinish can close it; setCancelable(false)
        // stops back or an outside tap from dismissing it without going through a button.
        alertWithTimer = alertWithTimerBuilder.create();
        alertWithTimer.setCancelable(false);
        alertWithTimer.setMessage(getResources().getString(R.string.poptitleUseBoughtCredit));
        alertWithTimer.show();

        // The flag is raised after the timer starts; onDestroy and onFinish read it to decide
        // whether the dialog is still pending.
        startAdTimerK3(alertTime);
        isAlertShow = true;
    }

    /**
     * Lifetime of the bought-credit dialog in milliseconds.
     */
    long alertTime = 10000L; // 10 sec

    /**
     * Starts a countdown of tmp milliseconds that ticks each second, cancelling any previous timer
     * first so only one runs at a time.
     */
    public void startAdTimerK3(long tmp) {
        if (cTimerK != null) {
            cTimerK.cancel();
        }
        cTimerK = null;
        cTimerK = new CountDownTimerKroid(tmp, 1000, true) {
            @Override
            public void onTick(long tick) {
                // tick is the milliseconds left, shown as whole seconds. For example, 7400 is
                // logged as 7.
                Log.i("TimerK", "onTick : " + tick / 1000 + " sec");
            }

            @Override
            public void onFinish() {
                Log.i("TimerK", "finish");
                cTimerK = null;

                // Closes the dialog only if it is still flagged and still on screen. Calling
                // cancel instead of pressing a button posts nothing.
                if (isAlertShow) {
                    if (alertWithTimer.isShowing()) {
                        alertWithTimer.cancel();
                        isAlertShow = false;
                    }
                }
            }
        };
        cTimerK.create();
    }

    // endregion

    // region permission

    public void CheckPermission(int request) {
        // Collects only the missing camera and storage permissions. If every one is granted, it
        // opens the photo chooser for the slot right away.
        Permissions = new ArrayList<>();
        Permissions.clear();
        if ((ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            Permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The slot's request code is saved so the chooser can reopen for it from
        // onRequestPermissionsResult after the grant.
        if ((Permissions.size() > 0)) {
            MainRequestcode = request;
            String[] permissionarray = new String[Permissions.size()];
            permissionarray = Permissions.toArray(permissionarray);
            // The runtime request is made only on Android M and above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                this.requestPermissions(permissionarray, MY_PERMISSIONS_REQUEST_PHOTO);
            }
        } else {
            alertPhotoSelectK(request);
        }
    }

    /**
     * Like CheckPermission, but it needs only camera and read access, and leads straight to video
     * recording rather than to a chooser.
     */
    public void CheckPermissionForvideo()//For Videp
    {
        Permissions = new ArrayList<>();
        Permissions.clear();
        if ((ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            Permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }


        if ((Permissions.size() > 0)) {

            String[] permissionarray = new String[Permissions.size()];
            permissionarray = Permissions.toArray(permissionarray);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                this.requestPermissions(permissionarray, MY_PERMISSIONS_REQUEST_VIDEO);
            }
        } else {
            videoCaptureIntentK();
        }
    }

    /**
     * A denial ends here; the next tap asks again through CheckPermission. After a grant, fDir is
     * set up again because the first attempt in onCreateView may have run without storage access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (MY_PERMISSIONS_REQUEST_PHOTO == requestCode) {
            if (grantResults.length > 0) {
                boolean temp = true;
                // The chooser opens only if every requested permission was granted; a single
                // denial leaves temp false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        temp = false;
                    }
                }
                if (temp) {

                    fDir = new File(Environment.getExternalStorageDirectory(), "/iwaseet");
                    if (!fDir.exists()) {
                        fDir.mkdir();
                        Log.i("fDir created", "done");

                        try {
                            fDir.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Resumes the action that asked for permission, using the slot saved in
                    // CheckPermission.
                    alertPhotoSelectK(MainRequestcode);
                }
            }

        } else if (MY_PERMISSIONS_REQUEST_VIDEO == requestCode) {
            // only the missing permissions were requested, so check every result
            boolean granted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // Starts recording once all the video permissions are granted; an empty result array
            // counts as not granted.
            if (granted) {
                videoCaptureIntentK();

            }
        }
    }
    // endregion

}
