/*
 * Walks the feedback screen the way a user reaches it, through the settings screen, and checks the
 * backend's advise table afterwards. A valid send stores one row and closes the screen, a blank
 * field is refused by a toast, and a dropped session leaves the screen open. Each test starts from
 * a fresh backend, so the row counts are absolute.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Feedback to the school, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * Opens settings for the same parent, clicks the feedback entry and returns the activity that
     * click started, so every test enters with a logged-in session.
     */
    private static FeedbackActivity feedback() {
        SettingActivity settings = SettingActivityTest.settings("13800000001");
        settings.findViewById(R.id.feedback).performClick();
        return AppTest.next(settings, FeedbackActivity.class);
    }

    /**
     * The confirm click validates and sends. Callers check the toast and the store afterwards,
     * waiting only when a request is made.
     */
    private static void send(Activity activity, String title, String detail) {
        ((EditText) activity.findViewById(R.id.q_title_et)).setText(title);
        ((EditText) activity.findViewById(R.id.q_dtl_et)).setText(detail);
        activity.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void sendsTheFeedback() {
        FeedbackActivity feedback = feedback();
        send(feedback, "接送时间", "希望延长下午接送时间");
        AppTest.until("the answer", feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> advises = Backend.store().rows("advise");
        assertEquals(1, advises.size());
        // The stored content joins title and detail with an arrow, and the server stamps the
        // school name and account id of the logged-in parent.
        assertEquals("接送时间-->希望延长下午接送时间", advises.get(0).getString("content"));
        assertEquals("阳光幼儿园", advises.get(0).getString("nk_name"));
        assertEquals("1001", advises.get(0).getString("acc_id"));
    }

    @Test
    public void titleAndDetailAreNeeded() {
        FeedbackActivity feedback = feedback();
        // A detail of only a space counts as blank, so the refusal needs no wait, and nothing
        // reaches the store.
        send(feedback, "接送时间", " ");
        assertEquals("请填写反馈标题与详细描述", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().rows("advise").isEmpty());
    }

    @Test
    public void anEndedSessionKeepsTheScreen() {
        FeedbackActivity feedback = feedback();
        // Clearing the session table makes the backend reject the next request as if the login had
        // ended. The screen then stays open and shows the failure toast.
        Backend.store().rows("session").clear();
        send(feedback, "接送时间", "希望延长下午接送时间");
        AppTest.until("the failure", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!feedback.isFinishing());
        assertTrue(Backend.store().rows("advise").isEmpty());
    }
}
