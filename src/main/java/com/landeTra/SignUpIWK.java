/*
 * Runs the sign-up screen. It collects first and last name, email, password, a mobile number with
 * a country dialling code chosen from a spinner, and an individual or company account type. Digits
 * typed in Arabic-Indic forms are mirrored into txtEngNum as ASCII, and that mirrored text, not
 * the raw field, is what validation checks and what is sent. Pressing the sign-up button validates
 * the fields, checks connectivity, then posts the registration with AsyncHttpClient. The JSON
 * status in the reply chooses the message shown, and on success the screen closes.
 */
package com.landeTra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpIWK extends AppCompatActivity {
    /**
     * Set in onCreate to the running instance, so other code can reach the current sign-up screen
     * through the class.
     */
    public static SignUpIWK tempSignup;
    TextView txtSignUpBtn, txtCondition, txtPrivacy, txtEngNum;
    ImageView imgCrossBtn;
    AppCompatRadioButton rbIndi, rbComp;
    RadioGroup rbGroup;
    EditText edFname, edLname, edEmail, edMobile, edPass;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Set only by the spinner's selection listener, to the code string at the chosen position. It
     * is put in front of the mobile number when registering.
     */
    String Selected_Country_Code;

    Spinner country_code;
    /**
     * The spinner lists these codes in this order, and its positions index straight into this
     * array.
     */
    String[] country_code_array = {965 + "", 966 + "", 971 + "", 974 + "", 962 + "", 20 + "", 973 + "", 968 + ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_iwk);
        // Opens the app's private preferences file "Shared_iwaseetK".
        spiwk = getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempSignup = this;
        txtSignUpBtn = (TextView) findViewById(R.id.txtSignUpBtn);
        txtCondition = (TextView) findViewById(R.id.txtCondition);
        txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);
        txtEngNum = (TextView) findViewById(R.id.txtEngNum);

        imgCrossBtn = (ImageView) findViewById(R.id.imgCrossBtn);
        rbIndi = (AppCompatRadioButton) findViewById(R.id.rbIndi);
        rbComp = (AppCompatRadioButton) findViewById(R.id.rbComp);
        rbGroup = (RadioGroup) findViewById(R.id.rbGroup);
        edFname = (EditText) findViewById(R.id.edFname);
        edLname = (EditText) findViewById(R.id.edLname);
        edEmail = (EditText) findViewById(R.id.edEmail);
        edMobile = (EditText) findViewById(R.id.edMobile);
        edPass = (EditText) findViewById(R.id.edPass);

        country_code = (Spinner) findViewById(R.id.country_code);
        country_code.setAdapter(new SpinnerAdapter());
        // Spinner positions match array indexes because SpinnerAdapter draws
        // country_code_array[position] for each row.
        country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Selected_Country_Code = country_code_array[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Requests position 0, so the first code in the array is the one shown at start.
        country_code.setSelection(0);


        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/roboto_r.otf");
        // Passes the content root and the Roboto typeface to ViewUtilsKroid.changeFontsKroid after
        // all views are bound.
        ViewUtilsKroid.changeFontsKroid((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), tf);

        edMobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so txtEngNum always holds the converted copy of the whole
                // current mobile text.
                txtEngNum.setText( convertToArabicNumberK(s.toString()) );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtSignUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The && short-circuits. Connectivity is checked, and its toast shown, only after
                // every field check has passed.
                if (validateK() && isNetworkAvailableK3(true)) {
                    int checkedId = rbGroup.getCheckedRadioButtonId();
                    String type = "user";
                    // rbIndi maps to "user" and rbComp to "admin". If neither is checked, the id
                    // matches no case and type keeps its default "user".
                    switch (checkedId) {
                        case R.id.rbIndi:
                            type = "user";
                            break;
                        case R.id.rbComp:
                            type = "admin";
                            break;
                    }
                    // The mobile value is the selected code joined directly to the converted
                    // digits with no separator. Code "965" and digits "5000" give "9655000".
                    kttpRegistrationK(edFname.getText().toString(), edLname.getText().toString(), edPass.getText().toString()
                            , edEmail.getText().toString(), Selected_Country_Code +txtEngNum.getText().toString(), type);
                }
            }
        });

        imgCrossBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                conditionPopK3();
            }
        });
        txtPrivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                privacyPopK3();
            }
        });

    }

    // converts Arabic-Indic and extended Arabic-Indic digits to ASCII digits
    public String convertToArabicNumberK(String inNum){
        // Logs the raw input and then the converted result.
        Log.i("iwk","in :"+inNum);

        // Maps the extended forms U+06F0–U+06F9 one by one with replaceAll. These patterns are
        // single literal characters, so regex handling does not change them.
        String outNum = inNum
                .replaceAll("\u06f0", "0")
                .replaceAll("\u06f1", "1")
                .replaceAll("\u06f2", "2")
                .replaceAll("\u06f3", "3")
                .replaceAll("\u06f4", "4")
                .replaceAll("\u06f5", "5")
                .replaceAll("\u06f6", "6")
                .replaceAll("\u06f7", "7")
                .replaceAll("\u06f8", "8")
                .replaceAll("\u06f9", "9");
        // Maps the Arabic-Indic range U+0660–U+0669 by offset. U+0663 becomes '0' + 3, which is
        // '3'. Characters outside both ranges pass through unchanged.
        for (char c = '\u0660'; c <= '\u0669'; c++)
            outNum = outNum.replace(c, (char) ('0' + c - '\u0660'));

        Log.i("iwk","out :"+outNum);
        return outNum;
    }

    /**
     * Stops at the first failing check and shows only that check's toast. The email field is not
     * checked here.
     */
    public boolean validateK() {
        boolean isValidK = false;

         // The mobile check reads txtEngNum, the converted copy, rather than edMobile. Password
         // length is counted in chars, so "abcde" fails the minimum of 6.
         if (edFname.getText().toString().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.str_EnterFnamVAL), Toast.LENGTH_SHORT).show();
        } else if (txtEngNum.getText().toString().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.str_EnterMobilVAL), Toast.LENGTH_SHORT).show();
        } else if (edPass.getText().toString().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.str_EnterPassVAL), Toast.LENGTH_SHORT).show();
        } else if (edPass.getText().toString().length() < 6) {
            Toast.makeText(this, getResources().getString(R.string.str_Min6CharVAL), Toast.LENGTH_SHORT).show();
        }
        else {
            isValidK = true;
        }

        return isValidK;
    }

    /**
     * The mobile number and user type go to serviceMasterIWK.getRegistrationURL to build the URL.
     * Name, password and email travel as POST form parameters.
     */
    public void kttpRegistrationK(String Fname, String lname, String password, String email, String mobile_no, String user_type) {
        String url = serviceMasterIWK.getRegistrationURL(mobile_no, user_type);
        AsyncHttpClient kttp = new AsyncHttpClient();

        // Passing the activity as the context links the request to this screen in AsyncHttpClient.
        kttp.post(this, url, new RequestParams("fname", Fname, "lname", lname, "password", password, "email", email),
                new JsonHttpResponseHandler() {

                    // One dialog per request. onStart shows it as non-cancelable and onFinish
                    // dismisses it, so the user cannot act until the request ends.
                    ProgressDialog pd = new ProgressDialog(SignUpIWK.this);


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
                        Toast.makeText(SignUpIWK.this, getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Sends the JSON error case to the string overload. The error body is
                        // passed as text, or null when there is none, so both failure kinds show
                        // the same server-problem toast.
                        onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            Log.i("content reg", response.toString());
                            JSONObject jobject = response;
                            // Status is compared as a string. "1" is success, "2" means the email
                            // exists, "4" means the mobile exists, and "123" shows the SMS message
                            // for longer. Any other value shows the server's "msg" field.
                            if (jobject.getString("status").equals("1")) {
                                Toast.makeText(SignUpIWK.this, getResources().getString(R.string.str_RegiSuccess), Toast.LENGTH_SHORT).show();
                                // A successful sign-up closes the screen through onBackPressed.
                                onBackPressed();

                            }
                            else if (jobject.getString("status").equals("2")) {

                                Toast.makeText(SignUpIWK.this, getResources().getString(R.string.str_EmailAlreadyExist), Toast.LENGTH_SHORT).show();

                            }
                            else if (jobject.getString("status").equals("4")) {

                                Toast.makeText(SignUpIWK.this, getResources().getString(R.string.str_MBLAlreadyExist), Toast.LENGTH_SHORT).show();

                            }
                            else if (jobject.getString("status").equals("123")) {

                                Toast.makeText(SignUpIWK.this, getResources().getString(R.string.str_SMSnotSend), Toast.LENGTH_LONG).show();

                            }
                            else {
                                Toast.makeText(SignUpIWK.this, jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A reply with no "status", or with an unknown status and no "msg",
                            // throws here. The stack trace is printed and no toast appears.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows a cancelable dialog with the conditions text. The OK button has a null listener, so it
     * just dismisses the dialog.
     */
    public void conditionPopK3() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setTitle(getResources().getString(R.string.str_conusesale));
        alert.setMessage(getResources().getString(R.string.str_conditiontext));
        alert.setPositiveButton(getResources().getString(R.string.popok), null);
        alert.show();
    }

    /**
     * Same pattern as conditionPopK3, but with the privacy title and text.
     */
    public void privacyPopK3() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setTitle(getResources().getString(R.string.str_privacy));
        alert.setMessage(getResources().getString(R.string.str_privacytext));
        alert.setPositiveButton(getResources().getString(R.string.popok), null);
        alert.show();
    }

    /**
     * Returns false for null or empty input. Otherwise it requires the whole sequence to match
     * Android's EMAIL_ADDRESS pattern.
     */
    public static final boolean isValidEmailKroid(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    // checks for an active network connection, optionally showing a toast when there is none
    public boolean isNetworkAvailableK3(boolean isShow) {
        boolean isConnect = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network counts as available only when an active network exists and reports itself
        // connected. With isShow false, a missing connection returns false with no toast.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isConnect = true;
        } else if (isShow) {
            Toast.makeText(this, getResources().getString(R.string.str_Internet_Req), Toast.LENGTH_SHORT).show();
        }
        return isConnect;
    }



    /**
     * Shows each country code as one row. BaseAdapter's default drop-down view calls getView, so
     * the open list draws the same way.
     */
    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return country_code_array.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the code string, so callers read the code from
            // country_code_array.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so rows are never reused.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.spinner_item, null, false);
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(country_code_array[position]);
            return v;
        }

    }
}
