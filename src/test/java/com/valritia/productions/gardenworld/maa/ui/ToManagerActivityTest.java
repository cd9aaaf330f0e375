package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.valritia.productions.gardenworld.maa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A message to the manager. Nothing in the app starts this screen and it sends nothing: it is
 * opened by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ToManagerActivityTest {

    @Test
    public void aMessageNeedsTitleAndDetail() {
        ToManagerActivity manager = Robolectric.buildActivity(ToManagerActivity.class).setup().get();
        ((EditText) manager.findViewById(R.id.q_title_et)).setText("午餐");
        manager.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请填写反馈标题与详细描述", ShadowToast.getTextOfLatestToast());
        ((EditText) manager.findViewById(R.id.q_dtl_et)).setText("希望增加水果");
        manager.findViewById(R.id.confirm_btn).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
