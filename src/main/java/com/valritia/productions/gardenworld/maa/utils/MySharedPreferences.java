/*
 * Stores three strings under the keys carid, carname and carnumber in the private
 * SharedPreferences file "car". newInstance creates the single instance, sp and editor the first
 * time it runs. It must therefore be called before any static getter or setter, and later calls
 * ignore their context.
 */
package com.valritia.productions.gardenworld.maa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;
	private static MySharedPreferences my;

	public static MySharedPreferences newInstance(Context context)
	{

		if (my == null) {
			my = new MySharedPreferences();
			sp = context.getSharedPreferences("car",
					Context.MODE_PRIVATE);
			editor = sp.edit();
		}
		return my;
	}

	public static void setStringCardId(String values) {

		editor.putString("carid", values);
		// commit writes synchronously and blocks until the value is saved.
		editor.commit();
	}

	public static String getStringCardId() {
		// A missing key yields the four-character string "null", not a null reference; the other
		// two getters behave the same way.
		return sp.getString("carid", "null");
	}

	public static void setStringCardName(String values) {

		editor.putString("carname", values);
		editor.commit();
	}

	public static String getStringCardName() {
		return sp.getString("carname", "null");
	}

	public static void setStringCardNumber(String values) {

		editor.putString("carnumber", values);
		editor.commit();
	}

	public static String getStringCardNumber() {
		return sp.getString("carnumber", "null");
	}
	

}
