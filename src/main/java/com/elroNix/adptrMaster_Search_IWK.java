package com.elroNix;

import android.content.Context;

import com.miriVo.objAdPostK;
import com.miriVo.objBannerK;

import java.util.ArrayList;

// Search result rows: the same rows as the ad lists (search posts also carry their category names).
public class adptrMaster_Search_IWK extends adptrMaster_IWK {

	public adptrMaster_Search_IWK(Context context, ArrayList<objAdPostK> d, ArrayList<objBannerK> ad) {
		super(context, d, ad);
	}
}
