/*
 * Shows a launch screen, applies the saved UI language and starts push registration. It then
 * either logs a remembered user back in or sends the user to the setup screens. onCreate reads the
 * "keyislogin" flag to pick one of two delayed paths. After one second, GCMkroid gets a
 * registration id and passes it, with the stored mobile number and password, to kttpLoginK. After
 * three seconds, goInK picks the next screen. Every server reply or failure in kttpLoginK rewrites
 * or keeps the "Shared_iwaseetK" preferences, then calls startAppK or goInK, which start another
 * activity and finish this one.
 */
package com.evrenex.iwaseet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.Choose_CountryIWK;
import com.landeTra.Choose_LanguageIWK;
import com.landeTra.MasterAct_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashIWK extends AppCompatActivity{

	SharedPreferences spiwk;
	SharedPreferences.Editor edtr;

	/**
	 * Static reference to the running splash, set in onCreate; nothing in this class clears it.
	 */
	public static SplashIWK tempSplas;

	TextView txtPleaseWait;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		spiwk = getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
		
		tempSplas = this;
		
		txtPleaseWait = (TextView) findViewById(R.id.txtPleaseWait);
		
		String lan = Locale.getDefault().getLanguage();

		Log.i("Language", "Def-"+lan+" app-"+spiwk.getString("keysellanguage", ""));
		
		// An empty stored language marks a first launch. English is applied for this screen only
		// (isChange false), so the key stays empty and goInK later opens the language chooser.
		if(spiwk.getString("keysellanguage", "").length()==0)
		{
			setLocaleKroid("en-us",savedInstanceState,false);
			Log.i("lan set", "english temp");
		}
		else{
			// A language is already saved, so the "en-us" default is never used here. isChange
			// true writes the same code back to "keysellanguage".
			setLocaleKroid(spiwk.getString("keysellanguage", "en-us"),savedInstanceState,true);
		}
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_r.otf");
		
		txtPleaseWait.setTypeface(tf);

		// The result is ignored. The call only starts registration early when online, so an id may
		// already exist when GCMkroid runs one second later.
		setUpGCM();
		// Only a remembered login takes the background re-login path. It waits one second, while
		// the other path waits three seconds before routing.
		if(spiwk.getBoolean("keyislogin", false))
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {

					GCMkroid();
				}
			}, 1000);
		}
		else
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Log.i("iwk", "3000");

					goInK();
				}
			}, 3000);
		}

	}
	/**
	 * Returns true only when online and an id is already stored. It returns false when offline or
	 * when registration has just been requested, because the id is not yet available when the
	 * method returns.
	 */
	public boolean setUpGCM()
	{
		if(!isNetworkAvailableK3(false))
		{
			Log.i("setUpGCM", "no internet");
			return false;
		}
		else{

			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
				// Not registered yet, registration result arrives asynchronously.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Re-logs in a remembered user. When offline it only shows an alert and opens no other screen,
	 * so the splash stays up. When online with no id, it requests registration and logs in with
	 * whatever getRegistrationId returns at that moment, which can still be empty. Both branches
	 * that already have an id call kttpLoginK with the same arguments; isRegisteredOnServer only
	 * changes the log line.
	 */
	public void GCMkroid()
	{
		Log.i("GCM", "call");
		
		if(!isNetworkAvailableK3(false))
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(SplashIWK.this);
			
			ab.setTitle(getResources().getString(R.string.str_Internet_Conn_Err));
			ab.setMessage(getResources().getString(R.string.str_Internet_Req));
			ab.setPositiveButton(getResources().getString(R.string.str_Ok), null);
			
			ab.show();
		}
		else{
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
				// Automatically registers application on startup, and logs in with the id if registering gave one yet.
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				// Passing true re-checks connectivity and shows a toast if it has dropped since
				// the check above; in that case the login is skipped.
				if(isNetworkAvailableK3(true))
				{
					kttpLoginK(spiwk.getString("keymobile", ""), spiwk.getString("keypassword", ""), GCMRegistrar.getRegistrationId(this));
				}
			} else {
				// Device is already registered on GCM, check server.
				 if (GCMRegistrar.isRegisteredOnServer(this)) {
					 Log.i("GCMk", "Already registered with GCM "+ "");
					 if(isNetworkAvailableK3(true))
					  {
					 	kttpLoginK(spiwk.getString("keymobile", ""), spiwk.getString("keypassword", ""), regId);
					  }
				 } else {
					 if(isNetworkAvailableK3(true))
					 {
					   kttpLoginK(spiwk.getString("keymobile", ""), spiwk.getString("keypassword", ""), regId);
					 }
				}
			}
		}
	}
	
	/**
	 * Posts the password and push token to a login URL built from the mobile number. The handler
	 * callbacks below decide which screen opens next.
	 */
	public void kttpLoginK(String mobile,String password,String regiId)
	{
	    String url = serviceMasterIWK.getLoginURL(mobile);
		
		AsyncHttpClient kttp = new AsyncHttpClient();
		kttp.post(SplashIWK.this, url, new RequestParams("password", password, "token", regiId), new JsonHttpResponseHandler(){
	           
	           @Override
	           public void onStart()
	           {
	               super.onStart();
	               // The "please wait" label is visible only while the request is in flight;
	               // onFinish hides it again.
	               txtPleaseWait.setVisibility(View.VISIBLE);	              
	           }

	           @Override
	           public void onFinish() {
	               super.onFinish();
	               txtPleaseWait.setVisibility(View.GONE);	
	           }

	           @Override
	           public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	               Log.i("fail", responseString+", throwable: "+(throwable==null?"":throwable.getMessage()));
	               Toast.makeText(SplashIWK.this, getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
	               goInK();
	           }

	           @Override
	           public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	               // Converts a JSON error body to a string and passes it to the string overload,
	               // so both kinds of failure show the server-problem toast and fall back to
	               // goInK.
	               onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
	           }
	           
	           @Override
	           public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	               JSONObject jobject = response;
	               
	               try {
	            	   // A "status" of "1" means the login was accepted. Only the first element of
	            	   // "Get_user_data" is read. An empty array or a missing key throws
	            	   // JSONException, which the catch below routes to goInK.
	            	   if(jobject.getString("status").equals("1"))
	            	   {
	            		   JSONArray jAry = jobject.getJSONArray("Get_user_data");
	            		   JSONObject j = jAry.getJSONObject(0);
	            		   
	            		   // These two reads discard their values. They still throw if either key
	            		   // is missing, which stops processing before anything is saved.
	            		   j.getString("verification_code");
	            		   j.getString("id");
	            		   
	            		   // "user_status" must also be "1". The server profile then overwrites
	            		   // the stored one, including the password from "password1", and
	            		   // "keyislogin" stays true, so the next launch re-logs in again.
	            		   if(j.getString("user_status").equals("1"))
	            		   {
	            			   edtr = spiwk.edit();
	            			   
	            			   
	            			   edtr.putString("keyuserid", j.getString("id"));
	            			   edtr.putString("keyfname", j.getString("fname"));
	            			   edtr.putString("keylname", j.getString("lname"));
	            			   edtr.putString("keyemail", j.getString("email"));
	            			   edtr.putString("keypassword", j.getString("password1"));
	            			   edtr.putString("keymobile", j.getString("mobile_no"));
	            			   // A "notification" value of "1" maps to true; any other string maps
	            			   // to false.
	            			   edtr.putBoolean("keyispushena", j.getString("notification").equals("1")?true:false);
	            			   edtr.putString("keyusertype", j.getString("user_type"));
	            			   
	            			   edtr.putBoolean("keyislogin", true);
	            			   
	            			   // commit writes synchronously, so the profile is stored before the
	            			   // next activity starts.
	            			   edtr.commit();
	            			   
		               		   startAppK();
	            		   }
	            		   else{
	            			   // The account is not active. Every stored profile field is blanked,
	            			   // the push flag is reset to true and "keyislogin" is set to false,
	            			   // so the next launch takes the three-second path.
	            			   edtr = spiwk.edit();
	            			   
	            			   
	            			   edtr.putString("keyuserid", "");
	            			   edtr.putString("keyfname", "");
	            			   edtr.putString("keylname", "");
	            			   edtr.putString("keyemail", "");
	            			   edtr.putString("keypassword", "");
	            			   edtr.putString("keymobile", "");
	            			   edtr.putBoolean("keyispushena", true);
	            			   edtr.putString("keyusertype", "");
	            			   
	            			   edtr.putString("keycrefree", "");
	            			   edtr.putString("keycresale", "");
	            			   edtr.putString("keycreauc", "");
	            			   
	            			   edtr.putBoolean("keyislogin", false);
	            			   
	            			   edtr.commit();
	            			   Log.i("iwk", "us not 1");

	            			   goInK();
	            		   }
	            	   }
	            	   else
	            	   {
	            		   // Applies the same reset as the inactive-account branch, here for a
	            		   // rejected login status.
	            		   edtr = spiwk.edit();
            			   
            			   
	            		   edtr.putString("keyuserid", "");
            			   edtr.putString("keyfname", "");
            			   edtr.putString("keylname", "");
            			   edtr.putString("keyemail", "");
            			   edtr.putString("keypassword", "");
            			   edtr.putString("keymobile", "");
            			   edtr.putBoolean("keyispushena", true);
            			   edtr.putString("keyusertype", "");
            			   
            			   edtr.putString("keycrefree", "");
            			   edtr.putString("keycresale", "");
            			   edtr.putString("keycreauc", "");
            			   
            			   edtr.putBoolean("keyislogin", false);
            			   
            			   edtr.commit();
            			   Log.i("iwk", "not 1");

		            	   goInK();
	            	   }
	               } catch (JSONException e) {
	                   e.printStackTrace();
	                   goInK();
	               }
	           }
	            
	       });
	}
	
	public void startAppK()
	{
		Intent ii = new Intent(SplashIWK.this,MasterAct_IWK.class);
		ii.putExtra("fromIntent", "new");
		ii.putExtra("fromIntentMaster", "home");
		startActivity(ii);
		
		// finish removes the splash from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}
	
	
	/**
	 * Checks language first, then country, then opens MainActivity. Each check reads the
	 * preferences fresh. For example, with "ar" stored and no country, the user goes to
	 * Choose_CountryIWK.
	 */
	public void goInK()
	{
	
		if(spiwk.getString("keysellanguage", "").length()==0)
		{
			startActivity(new Intent(SplashIWK.this, Choose_LanguageIWK.class));
			finish();
		}
		else if(spiwk.getString("keyselcountry", "").length()==0)
		{
			startActivity(new Intent(SplashIWK.this, Choose_CountryIWK.class));
			finish();
		}
		else{
			startActivity(new Intent(SplashIWK.this, MainActivity.class));
			finish();
		}
	}
	
	/**
	 * The code is passed whole as the Locale language and is not split into language and region.
	 * The new configuration is applied to the default locale and to the base, application and
	 * activity resources, so strings looked up afterwards through any of these use the chosen
	 * language. Only isChange true persists the code.
	 */
	private void setLocaleKroid(String localeCode,Bundle b,boolean isChange) {
		Log.i("set location function:", localeCode);
		Locale locale = new Locale(localeCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		if(isChange)
		{
			edtr = spiwk.edit();
			edtr.putString("keysellanguage", localeCode);
			edtr.commit();
		}
	}

	/**
	 * Returns true only when an active network reports connected. isShow adds a toast when it does
	 * not; callers pass false for a silent check.
	 */
	public boolean isNetworkAvailableK3(boolean isShow) {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		if(!isConnected && isShow)
		{
			Toast.makeText(SplashIWK.this, getResources().getString(R.string.str_Internet_Req), Toast.LENGTH_SHORT).show();
		}
		return isConnected;
	}
	
}
