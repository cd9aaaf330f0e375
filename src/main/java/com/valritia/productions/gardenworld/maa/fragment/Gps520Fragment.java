/*
 * Fills BaseFragment's two view hooks with empty bodies, so this fragment binds no views and sets
 * up no state.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class Gps520Fragment extends BaseFragment {
	
	@Override
	protected void findViewById(View v) {
	}

	@Override
	protected void initView() {
	}
}
