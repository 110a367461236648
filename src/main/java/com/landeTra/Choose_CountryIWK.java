/*
 * Shows eight flag images as a country picker, highlights one at a time, and saves the choice
 * before opening MainActivity. onCreate binds the views, applies a custom font, loads the
 * countryEN string array and reads the last saved number from the "Shared_iwaseetK" preferences,
 * then calls onCountrySelectK so the highlight matches. Each flag click goes through
 * onCountrySelectK, which stores its index in selectedCountryNumber. The continue button reads
 * that same index to save both the country name and its number, then startAppK replaces this
 * screen with MainActivity.
 */
package com.landeTra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrenex.iwaseet.MainActivity;
import com.evrenex.iwaseet.R;
import com.kroid.utils.ViewUtilsKroid;

public class Choose_CountryIWK extends AppCompatActivity {

    /**
     * The two groups pair up by number: clicking imgCn selects index n-1, and relCn is the overlay
     * left visible for that index.
     */
    ImageView imgC1, imgC2, imgC3, imgC4, imgC5, imgC6, imgC7, imgC8;
    RelativeLayout relC1, relC2, relC3, relC4, relC5, relC6, relC7, relC8;
    TextView txtLetsBtn;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Zero-based index into aryCountry. It is the one piece of selection state that the flag
     * listeners write and the continue button reads.
     */
    int selectedCountryNumber = 0;
    String selectedCountry = "";
    String[] aryCountry;
    /**
     * Assigned to the newest instance in onCreate so other code can reach this activity directly.
     * Nothing in this class clears it, so it still points to the activity after finish.
     */
    public static Choose_CountryIWK tempCCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_country_iwk);
        // Choose_LanguageIWK opens the same preferences file, so the language and country keys are
        // stored side by side.
        spiwk = this.getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempCCountry = this;
        txtLetsBtn = (TextView) findViewById(R.id.txtLetsBtn);
        imgC1 = (ImageView) findViewById(R.id.imgC1);
        imgC2 = (ImageView) findViewById(R.id.imgC2);
        imgC3 = (ImageView) findViewById(R.id.imgC3);
        imgC4 = (ImageView) findViewById(R.id.imgC4);
        imgC5 = (ImageView) findViewById(R.id.imgC5);
        imgC6 = (ImageView) findViewById(R.id.imgC6);
        imgC7 = (ImageView) findViewById(R.id.imgC7);
        imgC8 = (ImageView) findViewById(R.id.imgC8);
        relC1 = (RelativeLayout) findViewById(R.id.relC1);
        relC2 = (RelativeLayout) findViewById(R.id.relC2);
        relC3 = (RelativeLayout) findViewById(R.id.relC3);
        relC4 = (RelativeLayout) findViewById(R.id.relC4);
        relC5 = (RelativeLayout) findViewById(R.id.relC5);
        relC6 = (RelativeLayout) findViewById(R.id.relC6);
        relC7 = (RelativeLayout) findViewById(R.id.relC7);
        relC8 = (RelativeLayout) findViewById(R.id.relC8);
        //for Custom Font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_r.otf");
        // Must run after setContentView, because it walks the views already inflated under the
        // content root.
        ViewUtilsKroid.changeFontsKroid((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), tf);
        // Names are picked by selectedCountryNumber, so the order of this array must match the
        // flag order imgC1 to imgC8.
        aryCountry = getResources().getStringArray(R.array.countryEN);
        // The stored number is 1-based; unset reads as 1, which highlights the first flag.
        selectedCountryNumber = spiwk.getInt("keyselcountrynumber", 1) - 1;
        // Restores the saved highlight without a tap. It also writes the same index back into
        // selectedCountryNumber.
        onCountrySelectK(selectedCountryNumber);
        txtLetsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: after tapping the third flag, index 2 is saved as number 3 together
                // with aryCountry[2]. commit writes synchronously, so the values are stored before
                // startAppK finishes this activity.
                edtr = spiwk.edit();
                edtr.putString("keyselcountry", aryCountry[selectedCountryNumber]);
                edtr.putInt("keyselcountrynumber", selectedCountryNumber + 1); //saved one higher than the selected index
                edtr.commit();
                startAppK();
            }
        });
        // The flag listeners only change the selection. Nothing is saved until the continue button
        // is pressed.
        imgC1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountrySelectK(0);
            }
        });
        imgC2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountrySelectK(1);
            }
        });
        imgC3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountrySelectK(2);
            }
        });
        imgC4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountrySelectK(3);
            }
        });
        imgC5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountrySelectK(4);
            }
        });
        imgC6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountrySelectK(5);
            }
        });
        imgC7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountrySelectK(6);
            }
        });
        imgC8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountrySelectK(7);
            }
        });
    }

    /**
     * Attaches the "fromIntent" and "fromIntentMaster" string extras, starts MainActivity, then
     * finishes this screen so Back from MainActivity does not return here.
     */
    public void startAppK() {
        Intent inn = new Intent(this, MainActivity.class);
        inn.putExtra("fromIntent", "new");
        inn.putExtra("fromIntentMaster","home");
        startActivity(inn);
        Choose_CountryIWK.this.finish();
    }

    /**
     * Stores the index first, then shows exactly one overlay for values 0 to 7. For any other
     * value the index is still stored, but the default branch changes no visibility, so the
     * earlier overlay stays as it was.
     */
    public void onCountrySelectK(int countryNum) {
        this.selectedCountryNumber = countryNum;
        switch (countryNum) {
            case 0:
                relC1.setVisibility(View.VISIBLE);
                relC2.setVisibility(View.GONE);
                relC3.setVisibility(View.GONE);
                relC4.setVisibility(View.GONE);
                relC5.setVisibility(View.GONE);
                relC6.setVisibility(View.GONE);
                relC7.setVisibility(View.GONE);
                relC8.setVisibility(View.GONE);
                break;
            case 1:
                relC1.setVisibility(View.GONE);
                relC2.setVisibility(View.VISIBLE);
                relC3.setVisibility(View.GONE);
                relC4.setVisibility(View.GONE);
                relC5.setVisibility(View.GONE);
                relC6.setVisibility(View.GONE);
                relC7.setVisibility(View.GONE);
                relC8.setVisibility(View.GONE);
                break;
            case 2:
                relC1.setVisibility(View.GONE);
                relC2.setVisibility(View.GONE);
                relC3.setVisibility(View.VISIBLE);
                relC4.setVisibility(View.GONE);
                relC5.setVisibility(View.GONE);
                relC6.setVisibility(View.GONE);
                relC7.setVisibility(View.GONE);
                relC8.setVisibility(View.GONE);
                break;
            case 3:
                relC1.setVisibility(View.GONE);
                relC2.setVisibility(View.GONE);
                relC3.setVisibility(View.GONE);
                relC4.setVisibility(View.VISIBLE);
                relC5.setVisibility(View.GONE);
                relC6.setVisibility(View.GONE);
                relC7.setVisibility(View.GONE);
                relC8.setVisibility(View.GONE);
                break;
            case 4:
                relC1.setVisibility(View.GONE);
                relC2.setVisibility(View.GONE);
                relC3.setVisibility(View.GONE);
                relC4.setVisibility(View.GONE);
                relC5.setVisibility(View.VISIBLE);
                relC6.setVisibility(View.GONE);
                relC7.setVisibility(View.GONE);
                relC8.setVisibility(View.GONE);
                break;
            case 5:
                relC1.setVisibility(View.GONE);
                relC2.setVisibility(View.GONE);
                relC3.setVisibility(View.GONE);
                relC4.setVisibility(View.GONE);
                relC5.setVisibility(View.GONE);
                relC6.setVisibility(View.VISIBLE);
                relC7.setVisibility(View.GONE);
                relC8.setVisibility(View.GONE);
                break;
            case 6:
                relC1.setVisibility(View.GONE);
                relC2.setVisibility(View.GONE);
                relC3.setVisibility(View.GONE);
                relC4.setVisibility(View.GONE);
                relC5.setVisibility(View.GONE);
                relC6.setVisibility(View.GONE);
                relC7.setVisibility(View.VISIBLE);
                relC8.setVisibility(View.GONE);
                break;
            case 7:
                relC1.setVisibility(View.GONE);
                relC2.setVisibility(View.GONE);
                relC3.setVisibility(View.GONE);
                relC4.setVisibility(View.GONE);
                relC5.setVisibility(View.GONE);
                relC6.setVisibility(View.GONE);
                relC7.setVisibility(View.GONE);
                relC8.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Otherwise it
     * returns false and, when isShow is set, also shows the str_Internet_Req toast.
     */
    public boolean isNetworkAvailableK3(boolean isShow) { //boolean var to check wheather to show toast
        boolean kflag = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no default network is up, so the null check must
        // come before isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            kflag = true;
        } else {
            if (isShow) {
                Toast.makeText(this, getResources().getString(R.string.str_Internet_Req), Toast.LENGTH_SHORT).show();
            }
        }
        return kflag;
    }
}
