/*
 * Shows the activity_babyaddrset layout; its view binding and setup hooks are empty, so the only
 * behaviour is closing the screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

public class BabyAddrSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyaddrset);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }

    /**
     * The View parameter matches the signature Android needs for a layout onClick attribute; the
     * screen is closed through AppManager.
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }
}
