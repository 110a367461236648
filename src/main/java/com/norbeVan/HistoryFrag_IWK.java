/*
 * Sets up a plain screen: it inflates the layout, sets the shared MasterAct_IWK statics
 * (curFragNum becomes 24), disables the reside menu, applies the asset font, and makes the menu
 * button act as Back. It makes no request and reads no preference values.
 */
package com.norbeVan;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landeTra.MasterAct_IWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;

public class HistoryFrag_IWK extends Fragment
{
    private View rootView;

    public static HistoryFrag_IWK tempHis;

    ImageView imgMenuBtn, imgProfBtn;

    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;

    private ResideMenu resideMenu;

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.history_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", getActivity().MODE_PRIVATE);
        // Static handle to the most recently created instance, assigned each time the view is
        // created.
        tempHis = this;
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum = 24;

        MasterAct_IWK.tempMaster.disableResideMenuK();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        imgMenuBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }
}
