/*
 * Loads the user's stored profile into an edit form, lets them optionally set a new password, and
 * posts the changes to the server. onCreateView binds the views and fills them through setUpDataK.
 * The visibility of linRepass is the shared switch for password-change mode: the Change button
 * turns it on, and both validateK and the Done handler read it to decide whether a new password is
 * checked and sent. Done runs validateK, then the network check, then kttpEditK. On a status of
 * "1", kttpEditK writes the sent values back to the same preferences and calls setUpDataK, which
 * reloads the form and leaves change mode.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.kroid.residemenu.ResideMenu;
import com.kroid.utils.ViewUtilsKroid;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFrag_IWK extends Fragment
{
    private View rootView;
    
    ImageView imgMenuBtn, imgProfBtn;
    TextView txtChangeBtn, txtDoneBtn;
    EditText edFname, edLname, edEmail, edMobile, edPass, edPassNew, edRePass;
    LinearLayout linPassMain, linPassNew, linRepass;
    RelativeLayout relSeprtr;

    Spinner country_code;
    /**
     * Spinner positions map one-to-one onto this array, because SpinnerAdapter draws each row from
     * it and the selection listener indexes it by position.
     */
    String[] country_code_array = {"965", "966", "971", "974", "962", "20", "973", "968"};
    /**
     * Holds the code at the spinner's current position; for example, position 1 gives "966".
     */
    String Selected_Country_Code;

    SharedPreferences spiwk;
    SharedPreferences.Editor edtr;

    private ResideMenu resideMenu;
    /**
     * Static handle to the most recently created instance, assigned in onCreateView.
     */
    public static EditFrag_IWK tempEdit;

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.edit_iwk, container, false);
        // The same preferences file supplies "keyuserid" to kttpEditK and receives the saved
        // profile after a successful edit.
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", getActivity().MODE_PRIVATE);
        tempEdit = this;

        // These statics on MasterAct_IWK are set before any view work; curFragNum is given the
        // value 19 here.
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        MasterAct_IWK.curFragNum = 19;

        imgMenuBtn = (ImageView) rootView.findViewById(R.id.imgMenuBtn);
        imgProfBtn = (ImageView) rootView.findViewById(R.id.imgProfBtn);
        txtChangeBtn = (TextView) rootView.findViewById(R.id.txtChangeBtn);
        txtDoneBtn = (TextView) rootView.findViewById(R.id.txtDoneBtn);
        edFname = (EditText) rootView.findViewById(R.id.edFname);
        edLname = (EditText) rootView.findViewById(R.id.edLname);
        edEmail = (EditText) rootView.findViewById(R.id.edEmail);
        edMobile = (EditText) rootView.findViewById(R.id.edMobile);
        edPass = (EditText) rootView.findViewById(R.id.edPass);
        edPassNew = (EditText) rootView.findViewById(R.id.edPassNew);
        edRePass = (EditText) rootView.findViewById(R.id.edRePass);
        linPassMain = (LinearLayout) rootView.findViewById(R.id.linPassMain);
        linPassNew = (LinearLayout) rootView.findViewById(R.id.linPassNew);
        linRepass = (LinearLayout) rootView.findViewById(R.id.linRepass);
        relSeprtr = (RelativeLayout) rootView.findViewById(R.id.relSeprtr);

        country_code = (Spinner) rootView.findViewById(R.id.country_code);
        // The adapter and the listener below both rely on country_code_array, so their positions
        // stay aligned.
        country_code.setAdapter(new SpinnerAdapter());
        country_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Selected_Country_Code = country_code_array[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Starts on position 0, the first entry of country_code_array.
        country_code.setSelection(0);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_r.otf");
        // Applies the asset font to the views under rootView.
        ViewUtilsKroid.changeFontsKroid((ViewGroup) rootView, tf);

        // Must run after every findViewById above, because it writes into those fields and
        // layouts.
        setUpDataK();

        imgMenuBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        txtChangeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Enters password-change mode by hiding the current-password row, clearing any
                // earlier entry, and showing the new and retype rows. Making linRepass VISIBLE is
                // what tells validateK and the Done handler to check and send the new password.
                linPassMain.setVisibility(View.GONE);

                edPassNew.setText("");
                edRePass.setText("");

                linPassNew.setVisibility(View.VISIBLE);
                linRepass.setVisibility(View.VISIBLE);
                relSeprtr.setVisibility(View.VISIBLE);
            }
        });

        txtDoneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Validation comes first, so an invalid form never reaches the network check or
                // the request.
                if (validateK())
                {
                    if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
                    {
                        // In change mode the new password is sent. Otherwise an empty string is
                        // sent, and onSuccess takes that as a signal to keep the stored password.
                        if (linRepass.getVisibility() == View.VISIBLE)
                        {
                            // kttpEditK takes its arguments in the order first name, last name,
                            // password, email, mobile.
                            kttpEditK(edFname.getText().toString(), edLname.getText().toString(), edPassNew.getText().toString(), edEmail.getText().toString(), edMobile.getText().toString());
                        }
                        else
                        {
                            kttpEditK(edFname.getText().toString(), edLname.getText().toString(), "", edEmail.getText().toString(), edMobile.getText().toString());
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Every text field gets a default of "" when its key is missing. This method runs on create
     * and again after a successful save, so it also clears the new-password fields and restores
     * the single-password layout.
     */
    public void setUpDataK()
    {
        // Prefs
        edFname.setText(spiwk.getString("keyfname", ""));
        edLname.setText(spiwk.getString("keylname", ""));
        edEmail.setText(spiwk.getString("keyemail", ""));
        edMobile.setText(spiwk.getString("keymobile", ""));
        edPass.setText(spiwk.getString("keypassword", ""));

        edPassNew.setText("");
        edRePass.setText("");

        linPassMain.setVisibility(View.VISIBLE);
        linPassNew.setVisibility(View.GONE);
        linRepass.setVisibility(View.GONE);
        relSeprtr.setVisibility(View.GONE);
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. In change
     * mode, for example, a new password of "abc12" retyped as "abc12" passes the empty checks but
     * fails the length check (5 < 6). Only the first name and the password fields are checked.
     */
    public boolean validateK()
    {
        boolean fl_return = false;

        if (edFname.getText().toString().length() == 0)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterFnamVAL), Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (linRepass.getVisibility() == View.VISIBLE)
            {
                if (edPassNew.getText().toString().length() == 0)
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_EnterPassVAL), Toast.LENGTH_SHORT).show();
                }
                else if (edRePass.getText().toString().length() == 0)
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_RetypePassVAL), Toast.LENGTH_SHORT).show();
                }
                else if (edPassNew.getText().toString().length() < 6)
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_Min6CharVAL), Toast.LENGTH_SHORT).show();
                }
                else if (!edPassNew.getText().toString().equals(edRePass.getText().toString()))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_PassDntMatchVAL), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    fl_return = true;
                }
            }
            else
            {
                fl_return = true;
            }
        }

        return fl_return;
    }

    // 1. Edit
    public void kttpEditK(final String fname, final String lname, final String password, final String email, final String mobile_no)
    {
        // The mobile number and the stored user id go into the URL through getEditURL, while the
        // other fields travel in the POST body.
        String url = serviceMasterIWK.getEditURL(mobile_no, spiwk.getString("keyuserid", ""));
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.post(getActivity(), url, new RequestParams("fname", fname, "lname", lname, "password", password, "email", email), new JsonHttpResponseHandler()
                {
                    // The dialog is created with the handler, shown in onStart and dismissed in
                    // onFinish. Because it cannot be cancelled, the screen is blocked until the
                    // request ends, whether it succeeds or fails.
                    ProgressDialog pd = new ProgressDialog(getActivity());

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        pd.setMessage(getResources().getString(R.string.str_Loading));
                        pd.setCancelable(false);
                        pd.show();
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        pd.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {
                        Log.i("fail", responseString + ", throwable: " + (throwable == null ? "" : throwable.getMessage()));
                        Toast.makeText(getActivity(), getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                    {
                        // An error answer in JSON is turned into text and sent down the same path
                        // as a network error; it is null when there is no body.
                        onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jobject)
                    {
                        try
                        {
                            // Any status other than "1" shows the server's "msg". A missing key
                            // throws JSONException, which is only printed, so no toast appears.
                            if (jobject.getString("status").equals("1"))
                            {
                                edtr = spiwk.edit();
                                edtr.putString("keyfname", fname);
                                edtr.putString("keylname", lname);
                                edtr.putString("keyemail", email);
                                // An empty password means it was not changed, so the stored
                                // "keypassword" keeps its old value.
                                if (password.length() != 0)
                                {
                                    edtr.putString("keypassword", password);
                                }
                                edtr.putString("keymobile", mobile_no);
                                // commit writes synchronously, so setUpDataK below reads the
                                // values just saved.
                                edtr.commit();

                                setUpDataK();

                                Toast.makeText(getActivity(), getResources().getString(R.string.str_EditSuccess), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Supplies one row per entry of country_code_array. getItem returns the position itself rather
     * than the code string.
     */
    class SpinnerAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return country_code_array.length;
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Every call inflates a fresh row and sets its text to the code at that position.
            LayoutInflater inflter = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflter.inflate(R.layout.spinner_item, null, false);

            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(country_code_array[position]);

            return v;
        }
    }
}
