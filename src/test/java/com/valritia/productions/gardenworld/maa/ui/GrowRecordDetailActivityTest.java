/*
 * Opens the basic-info screen of a growth record with a term id and a scheme id, as the record
 * menu does. It checks the child and school fields the screen fills from the grow_detail rows in
 * the store. Two tests remove rows first, one dropping the school row and one emptying the table,
 * to show how the screen fills partly or reports that nothing came back.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 基本信息: the first cell of a growth record, the child and the school as the record holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordDetailActivityTest {

    @Before
    public void setUp() {
        // Every test here runs logged in, with the backend prepared before the login.
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    /** Opened as the record's menu opens it, with the record's term and scheme. */
    private static GrowRecordDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowRecordDetailActivity.class)
                .putExtra("termId", "20002").putExtra("schemeId", "9501");
        return Robolectric.buildActivity(GrowRecordDetailActivity.class, intent).setup().get();
    }

    private static String text(GrowRecordDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheChildAndTheSchool() {
        GrowRecordDetailActivity detail = open();
        // Fields fill after loading, so the wait is on the name becoming non-empty.
        AppTest.until("the record", () -> text(detail, R.id.txtName).length() > 0);
        assertEquals("基本信息", text(detail, R.id.tvTitle));
        assertEquals("小明", text(detail, R.id.txtName));
        assertEquals("男", text(detail, R.id.txtSex));
        assertEquals("5岁", text(detail, R.id.txtAge));
        assertEquals("大一班", text(detail, R.id.txtGrade));
        assertEquals("阳光幼儿园", text(detail, R.id.txtSchool));
        assertEquals("以游戏和阅读为特色的幼儿园。", text(detail, R.id.txtSchoolDescr));
    }

    @Test
    public void partlyFilledRecordShowsWhatItHas() {
        // Removes the grow_detail row whose ctrl is school before the screen loads.
        Backend.store().rows("grow_detail").remove(Backend.store().find("grow_detail", "ctrl", "school"));
        GrowRecordDetailActivity detail = open();
        AppTest.until("the record", () -> text(detail, R.id.txtName).length() > 0);
        assertEquals("小明", text(detail, R.id.txtName));
        // With that row gone the school name still shows, while the description stays empty.
        assertEquals("阳光幼儿园", text(detail, R.id.txtSchool));
        assertEquals("", text(detail, R.id.txtSchoolDescr));
    }

    @Test
    public void recordNotFilledInIsToldSo() {
        // With grow_detail empty, the load gets nothing back: a toast shows and the name stays
        // empty.
        Backend.store().rows("grow_detail").clear();
        GrowRecordDetailActivity detail = open();
        AppTest.until("the answer", () -> "无返回数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(detail, R.id.txtName));
    }
}
