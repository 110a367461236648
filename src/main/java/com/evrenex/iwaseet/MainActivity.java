/*
 * Shows the start screen: a two-page swipeable intro with a page counter, buttons that open
 * sign-up or sign-in, and a route into MasterAct_IWK through startAppK. onCreate must run before
 * any PageFragmentKroid builds its view, because the fragments read the static typeface tf and the
 * static Tempbutton that onCreate sets. Tapping a page image clicks Tempbutton, which calls
 * startAppK. setUpGCM and isNetworkAvailableK3 are public helpers that this class never calls
 * itself.
 */
package com.evrenex.iwaseet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.landeTra.SignInIWK;
import com.landeTra.SignUpIWK;
import com.google.android.gcm.GCMRegistrar;
import com.kroid.utils.ViewUtilsKroid;

public class MainActivity extends AppCompatActivity {

    /**
     * Static handle to the most recently created instance, set in onCreate so other classes can
     * reach the activity.
     */
    public static MainActivity tempMain;

    TextView txtSignUpBtn,txtSignInBtn,txtNum;
    static Typeface tf;

    PagerAdapterKroid adptrPager;
    ViewPager pager;
    static TextView Tempbutton;

    /**
     * Opened with the same preference file name, Shared_iwaseetK, that GCMIntentService also
     * opens.
     */
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

           spiwk = getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        tempMain = this;

        txtSignUpBtn = (TextView)findViewById(R.id.txtSignUpBtn);
        txtSignInBtn = (TextView)findViewById(R.id.txtSignInBtn);
        txtNum = (TextView)findViewById(R.id.txtNum);
        // Tempbutton is static so the static nested fragment can trigger its click; its listener
        // is the only path from the intro pages into startAppK.
        Tempbutton = (TextView)findViewById(R.id.Tempbutton);
        Tempbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppK();
            }
        });



        pager = (ViewPager)findViewById(R.id.pager);
        // tf is loaded once and shared statically. The pager inflates its pages only after this
        // font pass, so they are not covered by it, which is why PageFragmentKroid sets tf on its
        // own text.
        tf = Typeface.createFromAsset(getAssets(),"fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid(((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content)), tf);



        // Two pages; this count matches the two cases handled in PageFragmentKroid.
        adptrPager = new PagerAdapterKroid(getSupportFragmentManager(), 2);
        pager.setAdapter(adptrPager);

        txtSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sign-up keeps this activity on the back stack, while sign-in below finishes it,
                // so Back from sign-in does not return here.
                startActivity(new Intent(MainActivity.this, SignUpIWK.class));

            }
        });

        txtSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(MainActivity.this, SignInIWK.class));
                finish();

            }
        });


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Positions are zero-based, so the first page shows 1 and the second shows 2.
                txtNum.setText((position+1)+"");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Returns true only when the network is up and a registration id is already stored. With no
     * stored id it starts registration and returns false, and the id later arrives in
     * GCMIntentService.onRegistered. Without a network nothing is attempted and no toast appears,
     * because isShow is passed as false.
     */
    public boolean setUpGCM() {

        boolean returnB =false;

        if (!isNetworkAvailableK3(false)) {

            Log.i("setUpGCM","no internet");

        }else
        {

            GCMRegistrar.checkManifest(this);

            final String regId = GCMRegistrar.getRegistrationId(this);

            // Check if regid already presents
            if (regId.equals("")) {
                // Register with GCM
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            }else
            {

                returnB =true;

            }

        }
        return returnB;
    }



    /**
     * True only when an active network exists and reports itself connected; with isShow set, a
     * failed check also shows the str_Internet_Req toast.
     */
    public boolean isNetworkAvailableK3(boolean isShow) {

        boolean returnB=false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

            returnB= true;
        } else {



            if(isShow) {

                Toast.makeText(MainActivity.this,getResources().getString(R.string.str_Internet_Req),Toast.LENGTH_SHORT).show();

                        }



        }

        return returnB;

    }

    /**
     * Opens MasterAct_IWK with fromIntent=new and fromIntentMaster=home, then finishes this
     * activity so Back does not return to the intro.
     */
    public void startAppK() {


        Intent intent = new Intent(MainActivity.this, MasterAct_IWK.class);

        intent.putExtra("fromIntent","new");
        intent.putExtra("fromIntentMaster","home");



        startActivity(intent);
        finish();

    }

    /**
     * One intro page. Its page number travels in the arguments Bundle, so it is restored when the
     * state adapter recreates the fragment.
     */
    public static class PageFragmentKroid extends Fragment{

        public static final String ARG_PAGE = "ARG_PAGE";

        private int mPage;

        public static PageFragmentKroid create(int pageNumber){
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, pageNumber);

            PageFragmentKroid fragment = new PageFragmentKroid();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The public no-argument constructor lets the framework re-create the fragment; create()
         * is the way to supply the page number.
         */
        public PageFragmentKroid(){
            super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            mPage = getArguments().getInt(ARG_PAGE);
        }

        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState){

            View rootView = inflater.inflate(
                    R.layout.pager_iwk, container, false);
            TextView imgPag = (TextView) rootView.findViewById(R.id.imgPag);
            TextView txtPagText = (TextView) rootView.findViewById(R.id.txtPagText);
            txtPagText.setTypeface(tf);


            // Only pages 0 and 1 get text; any other number keeps whatever text the layout has.
            switch (mPage){
                case 0:
                    txtPagText.setText(getResources().getString(R.string.str_page1));
                    break;
                case 1:
                    txtPagText.setText(getResources().getString(R.string.str_page2));
                    break;
            }


            imgPag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Routes the tap through the activity's static Tempbutton, so tapping either
                    // page image has the same effect as startAppK.
                    Tempbutton.performClick();
                }
            });



            return rootView;
        }
    }



    /**
     * Inner adapter whose getItem builds a fresh fragment for each position, with nothing cached;
     * FragmentStatePagerAdapter saves and restores page state.
     */
    public class PagerAdapterKroid extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapterKroid(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {


   return  PageFragmentKroid.create(position);
        }

        @Override
        public int getCount() {
            // Fixed at construction; MainActivity passes 2.
            return mNumOfTabs;
        }
    }







}
