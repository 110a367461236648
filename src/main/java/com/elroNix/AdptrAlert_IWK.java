/*
 * Backs a list of credit plans in which each row shows the plan's credit count, a dollar price and
 * a radio button. The price comes from the company amount or the individual amount, chosen once by
 * the constructor's flag. The static checkpos marks the one row drawn as checked. Each constructor
 * call resets it to 0, and rows show a new value only when getView runs for them again.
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
import android.widget.TextView;

import com.evrenex.iwaseet.R;
import com.miriVo.objPlanK;

import java.util.ArrayList;

public class AdptrAlert_IWK extends BaseAdapter {
    Context c;
    ArrayList<objPlanK> data = new ArrayList<>();
    boolean isCom;
    /**
     * Static, so every instance of this adapter shares one selected index. Creating a new adapter
     * resets the selection for all of them.
     */
    public static int checkpos;

    Typeface tf;
    public AdptrAlert_IWK(Context context, ArrayList<objPlanK> keyList, boolean isCompany) {
        c = context;
        data = keyList;
        isCom = isCompany;
        Log.i("isCompany",""+isCompany);
        checkpos=0;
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
        // Every row reports id 0, so a caller cannot tell rows apart by id and must use the
        // position instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewAlert holder;

        // Finding the views and setting the font happen only when a row is first inflated. A
        // recycled row gets its holder back from the tag, which is why the tag must be set before
        // the row is returned.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_alertdia_iwk, null);
            holder = new ViewAlert();

            holder.tvmain = (TextView) vi.findViewById(R.id.tv_MainText);
            holder.tvprice = (TextView) vi.findViewById(R.id.tv_SubText);
            holder.rb = (RadioButton) vi.findViewById(R.id.rb_Choice);

            holder.tvmain.setTypeface(tf);
            holder.tvprice.setTypeface(tf);

            vi.setTag(holder);
        } else {
            holder = (ViewAlert) vi.getTag();

        }

        holder.tvmain.setText(data.get(position).getPlan_credit() + " Credits");
        // isCom is fixed at construction. For example, with isCompany true, a plan whose company
        // amount is 20 shows "$20", whatever its individual amount is.
        if(isCom) {
            holder.tvprice.setText("$" + data.get(position).getPlan_amount_comp());
        }
        else {
            holder.tvprice.setText("$" + data.get(position).getPlan_amount_ind());
        }

        // Both branches are needed because rows are recycled. A reused row still holds the checked
        // state of whatever row it showed before.
        if(position==checkpos){
            holder.rb.setChecked(true);
        }
        else{

            holder.rb.setChecked(false);
        }

        return vi;
    }


    class ViewAlert {
        TextView tvmain, tvprice;
        RadioButton rb;
    }

}
