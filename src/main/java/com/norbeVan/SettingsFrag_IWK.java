/*
 * Settings screen for country, language and push notifications, all stored in the Shared_iwaseetK
 * preferences. onCreateView inflates the layout, tells MasterAct_IWK to hide the bottom ads and
 * the side menu, fills the controls through setUpSettingK, and only then attaches listeners. A
 * country pick is saved locally. A language change rewrites the locale and asks MasterAct_IWK to
 * restart. A push toggle goes to the server through kttpNotiOnOffK, which saves the new state only
 * when the server accepts it.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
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

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFrag_IWK extends Fragment {
    /**
     * Static handle to the most recently created instance, assigned in onCreateView.
     */
    public static SettingsFrag_IWK tempSett;

    private View rootView;
    private ResideMenu resideMenu;
    SharedPreferences spiwk;

    ImageView imgMenuBtn;
    ImageView imgProfBtn;
    TextView txtChangeCountry;
    TextView txtChangeLanguage;
    AutoCompleteTextView txtAutoCountry;
    AutoCompleteTextView txtAutoLanguage;
    SwitchCompat switchPush;
    RelativeLayout relNotiMain;

    String[] aryCountry;
    ArrayAdapter<String> adapterAutoCoun;

    String[] aryLanguage;
    ArrayAdapter<String> adapterAutoLang;

    SharedPreferences.Editor edtr;

    /**
     * Index of the language now in effect, 0 or 1 as set in setUpSettingK; the language listener
     * compares each pick against it.
     */
    int langNum;
    boolean isOn;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempSett = this;

        // Locks and hides the bottom banner through MasterAct_IWK, and records this screen as
        // fragment 9 with the side menu disabled.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();

        MasterAct_IWK.curFragNum = 9;
        MasterAct_IWK.tempMaster.disableResideMenuK();

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        txtChangeCountry = (TextView) rootView.findViewById(R.id.txtChangeCountry);
        txtChangeLanguage = (TextView) rootView.findViewById(R.id.txtChangeLanguage);
        txtAutoCountry = (AutoCompleteTextView) rootView.findViewById(R.id.txtAutoCountry);
        txtAutoLanguage = (AutoCompleteTextView) rootView.findViewById(R.id.txtAutoLanguage);
        switchPush = (SwitchCompat) rootView.findViewById(R.id.switchPush);
        relNotiMain = (RelativeLayout) rootView.findViewById(R.id.relNotiMain);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf"); // common font style
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        isOn = spiwk.getBoolean("keyispushena", true);
        switchPush.setChecked(isOn);

        // The notification row is shown only when MasterAct_IWK reports a login; the toggle sends
        // the stored user id.
        if (MasterAct_IWK.tempMaster.isLoginK()) {
            relNotiMain.setVisibility(View.VISIBLE);
        } else {
            relNotiMain.setVisibility(View.GONE);
        }

        // setUpSettingK runs before any listener is attached, so its setText and setChecked calls
        // trigger no save and no network request.
        setUpSettingK();

        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        txtChangeCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text views act as buttons that open the matching dropdown; the
                // AutoCompleteTextViews hold the lists.
                txtAutoCountry.showDropDown();
            }
        });

        txtChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtAutoLanguage.showDropDown();
            }
        });

        switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edtr = spiwk.edit();
                edtr.putBoolean("keyispushena", isChecked);
                edtr.commit();
            }
        });

        txtAutoCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edtr = spiwk.edit();
                // Saved 1-based: picking the third country (position 2) stores 3, and
                // setUpSettingK subtracts 1 to show it again.
                edtr.putInt("keyselcountrynumber", position + 1);
                edtr.commit();
            }
        });

        txtAutoLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current language again does nothing. Position 0 maps to "en-us" and
                // any other position to "ar", the same codes that setUpSettingK reads from
                // keysellanguage.
                if (position != langNum) {
                    if (position == 0) {
                        setLocaleKroid("en-us", null);
                        Log.i("lan set", "english");
                    } else {
                        setLocaleKroid("ar", null);
                        Log.i("lan set", "arabic");
                    }
                }
            }
        });

        // A toggle is sent to the server only when the network check passes; otherwise nothing is
        // sent and nothing is saved, though the switch stays as flipped.
        switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)) {
                    kttpNotiOnOffK(spiwk.getString("keyuserid", ""), isChecked ? "1" : "0");
                }
            }
        });

        return rootView;

    }

    /**
     * current_status is "1" or "0", and both it and the user id go into the URL built by
     * serviceMasterIWK. keyispushena is written only on a status "1" reply, so the stored value
     * follows what the server accepted.
     */
    public void kttpNotiOnOffK(String user_id, final String current_status) {
        String url = serviceMasterIWK.getNotiOnOffURL(user_id, current_status);
        AsyncHttpClient kttp = new AsyncHttpClient();

        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            // Shown for the whole request and dismissed in onFinish, which runs after either
            // success or failure.
            ProgressDialog pd = new ProgressDialog(getActivity());

            @Override
            public void onStart() {
                super.onStart();
                pd.setMessage("Please wait...");
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pd.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try {
                    // Any other status shows the server's msg and leaves the stored preference
                    // unchanged.
                    if (jobject.getString("status").equals("1")) {
                        edtr = spiwk.edit();
                        edtr.putBoolean("keyispushena", current_status.equals("1"));
                        edtr.commit();
                    } else {
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is only logged; throwable may be null, so it is checked before
                // getMessage.
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }
        });
    }

    /**
     * Loads both string arrays from resources, shows the saved entries, then attaches adapters
     * that fill the dropdowns.
     */
    public void setUpSettingK() {
        // setup country and language lists
        aryCountry = getResources().getStringArray(R.array.country);
        aryLanguage = getResources().getStringArray(R.array.language);

        txtAutoCountry.setText(aryCountry[spiwk.getInt("keyselcountrynumber", 0) - 1]);

        // Only the exact code "ar" selects index 1; any other stored value, or none, falls back to
        // index 0.
        if (spiwk.getString("keysellanguage", "en-us").equals("ar")) {
            txtAutoLanguage.setText(aryLanguage[1]);
            langNum = 1;
        } else {
            txtAutoLanguage.setText(aryLanguage[0]);
            langNum = 0;
        }

        switchPush.setChecked(spiwk.getBoolean("keyispushena", true));

        adapterAutoCoun = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, aryCountry);
        txtAutoCountry.setAdapter(adapterAutoCoun);

        adapterAutoLang = new ArrayAdapter<String>(getActivity(), R.layout.listtext_lang_iwk, aryLanguage);
        txtAutoLanguage.setAdapter(adapterAutoLang);

    }

    /**
     * Sets the default locale and pushes the same configuration into the base, application and
     * activity resources, so resources loaded afterwards use it. The code is saved before
     * restartActivityK is called, so setUpSettingK reads the new language the next time it runs.
     */
    private void setLocaleKroid(String localeCode, Bundle b) {

        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        getActivity().getApplicationContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        getActivity().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        edtr = spiwk.edit();
        edtr.putString("keysellanguage", localeCode);
        edtr.commit();

        MasterAct_IWK.tempMaster.restartActivityK("setting");

    }
}
