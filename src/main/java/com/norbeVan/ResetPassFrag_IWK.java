/*
 * Shows a password-reset screen where the user picks a dialling code from a spinner and types a
 * mobile number, then asks the server to send reset instructions. As the mobile field changes, a
 * text watcher mirrors it into txtEngNum with Arabic-Indic digits turned into ASCII. The reset
 * button sends the selected code joined to that mirrored text, not the raw field. The request is
 * an AsyncHttpClient GET whose handler shows a blocking progress dialog and maps the reply's
 * status string to a toast, while the email and mobile fields clear each other on focus changes.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassFrag_IWK extends Fragment {

    public ResetPassFrag_IWK() {}

    private View rootView;
    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;

    /**
     * Static handle to the instance whose view was created most recently; assigned in onCreateView
     * and never cleared in this class.
     */
    public static ResetPassFrag_IWK tempResP;

    @Override
    public void onStart() {
        super.onStart();
    }

    TextView txtResetBtn, txtEngNum;
    ImageView imgCrossBtn;
    EditText edEmail, edMobile;
    int check = 0, email = 1, mobile = 2;

    Spinner country_code;
    /**
     * Dialling codes for the spinner; a spinner position indexes straight into this array, so the
     * adapter count and the selected code both come from it.
     */
    String[] country_code_array = {
            "965",  //  "Kuwait  in"
            "966",  //  "Saudia in"
            "971",  //  "UAE in"
            "974",  //  "Qatar in"
            "962",  //  "Jordan in"
            "20",  //  "Egypt in"
            "973",  //  "Bahrain in"
            "968"  //  "Oman in"
    };
    /**
     * Filled only by the spinner's selection listener; the reset click puts it in front of the
     * converted number.
     */
    String Selected_Country_Code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.resetpass_iwk, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        tempResP = this;

        // Writes the master activity's shared static state before any view work: the bottom-banner
        // lock is set true here, while the results list screen sets it false.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();

        MasterAct_IWK.curFragNum = 23;
        MasterAct_IWK.tempMaster.disableResideMenuK();

        txtResetBtn = (TextView) rootView.findViewById(R.id.txtResetBtn);
        imgCrossBtn = (ImageView) rootView.findViewById(R.id.imgCrossBtn);
        edEmail = (EditText) rootView.findViewById(R.id.edEmail);
        edMobile = (EditText) rootView.findViewById(R.id.edMobile);
        txtEngNum = (TextView) rootView.findViewById(R.id.txtEngNum);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        country_code = (Spinner) rootView.findViewById(R.id.country_code);
        country_code.setAdapter(new SpinnerAdapter());
        // The selected position indexes country_code_array, so position 2 yields "971".
        country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Selected_Country_Code = country_code_array[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        //By default set selection to Kuwait
        country_code.setSelection(0);

        // Closing goes through the activity's back handling rather than removing the fragment
        // here.
        imgCrossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { getActivity().onBackPressed(); }
        });

        txtResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden on every tap, even when validation then fails.
                MasterAct_IWK.tempMaster.hideSoftKeyboardKroid();

                // Validation runs first, so the network check happens only for a non-empty mobile
                // field. The email argument is always empty here, so the reply handler picks the
                // SMS messages. The number is read from txtEngNum, which is already ASCII: code
                // "965" with typed U+0661 U+0662 sends "96512".
                if (validateK() && MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
                    kttpResetPasswordK("", Selected_Country_Code + txtEngNum.getText().toString());

            }
        });

        // hasFocus is not checked, so this runs on both gaining and losing focus; together with
        // the edMobile listener, moving focus from either field to the other clears both fields.
        edEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                edMobile.setText("");
            }
        });

        edMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps txtEngNum in step with the mobile text on every edit, including the
                // programmatic clears from the focus listeners and the success handler.
                txtEngNum.setText(convertToArabicNumberK(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        edMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                edEmail.setText("");
            }
        });

        return rootView;
    }

    /**
     * Only the mobile field is checked: empty text shows the enter-mobile toast and returns false,
     * and any non-empty text returns true without looking at its characters.
     */
    public boolean validateK() {
        boolean b = false;

        if (edMobile.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterMobilVAL), Toast.LENGTH_SHORT).show();
        } else {
            b = true;
        }
        return b;
    }

    public void kttpResetPasswordK(String email, String mobile_no) {
        // The whole URL comes from the service helper given both arguments; the request is sent as
        // a GET with no extra parameters.
        String url = serviceMasterIWK.getForgotURL(email, mobile_no);
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), url, new JsonHttpResponseHandler() {
            // Built when the handler is created, using the activity of that moment; being
            // non-cancellable, it stays up from onStart until onFinish.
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
                Toast.makeText(getActivity(), getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
            }

            // Forwards JSON-body failures to the string overload, so both failure kinds log and
            // show the same server-problem toast; a null body becomes a null string.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobject) {
                try {
                    // The status is read as a string and compared against each code in turn; a
                    // missing status key throws JSONException, which is only printed, so no toast
                    // appears.
                    if (jobject.getString("status").equals("1")) {
                        edEmail.setText("");
                        edMobile.setText("");

                        // The email argument decides the message; with the empty email sent by the
                        // reset button, the check-your-SMS message is chosen. The same test picks
                        // the not-found message below.
                        if (email.length() != 0)
                            Toast.makeText(getActivity(), getResources().getString(R.string.str_CheckUrEmail), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), getResources().getString(R.string.str_CheckUrSMS), Toast.LENGTH_LONG).show();

                    } else if (jobject.getString("status").equals("2")) {

                        if (email.length() != 0)
                            Toast.makeText(getActivity(), getResources().getString(R.string.str_EmailNotExist), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), getResources().getString(R.string.str_MBLnoNotExist), Toast.LENGTH_LONG).show();

                    } else if (jobject.getString("status").equals("3")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.str_ServerProb), Toast.LENGTH_LONG).show();
                    } else if (jobject.getString("status").equals("123")) {
                        // Status "123" gets its own SMS-not-sent message; any status other than
                        // "1", "2", "3" and "123" falls to the generic error toast.
                        Toast.makeText(getActivity(), getResources().getString(R.string.str_SMSnotSend), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getActivity(), getResources().getString(R.string.str_Error), Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false for null or empty input, otherwise whether the whole sequence matches the
     * platform email pattern.
     */
    public static final boolean isValidEmailKroid(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // Replaces extended Arabic-Indic digits with ASCII digits
    public String convertToArabicNumberK(String in) {

        Log.i("iwk","in :" + in);

        // U+06F0 to U+06F9 and U+0660 to U+0669 are mapped; all other characters pass through
        // unchanged, so U+06F1 U+06F2 followed by "3" becomes "123". Each pattern is a single
        // literal character, so replaceAll matches it as plain text.
        String out = in.replaceAll("\u06f0", "0");
        out = out.replaceAll("\u06f1", "1");
        out = out.replaceAll("\u06f2", "2");
        out = out.replaceAll("\u06f3", "3");
        out = out.replaceAll("\u06f4", "4");
        out = out.replaceAll("\u06f5", "5");
        out = out.replaceAll("\u06f6", "6");
        out = out.replaceAll("\u06f7", "7");
        out = out.replaceAll("\u06f8", "8");
        out = out.replaceAll("\u06f9", "9");
        // For U+0660 to U+0669 the offset from U+0660 is the digit value: U+0663 minus U+0660 is
        // 3, and '0' plus 3 is '3'.
        for (char c = '\u0660'; c <= '\u0669'; c++)
            out = out.replace(c, (char) ('0' + c - '\u0660'));

        Log.i("iwk", "out :" + out);

        return out;
    }

    /**
     * Adapter over country_code_array whose item and id are both the position itself; getItem
     * returns the boxed index, not the code string.
     */
    class SpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return country_code_array.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored; BaseAdapter's
            // default drop-down view calls getView, so the open list shows the same code rows.
            View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.spinner_item, null, false);
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(country_code_array[position]);
            return v;
        }
    }
}
