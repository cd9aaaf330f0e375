/*
 * Robolectric tests of the short-video share screen: open reaches it the way a signed-up parent
 * does, through the activity page's share menu, and record answers the recorder with a video file
 * written at the record path. The tests then post, play and delete the video and check the
 * refusals. They read outcomes from toasts, view visibility and the backend's share rows.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 晒短片: a parent who signed up records a short video of the activity with a few words; the video
 * and its thumbnail go to the upload server, the share is stored, shows on the activity and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyVideoActivityTest {

    /**
     * The path the screen takes the recording from; record writes the seed video here, and the
     * delete test expects it to be gone afterwards.
     */
    private static final String RECORD = Constants.RECORDPATH + "/record.mp4";

    /**
     * Set by open so a test can hand the video screen's result back to the activity page and then
     * check the page's list.
     */
    private BabysingupContentActivity page;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 小明妈妈 signed up for the sports day: its page, 晒图, 宝宝视频. */
    private BabyVideoActivity open() {
        // The sign-up has to come first because the page refuses the share menu to a user who has
        // not signed up.
        SignupTesting.signedUp("7901", "0");
        page = SignupTesting.openActivity(0);
        // btnOk on the page opens the share menu popup; btn_livevideo in that popup starts the
        // video screen.
        page.findViewById(R.id.btnOk).performClick();
        CircleTesting.popup().findViewById(R.id.btn_livevideo).performClick();
        return AppTest.next(page, BabyVideoActivity.class);
    }

    /** The add button opens the recorder; the phone records a video (with a frame for its thumbnail, or none). */
    private static void record(BabyVideoActivity video, boolean withFrame) throws Exception {
        video.findViewById(R.id.ivAdd).performClick();
        // Checks that the add button starts the recorder for a result; its intent is reused below
        // as the request that the result answers.
        ShadowActivity.IntentForResult recorder = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(RecordVideoActivity.class.getName(), recorder.intent.getComponent().getClassName());
        // mkdirs makes sure the record directory exists, since the write below fails if it does
        // not.
        new File(Constants.RECORDPATH).mkdirs();
        Files.write(Paths.get(RECORD), Files.readAllBytes(Paths.get("stubs/backend/files/seed/video.mp4")));
        // Leaving out the metadata and frame gives the screen no thumbnail for this path, and
        // videoWithoutAThumbnailIsNotSent depends on that.
        if (withFrame) {
            ShadowMediaMetadataRetriever.addMetadata(RECORD, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(RECORD, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(RECORD, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            // The frame time is in microseconds: 1,000,000 is one second, the middle of the 2000
            // ms clip.
            ShadowMediaMetadataRetriever.addFrame(RECORD, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        // The result carries an empty intent, so the test passes only if the screen takes the
        // video from the record path.
        shadowOf(video).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void videoIsSharedAndPlaysOnTheActivity() throws Exception {
        BabyVideoActivity video = open();
        record(video, true);
        // Once a recording is there, the preview frame shows and the add button hides.
        assertEquals(View.VISIBLE, video.findViewById(R.id.fraVideo).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.ivAdd).getVisibility());
        ((EditText) video.findViewById(R.id.tvcontent)).setText("小明冲过终点");
        video.findViewById(R.id.btnOk).performClick();

        // Posting runs in the background, and the screen finishing marks that it is done.
        AppTest.until("the video to be sent", () -> video.isFinishing());
        assertEquals("短片发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject share = Backend.store().find("share", "scontent", "小明冲过终点");
        assertEquals("7901", share.getString("smainid"));
        JSONObject clip = share.getJSONArray("sresourses").getJSONObject(0);
        assertEquals("video", clip.getString("rtype"));
        // rcontent and videoimg are stored with their JSON quotes, hence the literal quotes in the
        // patterns. Both point into the same upload folder, .mp4 for the clip and .jpg for its
        // thumbnail.
        assertTrue(clip.getString("rcontent"), clip.getString("rcontent").matches("\"client/maa/pssactivitymain/\\w+\\.mp4\""));
        assertTrue(clip.getString("videoimg"), clip.getString("videoimg").matches("\"client/maa/pssactivitymain/\\w+\\.jpg\""));

        // Hands the result to the page so it reloads its list; 3 rows means the header, the seeded
        // share and the new one.
        CircleTesting.returnResult(page, video);
        AppTest.until("the activity to show the video", () -> CircleTesting.rows(page, R.id.lsMain).size() == 3);
        View row = CircleTesting.rows(page, R.id.lsMain).get(1);
        // Share rows show their text behind two tabs and a hash.
        assertEquals("\t\t#小明冲过终点", BabySignupActivityTest.text(row, R.id.tvContent));
        // A video share hides the image frame.
        assertEquals(View.GONE, row.findViewById(R.id.fraimage).getVisibility());
        row.findViewById(R.id.fraVideo).performClick();
        Intent play = AppTest.next(page, PlayerActivity.class).getIntent();
        String path = clip.getString("rcontent");
        // The player's address is the resource base followed by rcontent with its surrounding
        // quotes cut off (substring from 1 to length - 1).
        assertEquals("http://res.service.example:8097/GW_RES/static/" + path.substring(1, path.length() - 1),
                play.getData().toString());
    }

    @Test
    public void recordedVideoPlaysOrIsDeleted() throws Exception {
        BabyVideoActivity video = open();
        record(video, true);
        // Tapping the preview opens a popup: btn_photo plays the local recording, and btn_cameia
        // deletes it after a confirm dialog.
        video.findViewById(R.id.fraVideo).performClick();
        CircleTesting.popup().findViewById(R.id.btn_photo).performClick();
        assertEquals(RECORD, AppTest.next(video, PlayerActivity.class).getIntent().getData().toString());

        video.findViewById(R.id.fraVideo).performClick();
        CircleTesting.popup().findViewById(R.id.btn_cameia).performClick();
        // Confirming deletes the file and swaps the preview back for the add button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertFalse(new File(RECORD).exists());
        assertEquals(View.GONE, video.findViewById(R.id.fraVideo).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivAdd).getVisibility());
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void wordsAndAVideoAreNeeded() {
        BabyVideoActivity video = open();
        // The words are checked before the video: with no text the toast asks for words, and once
        // text is set it asks for a recording.
        video.findViewById(R.id.btnOk).performClick();
        assertEquals("说说我录了什么", ShadowToast.getTextOfLatestToast());

        ((EditText) video.findViewById(R.id.tvcontent)).setText("还没有录");
        video.findViewById(R.id.btnOk).performClick();
        assertEquals("请录制一段视频", ShadowToast.getTextOfLatestToast());
        assertFalse(video.isFinishing());
        // The one share row is the seeded one, so a count of 1 means nothing was added.
        assertEquals(1, Backend.store().rows("share").size());
    }

    @Test
    public void wordsOverAHundredAreCut() {
        BabyVideoActivity video = open();
        StringBuilder text = new StringBuilder();
        // 101 characters, one over the limit; the field cuts the text to 100 and shows a toast.
        for (int i = 0; i < 101; i++) {
            text.append('字');
        }
        ((EditText) video.findViewById(R.id.tvcontent)).setText(text);

        assertEquals("超出100字，已截取！", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ((EditText) video.findViewById(R.id.tvcontent)).getText().length());
    }

    @Test
    public void videoWithoutAThumbnailIsNotSent() throws Exception {
        BabyVideoActivity video = open();
        // Recorded without a frame, so no thumbnail can be made and the upload reports an error.
        record(video, false);
        ((EditText) video.findViewById(R.id.tvcontent)).setText("小明冲过终点");
        video.findViewById(R.id.btnOk).performClick();

        AppTest.until("the upload to fail", () -> "上传视频出错".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open for another try and no share is stored.
        assertFalse(video.isFinishing());
        assertEquals(1, Backend.store().rows("share").size());
    }
}
