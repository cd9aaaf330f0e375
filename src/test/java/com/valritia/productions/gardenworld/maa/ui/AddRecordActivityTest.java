/*
 * Tests the short-video post screen, opened from the feed's add menu by openAdd(). recordInto()
 * goes through the recorder screen, optionally with the camera having saved the file at RECORD,
 * and returns its result to this screen. The tests check a full post down to the stored video and
 * thumbnail paths and playback from the feed, as well as playing and deleting the take before
 * posting. They also cover the words and video rules, the hundred-character cut, a failed upload
 * when no file was saved, and that cancelling the add popup starts nothing.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import backend.Backend;

/**
 * Posting a short video (拍短片) from the class circle's add menu: the video is recorded or picked
 * from the phone, sent with its thumbnail to the upload server, then posted; the post shows in the
 * class circle and its video plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRecordActivityTest {

    /**
     * The path a take is written to, taken from the recorder tests so both agree where the video
     * lives.
     */
    static final String RECORD = RecordVideoActivityTest.RECORD;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void recordedVideoIsPostedAndPlaysInTheClassCircle() throws Exception {
        FriendCircleActivity feed = CircleTesting.openFeed();
        AddRecordActivity add = openAdd(feed);
        assertEquals("拍短片", RecordVideoActivityTest.text(add, R.id.tvTitle));
        // After a saved take, the video frame replaces the add button.
        recordInto(add, true);
        assertEquals(View.VISIBLE, add.findViewById(R.id.fraVideo).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.ivAdd).getVisibility());
        ((EditText) add.findViewById(R.id.tvcontent)).setText("小明在跳绳");
        add.findViewById(R.id.btnOk).performClick();

        // Upload and post run in the background; finishing marks the post as stored.
        AppTest.until("the video to be posted", () -> add.isFinishing());
        assertEquals("发表说说成功！", ShadowToast.getTextOfLatestToast());
        JSONObject post = Backend.store().find("circle_exchange", "exchange_content", "小明在跳绳");
        assertEquals("1001", post.getString("exchange_sender"));
        assertEquals("3001", post.getString("gc_id"));
        JSONArray files = post.getJSONArray("circle_resource");
        // A video post stores one resource that holds both the mp4 and its jpg thumbnail.
        assertEquals(1, files.size());
        String video = files.getJSONObject(0).getString("resouce_url");
        assertTrue(video, video.matches("client/maa/cirleexchange/\\w+\\.mp4"));
        assertTrue(files.getJSONObject(0).getString("resouce_img").matches("client/maa/cirleexchange/\\w+\\.jpg"));

        CircleTesting.returnResult(feed, add);
        AppTest.until("the class circle to show the post", () -> CircleTesting.rows(feed, R.id.listView).size() == 5);
        // The row is found by its content text rather than by its position.
        View row = CircleTesting.row(feed, R.id.listView, R.id.tvContent, "小明在跳绳");
        assertEquals(View.VISIBLE, row.findViewById(R.id.fraVideo).getVisibility());
        // A video post shows the video frame in place of the picture grid or the single image.
        assertEquals(View.GONE, row.findViewById(R.id.gvMuchimg).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imgSingle).getVisibility());
        row.findViewById(R.id.fraVideo).performClick();
        PlayerActivity player = AppTest.next(feed, PlayerActivity.class);
        ShadowVideoView screen = shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view));
        // Tapping the frame opens the player on the download address for the stored path, and
        // playback starts.
        assertEquals(UrlConstants.DOWNLOAD_VIDEO + video, screen.getVideoURIString());
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
    }

    @Test
    public void recordedVideoPlaysBeforeItIsPosted() throws Exception {
        AddRecordActivity add = openAdd(CircleTesting.openFeed());
        recordInto(add, true);
        add.findViewById(R.id.fraVideo).performClick();
        // In the frame's popup, btn_photo plays the take before posting (this test) and btn_cameia
        // deletes it (next test).
        CircleTesting.popup().findViewById(R.id.btn_photo).performClick();

        PlayerActivity player = AppTest.next(add, PlayerActivity.class);
        // Before posting, the player gets the local path as its data and the view plays it as a
        // file URI.
        assertEquals(RECORD, player.getIntent().getDataString());
        ShadowVideoView screen = shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view));
        assertEquals(Uri.fromFile(new File(RECORD)).toString(), screen.getVideoURIString());
    }

    @Test
    public void recordedVideoIsDeleted() throws Exception {
        AddRecordActivity add = openAdd(CircleTesting.openFeed());
        recordInto(add, true);
        add.findViewById(R.id.fraVideo).performClick();
        CircleTesting.popup().findViewById(R.id.btn_cameia).performClick();
        // Deleting asks for confirmation; after it the file at RECORD is gone and the add button
        // is back.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        assertFalse(new File(RECORD).exists());
        assertEquals(View.GONE, add.findViewById(R.id.fraVideo).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.ivAdd).getVisibility());
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void wordsAndAVideoAreNeeded() {
        AddRecordActivity add = openAdd(CircleTesting.openFeed());
        add.findViewById(R.id.btnOk).performClick();
        // Words are checked before the video: with neither, the words message shows.
        assertEquals("说说我录了什么", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.tvcontent)).setText("还没有录");
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("请录制或上传视频后发布", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(3, Backend.store().rows("circle_exchange").size());
    }

    @Test
    public void wordsOverAHundredAreCut() {
        AddRecordActivity add = openAdd(CircleTesting.openFeed());
        StringBuilder words = new StringBuilder();
        // 101 characters, one over the limit; the field trims to 100 as the text is set and the
        // counter reads 100/100.
        for (int i = 0; i < 101; i++) {
            words.append('字');
        }
        ((EditText) add.findViewById(R.id.tvcontent)).setText(words);

        assertEquals("超出100字，已截取！", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ((EditText) add.findViewById(R.id.tvcontent)).getText().length());
        assertEquals("100/100(限100字以内)", RecordVideoActivityTest.text(add, R.id.tvContentSize));
    }

    @Test
    public void videoTheCameraDidNotSaveFailsTheUpload() throws Exception {
        AddRecordActivity add = openAdd(CircleTesting.openFeed());
        // No file exists at RECORD, so the upload fails and the screen stays open with nothing
        // stored.
        recordInto(add, false);
        ((EditText) add.findViewById(R.id.tvcontent)).setText("没录上");
        add.findViewById(R.id.btnOk).performClick();

        AppTest.until("the upload to fail", () -> "失败，您的说说未能发布成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(3, Backend.store().rows("circle_exchange").size());
    }

    @Test
    public void cancelLeavesTheVideoPostAsItIs() {
        AddRecordActivity add = openAdd(CircleTesting.openFeed());
        add.findViewById(R.id.ivAdd).performClick();
        // Cancel closes the popup without starting any activity.
        CircleTesting.popup().findViewById(R.id.btn_cancel).performClick();

        assertFalse(shadowOf(add.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(CircleTesting.started(add));
    }

    /** The class circle's add menu, "拍短片". */
    static AddRecordActivity openAdd(FriendCircleActivity feed) {
        feed.findViewById(R.id.layNewmail).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.layAddChoice).getVisibility());
        feed.findViewById(R.id.layVideo).performClick();
        return AppTest.next(feed, AddRecordActivity.class);
    }

    /** The add button, "拍摄": a take in the recorder (the camera saved it, or not), kept with "确定". */
    private static void recordInto(AddRecordActivity add, boolean saved) throws Exception {
        // Opens the recorder from this screen and takes one clip; saved decides whether the camera
        // left a file at RECORD.
        RecordVideoActivity recorder = RecordVideoActivityTest.openRecorder(add);
        RecordVideoActivityTest.record(recorder, saved);
        recorder.findViewById(R.id.btnOk).performClick();
        // OK closes the recorder, and returning its result is what shows the take on the post
        // screen.
        CircleTesting.returnResult(add, recorder);
    }
}
