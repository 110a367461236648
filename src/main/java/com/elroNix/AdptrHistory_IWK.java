/*
 * Renders a credit history list in which each record takes one of three layouts. A non-empty popup
 * shows only the popup text. A non-empty history title shows a title strip. Otherwise the row
 * shows credits, an auction or sale label and a formatted date. The constructor fills the static
 * months array that getMonthForIntKroid3 reads, so no date can be formatted until one adapter has
 * been built. The view holder saved in each row's tag lets recycled rows skip the view lookups.
 */
package com.elroNix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrenex.iwaseet.R;
import com.miriVo.objPlanHistoryK;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdptrHistory_IWK extends BaseAdapter {
    Context c;
    ArrayList<objPlanHistoryK> data = new ArrayList<objPlanHistoryK>();
    boolean isCom;
    /**
     * Static and shared by all instances, and each constructor resets it to 0.
     */
    public static int checkpos;

    Typeface tf;
    final String clrPur="#B166CB";
    final String clrGrey="#828282";
    DateFormatSymbols dfs;
    SimpleDateFormat dateFormat;
    public AdptrHistory_IWK(Context context, ArrayList<objPlanHistoryK> keyList, boolean isCompany) {
        c = context;
        data = keyList;
        isCom = isCompany;
        Log.i("isCompany",""+isCompany);
        checkpos=0;
        tf = Typeface.createFromAsset(c.getAssets(), "fonts/roboto_r.otf");
        dfs=new DateFormatSymbols(Locale.US);
        // Uses a fixed US locale and the pattern "yyyy-MM-dd HH:mm:ss". getDateStringKk can only
        // parse strings in exactly that form.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        // Writes the static months field. Every adapter built after this overwrites it with the
        // same US month names.
        months = dfs.getMonths();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHistory holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_history_iwk, null);
            holder = new ViewHistory();

            holder.txtPlanStrip = (TextView) vi.findViewById(R.id.txtPlanStrip);
            holder.txtCreditCount = (TextView) vi.findViewById(R.id.txtCreditCount);
            holder.txtValidUpTo = (TextView) vi.findViewById(R.id.txtValidUpTo);
            holder.txtDate = (TextView) vi.findViewById(R.id.txtDate);
            holder.txtType = (TextView) vi.findViewById(R.id.txtType);
            holder.txtPopup = (TextView) vi.findViewById(R.id.txtPopup);
            holder.relPlanMain = (RelativeLayout) vi.findViewById(R.id.relPlanMain);
            holder.relPlanStrip = (RelativeLayout) vi.findViewById(R.id.relPlanStrip);
            holder.relHisMain = (RelativeLayout) vi.findViewById(R.id.relHisMain);

            holder.txtPlanStrip.setTypeface(tf);
            holder.txtCreditCount.setTypeface(tf);
            holder.txtValidUpTo.setTypeface(tf);
            holder.txtDate.setTypeface(tf);
            holder.txtType.setTypeface(tf);
            holder.txtPopup.setTypeface(tf);

            vi.setTag(holder);
        } else {
            holder = (ViewHistory) vi.getTag();

        }


        // The popup check comes first and takes priority. A record with both a popup and a title
        // shows only the popup, because relHisMain is hidden.
        if (data.get(position).getPopup().length() != 0) {

            holder.relHisMain.setVisibility(View.GONE);
            holder.txtPopup.setVisibility(View.VISIBLE);
            holder.txtPopup.setText(data.get(position).getPopup());
        }
        else {
            holder.relHisMain.setVisibility(View.VISIBLE);
            holder.txtPopup.setVisibility(View.GONE);

            // A non-empty title turns the row into a section strip, and the credit, type and date
            // views are left untouched.
            if (data.get(position).getHistory_title().length()!=0){
                holder.relPlanMain.setVisibility(View.GONE);
                holder.relPlanStrip.setVisibility(View.VISIBLE);
                holder.txtPlanStrip.setText(data.get(position).getHistory_title());
            }

            else {
                holder.relPlanMain.setVisibility(View.VISIBLE);
                holder.relPlanStrip.setVisibility(View.GONE);
                holder.txtCreditCount.setText(data.get(position).getCredit()+" "+c.getResources().getString(R.string.str_Credits));
                // Only the exact string "auction" gets the auction label. Any other credit type,
                // including a different case such as "Auction", shows the sale label.
                if (data.get(position).getCredit_type().equals("auction")){
                    holder.txtType.setText(c.getResources().getString(R.string.str_Auction));
                }
                else {
                    holder.txtType.setText(c.getResources().getString(R.string.str_Sale));
                }


                // History type 1 shows the new end date with the clrPur colour. Every other value
                // shows the new start date with clrGrey. The colour is set in both branches so a
                // recycled row never keeps the previous row's colour.
                if (data.get(position).getHistory_type()==1) {
                    holder.txtValidUpTo.setText(c.getResources().getString(R.string.str_Valid_up_to));
                    holder.txtType.setTextColor(Color.parseColor(clrPur));
                    holder.txtDate.setText(getDateStringK(data.get(position).getNew_end_date()));
                }
                else {
                    holder.txtValidUpTo.setText(c.getResources().getString(R.string.str_OnOn));
                    holder.txtType.setTextColor(Color.parseColor(clrGrey));
                    holder.txtDate.setText(getDateStringK(data.get(position).getNew_start_date()));
                }
            }

        }

        // Both listeners do nothing, but attaching them makes the strip and main areas take the
        // click themselves.
        holder.relPlanStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.relPlanMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return vi;
    }

    /**
     * Reads fixed character positions: the year at 0–3, the month at 5–6 and the day at 8–9. Input
     * must be at least 10 characters in "yyyy-MM-dd" layout. A shorter string throws
     * StringIndexOutOfBoundsException, and a month that is not a number throws
     * NumberFormatException.
     */
    public String getDateStringK(String date){
        String strYear=date.substring(0,4);
        String strMonth=date.substring(5,7);
        String strDay=date.substring(8,10);
        // The month is 1-based in the text but 0-based in the lookup. "03" becomes index 2, which
        // gives "Mar", so the result reads day, short month, year with single spaces.
        String dt=strDay+" "+getMonthForIntKroid3(Integer.parseInt(strMonth)-1)+" "+strYear;
        return dt;
    }

    /**
     * Parses the full date-time with dateFormat and formats it through a Calendar. The log line
     * prints the current day of month, not the parsed one.
     */
    public String getDateStringKk(String date){
        Calendar cal = Calendar.getInstance(Locale.US);
        Log.i("iwkadp",""+cal.get(Calendar.DATE));
        String dt="";
        try {
            Date dd= dateFormat.parse(date);
            cal.setTime(dd);
            // "%02d" pads the day to two digits, so day 7 becomes "07". The format also leaves a
            // trailing space after the year.
            dt = String.format("%02d %s %d ", cal.get(Calendar.DAY_OF_MONTH), getMonthForIntKroid3(cal.get(Calendar.MONTH)), cal.get(Calendar.YEAR));
        } catch (ParseException e) {

            // On a parse failure the stack trace is printed and the method returns the empty
            // string dt started as.
            e.printStackTrace();
        }



        return dt;
    }
    /**
     * Empty until the first adapter constructor runs, so calling getMonthForIntKroid3 before that
     * throws NullPointerException.
     */
    static String[] months;
    public static String getMonthForIntKroid3(int num) {
        String month = "";
        // Any index outside 0–11 returns the empty string instead of throwing. Inside the range it
        // returns the first three letters of the US month name, so 0 gives "Jan".
        if (num >= 0 && num <= 11 ) {
            month = months[num].substring(0,3);
        }
        return month;
    }
    class ViewHistory {
        TextView txtPlanStrip,txtCreditCount,txtValidUpTo,txtDate,txtType,txtPopup;
        RelativeLayout relHisMain, relPlanMain, relPlanStrip;

    }

}
