/*
 * Takes a mobile number with a country code, asks the server to reset the password, and reports
 * the outcome with toasts. onCreate sets up a spinner over country_code_array whose selection
 * fills Selected_Country_Code. It also adds a TextWatcher that copies edMobile's text into
 * txtEngNum with Arabic-Indic digits turned into ASCII. The reset button hides the keyboard,
 * checks that edMobile is not empty and that a network is connected, then calls kttpResetPasswordK
 * with an empty email and the code joined to txtEngNum's text. The request runs through
 * AsyncHttpClient, showing a progress dialog from start to finish, and the JSON "status" field
 * selects the message.
 */
package com.landeTra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassIWK extends AppCompatActivity {

    TextView txtResetBtn,txtEngNum;
    ImageView imgCrossBtn;
    EditText edEmail, edMobile;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    /**
     * Set to the newest instance in onCreate; nothing in this class clears it.
     */
    public static ResetPassIWK tempReset;
    int check = 0;
    int email = 1;
    int mobile = 2;
    Spinner country_code;
    /**
     * Holds the country_code_array entry for the spinner's current position. It is assigned only
     * inside onItemSelected.
     */
    String Selected_Country_Code;
    /**
     * Spinner positions index this array directly, in both the adapter and the listener, so both
     * depend on this order. Example: position 1 gives "966".
     */
    String country_code_array[] = {"965", "966", "971", "974", "962", "20", "973", "968"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpass_iwk);
        spiwk = this.getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempReset = this;
        txtResetBtn = (TextView) findViewById(R.id.txtResetBtn);
        imgCrossBtn = (ImageView) findViewById(R.id.imgCrossBtn);
        edEmail = (EditText) findViewById(R.id.edEmail);
        edMobile = (EditText) findViewById(R.id.edMobile);
        txtEngNum = (TextView) findViewById(R.id.txtEngNum);
        //for Custom Font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content), tf);
        ///spinners
            country_code=(Spinner)findViewById(R.id.country_code);
            // SpinnerAdapter is an inner class, so it reads this activity's country_code_array.
            country_code.setAdapter(new ResetPassIWK.SpinnerAdapter());
            country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Example: choosing the first row gives i = 0, so Selected_Country_Code
                    // becomes "965".
                    Selected_Country_Code=country_code_array[i];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Starts the spinner on the first entry, so the prefix follows the array's first
            // element unless the user changes it.
            country_code.setSelection(0);
        imgCrossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboardKroid();
                if(validateK() && isNetworkAvailableK3(true)){
                    // The number is taken from txtEngNum, not from edMobile. Example: "965" plus a
                    // converted "12345" is sent as "96512345". The email argument is empty, so
                    // onSuccess picks the SMS and mobile-number messages.
                    kttpResetPasswordK("", Selected_Country_Code+txtEngNum.getText().toString());
                }
            }
        });
        // Fires on both gaining and losing focus, since hasFocus is not checked. Any focus change
        // on edEmail clears edMobile, and the listener below does the reverse.
        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                edMobile.setText("");
            }
        });
        edMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                edEmail.setText("");
            }
        });

        edMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps txtEngNum a converted copy of edMobile on every edit. txtEngNum is the
                // value the reset request uses.
                txtEngNum.setText(convertToArabicNumberK(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    //replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits
    public String convertToArabicNumberK(String inNum){
        // U+06F0 to U+06F9 and U+0660 to U+0669 are mapped; other characters pass through
        // unchanged. Example: "۰۵۹" becomes "059". These characters are not regex
        // metacharacters, so replaceAll matches them literally.
        Log.i("iwk","in :"+inNum);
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
        for (char c = '\u0660'; c <= '\u0669'; c++)
            outNum = outNum.replace(c, (char) ('0' + c - '\u0660'));
        Log.i("iwk","out :"+outNum);
        return outNum;
    }
    /**
     * Only checks that edMobile is not empty. On failure it shows str_EnterMobilVAL and returns
     * false, so no request is made.
     */
    public boolean validateK() {
        boolean kflag = false;
        if (edMobile.getText().toString().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.str_EnterMobilVAL), Toast.LENGTH_SHORT).show();
        } else {
            kflag = true;
        }


        return kflag;
    }
    /**
     * The email parameter hides the int field of the same name. The email.length() checks in
     * onSuccess therefore test this string: an empty value selects the SMS and mobile messages.
     */
    public void kttpResetPasswordK(String email,String mobile_no) {
        String url = serviceMasterIWK.getForgotURL(email,mobile_no);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(this, url, new JsonHttpResponseHandler() {
            // One dialog is created per request along with its handler, so onStart and onFinish
            // always act on the same dialog.
            ProgressDialog pd = new ProgressDialog(ResetPassIWK.this);
            @Override
            public void onStart() { //when kttp started or execution
                super.onStart();
                pd.setMessage(getResources().getString(R.string.str_Loading));
                // The dialog cannot be cancelled, which keeps the user from dismissing it while
                // the request is running.
                pd.setCancelable(false);
                pd.show();
            }
            @Override //use to execute always when execution finish if success or fail
            public void onFinish() {
                super.onFinish();
                pd.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                Log.i("fail",responseString+", throwable: "+(throwable==null?"":throwable.getMessage()));
                Toast.makeText(ResetPassIWK.this, getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON-body failure is turned into the string form (null when there is no
                // body) and passed on, so both failure kinds log the same way and show
                // str_ServerProb.
                onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Status "1" clears both fields and reports email or SMS delivery. "2" reports an
                // unknown email or number, "3" a server problem and "123" an unsent SMS; any other
                // value gives str_Error. If "status" is missing, getString throws JSONException,
                // and a null response throws NullPointerException. Both are caught and printed, so
                // no toast is shown in those cases.
                JSONObject jobject = response;
                try {
                    if (jobject.getString("status").equals("1")) {
                        edEmail.setText("");
                        edMobile.setText("");
                        if(email.length()!=0){
                            Toast.makeText(ResetPassIWK.this, getResources().getString(R.string.str_CheckUrEmail), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(ResetPassIWK.this, getResources().getString(R.string.str_CheckUrSMS), Toast.LENGTH_LONG).show();
                        }

                    }else if (jobject.getString("status").equals("2")) {
                        if(email.length()!=0){
                            Toast.makeText(ResetPassIWK.this, getResources().getString(R.string.str_EmailNotExist), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(ResetPassIWK.this, getResources().getString(R.string.str_MBLnoNotExist), Toast.LENGTH_LONG).show();
                        }
                    }else if (jobject.getString("status").equals("3")) {
                        Toast.makeText(ResetPassIWK.this, getResources().getString(R.string.str_ServerProb), Toast.LENGTH_LONG).show();
                    }else if (jobject.getString("status").equals("123")) {
                        Toast.makeText(ResetPassIWK.this, getResources().getString(R.string.str_SMSnotSend), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(ResetPassIWK.this, getResources().getString(R.string.str_Error), Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The window token comes from the focused view, so nothing is done when no view has focus.
     */
    public void hideSoftKeyboardKroid() {
        if (getCurrentFocus() != null) {
            InputMethodManager kinputMethodManager = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            kinputMethodManager
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Returns false for null or empty input; otherwise the text must fully match
     * Patterns.EMAIL_ADDRESS.
     */
    public static final boolean isValidEmailKroid(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    /**
     * Returns true only for a connected active network. Otherwise it returns false and, when
     * isShow is set, shows str_Internet_Req.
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
    /**
     * getItem returns the position rather than the code string. getView inflates a new
     * spinner_item row on every call, and BaseAdapter also uses getView for the dropdown rows.
     */
    class SpinnerAdapter extends BaseAdapter {
        public int getCount() {
            return country_code_array.length;
        }//Count of Item which we want
        public Object getItem(int i) {
            return i;
        }//item in particular position
        public long getItemId(int i) {
            return i;
        }//item id in particular position
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v=inflater.inflate(R.layout.spinner_item, null,false);

            TextView text = (TextView)v.findViewById(R.id.text);
            text.setText(country_code_array[position]);

            return v;
        }
    }
}
