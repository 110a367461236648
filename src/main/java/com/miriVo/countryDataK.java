/*
 * Holds country data in parallel arrays. Two name arrays come from string-array resources at
 * construction, and ids and currency codes are fixed static arrays. Each getter reads one array at
 * the given index, so an index must be valid for every array.
 */
package com.miriVo;

import android.content.Context;

import com.evrenex.iwaseet.R;

public class countryDataK {

    String[] nameEn;
    String[] nameAr;
    public static String[] id = {"1", "2", "3", "4", "5", "6", "7", "8"};
    public static String[] currency = {"KWD", "SAR", "AED", "BHD", "QAR", "OMR", "JOD", "EGP"};

    public countryDataK(Context context) {
        nameEn = context.getResources().getStringArray(R.array.countryEN);
        nameAr = context.getResources().getStringArray(R.array.countryAN);
    }

    public String getNameEnK(int num) {
        return nameEn[num];
    }

    public String getNameArK(int num) {
        return nameAr[num];
    }

    public String getIdK(int num) {
        return id[num];
    }

    public String getCurrencyEnK(int num) {
        return currency[num];
    }

}
