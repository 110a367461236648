/*
 * Lets the user browse a three-level category tree (top, sub and leaf) limited to categories
 * usable by individuals, in three grids of which one is shown at a time. Category data is fetched
 * once, sorted into static lists on the master activity, and reused from that cache when the view
 * is created again. Tapping a grid item descends a level. The menu button first steps back one
 * level and opens the side menu only at the top. Choosing a leaf, or a subcategory with no leaves,
 * passes the top category name and the selected IDs to the master activity's result screen. Each
 * level also requests a bottom banner.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.elroNix.adptrGrid_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miriVo.objCatK;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualFrag_IWK extends Fragment {
    private ResideMenu resideMenu;

    private View rootView;

    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;

    /**
     * Points to the most recently created instance, set on each onCreateView.
     */
    public static IndividualFrag_IWK tempIndi;
    ImageView imgMenuBtn, imgProfBtn,Searchbtn;
    GridView gridViewCat, gridViewSubCat, gridViewLeafCat;


    adptrGrid_IWK adpGridCat, adpGridSubCat, adpGridLeafCat;
    /**
     * These are this screen's filtered lists. itemCat refers to the shared static list of
     * individual top categories rather than a copy.
     */
    ArrayList<objCatK> itemCat, itemSubCat, itemLeafCat;

    /**
     * An empty string means nothing has been chosen at that level.
     */
    String selCatId="", selSubCatId="", selLeafCatID="";
    String SubCatName;
    /**
     * A value of -1 means no selection. These fields live on the instance, so they survive view
     * recreation and drive the level restore in onCreateView.
     */
    int catPosition=-1, subCatPosition=-1, leafCatPosition=-1;
    TextView txtTop;
    boolean isEn;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.individual_iwk,container,false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        tempIndi = this;
        MasterAct_IWK.bottomBannerHardLock=false;
        MasterAct_IWK.curFragNum=3;
        MasterAct_IWK.tempMaster.EnableMenu();


        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        Searchbtn = (ImageView) rootView.findViewById(R.id.Searchbtn);
        gridViewCat = (GridView) rootView.findViewById(R.id.gridViewCat);
        gridViewSubCat = (GridView) rootView.findViewById(R.id.gridViewSubCat);
        gridViewLeafCat = (GridView) rootView.findViewById(R.id.gridViewLeafCat);
        txtTop = (TextView) rootView.findViewById(R.id.txtTop);

        //change font
        Typeface tf= Typeface.createFromAsset(getActivity().getAssets(),"fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup)rootView,tf);

        // Any saved language other than exactly "ar", including the default "en-us", uses English
        // names and left-pointing back icons.
        if(spiwk.getString("keysellanguage","en-us").equals("ar"))
            isEn=false;
        else
            isEn=true;


        // A null master list means categories were never loaded, so they are fetched. Otherwise
        // the cached lists are reused without a request.
        if(MasterAct_IWK.itemCatMaster==null){
            kttpCategoryK();
        }else{
            // The new list is replaced at once by the shared static list, so both names refer to
            // the same object.
            itemCat=new ArrayList<>();
            itemCat=MasterAct_IWK.itemCatIndi;
            adpGridCat=new adptrGrid_IWK(getActivity(), itemCat, 0, isEn);
            gridViewCat.setAdapter(adpGridCat);

            // Reuses the subcategory list kept by this instance from an earlier visit.
            if(itemSubCat!=null){
                adpGridSubCat=new adptrGrid_IWK(getActivity(), itemSubCat, 1, isEn);
                gridViewSubCat.setAdapter(adpGridSubCat);
            }

            // A recorded leaf position reopens the leaf grid of the recorded subcategory.
            // Otherwise, recorded top and sub positions reopen the subcategory grid of the
            // recorded top category.
            if(leafCatPosition!=-1){
                openLeafCategory(itemSubCat.get(subCatPosition));
            }else if(catPosition!=-1 && subCatPosition!=-1){
                openSubCategoryK(itemCat.get(catPosition));
            }

        }

        // Empty IDs request the general bottom banner, at the top level only. Deeper levels, also
        // when restored above, pass the selected top category.
        if(gridViewCat.getVisibility()==View.VISIBLE)
            MasterAct_IWK.tempMaster.kttpBannerBottomK("","");

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSubCatOpenK steps back one level and returns true only when already at the
                // top, which is the only case that opens the side menu.
                if(isSubCatOpenK()){
                    MasterAct_IWK.tempMaster.openResideMenuK();
                }

            }
        });
        imgProfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireProfileK();
            }
        });

        gridViewCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded for later title lookups, restoring, and the result label.
                catPosition=position;
                openSubCategoryK(itemCat.get(position));
            }
        });

        gridViewSubCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subCatPosition=position;
                selSubCatId=itemSubCat.get(position).getCat_id();

                openLeafCategory(itemSubCat.get(position));
            }
        });

        gridViewLeafCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leafCatPosition=position;
                selLeafCatID=itemLeafCat.get(position).getCat_id();

                // The result label is always the top category's name in the current language, not
                // the leaf's. The three IDs and the type "user" go along with it.
                MasterAct_IWK.tempMaster.fireResultLK(isEn ? itemCat.get(catPosition).getCategory_name_en() : itemCat.get(catPosition).getCategory_name_ar(),
                        selCatId, selSubCatId, selLeafCatID,"user");
            }
        });

        Searchbtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                MasterAct_IWK.tempMaster.fireSearchKD();
            }

        });

        return rootView;
    }





    /**
     * Fetches the full category list behind a non-cancelable progress dialog that lasts from
     * onStart to onFinish.
     */
    public void kttpCategoryK() {
        String url = serviceMasterIWK.getCategoryURL();

        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            // Created when the handler is built, that is, when kttpCategoryK is called, and reused
            // by every callback.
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
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : String.valueOf(throwable.getMessage())));
                // Any failure is logged and reported with a generic server-problem toast, and the
                // grid is left unset.
                Toast.makeText(getActivity(), getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
            }

            // A network error, or an error answer in JSON, takes the same path.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A missing error body is passed on as null and logged as the text "null".
                onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                JSONObject jobject = response;
                try {
                    if (jobject.getString("status").equals("1")) {
                        JSONArray jAry = jobject.getJSONArray("Get_category_data");

                        // All six static lists are replaced before filling, so a repeat load does
                        // not append duplicates, and other screens reading them see the new lists.
                        MasterAct_IWK.itemCatMaster =new ArrayList<>();
                        MasterAct_IWK.itemCat = new ArrayList<>();
                        MasterAct_IWK.itemSubCat = new ArrayList<>();
                        MasterAct_IWK.itemLeafCat = new ArrayList<>();
                        MasterAct_IWK.itemCatIndi =new ArrayList<>();
                        MasterAct_IWK.itemCatComp =new ArrayList<>();

                        if(spiwk.getString("keysellanguage","en-us").equals("ar")) {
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
                            obj.setAs_leaf(j.getString("as_leaf"));

                            //for type of check
                            if(obj.getType_of().equals("both")){
                                obj.setCheck_type("individual,company");
                            }else{
                                obj.setCheck_type(j.getString("type_of"));
                            }

                            // Every category, at any level, is kept in the master list.
                            MasterAct_IWK.itemCatMaster.add(obj);

                            // A parent ID of "0" marks a top-level category, which is also filed
                            // under individual, company or both by its type. A type outside these
                            // three lands in neither list.
                            if (obj.getParent_id().equals("0")) {
                                MasterAct_IWK.itemCat.add(obj);

                                if (obj.getType_of().equals("both")) {
                                    MasterAct_IWK.itemCatIndi.add(obj);
                                    MasterAct_IWK.itemCatComp.add(obj);
                                } else {
                                    if (obj.getType_of().equals("individual")) {
                                        MasterAct_IWK.itemCatIndi.add(obj);
                                    } else if (obj.getType_of().equals("company")) {
                                        MasterAct_IWK.itemCatComp.add(obj);
                                    }
                                }
                            } else {
                                // Below the top level, as_leaf "0" marks a subcategory, and any
                                // other value marks a leaf.
                                if (j.getString("as_leaf").equals("0"))
                                    MasterAct_IWK.itemSubCat.add(obj);
                                else
                                    MasterAct_IWK.itemLeafCat.add(obj);
                            }

                        } //end for
                        Log.i("cat","update");
                        // Shows only the top categories open to individuals.
                        itemCat=MasterAct_IWK.itemCatIndi;
                        adpGridCat=new adptrGrid_IWK(getActivity(), itemCat, 0, isEn);
                        gridViewCat.setAdapter(adpGridCat);
                    } else {
                        // A status other than "1" shows the server's "msg" text.
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key stops the loop, leaving the static lists filled only up to the
                    // failing entry.
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Shows the subcategories of the given top category. It records the top ID and clears the sub
     * selection, then swaps the menu icon for a back arrow facing the reading direction.
     */
    public void openSubCategoryK(objCatK cat) {
        selCatId = cat.getCat_id();
        selSubCatId = "";
        subCatPosition=-1;

        gridViewCat.setVisibility(View.GONE);
        if(isEn){
            imgMenuBtn.setImageResource(R.drawable.backicon);
            txtTop.setText(cat.getCategory_name_en());
        }else{
            imgMenuBtn.setImageResource(R.drawable.backiconright);
            txtTop.setText(cat.getCategory_name_ar());
        }

        itemSubCat=new ArrayList<>();
        itemSubCat.clear();

        // A subcategory is kept when its parent is the selected top ID and its check type contains
        // "individual", which includes "both" entries.
        for(int i=0; i<MasterAct_IWK.itemSubCat.size(); i++){
            if(MasterAct_IWK.itemSubCat.get(i).getParent_id().equals(selCatId)
                    && MasterAct_IWK.itemSubCat.get(i).getCheck_type().contains("individual")){
                itemSubCat.add(MasterAct_IWK.itemSubCat.get(i));
            }
        }

        //send update to adptr
        adpGridSubCat=new adptrGrid_IWK(getActivity(), itemSubCat, 1, isEn);
        gridViewSubCat.setAdapter(adpGridSubCat);
        gridViewSubCat.setVisibility(View.VISIBLE);
        // An empty result still shows the empty grid plus a toast, and the back button returns to
        // the top level.
        if(itemSubCat.size()==0){
            Toast.makeText(getActivity(),getResources().getString(R.string.str_NoSubCatFound),Toast.LENGTH_SHORT).show();
        }

        //bottom banner
        MasterAct_IWK.tempMaster.kttpBannerBottomK(selCatId,"");
    }



    /**
     * Shows the leaf categories under the given subcategory. If none exist, it goes straight to
     * the result screen with an empty leaf ID.
     */
    public void openLeafCategory(objCatK objCatK1) {
        selSubCatId = objCatK1.getCat_id();
        selLeafCatID = "";

        gridViewSubCat.setVisibility(View.GONE);
        gridViewCat.setVisibility(View.GONE);

        if(isEn){
            imgMenuBtn.setImageResource(R.drawable.backicon);
            txtTop.setText(objCatK1.getCategory_name_en());
        }else{
            imgMenuBtn.setImageResource(R.drawable.backiconright);
            txtTop.setText(objCatK1.getCategory_name_ar());
        }

        itemLeafCat=new ArrayList<>();
        itemLeafCat.clear();

        for(int i=0; i<MasterAct_IWK.itemLeafCat.size(); i++){
            if(MasterAct_IWK.itemLeafCat.get(i).getParent_id().equals(selSubCatId)
                    && MasterAct_IWK.itemLeafCat.get(i).getCheck_type().contains("individual")){
                itemLeafCat.add(MasterAct_IWK.itemLeafCat.get(i));
            }
        }

        //send to adptr
        adpGridLeafCat=new adptrGrid_IWK(getActivity(), itemLeafCat, 2, isEn);
        gridViewLeafCat.setAdapter(adpGridLeafCat);
        gridViewLeafCat.setVisibility(View.VISIBLE);
        if(itemLeafCat.size()==0){
            leafCatPosition=-1;
            // Reads itemCat at catPosition, so a top category must already have been chosen on
            // this instance.
            MasterAct_IWK.tempMaster.fireResultLK(isEn ? itemCat.get(catPosition).getCategory_name_en() : itemCat.get(catPosition).getCategory_name_ar(),
                    selCatId, selSubCatId, selLeafCatID,"user");
        }

        //bottom banner
        MasterAct_IWK.tempMaster.kttpBannerBottomK(selCatId,"");
    }



    /**
     * Despite the name, steps back one level and returns whether nothing was left to close. Leaf
     * goes back to sub, restoring the top category's title. Sub goes back to top, restoring the
     * menu icon and the screen title.
     */
    public boolean isSubCatOpenK() {
        boolean canClose;

        if (gridViewLeafCat.getVisibility() == View.VISIBLE) {
            gridViewSubCat.setVisibility(View.VISIBLE);
            gridViewLeafCat.setVisibility(View.GONE);
            // Clearing the position keeps a later view recreation from reopening this level.
            leafCatPosition=-1;

            if(isEn)
                txtTop.setText(itemCat.get(catPosition).getCategory_name_en());
            else
                txtTop.setText(itemCat.get(catPosition).getCategory_name_ar());

            canClose=false;
        } else if (gridViewSubCat.getVisibility() == View.VISIBLE) {
            gridViewCat.setVisibility(View.VISIBLE);
            gridViewSubCat.setVisibility(View.GONE);
            // Cleared for the same reason, so a restore falls back to the top grid.
            subCatPosition=-1;
            txtTop.setText(getResources().getString(R.string.slideINDIVIDUAL));
            imgMenuBtn.setImageResource(R.drawable.menuicon);
            canClose=false;
        } else {
            canClose=true;
        }

        return canClose;
    }

}
