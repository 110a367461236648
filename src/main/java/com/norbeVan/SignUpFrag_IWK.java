/*
 * Shows a sign-up form, checks its required fields, posts a registration request and reports the
 * server's status to the user. onCreateView wires the views, hides the host activity's bottom ads
 * and disables its side menu. The mobile box feeds an ASCII-digit copy into txtEngNum, and the
 * spinner tracks the chosen dialing code. The sign-up button runs validateK, then a network check,
 * then kttpRegistrationK, which goes back after a successful registration. Two dialogs show the
 * terms and privacy texts.
 */
package com.norbeVan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFrag_IWK extends Fragment {
    TextView txtEngNum, txtSignUpBtn, txtCondition, txtPrivacy;
    ImageView imgCrossBtn;
    private View rootView;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;
    RadioGroup rbGroup;
    AppCompatRadioButton rbIndi;
    AppCompatRadioButton rbComp;
    EditText edFname, edLname, edEmail, edMobile, edPass;
    Spinner country_code;
    /**
     * Dialing codes in spinner order. The adapter's count and the selection listener both index
     * this array, so its order decides what each spinner row sends.
     */
    String[] country_code_array = {"965", "966", "971", "974", "962", "20", "973", "968"};
    /**
     * Set only by the spinner listener, so it is null until the first selection is reported. It is
     * prepended to the mobile digits at sign-up.
     */
    String Selected_Country_Code;

    /**
     * Static reference to the most recently created instance, assigned in onCreateView. It keeps
     * pointing at this fragment until another onCreateView replaces it.
     */
    public static SignUpFrag_IWK tempSU;

	/*View Override Function*/
	/*--------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.signup_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempSU = this;
        // These calls reach the host through static members of MasterAct_IWK. They keep the bottom
        // banner hidden and hide it now, record the current screen number and disable the side
        // menu, so tempMaster must already exist.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum = 22;
        MasterAct_IWK.tempMaster.disableResideMenuK();
        /*Widget Init*/
        txtSignUpBtn = (TextView) rootView.findViewById(R.id.txtSignUpBtn);
        txtCondition = (TextView) rootView.findViewById(R.id.txtCondition);
        txtPrivacy = (TextView) rootView.findViewById(R.id.txtPrivacy);
        txtEngNum = (TextView) rootView.findViewById(R.id.txtEngNum);
        imgCrossBtn = (ImageView) rootView.findViewById(R.id.imgCrossBtn);
        rbIndi = (AppCompatRadioButton) rootView.findViewById(R.id.rbIndi);
        rbComp = (AppCompatRadioButton) rootView.findViewById(R.id.rbComp);
        rbGroup = (RadioGroup) rootView.findViewById(R.id.rbGroup);
        edFname = (EditText) rootView.findViewById(R.id.edFname);
        edLname = (EditText) rootView.findViewById(R.id.edLname);
        edEmail = (EditText) rootView.findViewById(R.id.edEmail);
        edMobile = (EditText) rootView.findViewById(R.id.edMobile);
        edPass = (EditText) rootView.findViewById(R.id.edPass);
        country_code = (Spinner) rootView.findViewById(R.id.country_code);
        // The adapter reads country_code_array, so spinner position i shows and selects
        // country_code_array[i].
        country_code.setAdapter(new SpinnerAdapter());
        country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Maps the row to its code; for example, position 2 gives "971".
                Selected_Country_Code = country_code_array[position];
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Selects the first code, "965". The listener fires for this selection after layout, which
        // fills Selected_Country_Code before any tap.
        country_code.setSelection(0);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

		/*Click Listner*/

        edMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the typed number into txtEngNum with Arabic-Indic digits turned into
                // ASCII; for example, Arabic-Indic zero, five, five becomes "055". Validation and
                // the request read txtEngNum, not edMobile.
                txtEngNum.setText(convertToArabicNumberK(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtSignUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The && runs the network check only when validation passes. The true argument is
                // passed through to isNetworkAvailableK3.
                if (validateK() && MasterAct_IWK.tempMaster.isNetworkAvailableK3(true)) {
                    int checkedId = rbGroup.getCheckedRadioButtonId();
                    // Starts as "user", so an unchecked group (id -1) keeps the individual type.
                    // Only rbComp switches it to "admin".
                    String type = "user";
                    switch (checkedId) {

                        case R.id.rbIndi:
                            type = "user";
                            break;
                        case R.id.rbComp:
                            type = "admin";
                            break;
                    }
                    // Joins the code and the converted digits with no separator; for example,
                    // "965" and "12345678" give "96512345678". Names, password and email are sent
                    // as typed.
                    kttpRegistrationK(edFname.getText().toString(), edLname.getText().toString(), edPass.getText().toString(), edEmail.getText().toString(), Selected_Country_Code + txtEngNum.getText().toString(), type);
                }
            }
        });

        imgCrossBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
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

        return rootView;
    }

	/*--------------------------------------------------------------------------------------------------------------------------*/
	/*Number Conversion*/

    /*Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits*/
    public String convertToArabicNumberK(String inNum) {
        // Logs the raw input here and the result below, both under the tag iwk.
        Log.i("iwk", "in :" + inNum);
        // Maps the Extended Arabic-Indic digits U+06F0 to U+06F9 one call each. replaceAll treats
        // its first argument as a regex, which works here because none of these characters is
        // special.
        String outNum = inNum.replaceAll("\u06f0", "0")
                .replaceAll("\u06f1", "1").replaceAll("\u06f2", "2")
                .replaceAll("\u06f3", "3").replaceAll("\u06f4", "4")
                .replaceAll("\u06f5", "5").replaceAll("\u06f6", "6")
                .replaceAll("\u06f7", "7").replaceAll("\u06f8", "8")
                .replaceAll("\u06f9", "9");
        // Maps the Arabic-Indic digits U+0660 to U+0669 by their offset from U+0660. For example,
        // U+0663 minus U+0660 is 3, giving '0' + 3 = '3'. Every other character, ASCII digits
        // included, is left unchanged.
        for (char c = '\u0660'; c <= '\u0669'; c++)
            outNum = outNum.replace(c, (char) ('0' + c - '\u0660'));
        Log.i("iwk", "out :" + outNum);
        return outNum;
    }

	/*--------------------------------------------------------------------------------------------------------------------------*/
	/*Normal Function*/

    public boolean validateK() {
        // Checks run in order and stop at the first failure, which shows one short toast and
        // returns false. The order is: empty first name, empty converted mobile, empty password,
        // then a password under six characters. For example, "abc12" (length 5) shows the
        // minimum-length message. Last name and email are not checked.
        boolean isOkay = false;
        if (edFname.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterFnamVAL), Toast.LENGTH_SHORT).show();
        } else if (txtEngNum.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterMobilVAL), Toast.LENGTH_SHORT).show();
        } else if (edPass.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterPassVAL), Toast.LENGTH_SHORT).show();
        } else if (edPass.getText().toString().length() < 6) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_Min6CharVAL), Toast.LENGTH_SHORT).show();
        } else {
            isOkay = true;
        }

        return isOkay;
    }

    public final static boolean isValidEmailKroid(CharSequence target) {
        // isEmpty is true for null or zero length, so such input returns false without reaching
        // the pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

	/*--------------------------------------------------------------------------------------------------------------------------*/
	/*Other Class*/

    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count comes from the code array, which keeps spinner positions and array indexes
            // in step.
            return country_code_array.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the code; the listener reads the code from the
            // array.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            /*get LayoutInflater for inflating custom view*/
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row on every call without reusing convertView. BaseAdapter's dropdown
            // view also calls getView, so open list rows look the same.
            View v = mInflater.inflate(R.layout.spinner_item, null, false);
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(country_code_array[position]);
            return v;
        }

    }

	/*--------------------------------------------------------------------------------------------------------------------------*/
	/*AsyncHttpClient Calling*/

    public void kttpRegistrationK(String Fname, String lname, String password, String email, String mobile_no, String user_type) {
        // The mobile number and account type go to the URL builder. Names, password and email go
        // in the POST form parameters.
        String url = serviceMasterIWK.getRegistrationURL(mobile_no, user_type);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.post(getActivity(), url, new RequestParams("fname", Fname, "lname", lname, "password", password, "email", email), new JsonHttpResponseHandler() {
            // Shown non-cancelable in onStart and dismissed in onFinish, which runs after both
            // success and failure. The user cannot act on the form while the request is pending.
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

                // Failures are only logged. The throwable may be null, so its message is read only
                // when present.
                Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject jobject = response;

                try {
                    // Status "1" shows a toast and backs out of the form. "2", "4" and "123" each
                    // show their own message, and any other status shows the server's msg text. A
                    // missing status or msg throws JSONException, which is printed and shows
                    // nothing to the user.
                    if (jobject.getString("status").equals("1")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.str_RegiSuccess), Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    } else if (jobject.getString("status").equals("2")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.str_EmailAlreadyExist), Toast.LENGTH_SHORT).show();
                    } else if (jobject.getString("status").equals("4")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.str_MBLAlreadyExist), Toast.LENGTH_SHORT).show();
                    } else if (jobject.getString("status").equals("123")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.str_SMSnotSend), Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void conditionPopK3() {
        // Cancelable dialog with a title, text and one OK button whose null listener just closes
        // it. privacyPopK3 does the same with the privacy strings.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(true);
        alert.setTitle(getResources().getString(R.string.str_conusesale));
        alert.setMessage(getResources().getString(R.string.str_conditiontext));
        alert.setPositiveButton(getResources().getString(R.string.popok), null);
        alert.show();

    }

    public void privacyPopK3() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(true);
        alert.setTitle(getResources().getString(R.string.str_privacy));
        alert.setMessage(getResources().getString(R.string.str_privacytext));
        alert.setPositiveButton(getResources().getString(R.string.popok), null);
        alert.show();

    }

}
