/*
 * Shows an edit form for an existing ad taken from the fragment arguments and posts the user's
 * changes as a multipart request. The form covers the title, description, price, category,
 * subcategory, up to four photos and a video. onCreateView reads the ad and builds the category
 * lists, fetching the shared tables on MasterAct_IWK first when they are still null, then fills
 * the form through setUpDetailK and setCatSubcatManuallyK. Each photo slot keeps two fields:
 * oldImgN holds the server name of a photo being kept and pathIMGN the local path of a new one,
 * and choosing a new photo clears the old name. Photos pass from alertPhotoSelectK through a
 * camera or gallery intent to onActivityResult, which resizes them with resizeImageKroid and shows
 * them with loadPhotoK. The add button gathers both sets of names and checks validateK, then
 * kttpUpdatePostK sends them and, on success, sets the static isUpdate flag and goes back.
 */
package com.norbeVan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miriVo.countryDataK;
import com.miriVo.objAdPostK;
import com.miriVo.objCatK;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePostFrag_IWK extends Fragment{

	private View rootView;
	private ResideMenu resideMenu;
	/**
	 * Supplies the currency code shown beside the price, looked up from the ad's country id in
	 * setUpDetailK.
	 */
	countryDataK countryOBJ;
	/**
	 * The ad being edited. Its fields prefill the form, and its adv_id, category ids and images
	 * drive the update request.
	 */
	objAdPostK curObj;
	SharedPreferences spiwk;
	SharedPreferences.Editor edtr;
	DisplayImageOptions options;
	ArrayList<objAdPostK> list;
	/**
	 * itemCat holds the top-level categories offered to this user type and is parallel to catAry.
	 * subCatList holds the subcategories of the chosen category and is parallel to subCatAry, so a
	 * position in one indexes the other.
	 */
	ArrayList<objCatK> itemCat,subCatList;
	ImageView imgMenuBtn,imgProfBtn,img1,img2,img3,img4,imgVdoThumb;
	EditText edItemName,edDesci,edPrice;
	
	AutoCompleteTextView txtAutoCat,txtAutoSubCat;
	ArrayAdapter<String> adapterAutoCat,adapterAutoSubCat;
	/**
	 * Static thumbnail of the chosen video. ThumbnailUtils builds it after a capture or a gallery
	 * copy, and loadVdoThumbK puts it on imgVdoThumb.
	 */
	public static Bitmap bitmap;
	TextView txtAddBtn,txtCurrCode;
	/**
	 * Static handle to the most recently created instance, set in onCreateView.
	 */
	public static UpdatePostFrag_IWK tempUpdate;
	Bundle b;
	
	/**
	 * Index into the argument list of the ad to edit. It is set to 0, so the first ad in the list
	 * is the one edited.
	 */
	int curPos;
	String[] catAry,subCatAry;
	/**
	 * fDir is the working folder on external storage where photo and video copies are written.
	 * takepicCam is the file the last camera request was told to write into, and onActivityResult
	 * reads it back.
	 */
	File fDir,takepicCam;
	/**
	 * The four photo request codes are shared by camera and gallery, so this flag tells
	 * onActivityResult whether to read takepicCam or the returned intent.
	 */
	boolean fromCam;
	
	LinearLayout linFourImgs,linVdoImg;
	RelativeLayout relCatDrop,relSubCatDrop;
	
	/**
	 * Holds individual or company, chosen from the stored user type. It is matched with contains
	 * against a subcategory's check_type, so one marked individual,company matches both values.
	 */
	String checker="";
	/**
	 * Server file names of photos already on the ad, one per slot. A slot's name is cleared when a
	 * new photo replaces it, so the update request lists only photos still kept. oldVdo holds the
	 * ad's current video name.
	 */
	String oldImg1="",oldImg2="",oldImg3="",oldImg4="",oldVdo="";
	
/**
 * Static flag set true after a successful update and reset to false each time the view is created.
 */
public static boolean isUpdate=false;
    @Override
	public void onStart() {
		super.onStart();
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.update_post_iwk, container, false);

    	// These preferences supply the user type, user id and selected language used across the
    	// form.
    	spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
    	
    	tempUpdate=this;
    	
    	// Marks this screen in the host activity's shared state and hides the bottom banner and
    	// side menu while the form is open.
    	MasterAct_IWK.bottomBannerHardLock=true;
    	MasterAct_IWK.tempMaster.hideBottomAdsK();
    	
    	MasterAct_IWK.curFragNum=20;
    	
    	MasterAct_IWK.tempMaster.disableResideMenuK();
        imgMenuBtn=(ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn=(ImageView) rootView.findViewById(R.id.imgProfBtn);
        img1=(ImageView) rootView.findViewById(R.id.img1);
        img2=(ImageView) rootView.findViewById(R.id.img2);
        img3=(ImageView) rootView.findViewById(R.id.img3);
        img4=(ImageView) rootView.findViewById(R.id.img4);
        imgVdoThumb=(ImageView) rootView.findViewById(R.id.imgVdoThumb);
        txtAddBtn=(TextView) rootView.findViewById(R.id.txtAddBtn);
        txtCurrCode=(TextView) rootView.findViewById(R.id.txtCurrCode);
        edItemName=(EditText) rootView.findViewById(R.id.edItemName);
        edDesci=(EditText) rootView.findViewById(R.id.edDesci);
        edPrice=(EditText) rootView.findViewById(R.id.edPrice);
        txtAutoCat=(AutoCompleteTextView) rootView.findViewById(R.id.txtAutoCat);
        txtAutoSubCat=(AutoCompleteTextView) rootView.findViewById(R.id.txtAutoSubCat);
        relCatDrop=(RelativeLayout) rootView.findViewById(R.id.relCatDrop);
        relSubCatDrop=(RelativeLayout) rootView.findViewById(R.id.relSubCatDrop);
        linFourImgs=(LinearLayout) rootView.findViewById(R.id.linFourImgs);
        linVdoImg=(LinearLayout) rootView.findViewById(R.id.linVdoImg);
        

        Typeface tf=Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup)rootView, tf);
        
        // Working folder for temporary photo and video files. It is created when absent so that
        // createTempFile and the video copies have somewhere to write.
        fDir	= new	File(Environment.getExternalStorageDirectory(),"/iwaseet");
		if(!fDir.exists()){
			fDir.mkdir();
			Log.i("fDir created", "done");
			try {
				fDir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			// Options for the remote thumbnails. A plain color shows while loading, for empty URIs
			// and on failure. Results are cached in memory and on disk, EXIF orientation is
			// honoured, and RGB_565 stores two bytes per pixel instead of four.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.descr_back)
			.showImageForEmptyUri(R.color.descr_back)
			.showImageOnFail(R.color.descr_back)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
    	
		isUpdate=false;
		
		list=new ArrayList<objAdPostK>();
		curObj=new objAdPostK();
		curPos=0;
		b=new Bundle();
		// The arguments must carry a parcelable list under the key list holding at least one ad,
		// because the first element is read without a check.
		b=getArguments();
		list=b.getParcelableArrayList("list");
		curObj=list.get(curPos);

    	// The four square photo slots share the screen width left after five 16dp gaps. With a
    	// 1080 px screen and 16dp equal to 48 px, 1080 - 240 = 840 and 840 / 4 = 210 px per slot.
    	// The video tile uses the same square size.
    	int hh=MasterAct_IWK.screenWidthK-(MasterAct_IWK._16dp*5);
    	int hby4=hh/4;
    	linFourImgs.getLayoutParams().height=hby4;
    	img1.getLayoutParams().width=hby4;
    	img2.getLayoutParams().width=hby4;
    	img3.getLayoutParams().width=hby4;
    	img4.getLayoutParams().width=hby4;
    	
    	
    	linVdoImg.getLayoutParams().width=hby4;
    	linVdoImg.getLayoutParams().height=hby4;

    	countryOBJ=new countryDataK(getActivity());

    	getArguments();
    	
    	itemCat=new ArrayList<objCatK>();
    	
    	// The stored type user selects the individual category list; any other stored type gets
    	// the company list.
    	if(spiwk.getString("keyusertype", "").equals("user")){
			checker="individual";
    		itemCat=MasterAct_IWK.itemCatIndi;
    	}else{
			checker="company";
    		itemCat=MasterAct_IWK.itemCatComp;
    	}
		
		// Without a shared category table, the fetch fills it and then sets up the lists itself.
		// Otherwise catAry is built now, before setUpDetailK uses its positions to show the ad's
		// category.
		if(MasterAct_IWK.itemCatMaster==null){
			kttpCategoryK();
		}else{
			setUpCatListK();
		}

		setUpDetailK();
		
    	imgMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					getActivity().onBackPressed();
			}
		});
    	
    	
    	// Each photo slot passes its own request code. The code comes back in onActivityResult and
    	// decides which slot the new photo fills.
    	img1.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				alertPhotoSelectK(reqCodePic1);
			}
		});
    	
    	img2.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				alertPhotoSelectK(reqCodePic2);
			}
		});
    	
    	img3.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				alertPhotoSelectK(reqCodePic3);
			}
		});
    	
    	img4.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				alertPhotoSelectK(reqCodePic4);
			}
		});
    	
    	// A tap starts a new video recording through videoCaptureIntentK. The result replaces the
    	// earlier video once it arrives.
    	imgVdoThumb.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				videoCaptureIntentK();
			}
		});
    	
    	
    	imgVdoThumb.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {

				// Only a newly picked or recorded video can be played. Returning true consumes the
				// long press, so the click handler that starts video capture does not run on
				// release.
				if(pathVDO.length()!=0){
					MasterAct_IWK.tempMaster.fireLoadVideoKroid(pathVDO, false);
				}
				
				return true;
			}
		});
    	
    	
    	txtAddBtn.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				
				// New photos are gathered in slot order with empty slots skipped. With slots 1 and
				// 3 filled, the list has two items, sent as photo[0] and photo[1].
				ArrayList<String> imgs=new ArrayList<String>();

				if(pathIMG1.length()!=0){
					imgs.add(pathIMG1);
				}

				if(pathIMG2.length()!=0){
					imgs.add(pathIMG2);
				}

				if(pathIMG3.length()!=0){
					imgs.add(pathIMG3);
				}

				if(pathIMG4.length()!=0){
					imgs.add(pathIMG4);
				}
				
				

				// Kept server photos are gathered the same way. A slot whose photo was replaced
				// has an empty old name and drops out here.
				ArrayList<String> imgsOld=new ArrayList<String>();

				if(oldImg1.length()!=0){
					imgsOld.add(oldImg1);
				}

				if(oldImg2.length()!=0){
					imgsOld.add(oldImg2);
				}

				if(oldImg3.length()!=0){
					imgsOld.add(oldImg3);
				}

				if(oldImg4.length()!=0){
					imgsOld.add(oldImg4);
				}
				
				
				// At least one photo, new or kept, must remain before the form is validated and
				// sent.
				if(imgs.size()==0 && imgsOld.size()==0){
					Toast.makeText(getActivity(), getResources().getString(R.string.str_SelAtlImg), Toast.LENGTH_LONG).show();
				}else if(validateK()){
					kttpUpdatePostK(imgs,imgsOld);
				}
				
				
			}
		});
    	
    	
        relCatDrop.setOnClickListener(new View.OnClickListener() {
			
    		@Override
    		public void onClick(View v) {
    			
    			openCategoryK();
    		}
    	});
        
        relSubCatDrop.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    		
    			openSubCategoryK();
    			
    		}
    	});
	
        
        txtAutoCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
    			// Choosing a category clears the subcategory text and id, then rebuilds subCatList
    			// and subCatAry for the new parent. pos is used as an index into itemCat, from
    			// which catAry was built in the same order.
    			selCatId=itemCat.get(pos).getCat_id();
    			
    			txtAutoSubCat.setText("");
    			selSubCatId="";
    			
    			subCatList=new ArrayList<objCatK>();
    			
				// A subcategory is kept when its parent is the chosen category and its check_type
				// contains this user's type.
				for(int i=0;i<MasterAct_IWK.itemSubCat.size();i++){
					if(MasterAct_IWK.itemSubCat.get(i).getParent_id().equals(selCatId) && (MasterAct_IWK.itemSubCat.get(i).getCheck_type().contains(checker))){
						subCatList.add(MasterAct_IWK.itemSubCat.get(i));
					}
				}
				
				if(subCatList.size()==0){
					txtAutoSubCat.setHint(getResources().getString(R.string.str_NoSubCatFound));
				}else{
					txtAutoSubCat.setHint(getResources().getString(R.string.str_Sel_Sub_cat));
				}
				
				// Names follow the selected language. The value ar picks the Arabic name; any
				// other value, or the en-us default, picks the English one.
				subCatAry=new String[subCatList.size()];
				
				for(int i=0;i<subCatList.size();i++){
					if(spiwk.getString("keysellanguage", "en-us").equals("ar")){
						subCatAry[i]=subCatList.get(i).getCategory_name_ar();
					}else{
						subCatAry[i]=subCatList.get(i).getCategory_name_en();
					}
					
				}
				
			}
    	});
        
        txtAutoSubCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes subCatList, which is parallel to subCatAry, the array behind the
				// adapter built in openSubCategoryK.
				selSubCatId=subCatList.get(pos).getCat_id();
				
			}
    	});
        
		return rootView;
	}

    /**
     * Copies the ad's title, description and price into the form and shows its category when the
     * tables are loaded. It also loads the current photos into the slots, records their names as
     * kept photos and sets the currency label.
     */
    public void setUpDetailK(){
    	edItemName.setText(curObj.getTitle());
    	edDesci.setText(curObj.getDescription());
    	edPrice.setText(curObj.getPrice());
    	
    	// Without the category tables, the fetch started in onCreateView sets them when it arrives.
    	if(MasterAct_IWK.itemCatMaster!=null){
    		setCatSubcatManuallyK(curObj.getCategory_id(), curObj.getSub_cat_id());
    	}
    	
    	// The images field is a comma list, and whitespace around each comma is dropped, so "a.jpg
    	// , b.jpg" gives two names. An empty field gives one empty name.
    	List<String> items = Arrays.asList(curObj.getImages().split("\\s*,\\s*"));

    	// One to four names fill that many slots in order. A list longer than four matches no
    	// case, so no image is loaded and every old name stays empty.
    	switch (items.size()) {
		case 1:
			oldImg1=items.get(0);

	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(0),img1, options);

			break;

		case 2:
			oldImg1=items.get(0);
			oldImg2=items.get(1);

	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(0),img1, options);
	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(1),img2, options);
			
			break;

		case 3:
			oldImg1=items.get(0);
			oldImg2=items.get(1);
			oldImg3=items.get(2);

	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(0),img1, options);
	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(1),img2, options);
	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(2),img3, options);
			
			break;

		case 4:
			oldImg1=items.get(0);
			oldImg2=items.get(1);
			oldImg3=items.get(2);
			oldImg4=items.get(3);
	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(0),img1, options);
	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(1),img2, options);
	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(2),img3, options);
	    	ImageLoader.getInstance().displayImage("http://classifieds.example/media/advertisement_photo/small/"+items.get(3),img4, options);
			
			break;
		}
    	
    	// oldVdo stays empty when the ad has no video.
    	if(curObj.getVideo().length()!=0){
	    	oldVdo=curObj.getVideo();
    	}

    	

    	// Country ids start at 1 while the lookup takes a zero-based index, so id 3 reads entry 2.
    	// The id must parse as an integer or parseInt throws.
    	txtCurrCode.setText(countryOBJ.getCurrencyEnK(Integer.parseInt(curObj.getCountry_ids())-1));
    }
    
    
    /**
     * Shows the given category and subcategory ids in the two fields and rebuilds the subcategory
     * lists. catAry must already be built from itemCat, because its positions are used directly.
     */
    public void setCatSubcatManuallyK(String catID,String subCatID){
    	selCatId=catID;
    	
    	
    	// Linear scan of itemCat. If the id is absent, the category text stays as it was while
    	// selCatId still takes the new id.
    	for(int i=0;i<itemCat.size();i++){
    		if(itemCat.get(i).getCat_id().equals(selCatId)){
    			txtAutoCat.setText(catAry[i]);
    		}
    	}	
    	

    	txtAutoSubCat.setText("");
    	selSubCatId=subCatID;
    	
		subCatList=new ArrayList<objCatK>();
    	// Uses the same filter as the category click handler, so the lists match what the user
    	// could pick by hand.
    	for(int i=0;i<MasterAct_IWK.itemSubCat.size();i++){
			if(MasterAct_IWK.itemSubCat.get(i).getParent_id().equals(selCatId) && (MasterAct_IWK.itemSubCat.get(i).getCheck_type().contains(checker))){
				subCatList.add(MasterAct_IWK.itemSubCat.get(i));
			}
		}
    	
		// Unlike the click handler, this sets no select hint when subcategories exist; the
		// matching subcategory's name is written into the field instead.
		if(subCatList.size()==0){
			txtAutoSubCat.setHint(getResources().getString(R.string.str_NoSubCatFound));
		}
		
		subCatAry=new String[subCatList.size()];
		
		// The subcategory text is set where an id in the list equals selSubCatId. If none matches,
		// the field stays empty but selSubCatId keeps the given id.
		for(int i=0;i<subCatList.size();i++){
			if(spiwk.getString("keysellanguage", "en-us").equals("ar")){
				subCatAry[i]=subCatList.get(i).getCategory_name_ar();
				
				if(subCatList.get(i).getCat_id().equals(selSubCatId)){
	    			txtAutoSubCat.setText(subCatList.get(i).getCategory_name_ar());
				}
				
			}else{
				subCatAry[i]=subCatList.get(i).getCategory_name_en();
				
				if(subCatList.get(i).getCat_id().equals(selSubCatId)){
	    			txtAutoSubCat.setText(subCatList.get(i).getCategory_name_en());
				}
				
			}
		}
    	
    }
    
    /**
     * Checks the fields in a fixed order: title, category, subcategory, description, price. It
     * shows a toast for the first one that fails and returns true only when none fails.
     */
    public boolean validateK(){
		boolean temp=false;
		if(edItemName.getText().toString().length()==0){
			Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterTitleVAL), Toast.LENGTH_SHORT).show();
		}else if(selCatId.length()==0){
			Toast.makeText(getActivity(), getResources().getString(R.string.str_Sel_cat), Toast.LENGTH_SHORT).show();
		}else if(selSubCatId.length()==0 && spiwk.getString("keyusertype", "").equals("user")){
			Toast.makeText(getActivity(), getResources().getString(R.string.str_Sel_Sub_cat), Toast.LENGTH_SHORT).show();
    	}else if(edDesci.getText().toString().length()==0){
			Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterDesciVAL), Toast.LENGTH_SHORT).show();
		}else if(edPrice.getText().toString().length()==0){
			Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterPriceVAL), Toast.LENGTH_SHORT).show();
		}
		
		else{
			temp=true;
		}
		return temp;
	}
	
    /**
     * Does nothing until the category table is loaded. The adapter is built from catAry on the
     * first open and reused after that.
     */
    public void openCategoryK(){
		if(MasterAct_IWK.itemCatMaster!=null){
			
			if(adapterAutoCat==null){
				adapterAutoCat = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, catAry);
				txtAutoCat.setAdapter(adapterAutoCat);
				txtAutoCat.showDropDown();
			}else{
				txtAutoCat.showDropDown();
			}
		}
	}
	
	/**
	 * A category must be chosen first. A new adapter is built on every open because subCatAry is
	 * rebuilt whenever the category changes.
	 */
	public void openSubCategoryK(){
		if(selCatId.length()==0){
			Toast.makeText(getActivity(), getResources().getString(R.string.str_SelCatFirst), Toast.LENGTH_SHORT).show();
		}else{
			adapterAutoSubCat = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk,subCatAry);
			txtAutoSubCat.setAdapter(adapterAutoSubCat);
			txtAutoSubCat.showDropDown();
		}
		
		
	}
	
    /**
     * Builds a multipart request and posts it while showing upload progress. The request carries
     * the ad id, user id, edited text fields, category ids, new photo files, kept photo names and
     * an optional video.
     */
    public void kttpUpdatePostK(ArrayList<String> imgAry,ArrayList<String> imgAryOld) {

		String url=serviceMasterIWK.getUpdateAdPostURL();

			AsyncHttpClient kttp=new AsyncHttpClient();
			RequestParams params=new RequestParams();
			params.put("adv_id", curObj.getAdv_id());
			params.put("user_id", spiwk.getString("keyuserid", ""));
	    	params.put("title", edItemName.getText().toString());
			params.put("category_id", selCatId);
			params.put("sub_category_id", selSubCatId);
			params.put("description", edDesci.getText().toString());
			params.put("price", edPrice.getText().toString());

			try {
				
				Log.i("imgs", "count "+imgAry.size());
				
				for(int i=0;i<imgAry.size();i++){
					// Each new photo goes out under an indexed key as a file part. A missing file
					// throws FileNotFoundException, and then nothing is posted.
					params.put("photo["+i+"]", new File(imgAry.get(i)));
				}
				
				// With no new photos the request still carries photo[], with an empty value.
				// old_photo[] below is handled the same way.
				if(imgAry.size()==0){
					params.put("photo[]", "");
				}
				
				Log.i("imgsold", "count "+imgAryOld.size());
				
				// Kept photos are sent by name, not as files, under old_photo[0], old_photo[1] and
				// so on.
				for(int i=0;i<imgAryOld.size();i++){
					params.put("old_photo["+i+"]", imgAryOld.get(i));
				}
				
				if(imgAryOld.size()==0){
					params.put("old_photo[]", "");
				}
				
				
				

				// pathVDO is set only after a new video is recorded or copied in. Otherwise
				// video_file is sent with an empty value.
				if(pathVDO.length()!=0){
					Log.i("video", "yes");
					params.put("video_file", new File(pathVDO));
				}else{
					Log.i("video", "no");
					params.put("video_file", "");
				}
				
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
				return;
			}
			
	        kttp.post(getActivity(), url, params,new JsonHttpResponseHandler() {
				
				// One dialog per request, created with the handler and dismissed in onFinish,
				// which runs after both success and failure.
				ProgressDialog pd=new ProgressDialog(getActivity());

				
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
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.i("fail", responseString+", throwable: "+(throwable==null ? "": throwable.getMessage()));
				}

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Shows the percentage of bytes written: 512000 of 2048000 gives 100 * 512000
					// / 2048000 = 25. Multiplying as long before dividing keeps integer division
					// from rounding small ratios down to zero.
					pd.setProgress((int) (100L* bytesWritten/totalSize));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject jobject) {
					try {

						// A status of 1 means success, and the flag is set before going back. Any
						// other status shows the server's msg.
						if(jobject.getString("status").equals("1")){
							Toast.makeText(getActivity(), getResources().getString(R.string.str_EditSuccess), Toast.LENGTH_LONG).show();
							
							isUpdate=true;
							getActivity().onBackPressed();
						}else{
							Toast.makeText(getActivity(),jobject.getString("msg"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		
	
	}
	
	/**
	 * Builds catAry from itemCat in the same order, using Arabic names when the selected language
	 * is ar and English names otherwise.
	 */
	public void setUpCatListK() {
		catAry=new String[itemCat.size()];
		for(int i=0;i<itemCat.size();i++){
			if(spiwk.getString("keysellanguage", "en-us").equals("ar")){
				catAry[i]=itemCat.get(i).getCategory_name_ar();
			}else{
				catAry[i]=itemCat.get(i).getCategory_name_en();
			}
		}
	}

	/**
	 * Fetches the category table and splits it into the shared lists on MasterAct_IWK, then fills
	 * this form's category fields. onCreateView calls it only when the shared table is null.
	 */
	public void kttpCategoryK() {
	
		String url=serviceMasterIWK.getCategoryURL();

		AsyncHttpClient kttp=new AsyncHttpClient();
		kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
			
			ProgressDialog pd=new ProgressDialog(getActivity());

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
				Log.i("fail", responseString+", throwable: "+(throwable==null ? "": throwable.getMessage()));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jobject) {
				try {

					if(jobject.getString("status").equals("1")){
						
						JSONArray jAry= jobject.getJSONArray("Get_category_data");
						
						// All six shared category lists are replaced, not appended to, on each
						// successful fetch.
						MasterAct_IWK.itemCatMaster=new ArrayList<objCatK>();
						MasterAct_IWK.itemCat=new ArrayList<objCatK>();
						MasterAct_IWK.itemSubCat=new ArrayList<objCatK>();
						MasterAct_IWK.itemLeafCat=new ArrayList<objCatK>();
						
						MasterAct_IWK.itemCatIndi=new ArrayList<objCatK>();
						MasterAct_IWK.itemCatComp=new ArrayList<objCatK>();
						
						if(spiwk.getString("keysellanguage", "en-us").equals("ar")){
						}

						for(int i=0;i<jAry.length();i++){
							JSONObject j=	jAry.getJSONObject(i);
							objCatK obj=new objCatK();

							obj.setCat_id(j.getString("cat_id"));
							obj.setParent_id(j.getString("parent_id"));
							obj.setIcon(j.getString("icon"));
							obj.setCategory_name_en(j.getString("category_name_en"));
							obj.setCategory_name_ar(j.getString("category_name_ar"));
							obj.setType_of(j.getString("type_of"));
							obj.setCat_lock_unlock(j.getString("cat_lock_unlock"));

							// A type_of of both becomes the check_type individual,company, so the
							// contains test matches either checker value. Other values are copied
							// unchanged.
							if(obj.getType_of().equals("both")){
								obj.setCheck_type("individual,company");
							}else{
								obj.setCheck_type(j.getString("type_of"));
							}
							
							MasterAct_IWK.itemCatMaster.add(obj);
							
								// Rows with parent_id "0" are top-level categories, and each is
								// listed for the user types its type_of allows. Every other row is
								// a subcategory, or a leaf when as_leaf is not "0".
								if(obj.getParent_id().equals("0")){
									MasterAct_IWK.itemCat.add(obj);
									if(obj.getType_of().equals("both")){
										MasterAct_IWK.itemCatIndi.add(obj);
										MasterAct_IWK.itemCatComp.add(obj);
									}else if(obj.getType_of().equals("individual")){
										MasterAct_IWK.itemCatIndi.add(obj);
									}else if(obj.getType_of().equals("company")){
										MasterAct_IWK.itemCatComp.add(obj);
									}
								}else if(j.getString("as_leaf").equals("0")){
									MasterAct_IWK.itemSubCat.add(obj);
								}else{
									MasterAct_IWK.itemLeafCat.add(obj);
								}
							
						}
						
						// The form's list and the ad's category are set as onCreateView does with
						// cached tables.
						itemCat=checker.equals("individual") ? MasterAct_IWK.itemCatIndi : MasterAct_IWK.itemCatComp;
						setUpCatListK();
						setCatSubcatManuallyK(curObj.getCategory_id(), curObj.getSub_cat_id());
						
						Log.i("cat", "update");
						
						

					}else{
						Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
	}
    
    
    /**
     * The distinct photo codes let onActivityResult tell the four slots apart, and the video codes
     * mark capture and gallery results. MEDIA_TYPE_VIDEO selects the branch in getOutputMediaFile.
     */
    final int reqCodePic1=111,reqCodePic2=222,reqCodePic3=333,reqCodePic4=444,	MEDIA_TYPE_VIDEO					= 654;
	
    final int REQUEST_VIDEO_CAPTURED 	= 987,REQUEST_VIDEO_SELECTED 			= 846;
    
	/**
	 * File URI the video camera was told to write to. onActivityResult reads its path back for
	 * REQUEST_VIDEO_CAPTURED.
	 */
	Uri fileUri;
	/**
	 * Local paths of the newly chosen photo in each slot and of the new video. An empty value
	 * means nothing new was chosen there.
	 */
	String pathIMG1="",pathIMG2="",pathIMG3="",pathIMG4="",pathVDO="";
	
	/**
	 * Ids of the chosen category and subcategory, sent with the update. An empty value means none
	 * was chosen, which validateK checks.
	 */
	String selCatId="",selSubCatId="",selCatName="",selSubCatName="";
	
	/**
	 * Offers gallery or camera for one photo slot and passes that slot's request code to the
	 * chosen intent.
	 */
	public void alertPhotoSelectK(final int reqCodeImg) {

		final CharSequence[] items={getResources().getString(R.string.str_AddPhotoGallery),getResources().getString(R.string.str_ClickPhoto)};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item)
			{
				// Item 0 is the gallery and item 1 is the camera, matching the order of the items
				// array.
				switch (item) {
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
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    dialog.show();
		
		
	}
	
	/**
	 * Offers gallery or camera for the video, choosing between galleryVideoIntentK and
	 * videoCaptureIntentK.
	 */
	public void alertVideoSelectK() {

		final CharSequence[] items={"Add video from gallery", "Create a video"};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item)
			{
				switch (item) {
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
//===========PHOTO
	
		public void photoCaptureIntentK(int reqid)
		{
			// Asks a camera app to capture a full-size photo into a file in fDir for the slot
			// given by reqid.
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			try {
				takepicCam	= setUpPhotoFileK3();
				// The camera writes its result into takepicCam. If creating that file failed,
				// takepicCam is null and the camera is not started.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takepicCam));
			} catch (IOException e) {
				e.printStackTrace();
				takepicCam = null;
				Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
			}


			// Starts the intent only when a camera app can handle it. fromCam is set just before,
			// so the result is read from takepicCam and not from the returned intent.
			if (takepicCam != null && takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				fromCam=true;
				startActivityForResult(takePictureIntent, reqid);
			}

		}

		public void galleryPhotoIntentK(int reqid)
		{
			// Picks an image from the shared media store. fromCam is cleared so the result is read
			// from the returned URI.
			Intent igall = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			if (igall.resolveActivity(getActivity().getPackageManager()) != null) {
				fromCam=false;
				startActivityForResult(igall, reqid);
			}
		}
		//================Camera
			
			private File createImageFileK3() throws IOException {
				// Create an image file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String imageFileName = "IMG" + timeStamp + "_";

				// createTempFile inserts random digits between the prefix and the suffix, so two
				// photos made in the same second still get distinct names in fDir.
				File imageF =File.createTempFile(imageFileName, ".png", fDir);

				return imageF;
			}


			/**
			 * Returns a fresh empty file in fDir. It is used for camera output, gallery copies and
			 * resized photos.
			 */
			private File setUpPhotoFileK3() throws IOException {
				File f = createImageFileK3();
				return f;
			}

			@Override
	    	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    		// Cancelled or failed results are ignored, so the slot keeps what it showed
	    		// before.
	    		if(resultCode == getActivity().RESULT_OK)
	    		{
	    			

	    			Log.i("reqCode "+requestCode, ""+fromCam);
	    			
	    			switch (requestCode) {
					case reqCodePic1:
						// Camera results are read from takepicCam. The file is resized and shown
						// in the slot, and the slot's kept server name is cleared so the old photo
						// drops out of the update.
						if(fromCam){
		    				if(takepicCam.exists()){
		    					pathIMG1=resizeImageKroid(takepicCam.getAbsolutePath());

		    					loadPhotoK(pathIMG1, img1);

		    					oldImg1="";
		    					
		    					
		    				}else{
		    					Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
		    				}
		    			}else{
		    				// Gallery results arrive as a content URI in the returned intent,
		    				// which SaveGalleryPicKroid3 copies and resizes.
		    				if(data!=null){
		    					SaveGalleryPicKroid3(data.getData(),requestCode);
		    				}
		    			}
						break;
						
					case reqCodePic2:
						if(fromCam){
		    				if(takepicCam.exists()){
		    					
		    					pathIMG2=resizeImageKroid(takepicCam.getAbsolutePath());
		    					
		    					loadPhotoK(pathIMG2, img2);

		    					oldImg2="";
		    				}else{
		    					Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
		    				}
		    			}else{
		    				if(data!=null){
		    					SaveGalleryPicKroid3(data.getData(),requestCode);
		    				}
		    			}
						break;

					case reqCodePic3:
						if(fromCam){
		    				if(takepicCam.exists()){
		    					pathIMG3=resizeImageKroid(takepicCam.getAbsolutePath());
		    					
		    					loadPhotoK(pathIMG3, img3);

		    					oldImg3="";
		    					
		    				}else{
		    					Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
		    				}
		    			}else{
		    				if(data!=null){
		    					SaveGalleryPicKroid3(data.getData(),requestCode);
		    				}
		    			}
						break;
						
					case reqCodePic4:
						if(fromCam){
		    				if(takepicCam.exists()){
		    					pathIMG4=resizeImageKroid(takepicCam.getAbsolutePath());

		    					loadPhotoK(pathIMG4, img4);
		    					
		    					oldImg4="";
		    					
		    					
		    				}else{
		    					Toast.makeText(getActivity(), "File error", Toast.LENGTH_SHORT).show();
		    				}
		    			}else{
		    				if(data!=null){
		    					SaveGalleryPicKroid3(data.getData(),requestCode);
		    				}
		    			}
						break;
						
					// The picked video's URI is copied into fDir, which sets pathVDO and the
					// thumbnail.
					case REQUEST_VIDEO_SELECTED:
						if (data.getData() != null) {

							SaveGalleryVideoKroid3(data.getData());

						} else {
							Log.d("vdoK", "fileUri is null**");
						}
						break;

					// The recorded video is at the URI set before capture. Its path becomes
					// pathVDO and its thumbnail is shown.
					case REQUEST_VIDEO_CAPTURED:
						if (fileUri != null) {
							Log.d("vdoK", "Video path:\n" + fileUri.getPath());
							pathVDO = fileUri.getPath();
							
							bitmap = ThumbnailUtils.createVideoThumbnail(pathVDO, MediaStore.Images.Thumbnails.MINI_KIND);
			    			loadVdoThumbK();
						} else {
							Toast.makeText(getActivity(), "File error..", Toast.LENGTH_SHORT).show();
						}
						break;

					default:
						break;
					}

	    			
	    		}

	    	}
			
			/**
			 * Resolves a gallery URI to a file path through the DATA column and copies that file
			 * into a new temp file in fDir. It then resizes the copy and passes the result to
			 * setUpPhotosK for the slot given by requestCode. Copying first leaves the gallery
			 * original untouched, because resizing may delete its input.
			 */
			public void SaveGalleryPicKroid3(Uri selectedImage, int requestCode)
			{
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				File fsrc=new File(picturePath);
				try {
					File fdst=setUpPhotoFileK3();

					FileUtils.copyFile(fsrc, fdst);

					if(fdst.exists()){

						String path=resizeImageKroid(fdst.getAbsolutePath());
						setUpPhotosK(path,requestCode);

					}else{
						Toast.makeText(getActivity(), "File error.", Toast.LENGTH_SHORT).show();
					}

				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}

			
			/**
			 * Maps the EXIF orientation tag to clockwise degrees. Rotate 90, 180 and 270 give
			 * those angles; normal, missing and flipped values and read errors give 0.
			 */
			public static int getImageOrientation(String imagePath) {
		        int rotate = 0;
		        try {

				        File imageFile = new File(imagePath);

		            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

		            int orientation =exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

		            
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
			 * Stores a photo path in the slot named by the request code, shows it there and clears
			 * that slot's kept server name. An unknown code changes nothing.
			 */
			public void setUpPhotosK(String path,int reqCode){
    			
    			switch (reqCode) {
				case reqCodePic1:
					pathIMG1=path;
    				loadPhotoK(path, img1);

					oldImg1="";
    				
					break;
					
				case reqCodePic2:
					pathIMG2=path;
    				loadPhotoK(path, img2);

					oldImg2="";
					break;
					
				case reqCodePic3:
					pathIMG3=path;
    				loadPhotoK(path, img3);

					oldImg3="";
					break;

				case reqCodePic4:
					pathIMG4=path;
    				loadPhotoK(path, img4);

					oldImg4="";
					break;

				default:
					break;
				}

    		}
    		
    		/**
    		 * Puts a path in the first slot without a new photo, checking slots 1 to 4 in order.
    		 * With all four filled it does nothing, and it does not clear kept server names.
    		 */
    		public void smartLoaderK(String path){
    			if(pathIMG1.length()==0){
    				pathIMG1=path;
    				loadPhotoK(path, img1);
    			}else if(pathIMG2.length()==0){
    				pathIMG2=path;
    				loadPhotoK(path, img2);
    			}else if(pathIMG3.length()==0){

    				pathIMG3=path;
    				loadPhotoK(path, img3);
    			}else if(pathIMG4.length()==0){
    				pathIMG4=path;
    				loadPhotoK(path, img4);
    			}
    		}
    		
    		/**
    		 * Decodes a local photo downsampled by the shared sample size, then rotates it by its
    		 * EXIF angle before display. A sample size of 4 decodes a 4000 by 3000 image at 1000
    		 * by 750.
    		 */
    		public void loadPhotoK(String path,ImageView imgView){
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inSampleSize = MasterAct_IWK.BitmapImageOption;
    			Bitmap myBitmap = BitmapFactory.decodeFile(path,options);

    			
    			 Matrix matrix = new Matrix(); 
    		        matrix.postRotate(getImageOrientation(path));
    		        // create a new bitmap from the original using the matrix to transform the result
    		        Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap , 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
    		          
    			imgView.setImageBitmap(rotatedBitmap);
    		}
    		
    		
    		/**
    		 * Scales a photo down when its file exceeds 600 KB and returns the path to use. That
    		 * is the new file's path after scaling, or the input path unchanged when the file is
    		 * small enough or writing fails.
    		 */
    		public String resizeImageKroid(String PATH_ORIGINAL_IMAGE) {
    	    	Bitmap b = BitmapFactory.decodeFile(PATH_ORIGINAL_IMAGE);

    	    	int w = b.getWidth();
    	    	int h = b.getHeight();

    	    	File fileOri=new File(PATH_ORIGINAL_IMAGE);

    	    	// File size in whole kilobytes: 700000 bytes gives 683.
    	    	long fs=(fileOri.length()/1024);
    	    	int file_size = Integer.parseInt(String.valueOf(fs));
    	    	Log.i("file size",""+file_size+"-");

    	    		if(file_size>600){
    	    			
    			    	int newW=600;
    			    	// Width is set to 600 px and height keeps the aspect ratio, so a 3000 by
    			    	// 4000 photo becomes 600 by 800.
    			    	int newH=(newW*h)/w;

    			    	Bitmap out = Bitmap.createScaledBitmap(b, newW, newH, false);

    			    	try {
    						File file= setUpPhotoFileK3();

    						FileOutputStream fOut;

    						fOut = new FileOutputStream(file);

    						// Written as JPEG at quality 100 into a new temp file. Both bitmaps
    						// are recycled once the file is written.
    						out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
    						fOut.flush();
    						fOut.close();

    						b.recycle();
    						out.recycle();

    						// The input file is deleted once the scaled copy exists. The shown
    						// callers pass files in fDir: the camera output or a gallery copy.
    						boolean delOri=fileOri.delete();

    						Log.i("ori del", ""+delOri);
    						
    						PATH_ORIGINAL_IMAGE=file.getAbsolutePath();

    					} catch (Exception e) { //Catch exception if any
    					}
    	    		}

    			return PATH_ORIGINAL_IMAGE;
    		}
    	    	
    	    	/**
    	    	 * Shows the static thumbnail when one exists. A null bitmap leaves the tile
    	    	 * unchanged.
    	    	 */
    	    	public void loadVdoThumbK(){
    	    		if(bitmap!=null){
    	    			imgVdoThumb.setImageBitmap(bitmap);
    	    		}
    	    	}

    			//Video
    			public void videoCaptureIntentK() {
    				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

    				// The output URI is kept in fileUri before launch, because the capture result
    				// path reads it back instead of the returned intent.
    				fileUri = getOutputMediaFile(MEDIA_TYPE_VIDEO);

    				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);// You can set the length in seconds you want recorded here
    				
    				// Quality 0 requests the low-quality recording setting, which gives a smaller
    				// file to upload.
    				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
    				
    				startActivityForResult(intent, REQUEST_VIDEO_CAPTURED);
    			}
    			
    			
    			/**
    			 * For the video type, returns a file URI in fDir named VID_ plus a timestamp plus
    			 * .mp4; any other type gives null. The file itself is not created here.
    			 */
    			public Uri getOutputMediaFile(int type) {
    				Uri f=null;
    				if (Environment.getExternalStorageState() != null) {
    					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    					if(type==MEDIA_TYPE_VIDEO){
    						File fm=new File(fDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
    					
    						f=Uri.fromFile(fm);
    					}
    					
    				}
    				
    				return f;
    			}
    			
    			
    			/**
    			 * Picks a video from the shared media store, and the result comes back under
    			 * REQUEST_VIDEO_SELECTED.
    			 */
    			public void galleryVideoIntentK() {

    				Intent igall = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

    				if (igall.resolveActivity(getActivity().getPackageManager()) != null) {
    					fromCam=false;
    					startActivityForResult(igall,REQUEST_VIDEO_SELECTED);
    				}
    			}
    			
    			/**
    			 * Resolves the picked video to a path through the DATA column and copies it into
    			 * fDir under a timestamped VID_ name. On success it sets pathVDO and builds the
    			 * static thumbnail, which appears on the tile when loadVdoThumbK runs.
    			 */
    			public void SaveGalleryVideoKroid3(Uri selectedImage) {
    				// The Images DATA constant names the same _data column that video rows use, so
    				// this query also resolves video URIs.
    				String[] filePathColumn = { MediaStore.Images.Media.DATA };

    				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
    				cursor.moveToFirst();

    				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
    				String videoPath = cursor.getString(columnIndex);
    				cursor.close();

    				File fsrc = new File(videoPath);
    				try {

    					
    					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    					
    					// The copy is named after the second it was made, in the same pattern
    					// getOutputMediaFile uses for recordings.
    					File fdst= new File(fDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
    					
    					
    					FileUtils.copyFile(fsrc, fdst);

    					if (fdst.exists()) {
    						pathVDO = fdst.getAbsolutePath();

    						bitmap = ThumbnailUtils.createVideoThumbnail(pathVDO, MediaStore.Images.Thumbnails.MINI_KIND);

    					}
    				} catch (IOException e1) {
    					e1.printStackTrace();
    				}
    			}
}
