/*
 * Tests of the class cameras screen, covering the way from payment to stream. The paid() helper
 * inserts a funcpay row before login, and without it the screen shows a MessageDialog offering the
 * pay screen. channels() builds on paid() and waits for the asynchronous channel list, and
 * channel() renders a row straight from the adapter so its labels can be read. Tapping a channel
 * either starts the HLS player for result or answers with a toast, depending on whether it is
 * online and within its opening time. The tests change the backend's video_channel, funcprice and
 * funcpay rows before opening the screen, which drives the empty, failing and unsold cases.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.pay.PayActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerHlsActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The class cameras (班级在线, function 1005 of the school tab, once the device is authorised): a
 * paid service. Unpaid, it offers the pay screen; paid, it lists the channels and opens the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        // MessageDialog.dialogDel is a static that outlives each test, so it is cleared here.
        // Otherwise a dialog left from an earlier test could satisfy the waits below.
        MessageDialog.dialogDel = null;
    }

    private static String dialogText(int id) {
        // This throws if no dialog is held, which is why callers check dialogDel for null first.
        return ((TextView) MessageDialog.dialogDel.findViewById(id)).getText().toString();
    }

    /** The cameras paid by 13800000001 for nursery 2001 until a day from now: only test code pays. */
    public static void paid() {
        // enddate is in milliseconds: now plus 86400000, which is 24 hours, so the payment is
        // still valid for the whole test.
        Backend.store().insert("funcpay", JSONObject.parseObject("{\"acc_id\": \"1001\", \"ou_id\": \"2001\", \"func\": \"video\", "
                + "\"enddate\": " + (System.currentTimeMillis() + 86400000L) + "}"));
    }

    /** The cameras' screen, as the school tab opens it (no extras), for the account logged in. */
    public static VideoActivity cameras(String phone) {
        AppTest.login(phone, "123456");
        // The screen checks payment and loads channels when it is created, so any store changes
        // must be made before this call.
        return Robolectric.buildActivity(VideoActivity.class).setup().get();
    }

    /** The cameras' screen of a paid account, with its channels listed. */
    public static VideoActivity channels() {
        paid();
        VideoActivity cameras = cameras("13800000001");
        ListView list = (ListView) cameras.findViewById(R.id.lvVideo);
        AppTest.until("the channels", () -> list.getAdapter().getCount() > 0);
        return cameras;
    }

    /**
     * The row is built from the adapter with no recycled view, so its labels can be read even
     * though Robolectric never lays the list out.
     */
    private static View channel(VideoActivity cameras, int position) {
        ListView list = (ListView) cameras.findViewById(R.id.lvVideo);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void unpaidOffersToPayForTheService() {
        VideoActivity cameras = cameras("13800000001");
        // The offer shows up only after the payment check answers. Matching its text separates it
        // from any other MessageDialog.
        AppTest.until("the offer", () -> MessageDialog.dialogDel != null && MessageDialog.dialogDel.isShowing()
                && "暂时未开通在线视频，是否立即开通".equals(dialogText(R.id.tvContent)));
        assertEquals("开通视频", dialogText(R.id.tvTitle));
        // Confirm starts PayActivity for result with request code 2. Its goods name and the price,
        // sent as the string "30.0", come from the nursery's price row.
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(cameras).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(2, pay.requestCode);
        assertEquals("班级在线视频", pay.intent.getStringExtra("goods"));
        assertEquals("30.0", pay.intent.getStringExtra("unitprice"));
        // Unpaid, no channels are loaded at all.
        assertEquals(0, ((ListView) cameras.findViewById(R.id.lvVideo)).getAdapter().getCount());
    }

    @Test
    public void paidListsTheChannelsOfTheClass() {
        VideoActivity cameras = channels();
        assertEquals("摄像区域", text(cameras, R.id.tvTitle));
        // The expiry label fills in from a later answer, after the list has appeared.
        AppTest.until("the expiry", () -> text(cameras, R.id.tvTime).startsWith("到期时间："));
        assertEquals(2, ((ListView) cameras.findViewById(R.id.lvVideo)).getAdapter().getCount());
        assertEquals("大一班教室", text(channel(cameras, 0), R.id.tvTitle));
        assertEquals("在线", text(channel(cameras, 0), R.id.tvOnline));
        // Both opening periods share one label, separated by a line break.
        assertEquals("开放时间：08:30-11:30\n14:30-17:00", text(channel(cameras, 0), R.id.tvDate));
        assertEquals("户外操场", text(channel(cameras, 1), R.id.tvTitle));
        assertEquals("离线", text(channel(cameras, 1), R.id.tvOnline));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOnlineChannelOpensItsStream() {
        VideoActivity cameras = channels();
        ListView list = (ListView) cameras.findViewById(R.id.lvVideo);
        // Tapping row 0 delivers position 0 with id 0 to the list's item listener.
        list.performItemClick(channel(cameras, 0), 0, 0);
        ShadowActivity.IntentForResult stream = shadowOf(cameras).getNextStartedActivityForResult();
        assertEquals(PlayerHlsActivity.class.getName(), stream.intent.getComponent().getClassName());
        // The stream uses request code 1, which keeps its result apart from the pay screen's 2.
        assertEquals(1, stream.requestCode);
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/live.m3u8", stream.intent.getStringArrayExtra("uri_list")[0]);
        assertEquals("m3u8", stream.intent.getStringArrayExtra("extension_list")[0]);
        // Only online channels are handed to the player: of the two, the offline one is left out,
        // so the list holds one entry and uri_select_index 0 points at the tapped channel within
        // it.
        List<Map<String, Object>> online = (List<Map<String, Object>>) stream.intent.getExtras().get("uri_data_extra");
        assertEquals(1, online.size());
        assertEquals("大一班教室", online.get(0).get("name"));
        assertEquals(0, stream.intent.getIntExtra("uri_select_index", -1));
    }

    @Test
    public void anOfflineChannelSaysSo() {
        VideoActivity cameras = channels();
        ListView list = (ListView) cameras.findViewById(R.id.lvVideo);
        // Row 1 is the offline channel. Its toast appears synchronously, and nothing is started.
        list.performItemClick(channel(cameras, 1), 1, 0);
        assertEquals("设备离线，请联系幼儿园", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cameras).getNextStartedActivity());
    }

    @Test
    public void outsideTheOpeningTimesNothingIsShown() {
        // The first channel's state is changed before the screen loads, because the list is
        // fetched only once, at creation.
        Backend.store().rows("video_channel").get(0).put("state", "0");
        VideoActivity cameras = channels();
        ListView list = (ListView) cameras.findViewById(R.id.lvVideo);
        list.performItemClick(channel(cameras, 0), 0, 0);
        assertEquals("未到视频开放时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cameras).getNextStartedActivity());
    }

    @Test
    public void aNurseryThatDoesNotSellTheServiceSaysToAskIt() {
        // With no price rows the nursery has nothing to sell, so the screen gives a toast instead
        // of the pay offer.
        Backend.store().rows("funcprice").clear();
        cameras("13800000001");
        AppTest.until("the answer", () -> "视频未缴费请联系幼儿园缴费后观看！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutAChildThereIsNoCamera() {
        // This account has no child. The toast is checked without waiting, and the list never gets
        // an adapter.
        VideoActivity cameras = cameras("13800000003");
        assertEquals("您还没绑定孩子!", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) cameras.findViewById(R.id.lvVideo)).getAdapter());
    }

    @Test
    public void aClassWithoutCamerasShowsNoneFound() {
        paid();
        // Paid, but with no channel rows, the result is the nofind picture in place of the main
        // layout.
        Backend.store().rows("video_channel").clear();
        VideoActivity cameras = cameras("13800000001");
        AppTest.until("the picture of none found", () -> cameras.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cameras.findViewById(R.id.layMain).getVisibility());
        assertEquals(R.drawable.nofind, shadowOf(cameras.findViewById(R.id.ivError).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aFailedListComesBackOnRefresh() {
        paid();
        AppTest.login("13800000001", "123456");
        // With the sessions dropped the list request fails. The returned rows are kept so they can
        // be put back before the refresh.
        List<JSONObject> sessions = MainAttendanceActivityTest.dropSessions();
        VideoActivity cameras = Robolectric.buildActivity(VideoActivity.class).setup().get();
        AppTest.until("the failure", () -> cameras.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        // The refresh picture marks a failed request, as opposed to the nofind picture for an
        // empty class, and tapping it reloads.
        assertEquals(R.drawable.refresh, shadowOf(cameras.findViewById(R.id.ivError).getBackground()).getCreatedFromResId());

        MainAttendanceActivityTest.restoreSessions(sessions);
        cameras.findViewById(R.id.ivError).performClick();
        ListView list = (ListView) cameras.findViewById(R.id.lvVideo);
        AppTest.until("the channels", () -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, cameras.findViewById(R.id.layMain).getVisibility());
        assertEquals(View.GONE, cameras.findViewById(R.id.layError).getVisibility());
    }

    @Test
    public void aStreamThatFailsSaysSoAndChecksThePaymentAgain() {
        VideoActivity cameras = channels();
        ListView list = (ListView) cameras.findViewById(R.id.lvVideo);
        list.performItemClick(channel(cameras, 0), 0, 0);
        ShadowActivity.IntentForResult stream = shadowOf(cameras).getNextStartedActivityForResult();
        // The payment is removed before the result arrives, so the check that follows the failure
        // finds nothing and offers payment again.
        Backend.store().rows("funcpay").clear();
        // The player's failure comes back as RESULT_OK with a msg extra, which the screen shows as
        // a toast.
        shadowOf(cameras).receiveResult(stream.intent, Activity.RESULT_OK,
                new Intent().putExtra("msg", "视频连接失败，请稍后重试"));
        assertEquals("视频连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        AppTest.until("the offer", () -> MessageDialog.dialogDel != null && MessageDialog.dialogDel.isShowing());
    }
}
