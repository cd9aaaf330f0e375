/*
 * Tests the class-circle post screen, reached from the feed's add menu through openAdd(). The
 * helpers drive the screen the way a user would. pick() goes through the add tile and the gallery
 * picker. record() goes through the recorder popup and can write a sample mp3 to the path
 * AudioManager records to. served() fetches a stored path from the file server. The tests cover a
 * full post with two pictures and a voice note, checked down to the stored rows, the served files
 * and the refreshed feed, and removing a picture during review. They also cover the empty, length,
 * second-recording and thirty-picture rules, and a failed upload when no recording file exists.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.AudioManager;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Gallery;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Writing a class-circle post (写说说) from the class circle's add menu: text, pictures picked from the
 * phone's gallery and reviewed one by one, a voice note; the files go to the upload server, then the
 * post is stored and shows in the class circle.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCircleInfoActivityTest {

    @Before
    public void setUp() {
        // The backend is set up before every test; the refusal tests expect circle_exchange to
        // stay at three rows.
        AppTest.backend();
    }

    @Test
    public void postWithPicturesAndAVoiceNoteShowsInTheClassCircle() throws Exception {
        // Returns the paths of the pictures placed on the phone; the first is checked at the end
        // to still exist after posting.
        List<String> gallery = Gallery.pictures(3);
        FriendCircleActivity feed = CircleTesting.openFeed();
        AddCircleInfoActivity add = openAdd(feed);
        ((EditText) add.findViewById(R.id.tvcontent)).setText("今天去公园放风筝");
        pick(add, 0, 2);
        record(add, true);
        GridView tiles = (GridView) add.findViewById(R.id.gvResource);
        // Two pictures, one recording and the add tile make four tiles, with the recording first,
        // as its .mp3 name shows.
        assertEquals(4, tiles.getAdapter().getCount());
        assertTrue(tiles.getAdapter().getItem(0).toString().endsWith(".mp3"));
        add.findViewById(R.id.btnOk).performClick();

        // Posting runs in the background; the screen finishing marks the post as done.
        AppTest.until("the post to be sent", () -> add.isFinishing());
        assertEquals("发表说说成功！", ShadowToast.getTextOfLatestToast());
        JSONObject post = Backend.store().find("circle_exchange", "exchange_content", "今天去公园放风筝");
        assertEquals("1001", post.getString("exchange_sender"));
        assertEquals("3001", post.getString("gc_id"));
        JSONArray files = post.getJSONArray("circle_resource");
        // Three stored resources: the two pictures plus the recording, which comes last in the
        // stored order though first in the grid.
        assertEquals(3, files.size());
        assertTrue(files.getJSONObject(2).getString("resouce_url").endsWith(".mp3"));
        for (int i = 0; i < files.size(); i++) {
            String path = files.getJSONObject(i).getString("resouce_url");
            assertTrue(path, path.startsWith("client/maa/cirleexchange/"));
            // Every stored path must serve a non-empty file, so the upload reached the file
            // server.
            assertTrue(path, served(UrlConstants.DOWNLOAD_IMG + path).length > 0);
        }
        // Posting leaves the gallery's own file in place.
        assertTrue(new File(gallery.get(0)).exists());

        // Handing the add screen's result back to the feed makes it reload, after which it has
        // five rows.
        CircleTesting.returnResult(feed, add);
        AppTest.until("the class circle to show the post", () -> CircleTesting.rows(feed, R.id.listView).size() == 5);
        // Row 1 is the new post, with its two pictures in the picture grid and the audio layout
        // visible.
        View row = CircleTesting.rows(feed, R.id.listView).get(1);
        assertEquals("今天去公园放风筝", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(2, ((GridView) row.findViewById(R.id.gvMuchimg)).getAdapter().getCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layAudio).getVisibility());
    }

    @Test
    public void reviewAPictureAndLeaveItOut() throws Exception {
        List<String> gallery = Gallery.pictures(2);
        AddCircleInfoActivity add = openAdd(CircleTesting.openFeed());
        pick(add, 1);
        GridView tiles = (GridView) add.findViewById(R.id.gvResource);
        // With one picture picked, position 0 is that picture, and tapping it opens the
        // single-image review.
        tiles.performItemClick(null, 0, 0);

        ImageSingleEditActivity review = AppTest.next(add, ImageSingleEditActivity.class);
        // The review receives the picture as a file: URL built from its gallery path.
        assertEquals("file:/" + gallery.get(1), review.getIntent().getStringExtra("imgMainUrl"));
        CheckBox keep = (CheckBox) review.findViewById(R.id.cBox);
        assertTrue(keep.isChecked());
        // Unticking the box and confirming drops the picture from the post.
        keep.performClick();
        review.confirm(null);
        CircleTesting.returnResult(add, review);

        assertEquals(1, tiles.getAdapter().getCount());
        // One tile is left, and its adapter item is the string 0.
        assertEquals("0", tiles.getAdapter().getItem(0));
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void emptyPostIsRefused() {
        AddCircleInfoActivity add = openAdd(CircleTesting.openFeed());
        add.findViewById(R.id.btnOk).performClick();

        // With no text, picture or recording the click is refused at once and nothing reaches the
        // store.
        assertEquals("不可以发布空内容", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(3, Backend.store().rows("circle_exchange").size());
    }

    @Test
    public void textOverFiveHundredIsCut() {
        AddCircleInfoActivity add = openAdd(CircleTesting.openFeed());
        StringBuilder text = new StringBuilder();
        // 501 characters, one over the limit; the field trims to 500 and toasts as the text is
        // set, with no click needed.
        for (int i = 0; i < 501; i++) {
            text.append('字');
        }
        ((EditText) add.findViewById(R.id.tvcontent)).setText(text);

        assertEquals("超出500字，已截取！", ShadowToast.getTextOfLatestToast());
        assertEquals(500, ((EditText) add.findViewById(R.id.tvcontent)).getText().length());
    }

    @Test
    public void secondVoiceNoteIsRefused() throws Exception {
        AddCircleInfoActivity add = openAdd(CircleTesting.openFeed());
        record(add, true);
        GridView tiles = (GridView) add.findViewById(R.id.gvResource);
        // Position 0 holds the recording, so tapping it opens the recording popup rather than the
        // add menu.
        tiles.performItemClick(null, 0, 0);
        assertEquals("点击左侧试听，右侧删除", ((TextView) CircleTesting.popup().findViewById(R.id.tvPrompt)).getText().toString());
        // Its save button refuses a new recording while one exists; the grid keeps the recording
        // plus the add tile.
        CircleTesting.popup().findViewById(R.id.imgSave).performClick();

        assertEquals("已经存在录音，删除后可以重新录制！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, tiles.getAdapter().getCount());
    }

    @Test
    public void voiceNoteNotSavedByThePhoneFailsTheUpload() throws Exception {
        AddCircleInfoActivity add = openAdd(CircleTesting.openFeed());
        ((EditText) add.findViewById(R.id.tvcontent)).setText("听听我的录音");
        // Passing false leaves no file at the recording path, so the upload fails and nothing is
        // stored.
        record(add, false);
        add.findViewById(R.id.btnOk).performClick();

        AppTest.until("the upload to fail", () -> "失败，您的说说未能发布成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(3, Backend.store().rows("circle_exchange").size());
    }

    @Test
    public void atMostThirtyPicturesArePicked() throws Exception {
        // 31 pictures in the gallery, one more than the picker allows.
        Gallery.pictures(31);
        AddCircleInfoActivity add = openAdd(CircleTesting.openFeed());
        ((GridView) add.findViewById(R.id.gvResource)).performItemClick(null, 0, 0);
        CircleTesting.popup().findViewById(R.id.btn_photo).performClick();
        ImgGridViewCheckActivity picker = AppTest.next(add, ImgGridViewCheckActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int i = 0; i < 31; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }

        // The thirty-first tick raises the limit toast.
        assertEquals("最多只能选择30张图片", ShadowToast.getTextOfLatestToast());
        picker.sendfiles(null);
        CircleTesting.returnResult(add, picker);
        // 31 tiles come back: thirty pictures plus the add tile.
        assertEquals(31, ((GridView) add.findViewById(R.id.gvResource)).getAdapter().getCount());
    }

    /** The class circle's add menu, "写说说". */
    static AddCircleInfoActivity openAdd(FriendCircleActivity feed) {
        // layNewmail opens the add menu, which must then be visible, and layMessage starts the
        // post screen.
        feed.findViewById(R.id.layNewmail).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.layAddChoice).getVisibility());
        feed.findViewById(R.id.layMessage).performClick();
        return AppTest.next(feed, AddCircleInfoActivity.class);
    }

    /** The add tile, "相册", the gallery's pictures at the positions, "确定". */
    private static void pick(AddCircleInfoActivity add, int... positions) {
        GridView tiles = (GridView) add.findViewById(R.id.gvResource);
        // The add tile is the grid's last item, at count minus one, even after a recording has
        // taken position 0.
        tiles.performItemClick(null, tiles.getAdapter().getCount() - 1, 0);
        CircleTesting.popup().findViewById(R.id.btn_photo).performClick();
        ImgGridViewCheckActivity picker = AppTest.next(add, ImgGridViewCheckActivity.class);
        // Confirms the picker opened on the gallery (相册) before any picture is ticked.
        assertEquals("相册", ((TextView) picker.findViewById(R.id.tvTitle)).getText().toString());
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int position : positions) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        // sendfiles and returnResult hand the ticked paths back to the post screen, which adds
        // them as tiles.
        picker.sendfiles(null);
        CircleTesting.returnResult(add, picker);
    }

    /** The add tile, "录音": record, stop (the phone's microphone wrote the file, or not), keep it. */
    private static void record(AddCircleInfoActivity add, boolean saved) throws Exception {
        GridView tiles = (GridView) add.findViewById(R.id.gvResource);
        tiles.performItemClick(null, tiles.getAdapter().getCount() - 1, 0);
        CircleTesting.popup().findViewById(R.id.btn_sound).performClick();
        View recorder = CircleTesting.popup();
        // The first save tap starts recording, as the prompt shows; the second tap stops it.
        recorder.findViewById(R.id.imgSave).performClick();
        assertEquals("正在录音，点击保存", ((TextView) recorder.findViewById(R.id.tvPrompt)).getText().toString());
        recorder.findViewById(R.id.imgSave).performClick();
        // Only when saved is set does the sample mp3 land at AudioManager.audioPathString, the
        // file the upload sends; without it the upload fails.
        if (saved) {
            Files.write(Paths.get(AudioManager.audioPathString), Files.readAllBytes(Paths.get("stubs/backend/files/seed/voice.mp3")));
        }
        assertEquals("要发布这段录音吗？", ((TextView) recorder.findViewById(R.id.tvPrompt)).getText().toString());
        // Confirming the 要发布这段录音吗 prompt adds the recording as a tile.
        recorder.findViewById(R.id.btnConfirm).performClick();
    }

    /** What the file server serves at the address. */
    private static byte[] served(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Any status other than 200 fails the calling test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
