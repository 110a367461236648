/*
 * Lets the user choose English or Arabic, applies that locale to the app's resources, saves it,
 * and moves on to Choose_CountryIWK. onSelectLanguageK keeps selectedLang and the two radio
 * overlays in step, and English is preselected in onCreate. The continue button maps selectedLang
 * to a locale code and passes it to setLocaleKroid. That method updates the resource
 * configuration, writes "keysellanguage" to the shared preferences and then opens the country
 * screen.
 */
package com.landeTra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrenex.iwaseet.R;
import com.kroid.utils.ViewUtilsKroid;

import java.util.Locale;

public class Choose_LanguageIWK extends AppCompatActivity {

    RelativeLayout relEngSel, relArbSel, relEngRadio, relArbRadio;
    TextView txtContinueBtn;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * These are constant variables (final with constant initialisers), which lets them serve as
     * case labels in onSelectLanguageK.
     */
    final int langEng = 1;
    final int langAra = 2;
    int selectedLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_lang_iwk);
        spiwk = this.getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        txtContinueBtn = (TextView) findViewById(R.id.txtContinueBtn);
        relEngSel = (RelativeLayout) findViewById(R.id.relEngSel);
        relArbSel = (RelativeLayout) findViewById(R.id.relArbSel);
        relEngRadio = (RelativeLayout) findViewById(R.id.relEngRadio);
        relArbRadio = (RelativeLayout) findViewById(R.id.relArbRadio);
        //for Custom Font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), tf);
        // Preselecting English means continue always finds a valid language, even if the user taps
        // neither option.
        onSelectLanguageK(langEng);
        txtContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this class selectedLang is only ever set to langEng or langAra, so one of
                // these branches always runs.
                if (selectedLang == langEng) {
                    setLocaleKroid("en-us");
                } else if (selectedLang == langAra) {
                    setLocaleKroid("ar");
                }
            }
        });
        relEngSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectLanguageK(langEng);
            }
        });
        relArbSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectLanguageK(langAra);
            }
        });
    }

    /**
     * Stores the choice and shows only the matching radio overlay. The default branch leaves both
     * overlays unchanged.
     */
    private void onSelectLanguageK(int language) {
        this.selectedLang = language;
        switch (language) {
            case langEng:
                relEngRadio.setVisibility(View.VISIBLE);
                relArbRadio.setVisibility(View.GONE);
                break;
            case langAra:
                relEngRadio.setVisibility(View.GONE);
                relArbRadio.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the JVM default locale, then pushes a fresh Configuration carrying that locale into the
     * base, application and activity Resources. Strings loaded afterwards, including on the next
     * screen, are resolved for that locale. The code string itself is saved under
     * "keysellanguage".
     */
    private void setLocaleKroid(String localeCode) {
        Log.i("set location function:", localeCode);
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        getApplicationContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        getResources().updateConfiguration(config, getBaseContext()
                .getResources().getDisplayMetrics());
        edtr = spiwk.edit();
        edtr.putString("keysellanguage", localeCode);
        // commit runs synchronously before navigating, so the saved code is already stored when
        // the country screen starts.
        edtr.commit();
        goToCountrySelectionK();
    }

    /**
     * Finishing here means Back from the country screen leaves the app flow instead of returning
     * to language selection.
     */
    public void goToCountrySelectionK() { //nxt activity of language
        Intent mintent = new Intent(this, Choose_CountryIWK.class);
        startActivity(mintent);
        this.finish();
    }

    /**
     * Gives true only for a connected active network. Otherwise it returns false and, if isShow is
     * set, also shows the str_Internet_Req toast.
     */
    public boolean isNetworkAvailableK3(boolean isShow) { //boolean var to check wheather to show toast
        boolean kflag = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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
