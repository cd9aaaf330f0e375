package com.valritia.productions.gardenworld.maa.ui;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.SignupContentAdapter;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * What the tests of the parent-child activities (亲子活动) share: the way from the main screen to an
 * activity and a sign-up made before the test (the rows a list shows, the popup and the result of a
 * screen: CircleTesting; the phone's gallery: testing.Gallery).
 */
final class SignupTesting {

    private SignupTesting() {
    }

    /** Logs in and taps the school tab's 亲子活动 icon (function 1015, the 14th of nursery 2001). */
    static BabySignupActivity openList(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        AppTest.until("the school tab's functions", () -> {
            View icon = school.findViewById(R.id.iv14);
            return icon != null && icon.hasOnClickListeners();
        });
        school.findViewById(R.id.iv14).performClick();
        BabySignupActivity list = AppTest.next(main, BabySignupActivity.class);
        AppTest.until("the activities", () -> CircleTesting.rows(list, R.id.list_consult).size() == 3);
        return list;
    }

    /** The activity of the list's row (0 the newest: 亲子运动会, 1 农场采摘一日游, 2 绘本礼盒团购), and its shares. */
    static BabysingupContentActivity openActivity(BabySignupActivity list, int row) {
        ListView listView = (ListView) list.findViewById(R.id.list_consult);
        listView.performItemClick(CircleTesting.rows(list, R.id.list_consult).get(row), row + 1, 0);
        BabysingupContentActivity activity = AppTest.next(list, BabysingupContentActivity.class);
        // the activity's head row is there before the answer; the shares (none for some) only come with it
        AppTest.until("the shares", () -> ReflectionHelpers.<SignupContentAdapter>getField(activity, "adapter").getListViewData() != null);
        return activity;
    }

    /** Logs in as 小明妈妈 and opens the activity of the row. */
    static BabysingupContentActivity openActivity(int row) {
        return openActivity(openList("13800000001"), row);
    }

    /** 小明妈妈 signed up for the activity before the test (free, or paid). */
    static void signedUp(String mainid, String paystatenote) {
        JSONObject row = new JSONObject(true);
        row.put("id", "88" + mainid);
        row.put("acc_id", "1001");
        row.put("mainid", mainid);
        row.put("parentnum", "2");
        row.put("parentname", "小明妈妈");
        row.put("phone", "13800000001");
        row.put("tradeno", "0601090000123");
        row.put("payamt", "160.0");
        row.put("paystatenote", paystatenote);
        row.put("createtime", "2016-06-01 09:00:0" + mainid.charAt(3));
        Backend.store().insert("signup", row);
    }
}
