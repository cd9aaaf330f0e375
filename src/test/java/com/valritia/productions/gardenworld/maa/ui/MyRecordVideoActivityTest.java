/*
 * Drives the recordings screen under Robolectric against the stub backend. setUp empties the
 * recordings folder, copies in one seed video with a fixed modification time, logs in and builds
 * the activity, so each test starts with exactly one listed file. The tests check that row's name
 * and formatted time. They check that tapping the row hands its absolute path to the upload screen
 * as videoUrl. They also check that a file added while the recorder is open shows once a RESULT_OK
 * result comes back.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.click;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.row;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My videos (我的视频): the recordings kept on the phone, shooting another, one to upload. Nothing in
 * the app starts this screen: it is opened by its intent, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRecordVideoActivityTest {

    private MyRecordVideoActivity mine;
    private ListView list;

    @Before
    public void setUp() throws IOException {
        AppTest.backend();
        File folder = new File(Constants.RECORDPATH);
        // mkdirs runs first so listFiles returns an array rather than null on a fresh run.
        // Deleting leftovers keeps recordings from earlier tests out of the row count.
        folder.mkdirs();
        for (File old : folder.listFiles()) {
            old.delete();
        }
        // With a single seed file, the list tests can expect a count of 1 with a1.mp4 at row 0.
        recorded("a1.mp4", 1466132400000L);
        AppTest.login("13800000001", "123456");
        mine = Robolectric.buildActivity(MyRecordVideoActivity.class).setup().get();
        list = (ListView) mine.findViewById(R.id.lsVideos);
    }

    /** A recording the phone keeps in the recordings folder, made at that time. */
    static String recorded(String name, long time) throws IOException {
        File file = new File(Constants.RECORDPATH, name);
        // Files.copy without options throws if the target already exists, so setUp's clearing is
        // also what lets this copy succeed. The source path is relative to the working directory.
        Files.copy(Paths.get("stubs/backend/files/seed/video.mp4"), file.toPath());
        // The date column shows the file's modification time, so it is set explicitly instead of
        // being left at the moment of the copy.
        file.setLastModified(time);
        return file.getPath();
    }

    @Test
    public void listsTheRecordingsOfThePhone() {
        assertEquals("我的视频", text(mine, R.id.tvTitle));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a1.mp4", text(row(list, 0), R.id.tvVideoName));
        // The expected text uses the JVM's default zone and minute precision. The assertion
        // therefore holds on any machine, provided the screen formats with the same pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1466132400000L), text(row(list, 0), R.id.tvVideoDate));
    }

    @Test
    public void aRecordingOpensForUpload() {
        click(list, 0);
        Intent upload = shadowOf(mine).getNextStartedActivity();
        assertEquals(AddVideotapeActivity.class.getName(), upload.getComponent().getClassName());
        // The extra is compared with the absolute path of the file, not with the string returned
        // by recorded().
        assertEquals(new File(Constants.RECORDPATH, "a1.mp4").getAbsolutePath(), upload.getStringExtra("videoUrl"));
    }

    @Test
    public void aNewRecordingShowsOnReturn() throws IOException {
        assertEquals("拍摄", text(mine, R.id.btnOk));
        mine.findViewById(R.id.btnOk).performClick();
        // The recorder is started for a result, and this intent is kept so the result can be fed
        // back to the same request.
        Intent shoot = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(RecordVideosActivity.class.getName(), shoot.getComponent().getClassName());
        // the recorder kept a second recording
        recorded("b2.mp4", 1466136000000L);
        shadowOf(mine).receiveResult(shoot, Activity.RESULT_OK, null);

        assertEquals(2, list.getAdapter().getCount());
    }
}
