package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** My points, opened from the settings menu: today's and total points and the tasks. */
@RunWith(RobolectricTestRunner.class)
public class IntergralManagerActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private static IntergralManagerActivity points() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.myInteger).performClick();
        IntergralManagerActivity points = AppTest.next(settings, IntergralManagerActivity.class);
        AppTest.until("the points", () -> PersonInfoActivityTest.text(points, R.id.jf_totalscore).endsWith("分"));
        return points;
    }

    private static String cell(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMyPointsAndTheTasks() {
        IntergralManagerActivity points = points();
        assertEquals("小明妈妈", PersonInfoActivityTest.text(points, R.id.jf_name));
        assertEquals("30分", PersonInfoActivityTest.text(points, R.id.jf_dayscore));
        assertEquals("120分", PersonInfoActivityTest.text(points, R.id.jf_totalscore));
        ListView tasks = (ListView) points.findViewById(R.id.list_task);
        assertEquals(Backend.store().rows("intergral_task").size(), tasks.getAdapter().getCount());
        assertEquals("发布班级圈", cell(tasks, 0, R.id.taskname));
        assertEquals("已获取积分", cell(tasks, 0, R.id.cur_intergral));
        assertEquals("0/5积分", cell(tasks, 1, R.id.cur_intergral));
        assertEquals("完善资料", cell(tasks, 2, R.id.taskname));
        assertEquals("今日已获取", cell(tasks, 2, R.id.cur_intergral));
        assertEquals("+20积分", cell(tasks, 2, R.id.max_intergral));
    }

    @Test
    public void aTaskOpensTheScreenTheServerNames() {
        IntergralManagerActivity points = points();
        Views.clickRow((ListView) points.findViewById(R.id.list_task), 2);
        PersonalInfoActivity edit = AppTest.next(points, PersonalInfoActivity.class);
        assertEquals("INTERGRAL", edit.getIntent().getDataString());
        AppTest.until("the profile", () -> "小明妈妈".equals(PersonInfoActivityTest.text(edit, R.id.nickname)));
        assertEquals("100001", PersonInfoActivityTest.text(edit, R.id.no));
        assertEquals("xiaoming@mail.example", PersonInfoActivityTest.text(edit, R.id.mail));
    }
}
