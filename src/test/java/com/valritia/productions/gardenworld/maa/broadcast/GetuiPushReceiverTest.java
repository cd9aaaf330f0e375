/*
 * Feeds push payloads into the app through PushManager and checks what reaches the user. Each test
 * runs against the Backend set up before it. It then either logs in, which starts push and yields
 * a client id, or calls PushManager.initialize itself. It hands notice() JSON to receivePayload.
 * It then inspects the shadow NotificationManager, the broadcasts the application sent and the
 * rows the Backend stored. Together the tests cover device registration for the account, the
 * notice notification and where its tap leads with and without a login, and the broadcast-only
 * path when notifications are switched off.
 */
package com.valritia.productions.gardenworld.maa.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.NotificationShowActivity;
import com.valritia.productions.gardenworld.maa.ui.SplashActivity;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.Backend;

/**
 * Push: the Getui stand-in hands the receiver the client id (stored and sent to the server) and the
 * notices the school's server pushes (a chat message: see ChatHomeActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushReceiverTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test reads and seeds the store through Backend.store()
        // from this starting point.
        AppTest.backend();
    }

    /** A notice pushed for the notice id: refmessage is "?,reference,type,sender,notice id". */
    static String notice(String id, String type) {
        // The notice id is the fifth comma field of refmessage and the type the third:
        // notice("8001", "tz") gives "0,1001,tz,<sender>,8001". The tests expect "tz" to be titled
        // 通知 and "kq" 其他, and id 8001 to be the one marked read.
        JSONObject payload = new JSONObject();
        payload.put("notification", true);
        payload.put("title", "春游通知");
        payload.put("message", "本周五组织春游");
        payload.put("refmessage", "0,1001," + type + ",王老师," + id);
        // The current time makes every payload look freshly sent.
        payload.put("time", System.currentTimeMillis());
        payload.put("msgType", 0);
        return payload.toJSONString();
    }

    /**
     * The shadow is looked up on each call, so callers polling with AppTest.until see the
     * notifications as they are at that moment.
     */
    private static ShadowNotificationManager notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Matches on the action alone, over every broadcast the application sent during the test; an
     * empty list gives false.
     */
    private static boolean broadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void clientIdIsStoredAndSentToTheServer() {
        AppTest.login("13800000001", "123456");
        // The client id arrives asynchronously after login, and a non-empty token is the signal
        // that push has registered.
        AppTest.until("the client id", () -> !StringUtils.isEmpty(BaseApplication.getInstance().getToken()));
        String cid = BaseApplication.getInstance().getToken();
        // Sending the id to the server is also asynchronous, so the device row is polled by its
        // device_token before it is read.
        AppTest.until("the device stored", () -> Backend.store().find("device", "device_token", cid) != null);
        JSONObject device = Backend.store().find("device", "device_token", cid);
        assertEquals("1001", device.getString("acc_id"));
        assertEquals("maa", device.getString("acc_type"));
    }

    @Test
    public void noticeShowsNotificationWhoseTapOpensTheNotice() {
        AppTest.login("13800000001", "123456");
        AppTest.until("the client id", () -> !StringUtils.isEmpty(BaseApplication.getInstance().getToken()));
        // Delivers the notice as the push service would, after the client id exists.
        PushManager.getInstance().receivePayload(notice("8001", "tz"));
        // Waits for exactly one notification; a second one would keep the wait from ever being
        // satisfied.
        AppTest.until("the notification", () -> notifications().size() == 1);
        // Besides the notification, a "message" broadcast is sent for the same payload.
        assertTrue(broadcast("message"));

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("通知", shadowOf(notification).getContentTitle().toString());
        // The text joins the pushed title and the sender from refmessage with two tabs and "--".
        assertEquals("春游通知\t\t--王老师", shadowOf(notification).getContentText().toString());
        // The sound is a URI whose authority is the app's own package name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), notification.sound.getAuthority());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationShowActivity.class.getName(), tap.getComponent().getClassName());

        // Launches the notice screen with the saved tap intent, as the system would on a tap.
        NotificationShowActivity show = Robolectric.buildActivity(NotificationShowActivity.class, tap).setup().get();
        TextView content = (TextView) show.findViewById(R.id.tvContent);
        // The body is filled asynchronously and is longer than the pushed message, so the screen
        // loads the notice rather than reusing the push text.
        AppTest.until("the notice", () -> content.getText().length() > 0);
        assertEquals("本周五组织春游，请家长为孩子准备水和小零食。", content.getText().toString());
        assertEquals("春游通知", ((TextView) show.findViewById(R.id.tvSender)).getText().toString());
        // Opening the notice removes its notification.
        assertEquals(0, notifications().size());
        // Opening it also records notice 8001 as read on the server.
        AppTest.until("the notice read", () -> Backend.store().find("notification_read", "ID", "8001") != null);
    }

    @Test
    public void noticeWhileLoggedOutOpensTheLauncher() {
        // The push service keeps running from an earlier start of the app; nobody is logged in now.
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        PushManager.getInstance().receivePayload(notice("8001", "kq"));
        AppTest.until("the notification", () -> notifications().size() == 1);
        Notification notification = notifications().getAllNotifications().get(0);
        // Type "kq" gets the title 其他 instead of 通知.
        assertEquals("其他", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // With no login, the tap leads to the splash screen rather than to the notice.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void noticeWithNotificationsOffOnlyBroadcasts() {
        // The setting is stored as the string "false".
        BaseApplication.getInstance().setNotification("false");
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        PushManager.getInstance().receivePayload(notice("8001", "tz"));
        // The broadcast is the sign that the payload was handled, so the notification count below
        // is checked only after it.
        AppTest.until("the message broadcast", () -> broadcast("message"));
        assertEquals(0, notifications().size());
    }
}
