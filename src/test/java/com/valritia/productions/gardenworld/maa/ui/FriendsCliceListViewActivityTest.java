/*
 * Exercises the local-video picker reached from the circle's add-record screen, listing videos
 * that BabyShowTesting.videos places on the device and choosing one. The flow runs from the feed
 * to the add screen, the popup and the picker, then hands the picker's result back to the add
 * screen. The add screen's post button sends the text and video, and the test reads the stored
 * exchange row and its resources. A second test covers a device with no videos, where the scan
 * shows a toast and no picker starts.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * A video of the phone (本地视频) for the class circle's video post: the phone's mp4 videos are
 * listed, the one picked is posted with its thumbnail and stays on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCliceListViewActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void videoOfThePhoneIsPickedAndPosted() throws Exception {
        // The two returned video paths are kept, so the row names and the file that must survive
        // posting can be checked against them.
        List<String> videos = BabyShowTesting.videos(2);
        FriendCircleActivity feed = CircleTesting.openFeed();
        AddRecordActivity add = AddRecordActivityTest.openAdd(feed);
        FriendsCliceListViewActivity picker = openPicker(add);
        assertEquals("视频列表", RecordVideoActivityTest.text(picker, R.id.tvTitle));
        List<View> rows = CircleTesting.rows(picker, R.id.listview);
        assertEquals(2, rows.size());
        // Each row shows the file's name rather than its full path, so the expected text comes
        // from File.getName.
        assertEquals(new File(videos.get(1)).getName(), ((TextView) rows.get(1).findViewById(R.id.name)).getText().toString());
        // Clicking row 1 picks the second video, and the picker finishes straight away with no
        // confirm step.
        Views.clickRow((ListView) picker.findViewById(R.id.listview), 1);
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the add screen by the helper; the video frame must
        // be visible after that.
        CircleTesting.returnResult(add, picker);
        assertEquals(View.VISIBLE, add.findViewById(R.id.fraVideo).getVisibility());

        ((EditText) add.findViewById(R.id.tvcontent)).setText("运动会上的小明");
        add.findViewById(R.id.btnOk).performClick();
        AppTest.until("the video to be posted", () -> add.isFinishing());
        assertEquals("发表说说成功！", ShadowToast.getTextOfLatestToast());
        // The post is found by its text; its circle_resource array must hold exactly one entry for
        // the video and its thumbnail.
        JSONArray files = Backend.store().find("circle_exchange", "exchange_content", "运动会上的小明").getJSONArray("circle_resource");
        assertEquals(1, files.size());
        JSONObject video = files.getJSONObject(0);
        // The stored paths are under the same folder: an mp4 for the video and a jpg for the
        // thumbnail, each with a name of word characters.
        assertTrue(video.getString("resouce_url").matches("client/maa/cirleexchange/\\w+\\.mp4"));
        assertTrue(video.getString("resouce_img").matches("client/maa/cirleexchange/\\w+\\.jpg"));
        // The picked file must still exist on the device after posting.
        assertTrue(new File(videos.get(1)).exists());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void noVideoOnThePhoneOpensNoList() throws Exception {
        // No videos are placed, so the scan finds nothing.
        BabyShowTesting.videos(0);
        AddRecordActivity add = AddRecordActivityTest.openAdd(CircleTesting.openFeed());
        add.findViewById(R.id.ivAdd).performClick();
        CircleTesting.popup().findViewById(R.id.btn_livevideo).performClick();

        // The empty scan shows only a toast; no activity is started from the add screen and the
        // video frame stays GONE.
        AppTest.until("the scan", () -> "没有扫描到本地mp4视频".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(CircleTesting.started(add));
        assertEquals(View.GONE, add.findViewById(R.id.fraVideo).getVisibility());
    }

    /** The video post's add button, "本地视频": the phone's videos are scanned, then listed. */
    private static FriendsCliceListViewActivity openPicker(AddRecordActivity add) {
        add.findViewById(R.id.ivAdd).performClick();
        CircleTesting.popup().findViewById(R.id.btn_livevideo).performClick();
        // The scanning toast shows at once, before the picker opens.
        assertEquals("正在扫描本地视频...", ShadowToast.getTextOfLatestToast());
        return AppTest.next(add, FriendsCliceListViewActivity.class);
    }
}
