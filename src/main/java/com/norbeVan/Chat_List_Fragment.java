/*
 * On creation it records this screen in MasterAct_IWK's static state, hides the bottom ads and
 * enables the menu. If the network check passes, it then requests the current user's
 * conversations. The response fills two parallel lists, Data with the models and titles with each
 * row's title, which the inner adapter reads at the same position. A tap stores the chosen model
 * in appSetter_IWK.chat_list_model and asks the activity to show the chat.
 */
package com.norbeVan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeTra.MasterAct_IWK;
import com.zaldeRel.appSetter_IWK;
import com.zaldeRel.serviceMasterIWK;
import com.evrenex.iwaseet.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miriVo.Chat_List_Model;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox: one row per conversation (other user and ad); a tap opens the chat screen.
 */
public class Chat_List_Fragment extends Fragment {
    ListView listChat;
    SharedPreferences spiwk;
    /**
     * Data and titles are cleared and filled together, one entry each per row, so index i in both
     * names the same conversation.
     */
    ArrayList<Chat_List_Model> Data = new ArrayList<Chat_List_Model>();
    ArrayList<String> titles = new ArrayList<String>();
    /**
     * Created with the fragment, so the list shows zero rows until the request returns.
     */
    ChatListAdapter adapter = new ChatListAdapter();

    public Chat_List_Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_list_fragment, container, false);
        spiwk = getActivity().getSharedPreferences("Shared_iwaseetK", Context.MODE_PRIVATE);
        MasterAct_IWK.bottomBannerHardLock = true;
        MasterAct_IWK.tempMaster.hideBottomAdsK();
        // The chat screen leaves 27 behind; the push service notifies again only once this is reset.
        MasterAct_IWK.curFragNum = 26;
        MasterAct_IWK.tempMaster.EnableMenu();

        listChat = (ListView) rootView.findViewById(R.id.listChat);
        listChat.setAdapter(adapter);
        listChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen model reaches the chat screen through this static field, so it must
                // be set before fireChatKD.
                appSetter_IWK.chat_list_model = Data.get(position);
                MasterAct_IWK.tempMaster.fireChatKD();
            }
        });
        rootView.findViewById(R.id.imgMenuBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterAct_IWK.tempMaster.openResideMenuK();
            }
        });

        // Without a connection no request is sent and the list stays empty.
        if (MasterAct_IWK.tempMaster.isNetworkAvailableK3(true))
            kttpChatListK();
        return rootView;
    }

    public void kttpChatListK() {
        // The saved user id, or "" when none is stored. It goes into the request url and becomes
        // the from id of every row.
        final String me = spiwk.getString("keyuserid", "");
        AsyncHttpClient kttp = new AsyncHttpClient();
        kttp.get(getActivity(), serviceMasterIWK.getChatList(me), new JsonHttpResponseHandler() {
            // Built along with the handler, shown in onStart and dismissed in onFinish. The
            // library calls onFinish after both success and failure.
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
                // Cleared before parsing. An error status leaves the list empty, and a JSON error
                // stops at the failing row and keeps the rows before it.
                Data.clear();
                titles.clear();
                try {
                    if (jobject.getString("status").equals("1")) {
                        JSONArray ary = jobject.getJSONArray("Get_chat_details");
                        for (int i = 0; i < ary.length(); i++) {
                            JSONObject j = ary.getJSONObject(i);
                            Chat_List_Model m = new Chat_List_Model();
                            // The response rows are not read for a sender id; the current user is
                            // written as from on each one.
                            m.setFrom_user_id(me);
                            m.setTo_user_id(j.getString("to_user_id"));
                            m.setFname(j.getString("fname"));
                            m.setAdv_id(j.getString("adv_id"));
                            Data.add(m);
                            // optString gives "" when a row has no title, and the adapter then
                            // hides the title view.
                            titles.add(j.optString("title"));
                        }
                    } else {
                        Toast.makeText(getActivity(), jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every kind of success response, including an error status, so the
                // list redraws whatever the lists now hold.
                adapter.notifyDataSetChanged();
            }
        });
    }

    class ChatListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the model; the click listener reads Data directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No view holder here, so each bind looks up both text views again.
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_item, parent, false);
            ((TextView) convertView.findViewById(R.id.txtName)).setText(Data.get(position).getFname());
            TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            txtTitle.setText(titles.get(position));
            // Hidden when the title is empty, for example for a row with no "title" key in the
            // response.
            txtTitle.setVisibility(titles.get(position).length() == 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
