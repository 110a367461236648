/*
 * Signs a user in with a country code, a mobile number typed in any of three digit scripts, and a
 * password, then stores the returned profile and opens the main screen. Digits typed into edEmail
 * are converted to ASCII and mirrored into txtEngNum, which validation and login read, while the
 * spinner fills Selected_Country_Code. The sign-in tap runs validateK, then GCMkroid, which gets a
 * push registration id and calls kttpLoginK. A login reply for a user whose status is not "1"
 * opens a code dialog that calls kttpVerfication, and a successful verification calls kttpLoginK
 * again with the same credentials.
 */
package com.landeTra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
 * Activity whose fields hold the views found in onCreate; the listeners and HTTP handlers below
 * read them, so onCreate must have run before any of them fire.
 */
public class SignInIWK extends AppCompatActivity
{
    /**
     * edEmail receives the number, typed or appended by onAraNumClick; its text is never sent
     * directly, only its ASCII-converted copy in txtEngNum.
     */
    EditText          edPass,edEmail;
    /**
     * txt0 to txt9 are digit keys whose label text onAraNumClick appends to edEmail; txtEngNum
     * shows the converted number that validateK and GCMkroid read.
     */
    TextView          txtSignInBtn,txtSignUpBtn,txtForgotBtn,txtSkipBtn,txt0,txt1,txt2,txt3,txt4,txt5
                      ,txt6,txt7,txt8,txt9,txtEngNum;
    /**
     * Preferences file opened in onCreate; edtr is only assigned when a login succeeds and writes
     * the user's profile into it.
     */
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Static reference to the latest created instance, overwritten in each onCreate.
     */
    public static SignInIWK tempSignin = null;

    /**
     * Order defines the spinner rows: position 0 shows and selects "965", position 7 shows and
     * selects "968".
     */
    String[] country_code_array = { "965", "966", "971", "974", "962", "20","973", "968" };
    /**
     * Null until the spinner reports a selection; prepended to the number at login, so "965" and
     * "12345678" become "96512345678".
     */
    String Selected_Country_Code;
    Spinner country_code;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_iwk);
        spiwk = getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempSignin = SignInIWK.this;
        txtSignInBtn = (TextView)     findViewById(R.id.txtSignInBtn);
        txtSignUpBtn = (TextView)     findViewById(R.id.txtSignUpBtn);
        txtForgotBtn = (TextView)     findViewById(R.id.txtForgotBtn);
        txtSkipBtn   = (TextView)     findViewById(R.id.txtSkipBtn);
        txt0         = (TextView)     findViewById(R.id.txt0);
        txt1         = (TextView)     findViewById(R.id.txt1);
        txt2         = (TextView)     findViewById(R.id.txt2);
        txt3         = (TextView)     findViewById(R.id.txt3);
        txt4         = (TextView)     findViewById(R.id.txt4);
        txt5         = (TextView)     findViewById(R.id.txt5);
        txt6         = (TextView)     findViewById(R.id.txt6);
        txt7         = (TextView)     findViewById(R.id.txt7);
        txt8         = (TextView)     findViewById(R.id.txt8);
        txt9         = (TextView)     findViewById(R.id.txt9);
        txtEngNum    = (TextView)     findViewById(R.id.txtEngNum);
        edPass       = (EditText)     findViewById(R.id.edPass);
        edEmail      = (EditText)     findViewById(R.id.edEmail);

        // Loads the font from assets and applies it to every view under the content root.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + "roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content),tf);
        // Passing null with BOLD gives the platform's default bold face to this button instead of
        // the asset font.
        txtSignUpBtn.setTypeface(null, Typeface.BOLD);

       // Runs on every edit, including the setText calls from onAraNumClick, so txtEngNum stays in
       // step with edEmail.
       edEmail.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Typing the Arabic-Indic digits one and two gives "12" here.
               txtEngNum.setText(convertToArabicNumberK(s.toString()));
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });
        country_code = (Spinner) findViewById(R.id.country_code);

        // Spinner Adapter
        country_code.setAdapter(new SpinnerAdapter());

        country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same index the adapter used for the row text, so the shown code and the
                // stored code always match.
                Selected_Country_Code = country_code_array[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the first code, "965", as the default.
        country_code.setSelection(0);

        txtSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Validation runs before the network check; with no connection the check shows a
                // toast and GCMkroid is not called.
                if(validateK())
                {
                    if(isNetworkAvailableK3(true))
                    {
                       GCMkroid();
                    }
                }
            }
        });
        txtSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens sign-up without finishing, so back returns to this screen.
                startActivity(new Intent(SignInIWK.this, SignUpIWK.class));
            }
        });
        txtForgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(SignInIWK.this,ResetPassIWK.class));
            }
        });
        txtSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the main screen without logging in; nothing is written to preferences.
                startAppK();
            }
        });

    }

    // Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits.
    public String convertToArabicNumberK(String inNum) {

        Log.i("iwk", "in :" + inNum);

        String num = inNum;
        // Each pattern is a single literal character, so replaceAll behaves like a plain replace
        // here.
        num = num.replaceAll("\u06f0", "0");
        num = num.replaceAll("\u06f1", "1");
        num = num.replaceAll("\u06f2", "2");
        num = num.replaceAll("\u06f3", "3");
        num = num.replaceAll("\u06f4", "4");
        num = num.replaceAll("\u06f5", "5");
        num = num.replaceAll("\u06f6", "6");
        num = num.replaceAll("\u06f7", "7");
        num = num.replaceAll("\u06f8", "8");
        num = num.replaceAll("\u06f9", "9");
        // Shifts each Arabic-Indic digit by its offset from U+0660: U+0663 gives '0' + 3 = '3'.
        for (char c = '\u0660'; c <= '\u0669'; c++)
            num = num.replace(c, (char) ('0' + c - '\u0660'));

        Log.i("iwk", "out :" + num);

        return num;
    }
    /**
     * Appends the tapped key's label to edEmail; views with any other id are ignored.
     */
    public void onAraNumClick(View v)
    {
        switch (v.getId())
        {
            case R.id.txt0:
                // setText replaces the whole text and fires the watcher, which refreshes
                // txtEngNum.
                edEmail.setText(edEmail.getText().toString()+txt0.getText().toString());
                break;
            case R.id.txt1:
                edEmail.setText(edEmail.getText().toString()+txt1.getText().toString());
                break;
            case R.id.txt2:
                edEmail.setText(edEmail.getText().toString()+txt2.getText().toString());
                break;
            case R.id.txt3:
                edEmail.setText(edEmail.getText().toString()+txt3.getText().toString());
                break;
            case R.id.txt4:
                edEmail.setText(edEmail.getText().toString()+txt4.getText().toString());
                break;
            case R.id.txt5:
                edEmail.setText(edEmail.getText().toString()+txt5.getText().toString());
                break;
            case R.id.txt6:
                edEmail.setText(edEmail.getText().toString()+txt6.getText().toString());
                break;
            case R.id.txt7:
                edEmail.setText(edEmail.getText().toString()+txt7.getText().toString());
                break;
            case R.id.txt8:
                edEmail.setText(edEmail.getText().toString()+txt8.getText().toString());
                break;
            case R.id.txt9:
                edEmail.setText(edEmail.getText().toString()+txt9.getText().toString());
                break;
        }
    }

    public void startAppK()
    {
        Intent ii = new Intent(SignInIWK.this, MasterAct_IWK.class);
        // Extras read by the main screen to choose its starting state.
        ii.putExtra("fromIntent", "new");
        ii.putExtra("fromIntentMaster", "home");
        startActivity(ii);
        // Finishing removes this screen from the back stack, so back from the main screen does not
        // return here.
        finish();
    }
    /**
     * Returns true only when the converted number and the password are both non-empty; the first
     * empty one gets a toast, and no format is checked.
     */
    public boolean validateK()
    {
        boolean ticker = false;
       if(txtEngNum.getText().toString().length()==0)
        {
            Toast.makeText(SignInIWK.this,getResources().getString(R.string.str_EnterMobilVAL),Toast.LENGTH_SHORT).show();
        }
        else
        {
                if(edPass.getText().toString().length()==0)
                {
                    Toast.makeText(SignInIWK.this,getResources().getString(R.string.str_EnterPassVAL),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    ticker = true;
                }


        }
        return ticker;
    }

    /**
     * Returns true only with a connection and an existing registration id; when the id is empty it
     * starts registration and returns false.
     */
    public boolean setUpGCM()
    {
        boolean ticker = false;
        if (!isNetworkAvailableK3(false))
        {
            Log.i("setUpGCM", "no internet");
        }
        else
        {
            final String regId;
            GCMRegistrar.checkManifest(SignInIWK.this);
            regId = GCMRegistrar.getRegistrationId(SignInIWK.this);

            // An empty id means the device has no registration yet.
            if (regId.equals(""))
            {
                GCMRegistrar.register(SignInIWK.this, "YOUR_GCM_SENDER_ID");
            }
            else
            {
                ticker = true;
            }
        }
        return ticker;
    }

    /**
     * Shows a dialog when offline; otherwise gets the stored registration id and logs in with it,
     * starting registration first when there is none.
     */
    public void GCMkroid() {

        Log.i("GCM", "call");
        // Passes false so the toast is suppressed and only the dialog below is shown.
        if (!isNetworkAvailableK3(false))
        {
            AlertDialog.Builder ab=new AlertDialog.Builder(SignInIWK.this);
            ab.setTitle(getResources().getString(R.string.str_Internet_Conn_Err));
            ab.setMessage(getResources().getString(R.string.str_Internet_Req));
            ab.setPositiveButton(getResources().getString(R.string.str_Ok),null);
            ab.show();
        }
        else
        {
            // checkDevice runs before checkManifest and getRegistrationId, so an unsupported
            // device is caught before registering.
            GCMRegistrar.checkDevice(SignInIWK.this);
            GCMRegistrar.checkManifest(SignInIWK.this);
            final String regId = GCMRegistrar.getRegistrationId(SignInIWK.this);
            if (regId.equals(""))
            {
                // Registers and logs in at once, with the id if registering gave one yet.
                GCMRegistrar.register(SignInIWK.this, "YOUR_GCM_SENDER_ID");
                if(isNetworkAvailableK3(true))
                {
                    kttpLoginK(Selected_Country_Code + txtEngNum.getText().toString(),edPass.getText().toString(),GCMRegistrar.getRegistrationId(SignInIWK.this));
                }
            }
            else
            {
                // Device is already registered on GCM, check server.
                if (GCMRegistrar.isRegisteredOnServer(SignInIWK.this)) {
                    Log.i("GCMk", "Already registered with GCM ");
                    if(isNetworkAvailableK3(true))
                    {
                        kttpLoginK(Selected_Country_Code + txtEngNum.getText().toString(),edPass.getText().toString(),regId);
                    }

                } else {
                    if(isNetworkAvailableK3(true))
                    {
                        kttpLoginK(Selected_Country_Code + txtEngNum.getText().toString(),edPass.getText().toString(),regId);
                    }
                }
            }

        }

    }
    /**
     * The email parameter is the country code plus number built in GCMkroid or passed back from
     * kttpVerfication; all three values are kept final for the handlers and the dialog.
     */
    public void kttpLoginK(final String email,final String password,final String token)
    {
        hideSoftKeyboardKroid();
        // The URL is built from the login id, while the password and token go in the POST body.
        String url = serviceMasterIWK.getLoginURL(email);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.post(SignInIWK.this, url, new RequestParams("password", password, "token", token), new JsonHttpResponseHandler() {

            // One dialog per request, created with the handler so onStart and onFinish act on the
            // same instance.
            ProgressDialog pd = new ProgressDialog(SignInIWK.this);

            @Override
            public void onStart() {
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                // Non-cancelable so the user cannot act on the screen while the request is in
                // flight.
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the dialog is dismissed on every
                // path.
                pd.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("fail", responseString +", throwable: "+(throwable==null?"":throwable.getMessage()));
                Toast.makeText(SignInIWK.this, getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Routes JSON-bodied failures to the string overload, so both kinds log and show
                // the server-problem toast.
                onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try
                {
                    // Any status other than "1" shows the server's message; a missing key throws
                    // and goes to the catch.
                    if(jobject.getString("status").equals("1"))
                    {
                        // Only the first user record is read.
                        JSONObject j = jobject.getJSONArray("Get_user_data").getJSONObject(0);
                        final String vCode = j.getString("verification_code");
                        final String idd  = j.getString("id");
                        // user_status "1" logs in at once; any other value asks for a verification
                        // code.
                        if(j.getString("user_status").equals("1"))
                        {
                            edtr = spiwk.edit();
                            edtr.putString("keyuserid"    , j.getString("id"));
                            edtr.putString("keyfname"     , j.getString("fname"));
                            edtr.putString("keylname"     , j.getString("lname"));
                            edtr.putString("keyemail"     , j.getString("email"));
                            // Stores the password1 field from the reply, not the typed password.
                            edtr.putString("keypassword"  , j.getString("password1"));
                            edtr.putString("keymobile"    , j.getString("mobile_no"));
                            // Stored as a boolean: true only when the field is the string "1".
                            edtr.putBoolean("keyispushena", j.getString("notification").equals("1"));
                            edtr.putString("keyusertype"  , j.getString("user_type"));
                            edtr.putBoolean("keyislogin"  , true);
                            // commit writes synchronously, so the values exist before startAppK
                            // opens the main screen.
                            edtr.commit();
                            startAppK();
                        }
                        else
                        {
                            // Custom layout with one input for the code; OK validates it, Cancel
                            // just closes.
                            AlertDialog.Builder alert = new AlertDialog.Builder(SignInIWK.this);
                            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View v1 = li.inflate(R.layout.customedialog, null, false);
                            final EditText editText = (EditText) v1.findViewById(R.id.editText);
                            alert.setView(v1);
                            alert.setPositiveButton(getResources().getString(R.string.str_Ok),  new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which){
                                    // An empty code shows a toast and sends nothing.
                                    if(editText.getText().toString().length()!=0)
                                    {
                                       // Codes typed in Arabic-Indic or Extended Arabic-Indic
                                       // digits are converted to ASCII before sending.
                                       String ConverterText = convertToArabicNumberK(editText.getText().toString());
                                        if(isNetworkAvailableK3(true))
                                        {
                                            // Carries the login credentials so a successful
                                            // verification can log in again without retyping.
                                            kttpVerfication(idd,ConverterText,email,password,token);
                                        }

                                    }
                                    else
                                    {
                                        Toast.makeText(SignInIWK.this,getResources().getString(R.string.str_PlzVeriCode),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            alert.setNegativeButton(getResources().getString(R.string.str_Cancel),null);
                            alert.show();
                            // Requests focus and shows the keyboard on the code field right after
                            // the dialog is shown.
                            showSoftKeyboardKroid(editText);
                        }
                    }
                    else
                    {
                        Toast.makeText(SignInIWK.this,jobject.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A missing or malformed field only prints the stack trace; the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sends the id and code through the URL and, on success, repeats the login with the given
     * credentials.
     */
    public void kttpVerfication(String id,String verification_code,final String email,final String password,final String token)
    {
        hideSoftKeyboardKroid();
        String url = serviceMasterIWK.getVerificationURL(id,verification_code);
        AsyncHttpClient kttp = new AsyncHttpClient();
        // GET request; all parameters are in the URL from getVerificationURL.
        kttp.get(SignInIWK.this, url, new JsonHttpResponseHandler() {

            ProgressDialog pd = new ProgressDialog(SignInIWK.this);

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
                // Only the string-form failure is overridden here, and it only logs; the user gets
                // no toast.
                Log.i("fail", responseString +", throwable: "+(throwable==null?"":throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;
                try
                {
                    // "1" means verified, so the login is repeated; with user_status now "1" it
                    // reaches the main screen.
                    if(jobject.getString("updated_status").equals("1"))
                    {
                        kttpLoginK(email,password,token);
                    }
                    else if(jobject.getString("updated_status").equals("2"))
                    {
                        Toast.makeText(SignInIWK.this, getResources().getString(R.string.str_IncorrVeriCode), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(SignInIWK.this,jobject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * With no focused view there is no window token to use, so nothing is done.
     */
    public void hideSoftKeyboardKroid() {
        if(getCurrentFocus()!=null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(SignInIWK.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboardKroid(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(SignInIWK.INPUT_METHOD_SERVICE);
        // showSoftInput acts on the focused view, so focus is requested first.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }
    /**
     * True only for a non-empty value matching the platform email pattern; empty or null input
     * returns false without matching.
     */
    public static final boolean isValidEmailKroid(CharSequence target)
    {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Returns whether an active network is connected; isShow chooses whether failure also shows a
     * toast.
     */
    public boolean isNetworkAvailableK3(boolean isShow) {
        boolean ticker = false;
        ConnectivityManager conMngrKroid = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when nothing is active, hence the null check.
        NetworkInfo activeNwInfo = conMngrKroid.getActiveNetworkInfo();
        if (activeNwInfo != null && activeNwInfo.isConnected()) {
            ticker = true;
        } else {
            if (isShow) {
                Toast.makeText(SignInIWK.this, getResources().getString(R.string.str_Internet_Req), Toast.LENGTH_SHORT).show();
            }
        }
        return ticker;
    }

    /**
     * Row count and labels come from country_code_array, so adding a code there adds a row.
     */
    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return country_code_array.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the code; selection code reads country_code_array
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row on every call without reusing convertView; BaseAdapter's
            // drop-down view also comes from getView, so both use this layout.
            View v = li.inflate(R.layout.spinner_item, null, false);

            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(country_code_array[position]);



            return v;
        }

    }
}
