/*
 * Opens a post's single picture from the class circle feed, checks the full view, and then checks
 * the two targets of the save popup. Saving to the phone must leave one non-empty file in the
 * OTHERIMG folder. The seeded post's picture is refused by the growth archive with an error toast
 * and adds no archive row. The archive test therefore inserts a post of its own and checks that
 * the saved row is tied to child 5001.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * A post's picture in full (ShowImageViewOne with ImagePagerFragment2), opened from the class circle,
 * and saving it to the phone or to the child's growth archive.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowImageViewOneTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void showsThePictureOfAPost() {
        ShowImageViewOne show = openPicture("周末带小红去了动物园。");

        // A post with one picture shows the counter as 1/1.
        assertEquals("1/1", ((TextView) show.findViewById(R.id.tvCounts)).getText().toString());
        assertEquals(View.VISIBLE, show.findViewById(R.id.ivSave).getVisibility());
    }

    @Test
    public void savePictureToThePhone() {
        ShowImageViewOne show = openPicture("周末带小红去了动物园。");
        show.findViewById(R.id.ivSave).performClick();
        CircleTesting.popup().findViewById(R.id.btn_location).performClick();

        assertEquals("图片已保存到" + Constants.OTHERIMG, ShadowToast.getTextOfLatestToast());
        // Exactly one file is expected in the folder, so the check would fail if other files were
        // already there.
        File[] saved = new File(Constants.OTHERIMG).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void savePictureToTheGrowthArchive() {
        JSONObject post = new JSONObject();
        post.put("exchange_id", "6901");
        post.put("gc_id", "3001");
        post.put("exchange_sender", "1002");
        post.put("isshare", "0");
        post.put("exchange_nickname", "小红爸爸");
        post.put("exchange_content", "小朋友们一起画画");
        post.put("exchange_sendtime", System.currentTimeMillis());
        post.put("exchange_sendtype", "1");
        JSONArray pictures = new JSONArray();
        // The resouce_url value is what the archive later stores as img, which is how the saved
        // row is found below.
        pictures.add(new JSONObject().fluentPut("resouce_url", "client/maa/cirleexchange/draw.png").fluentPut("resouce_img", ""));
        post.put("circle_resource", pictures);
        // The post goes into the backend before the feed opens, so the feed's first load already
        // contains it.
        Backend.store().insert("circle_exchange", post);

        ShowImageViewOne show = openPicture("小朋友们一起画画");
        show.findViewById(R.id.ivSave).performClick();
        CircleTesting.popup().findViewById(R.id.btn_grown).performClick();

        // The archive save is answered by the backend, so its toast is awaited rather than read at
        // once.
        AppTest.until("the archive to answer", () -> "图片已保存到成长档案".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = Backend.store().find("grow_photo", "img", "client/maa/cirleexchange/draw.png");
        assertEquals("5001", saved.getString("childid"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void pictureNotUploadedByAParentCannotGoToTheArchive() {
        // Counting the rows first lets the test show that the refused save added none.
        int before = Backend.store().rows("grow_photo").size();
        ShowImageViewOne show = openPicture("周末带小红去了动物园。");
        show.findViewById(R.id.ivSave).performClick();
        CircleTesting.popup().findViewById(R.id.btn_grown).performClick();

        assertEquals("错误ERROR_1001", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Backend.store().rows("grow_photo").size());
    }

    /** The class circle, then the single picture of the post with the content. */
    private static ShowImageViewOne openPicture(String content) {
        FriendCircleActivity feed = CircleTesting.openFeed();
        // The feed row is found by its content text, and then that row's single-picture view is
        // tapped.
        CircleTesting.row(feed, R.id.listView, R.id.tvContent, content).findViewById(R.id.imgSingle).performClick();
        return AppTest.next(feed, ShowImageViewOne.class);
    }
}
