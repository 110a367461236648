/*
 * Backs a plan-selection list in which rows with a plan title act as headers. Other rows show the
 * credits, a price with a "kd" suffix and a radio button. Tapping a plan row stores its position
 * in the static checkpos and calls notifyDataSetChanged, which redraws every visible row so that
 * only the tapped plan is checked. Prices use the company or individual amount, chosen by the
 * constructor's flag.
 */
package com.elroNix;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrenex.iwaseet.R;
import com.miriVo.objPlanK;

import java.util.ArrayList;

public class AdptrPlan_IWK extends BaseAdapter {
    Context c;
    ArrayList<objPlanK> data = new ArrayList<>();
    boolean isCom;
    /**
     * Static and shared by all instances. Each constructor resets it to 1, so the row at position
     * 1 starts checked.
     */
    public static int checkpos;

    Typeface tf;
    public AdptrPlan_IWK(Context context, ArrayList<objPlanK> keyList, boolean isCompany) {
        c = context;
        data = keyList;
        isCom = isCompany;
        Log.i("isCompany",""+isCompany);
        checkpos=1;
        tf = Typeface.createFromAsset(c.getAssets(), "fonts/roboto_r.otf");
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
        final ViewPlan holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_plan_iwk, null);
            holder = new ViewPlan();

            holder.txtPlanStrip = (TextView) vi.findViewById(R.id.txtPlanStrip);
            holder.txtCreditCount = (TextView) vi.findViewById(R.id.txtCreditCount);
            holder.txtPrice = (TextView) vi.findViewById(R.id.txtPrice);
            holder.relPlanMain = (RelativeLayout) vi.findViewById(R.id.relPlanMain);
            holder.relPlanStrip = (RelativeLayout) vi.findViewById(R.id.relPlanStrip);
            holder.rb = (RadioButton) vi.findViewById(R.id.rb_Choice);

            holder.txtPlanStrip.setTypeface(tf);
            holder.txtCreditCount.setTypeface(tf);
            holder.txtPrice.setTypeface(tf);

            vi.setTag(holder);
        } else {
            holder = (ViewPlan) vi.getTag();

        }


        // A non-empty title makes the row a header strip. Its radio button is left as it was, and
        // a header can never become checkpos by a tap.
        if (data.get(position).getPlan_title().length()!=0){
            holder.relPlanMain.setVisibility(View.GONE);
            holder.relPlanStrip.setVisibility(View.VISIBLE);
            holder.txtPlanStrip.setText(data.get(position).getPlan_title());
        }
        else {
            holder.relPlanMain.setVisibility(View.VISIBLE);
            holder.relPlanStrip.setVisibility(View.GONE);
            holder.txtCreditCount.setText(data.get(position).getPlan_credit()+" "+c.getResources().getString(R.string.str_Credits));
            // The same plan shows a different price depending on isCom. With isCompany false, an
            // individual amount of 15 shows "15kd".
            if(isCom) {
                holder.txtPrice.setText(data.get(position).getPlan_amount_comp() + "kd");
            }
            else {
                holder.txtPrice.setText(data.get(position).getPlan_amount_ind() + "kd");
            }

            // Both states are set explicitly because a recycled row keeps the checked state of the
            // row it showed before.
            if(position==checkpos){
                holder.rb.setChecked(true);
            }
            else{

                holder.rb.setChecked(false);
            }
        }

        // A new listener is attached on every getView call. This replaces the listener left on a
        // recycled row, so a tap always acts on the position the row shows now.
        holder.relPlanStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
        holder.relPlanMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored index changes. The refresh call on the next line is what redraws
                // the old and the new row, and without it the radio buttons would not move until
                // the list scrolled.
                checkpos=position;

                notifyDataSetChanged();
            }
        });

        return vi;
    }

    class ViewPlan {
        TextView txtPlanStrip,txtCreditCount,txtPrice;
        RadioButton rb;
        RelativeLayout relPlanMain, relPlanStrip;

    }

}
