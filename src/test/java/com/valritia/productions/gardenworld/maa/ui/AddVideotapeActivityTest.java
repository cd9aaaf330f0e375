/*
 * Robolectric tests for the video upload screen, reached by tapping the first entry in
 * MyRecordVideoActivity. setUp empties the recording folder, records a single a1.mp4, logs in and
 * walks to the upload screen. Each test therefore starts with upload showing that one file.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.click;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.toast;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.untilToast;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.ProgressBar;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Uploading one of my videos (上传视频), as my videos open it: its size, the upload with its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class AddVideotapeActivityTest {

    private MyRecordVideoActivity mine;
    private AddVideotapeActivity upload;

    @Before
    public void setUp() throws IOException {
        AppTest.backend();
        // Clearing the folder leaves a1.mp4 as the only entry, so list position 0 is always that
        // file.
        File folder = new File(Constants.RECORDPATH);
        folder.mkdirs();
        for (File old : folder.listFiles()) {
            old.delete();
        }
        MyRecordVideoActivityTest.recorded("a1.mp4", 1466132400000L);
        AppTest.login("13800000001", "123456");
        mine = Robolectric.buildActivity(MyRecordVideoActivity.class).setup().get();
        click((ListView) mine.findViewById(R.id.lsVideos), 0);
        upload = AppTest.next(mine, AddVideotapeActivity.class);
    }

    @Test
    public void theVideoIsUploadedWithItsProgressShown() {
        // The expected size text implies that the recorded file is 32 bytes.
        assertEquals("视频大小：32.0Byte(s)", text(upload, R.id.tvSize));
        // The Java literal "\\" is one backslash; the field shows the amount sent in MB, a
        // backslash, then the total.
        assertEquals("0.0MB\\32.0Byte(s)", text(upload, R.id.tvSpeed));
        upload.findViewById(R.id.btnOk).performClick();
        assertEquals("开始上传", toast());

        untilToast("小拍下上传成功！");
        assertEquals(100, ((ProgressBar) upload.findViewById(R.id.progressBar1)).getProgress());
        // The regex "\\\\" matches one backslash, so element 1 is the total part of the text.
        assertEquals("32.0Byte(s)", text(upload, R.id.tvSpeed).split("\\\\")[1]);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aVideoGoneFromThePhoneIsNotUploaded() {
        // The file is deleted after the screen has opened, so the screen still holds its path but
        // the file is gone.
        new File(Constants.RECORDPATH, "a1.mp4").delete();
        upload.findViewById(R.id.btnOk).performClick();

        assertEquals("找不到视频资源", toast());
        // Nothing is sent, so the progress bar stays at 0.
        assertEquals(0, ((ProgressBar) upload.findViewById(R.id.progressBar1)).getProgress());
    }
}
