/*
 * Shows an information screen with two tabs, About and Contact, each backed by its own scroll view
 * and a highlight strip under its tab. On view creation it records itself in a static field and
 * tells the shared master activity that this is screen 10. It also locks and hides the bottom
 * banner, disables the side menu, then opens the About tab. Tab clicks call onTabClicK, which
 * swaps the visibility of the matching strip and scroll view pair, and the top-left button goes
 * back instead of opening a menu.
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
import android.widget.ScrollView;

import com.landeTra.MasterAct_IWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;

public class InfoFrag_IWK extends Fragment {
    private ResideMenu resideMenu;
    private View rootView;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Reassigned to the newest instance each time onCreateView runs.
     */
    public static InfoFrag_IWK tempInfo;
    ImageView imgMenuBtn, imgProfBtn;
    ScrollView scrollViewAbout, scrollViewContact;
    RelativeLayout relTab1, relTab2, relStrip1, relStrip2;
    /**
     * Tab ids passed to onTabClicK; they match the literal case labels 1 and 2 used there.
     */
    final int tabAbout = 1;
    final int tabContact = 2;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.info_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);

        tempInfo = this;

        // The lock is set before the banner is hidden; the offer screen sets it back to false.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum = 10;

        MasterAct_IWK.tempMaster.disableResideMenuK();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        scrollViewAbout = (ScrollView) rootView.findViewById(R.id.scrollViewAbout);
        scrollViewContact = (ScrollView) rootView.findViewById(R.id.scrollViewContact);
        relTab1 = (RelativeLayout) rootView.findViewById(R.id.relTab1);
        relTab2 = (RelativeLayout) rootView.findViewById(R.id.relTab2);
        relStrip1 = (RelativeLayout) rootView.findViewById(R.id.relStrip1);
        relStrip2 = (RelativeLayout) rootView.findViewById(R.id.relStrip2);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        // Applies the Roboto asset font across the inflated view tree, so the root must be a
        // ViewGroup for this cast.
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        // Runs only after every strip and scroll view field has been looked up, since onTabClicK
        // uses all four.
        onTabClicK(tabAbout);

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        relTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicK(tabAbout);
            }
        });

        relTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicK(tabContact);
            }
        });

        return rootView;
    }

    /**
     * Shows exactly one tab: the chosen strip and scroll view become VISIBLE, and the other pair
     * becomes GONE so the hidden pane takes no layout space. Any value other than 1 or 2 leaves
     * all visibility unchanged.
     */
    public void onTabClicK(int tabNum){

        switch (tabNum){
            case 1:
                relStrip1.setVisibility(View.VISIBLE);
                relStrip2.setVisibility(View.GONE);

                scrollViewAbout.setVisibility(View.VISIBLE);
                scrollViewContact.setVisibility(View.GONE);
                break;

            case 2:
                relStrip1.setVisibility(View.GONE);
                relStrip2.setVisibility(View.VISIBLE);

                scrollViewAbout.setVisibility(View.GONE);
                scrollViewContact.setVisibility(View.VISIBLE);
                break;
        }
    }

}
