package com.kroid.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtilsKroid {

	/**
	 * Sets tf on every TextView under root (EditText and Button included), keeping each view's
	 * bold or italic style.
	 */
	public static void changeFontsKroid(ViewGroup root, Typeface tf) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				Typeface old = tv.getTypeface();
				tv.setTypeface(tf, old == null ? Typeface.NORMAL : old.getStyle());
			} else if (v instanceof ViewGroup) {
				changeFontsKroid((ViewGroup) v, tf);
			}
		}
	}
}
