/*
 * Builds a menu screen that links to favorites, settings, info, purchases, search, profile and
 * sign-out, handing each action to the static master activity. On view creation it marks itself as
 * screen 7, locks and hides the bottom banner and turns the side menu back on. The info and offer
 * screens disable that menu. The top-left button here opens the side menu rather than going back.
 * Favorites and purchases open only when the master activity reports a login; otherwise those taps
 * open sign-in.
 */
package com.norbeVan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeTra.MasterAct_IWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;

public class MoreFrag_IWK extends Fragment {
    private ResideMenu resideMenu;
    private View rootView;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Reassigned to the newest instance each time onCreateView runs.
     */
    public static MoreFrag_IWK tempMore;
    ImageView imgMenuBtn,Searchbtn, imgProfBtn;
    TextView txtFavBtn, txtSettBtn, txtInfoBtn, txtPurchBtn, txtSignOutBtn;
    RelativeLayout relLOsep;
    boolean isChange;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.more_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        tempMore = this;

        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum = 7;
        // Needed because screens reached from here, such as info, disable the side menu while they
        // are shown.
        MasterAct_IWK.tempMaster.EnableMenu();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        Searchbtn = (ImageView) rootView.findViewById(R.id.Searchbtn);
        txtFavBtn = (TextView) rootView.findViewById(R.id.txtFavBtn);
        txtSettBtn = (TextView) rootView.findViewById(R.id.txtSettBtn);
        txtInfoBtn = (TextView) rootView.findViewById(R.id.txtInfoBtn);
        txtPurchBtn = (TextView) rootView.findViewById(R.id.txtPurchBtn);
        txtSignOutBtn = (TextView) rootView.findViewById(R.id.txtSignOutBtn);
        relLOsep = (RelativeLayout) rootView.findViewById(R.id.relLOsep);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        // Login is checked once, when the view is built. The sign-out row and its separator keep
        // this visibility until the view is created again, and GONE also removes the space they
        // would take.
        if(MasterAct_IWK.tempMaster.isLoginK()){
            txtSignOutBtn.setVisibility(View.VISIBLE);
            relLOsep.setVisibility(View.VISIBLE);
        }else{
            txtSignOutBtn.setVisibility(View.GONE);
            relLOsep.setVisibility(View.GONE);
        }

        if(this.getArguments().getBoolean("isChange")){
        }

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the info and offer screens, the menu button here opens the side menu
                // instead of calling onBackPressed.
                MasterAct_IWK.tempMaster.openResideMenuK();
            }
        });

        imgProfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireProfileK();
            }
        });

        txtFavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at tap time, so a sign-in made after this view was built
                // is seen here.
                if(MasterAct_IWK.tempMaster.isLoginK()){
                    MasterAct_IWK.tempMaster.fireFavoritesK();
                }else{
                    MasterAct_IWK.tempMaster.fireSignInK();
                }

            }
        });

        txtSettBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireSettingsK();
            }
        });

        txtInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireInfoK();
            }
        });

        txtPurchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same tap-time login check as favorites; without a login, the tap leads to
                // sign-in instead of purchases.
                if(MasterAct_IWK.tempMaster.isLoginK()){
                    MasterAct_IWK.tempMaster.firePurchaseK();
                }else{
                    MasterAct_IWK.tempMaster.fireSignInK();
                }

            }
        });

        txtSignOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.logOutPopK3();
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




}
