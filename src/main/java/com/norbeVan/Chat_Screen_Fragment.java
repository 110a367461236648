/*
 * Shows one chat thread for an advert between the signed-in user and the peer held in
 * appSetter_IWK.chat_list_model. When the activity is created it fetches the thread once over HTTP
 * into the shared Data list, and only after that reply arrives does it build the list adapter;
 * until then adapter is null and every notify call is skipped. A sent message is appended to Data
 * at once and removed again if the server rejects it or the request fails. Incoming messages
 * arrive through a broadcast receiver that is registered only between onResume and onPause. The
 * history reply, sends and broadcasts all write to Data and scroll the list to its last row.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.appSetter_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miriVo.Chat_History_Model;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat_Screen_Fragment extends Fragment {
    ListviewBaseAdapter adapter;
    SharedPreferences sharedPreferences;
    ListView listview;
    /**
     * Single backing list for the adapter: history rows, sent messages and broadcast messages are
     * all appended here in the order they arrive.
     */
    ArrayList<Chat_History_Model> Data;
    ImageView imgMenuBtn,SendBtn;
    /**
     * Id of the signed-in user; getView compares each message's sender with it to choose which
     * bubble to show.
     */
    String From_id;
    EditText message_text;
    int type = 0;
    TextView To_user_name;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chat_screen_fragment,null,false);
        // An empty string comes back when no "keyuserid" is stored, and then no message's sender
        // will match From_id.
        sharedPreferences = getActivity().getSharedPreferences("Shared_iwaseetK",Context.MODE_PRIVATE);
        From_id = sharedPreferences.getString("keyuserid","");
        Data = new ArrayList<Chat_History_Model>();
        // tempMaster is a static field, so the master activity must already have set it before
        // this fragment is created.
        MasterAct_IWK.tempMaster.disableResideMenuK();
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        return v;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView; getView() returns the layout
        // inflated there.
        View v = getView();
        listview = (ListView)v.findViewById(R.id.listview);
        imgMenuBtn = (ImageView)v.findViewById(R.id.imgMenuBtn);
        message_text = (EditText)v.findViewById(R.id.message_text);
        SendBtn = (ImageView)v.findViewById(R.id.SendBtn);
        To_user_name = (TextView)v.findViewById(R.id.To_user_name);
        SendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, the check shows a toast and the tap does nothing; blank or
                // whitespace-only text is also ignored, so nothing is added to Data or sent.
                if(isNetworkAvailableK3(true)) {
                    if(message_text.getText().toString().trim().length() == 0)
                        return;

                    // The row is built locally and appended before the request so it shows at
                    // once; SendMessage relies on it being the last element of Data when it is
                    // called.
                    Chat_History_Model objChat1 = new Chat_History_Model();
                    objChat1.setMessage(message_text.getText().toString());
                    objChat1.setFrom_user_id(From_id);
                    objChat1.setTo_user_id(appSetter_IWK.chat_list_model.getTo_user_id());
                    objChat1.setAdv_id(appSetter_IWK.chat_list_model.getAdv_id());
                    Data.add(objChat1);
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                    listview.setSelection(Data.size() - 1);
                    // The untrimmed text is sent; the input field is cleared only after the server
                    // reports success.
                    SendMessage(message_text.getText().toString());
                }
            }
        });
        To_user_name.setText(appSetter_IWK.chat_list_model.getFname());
        imgMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();


            }
        });

        // History is requested only when online; if offline here, no adapter is ever set, so later
        // sends and broadcasts add to Data without being drawn.
        if(isNetworkAvailableK3(true)) {
            GetChatHistory();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so broadcasts sent while the
        // fragment is paused never reach it.
        getActivity().registerReceiver(broadcastReceiver,new IntentFilter(appSetter_IWK.INTENT_FILTER));
    }
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the extras "from_a", "to_a" and "msg"; no advert id is set, and every
            // broadcast with this action is appended without checking the peer or advert.
            Bundle bundle = intent.getExtras();
            Chat_History_Model objChat1 = new Chat_History_Model();

            objChat1.setFrom_user_id(bundle.getString("from_a"));
            objChat1.setTo_user_id(bundle.getString("to_a"));
            objChat1.setMessage(bundle.getString("msg"));
            Data.add(objChat1);
            if(adapter!=null)
                adapter.notifyDataSetChanged();
            listview.setSelection(Data.size()-1);
        }
    };

    public void GetChatHistory()
    {
        // The URL uses the from and to ids and the advert id from chat_list_model, not From_id.
        String url = serviceMasterIWK.getChatHistory(appSetter_IWK.chat_list_model.getFrom_user_id(),appSetter_IWK.chat_list_model.getTo_user_id(),appSetter_IWK.chat_list_model.getAdv_id());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(getActivity(), url, new AsyncHttpResponseHandler() {
            // The dialog is built with the handler, shown in onStart and dismissed in onFinish,
            // which the library calls after either success or failure.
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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String reponse = new String(responseBody);
                Log.i("Response",reponse);
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    // A missing key throws JSONException, which is only logged; rows parsed before
                    // it stay in Data, but no adapter is set.
                    JSONArray jsonArray = jsonObject.getJSONArray("Get_chat_details");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        Chat_History_Model chat_history_model = new Chat_History_Model();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        chat_history_model.setId(jsonObject1.getString("id"));
                        chat_history_model.setFrom_user_id(jsonObject1.getString("from_user_id"));
                        chat_history_model.setTo_user_id(jsonObject1.getString("to_user_id"));
                        chat_history_model.setMessage(jsonObject1.getString("message"));
                        chat_history_model.setAdv_id(jsonObject1.getString("adv_id"));
                        chat_history_model.setStatus(jsonObject1.getString("status"));
                        chat_history_model.setChat_created_date(jsonObject1.getString("chat_created_date"));
                        chat_history_model.setFname(jsonObject1.getString("fname"));
                        // Rows are appended after anything already in Data, for example a message
                        // received by broadcast before this reply arrived.
                        Data.add(chat_history_model);
                    }
                    // The adapter reads Data directly, so later additions need only
                    // notifyDataSetChanged rather than a new adapter.
                    adapter = new ListviewBaseAdapter();
                    listview.setAdapter(adapter);
                    listview.setSelection(Data.size()-1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void SendMessage(String msg) {
        // Captures the optimistic row by reference, so the removals below delete that exact object
        // even if broadcasts have appended more rows since.
        final Chat_History_Model sent = Data.get(Data.size() - 1);
        String url = serviceMasterIWK.getMessageUrl(From_id,appSetter_IWK.chat_list_model.getTo_user_id(),appSetter_IWK.chat_list_model.getAdv_id());
        AsyncHttpClient client = new AsyncHttpClient();
        // The text goes as the "message" query parameter of a GET request.
        client.get(getActivity(), url, new RequestParams("message", msg), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.i("response",response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    // Status "0" means rejected: the row is removed and the input is kept so it
                    // can be sent again; any other status clears the input.
                    if(status.equals("0"))
                    {
                        Data.remove(sent);
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        message_text.setText("");
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP error gets the same removal as a rejected send, plus a toast.
                Data.remove(sent);
                if(adapter!=null)
                    adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), getResources().getString(R.string.str_ServerProb), Toast.LENGTH_SHORT).show();
            }
        });
    }

    class ListviewBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Data.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are recycled: child views are looked up once per new row and cached in its tag.
            if(convertView == null)
            {
                convertView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_screen_list_item,null,false);
                viewHolder = new ViewHolder();
                viewHolder.To_user = (RelativeLayout)convertView.findViewById(R.id.To_user);
                viewHolder.From_user = (RelativeLayout)convertView.findViewById(R.id.From_user);
                viewHolder.From_Text = (TextView)convertView.findViewById(R.id.From_Text);
                viewHolder.To_Text = (TextView)convertView.findViewById(R.id.To_Text);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Chat_History_Model objChat1 = Data.get(position);


            // Both containers are set on every call because a recycled row may last have shown the
            // other kind of message.
            if(objChat1.getFrom_user_id().equals(From_id))
            {
                viewHolder.From_user.setVisibility(View.VISIBLE);
                viewHolder.To_user.setVisibility(View.GONE);
                viewHolder.From_Text.setText(objChat1.getMessage());
            }
            else
            {
                viewHolder.From_user.setVisibility(View.GONE);
                viewHolder.To_user.setVisibility(View.VISIBLE);
                viewHolder.To_Text.setText(objChat1.getMessage());
            }



            return convertView;
        }
    }

    class ViewHolder
    {
        RelativeLayout To_user,From_user;
        TextView To_Text,From_Text;
    }


    /**
     * Returns true only when an active network exists and reports itself connected; isShowPop
     * decides whether a toast is shown otherwise.
     */
    public boolean isNetworkAvailableK3(boolean isShowPop) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            isConnected = true;
        } else {
            if (isShowPop)
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.str_Internet_Req), Toast.LENGTH_SHORT)
                        .show();
        }

        return isConnected;
    }
}
