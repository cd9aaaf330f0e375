/*
 * Drives the short-video posting screen with Robolectric against the test backend. setUp opens the
 * show screen as account 13800000001, waits for both of its grids to hold two items, and taps the
 * new-post button, so each test starts on the add screen. A test gets a video either from the
 * phone's video list (chooseLocal) or from the recorder. It types words with say and presses OK,
 * then checks the toast, whether the screen finishes, and the videotape rows in Backend.store(). A
 * refused or failed post must leave videotape at its two rows.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.popup;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.returnResult;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.row;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.toast;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowHotFragment;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowNewFragment;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Posting a short video (小拍秀 → 拍短片): a video of the phone's (相册) or one shot now (拍摄), a few
 * words; the video and its thumbnail go to the upload server, then the video is stored for 小拍秀.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallTaskShowAddvideoActivityTest {

    /**
     * Kept so the posting test can go back to the show screen and refresh its newest grid after
     * the post.
     */
    private SmallTaskShowActivity show;
    private SmallTaskShowAddvideoActivity add;

    @Before
    public void setUp() {
        // The backend starts before any activity, so the screens' first requests already reach it.
        AppTest.backend();
        show = SmallTaskShowActivityTest.open("13800000001");
        // its pages loaded first
        SmallTaskShowActivityTest.grid(show, SmallTaskShowNewFragment.class, 2);
        SmallTaskShowActivityTest.grid(show, SmallTaskShowHotFragment.class, 2);
        // The new-post button of the show screen starts the add screen, and AppTest.next hands
        // back the activity that show started.
        show.findViewById(R.id.layNewmail).performClick();
        add = AppTest.next(show, SmallTaskShowAddvideoActivity.class);
    }

    /** The add tile, "相册", the video at that row of the list of the phone's videos. */
    private SmallTaskShowAddVideoListActivity chooseLocal(int position) {
        add.findViewById(R.id.smallIvAdd).performClick();
        popup().findViewById(R.id.small_btn_livevideo).performClick();
        SmallTaskShowAddVideoListActivity list = AppTest.next(add, SmallTaskShowAddVideoListActivity.class);
        ListView videos = (ListView) list.findViewById(R.id.smalladdvideolist);
        // performItemClick takes the row view, its position and an id; the position is passed as
        // the id too.
        videos.performItemClick(row(videos, position), position, position);
        // Delivers the list's result intent back to the add screen as if the list had closed;
        // without it the add screen never receives the chosen path.
        returnResult(add, list);
        return list;
    }

    private void say(String words) {
        ((EditText) add.findViewById(R.id.smallTvContent)).setText(words);
    }

    @Test
    public void aVideoOfThePhoneIsPosted() throws Exception {
        // Places two mp4 files where the list screen looks; index 1 of the returned paths belongs
        // to the file listed at row 1.
        List<String> videos = BabyShowTesting.videos(2);
        add.findViewById(R.id.smallIvAdd).performClick();
        popup().findViewById(R.id.small_btn_livevideo).performClick();
        SmallTaskShowAddVideoListActivity list = AppTest.next(add, SmallTaskShowAddVideoListActivity.class);
        ListView listed = (ListView) list.findViewById(R.id.smalladdvideolist);
        assertEquals(2, listed.getAdapter().getCount());
        assertEquals("VID_20160611.mp4", text(row(listed, 1), R.id.smalladdvideoname));
        listed.performItemClick(row(listed, 1), 1, 1);
        // The list returns the chosen file's path under the extra "imagepath", even though it is a
        // video.
        assertEquals(videos.get(1), shadowOf(list).getResultIntent().getStringExtra("imagepath"));
        returnResult(add, list);
        // Once a video is set, the preview frame shows and the add tile hides, so a post holds at
        // most one video.
        assertEquals(View.VISIBLE, add.findViewById(R.id.smallFraVideo).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.smallIvAdd).getVisibility());
        say("宝宝学走路");
        // The counter counts characters: "宝宝学走路" has five, so it reads 5 of the 100 allowed.
        assertEquals("5/100(限100字以内)", text(add, R.id.smallTvContentSize));
        add.findViewById(R.id.btnOk).performClick();

        // The upload and the store call finish asynchronously, so the test waits for the success
        // toast before reading the backend.
        untilToast("小拍秀发布成功");
        assertTrue(add.isFinishing());
        JSONObject video = Backend.store().find("videotape", "content", "宝宝学走路");
        // Account 1001 and its name are the logged-in 13800000001, so the post is stored under the
        // poster.
        assertEquals("1001", video.getString("accountId"));
        assertEquals("小明妈妈", video.getString("accountname"));
        // The video URL lies under the SMALLTASK upload folder and keeps its .mp4 extension, while
        // the thumbnail is stored as a .jpg.
        assertTrue(video.getString("video"), video.getString("video").matches("http://.*/GW_RES/static/client/maa/SMALLTASK/.*\\.mp4"));
        assertTrue(video.getString("img"), video.getString("img").endsWith(".jpg"));
        // Fetching both URLs from the upload server shows that the files themselves were uploaded,
        // not only their addresses.
        assertTrue(BabyShowTesting.served(video.getString("video")).length > 0);
        assertTrue(BabyShowTesting.served(video.getString("img")).length > 0);
        // back on 小拍秀, pulled down: the newest first under 最新
        GridView newest = SmallTaskShowActivityTest.grid(show, SmallTaskShowNewFragment.class, 2);
        // Passing true pulls down to refresh; the grid then grows from 2 to 3 items, with the new
        // post at index 0.
        SmallTaskShowActivityTest.pull(show, SmallTaskShowNewFragment.class, true);
        AppTest.until("the posted video", () -> newest.getAdapter().getCount() == 3);
        assertEquals("宝宝学走路", text(SmallTaskShowActivityTest.item(newest, 0), R.id.smallContent));
    }

    @Test
    public void aVideoShotNowIsPosted() throws Exception {
        add.findViewById(R.id.smallIvAdd).performClick();
        popup().findViewById(R.id.small_btn_video).performClick();
        RecordVideoActivity recorder = AppTest.next(add, RecordVideoActivity.class);
        // the camera wrote the recording where the recorder records
        String recorded = Constants.RECORDPATH + "/record.mp4";
        // The recorder reads record.mp4 under Constants.RECORDPATH, and Robolectric has no camera,
        // so the seed video is copied there first.
        new File(Constants.RECORDPATH).mkdirs();
        Files.copy(Paths.get("stubs/backend/files/seed/video.mp4"), Paths.get(recorded), StandardCopyOption.REPLACE_EXISTING);
        BabyShowTesting.filmed(recorded);
        // The recorder's result comes back with RESULT_OK and no data intent, so the add screen
        // has to find the video at the recording location.
        shadowOf(add).receiveResult(recorder.getIntent(), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, add.findViewById(R.id.smallFraVideo).getVisibility());
        say("刚拍的小视频");
        add.findViewById(R.id.btnOk).performClick();

        untilToast("小拍秀发布成功");
        assertTrue(Backend.store().find("videotape", "content", "刚拍的小视频").getString("video").endsWith(".mp4"));
    }

    @Test
    public void aChosenVideoCanBeLeftOut() throws Exception {
        BabyShowTesting.videos(1);
        chooseLocal(0);
        // Tapping the preview opens a popup whose btn_cameia button takes the chosen video out
        // again.
        add.findViewById(R.id.smallFraVideo).performClick();
        popup().findViewById(R.id.btn_cameia).performClick();

        // After removal the add tile returns and the preview frame hides, the same state as a
        // screen with no video.
        assertEquals(View.GONE, add.findViewById(R.id.smallFraVideo).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.smallIvAdd).getVisibility());
        say("没有视频了");
        add.findViewById(R.id.btnOk).performClick();
        // With the video gone, the post is refused exactly as in aVideoIsNeeded.
        assertEquals("请录制或上传视频后发布", toast());
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void wordsAreNeeded() throws Exception {
        BabyShowTesting.videos(1);
        chooseLocal(0);
        // Nothing has been typed, so only the words check can refuse this post.
        add.findViewById(R.id.btnOk).performClick();

        assertEquals("说说我录了什么", toast());
        // A refusal keeps the add screen open so the user can fill in the words.
        assertFalse(add.isFinishing());
    }

    @Test
    public void aVideoIsNeeded() {
        say("只有文字");
        add.findViewById(R.id.btnOk).performClick();

        assertEquals("请录制或上传视频后发布", toast());
        // The refused post reaches the backend not at all: videotape still holds its two rows.
        assertEquals(2, Backend.store().rows("videotape").size());
    }

    @Test
    public void aPhoneWithoutVideos() throws Exception {
        BabyShowTesting.videos(0);
        add.findViewById(R.id.smallIvAdd).performClick();
        popup().findViewById(R.id.small_btn_livevideo).performClick();

        untilToast("没有扫描到本地mp4视频");
        // With no videos found, the toast appears and the list screen is never started.
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void anExpiredSessionFailsThePost() throws Exception {
        BabyShowTesting.videos(1);
        chooseLocal(0);
        say("登录过期了");
        // Clearing every session invalidates the login, so the backend rejects the post; the
        // client shows the failure, stays open and stores nothing.
        Backend.store().rows("session").clear();
        add.findViewById(R.id.btnOk).performClick();

        untilToast("小拍秀发布失败");
        assertFalse(add.isFinishing());
        assertEquals(2, Backend.store().rows("videotape").size());
    }
}
