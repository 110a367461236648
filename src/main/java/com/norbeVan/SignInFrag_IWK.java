/*
 * Shows a mobile-and-password form with its own digit keypad and a country code picker; sign in
 * joins the chosen code to the typed number. Login posts the password and the GCM registration id.
 * An active account is saved to shared preferences and the fragment pops itself. An unverified
 * account gets a dialog for its verification code, and a confirmed code runs the same login again.
 * The fromNum argument records the screen this was opened from and decides whether the side menu
 * returns after login. The state shared with MasterAct_IWK is static: curFragNum, the banner lock
 * and isFromDetail.
 */
package com.norbeVan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.google.android.gcm.GCMRegistrar;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in inside MasterAct_IWK, the twin of the SignInIWK activity. After a login it pops itself
 * and shows the screen it was opened from again.
 */
public class SignInFrag_IWK extends Fragment {
    /**
     * txtEngNum mirrors edEmail with its digits made ASCII; validation and login read txtEngNum,
     * not edEmail.
     */
    TextView txtSignInBtn, txtSignUpBtn, txtForgotBtn, txtSkipBtn, txtEngNum;
    EditText edPass, edEmail;
    private View rootView;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    Spinner country_code;
    /**
     * Picker entries in display order; index 0 is preselected in onCreateView.
     */
    String[] country_code_array = {"965", "966", "971", "974", "962", "20", "973", "968"};
    /**
     * Written only by the spinner listener; the login puts it in front of the number.
     */
    String Selected_Country_Code;
    /**
     * The screen number read from the "fromNum" argument; 13 is the detail screen, and values
     * below 8 re-enable the menu after login.
     */
    int fromNum;

    /**
     * True when opened from the detail screen; MasterAct_IWK's Back then pops two entries.
     */
    public static boolean isFromDetail;

    public SignInFrag_IWK() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.signin_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        // Requires an arguments bundle, since getArguments() is used without a null check.
        fromNum = getArguments().getInt("fromNum");
        isFromDetail = fromNum == 13;
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        // Records this screen as 21 in the activity's shared state.
        MasterAct_IWK.curFragNum = 21;
        // The menu stays off while signing in; a successful login from a screen below 8 turns it
        // back on.
        MasterAct_IWK.tempMaster.disableResideMenuK();

        txtSignInBtn = (TextView) rootView.findViewById(R.id.txtSignInBtn);
        txtSignUpBtn = (TextView) rootView.findViewById(R.id.txtSignUpBtn);
        txtForgotBtn = (TextView) rootView.findViewById(R.id.txtForgotBtn);
        txtSkipBtn = (TextView) rootView.findViewById(R.id.txtSkipBtn);
        txtEngNum = (TextView) rootView.findViewById(R.id.txtEngNum);
        edPass = (EditText) rootView.findViewById(R.id.edPass);
        edEmail = (EditText) rootView.findViewById(R.id.edEmail);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        // The font is applied to the whole tree first. The next line then gives only the sign up
        // label the default font in bold, and nothing overwrites it afterwards.
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);
        txtSignUpBtn.setTypeface(null, Typeface.BOLD);

        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, keypad taps included, so txtEngNum always matches the
                // field.
                txtEngNum.setText(convertToArabicNumberK(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The layout's android:onClick resolves on the activity, so the keypad is wired here.
        View.OnClickListener numClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the tapped key's own label, so each keypad key's text must be its digit.
                edEmail.setText(edEmail.getText().toString() + ((TextView) v).getText().toString());
            }
        };
        for (int id : new int[]{R.id.txt0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8, R.id.txt9})
            rootView.findViewById(id).setOnClickListener(numClick);

        country_code = (Spinner) rootView.findViewById(R.id.country_code);
        // The spinner_item layout must hold a TextView with id text, which the ArrayAdapter fills.
        country_code.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, R.id.text, country_code_array));
        country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                Selected_Country_Code = country_code_array[position];
            }

            // With nothing selected, the last chosen code is kept.
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        country_code.setSelection(0);

        txtSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so an empty field shows its toast without a network
                // check.
                if (validateK() && MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
                    GCMkroid();
            }
        });
        txtSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireSignUpK();
            }
        });
        txtForgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.fireResetPK();
            }
        });
        txtSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip acts like Back and leaves without signing in.
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    // Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits.
    public String convertToArabicNumberK(String num) {
        for (char c = '\u06f0'; c <= '\u06f9'; c++)
            num = num.replace(c, (char) ('0' + c - '\u06f0'));
        for (char c = '\u0660'; c <= '\u0669'; c++)
            num = num.replace(c, (char) ('0' + c - '\u0660'));
        // Any other character passes through unchanged.
        return num;
    }

    /**
     * Checks the mobile first and then the password, and reports only the first empty one. Only
     * emptiness is tested, not the format.
     */
    public boolean validateK() {
        boolean ticker = false;
        if (txtEngNum.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterMobilVAL), Toast.LENGTH_SHORT).show();
        } else if (edPass.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterPassVAL), Toast.LENGTH_SHORT).show();
        } else {
            ticker = true;
        }
        return ticker;
    }

    // As in SignInIWK, a missing GCM registration id starts the registration and the login goes on.
    public void GCMkroid() {
        GCMRegistrar.checkDevice(getActivity());
        GCMRegistrar.checkManifest(getActivity());
        String regId = GCMRegistrar.getRegistrationId(getActivity());
        if (regId.equals(""))
            GCMRegistrar.register(getActivity(), "YOUR_GCM_SENDER_ID");
        // The country code goes directly in front of the number with no separator, so "965" and
        // "12345678" give "96512345678".
        kttpLoginK(Selected_Country_Code + txtEngNum.getText().toString(), edPass.getText().toString(), GCMRegistrar.getRegistrationId(getActivity()));
    }

    public void kttpLoginK(final String mobile, final String password, final String token) {
        // The keyboard is hidden before the progress dialog appears.
        MasterAct_IWK.tempMaster.hideSoftKeyboardKroid();
        // The mobile goes into the url; the password and token go into the POST body.
        String url = serviceMasterIWK.getLoginURL(mobile);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.post(getActivity(), url, new RequestParams("password", password, "token", token), new JsonHttpResponseHandler() {
            // Shown in onStart and dismissed in onFinish after either outcome, like the other
            // requests here.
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
                // Failures are only logged; the user just sees the dialog close.
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobject) {
                try {
                    if (jobject.getString("status").equals("1")) {
                        // Only the first object of Get_user_data is read.
                        JSONObject j = jobject.getJSONArray("Get_user_data").getJSONObject(0);
                        // Only user_status "1" stores the session; any other value leads to the
                        // verification dialog.
                        if (j.getString("user_status").equals("1")) {
                            edtr = spiwk.edit();
                            edtr.putString("keyuserid", j.getString("id"));
                            edtr.putString("keyfname", j.getString("fname"));
                            edtr.putString("keylname", j.getString("lname"));
                            edtr.putString("keyemail", j.getString("email"));
                            // The saved password is taken from the response's password1 field, not
                            // from the typed text.
                            edtr.putString("keypassword", j.getString("password1"));
                            edtr.putString("keymobile", j.getString("mobile_no"));
                            // Saved as a boolean that is true only for "1".
                            edtr.putBoolean("keyispushena", j.getString("notification").equals("1"));
                            edtr.putString("keyusertype", j.getString("user_type"));
                            edtr.putBoolean("keyislogin", true);
                            // commit writes synchronously, so the values are on disk before the
                            // screen pops.
                            edtr.commit();
                            // Back to the screen it was opened from; screens 1-7 are root screens.
                            getFragmentManager().popBackStack();
                            if (fromNum < 8)
                                MasterAct_IWK.tempMaster.enableResideMenuK();
                        } else
                            verifyPopK3(j.getString("id"), j.getString("verification_code"), mobile, password, token);
                    } else {
                        // This response carries its error text under "message", while the chat
                        // list and verification responses use "msg".
                        Toast.makeText(getActivity(), jobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the code dialog from the customedialog layout, which must hold an EditText with id
     * editText. OK checks and sends the code; Cancel just closes the dialog.
     */
    public void verifyPopK3(final String idd, final String vCode, final String mobile, final String password, final String token) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View v1 = LayoutInflater.from(getActivity()).inflate(R.layout.customedialog, null, false);
        final EditText editText = (EditText) v1.findViewById(R.id.editText);
        alert.setView(v1);
        alert.setPositiveButton(getResources().getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An empty code only shows a toast, and the dialog still closes, since an
                // AlertDialog button dismisses it.
                if (editText.getText().toString().length() == 0)
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_PlzVeriCode), Toast.LENGTH_SHORT).show();
                else if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
                    kttpVerfication(idd, convertToArabicNumberK(editText.getText().toString()), mobile, password, token);
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.str_Cancel), null);
        alert.show();
        // Brings up the keyboard on the code field right after the dialog is shown.
        MasterAct_IWK.tempMaster.showSoftKeyboardKroid(editText);
    }

    public void kttpVerfication(String id, String verification_code, final String mobile, final String password, final String token) {
        MasterAct_IWK.tempMaster.hideSoftKeyboardKroid();
        // Both the id and the code go into the url of a GET request.
        String url = serviceMasterIWK.getVerificationURL(id, verification_code);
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
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobject) {
                try {
                    // "1" repeats the login with the saved values, "2" reports a wrong code, and
                    // any other value shows the response's msg.
                    if (jobject.getString("updated_status").equals("1"))
                        kttpLoginK(mobile, password, token);
                    else if (jobject.getString("updated_status").equals("2"))
                        Toast.makeText(getActivity(), getResources().getString(R.string.str_IncorrVeriCode), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // Parse errors are only printed, and the form stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }
}
