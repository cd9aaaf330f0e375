/*
 * Fragment whose click handler, view lookup and view setup are all empty, so it binds no views and
 * handles no clicks.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.view.View;

import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;

public class MyHouseFragment extends BaseFragment implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void findViewById(View view) {
		
	}

	@Override
	protected void initView() {
		
	}
}
