/*
 * Robolectric tests for the photo-share screen that opens from an activity a parent has signed up
 * for. open() seeds that signup and walks from the activity's page to AddSignupShareActivity.
 * pick() adds gallery pictures through the add tile and the picture picker. The tests then submit
 * the share, or leave it unsent, and check the toasts, the rows in the backend store and the list
 * on the activity's page. The page field is set by open() and is reused to receive the share
 * screen's result.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Gallery;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 晒图: a parent who signed up shares photos of the activity (from the gallery or the camera) with a
 * few words; the photos go to the upload server, the share is stored and shows on the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSignupShareActivityTest {

    /**
     * Stays null until open() runs; the first test later returns the share screen's result to this
     * page and reads its list.
     */
    private BabysingupContentActivity page;

    @Before
    public void setUp() {
        // Runs before every test; after open(), the store's share table holds one row, which the
        // failure tests compare against.
        AppTest.backend();
    }

    /** 小明妈妈 signed up for the sports day: its page, 晒图, 发布分享. */
    private AddSignupShareActivity open() {
        // The activity id "7901" here is the smainid the first test expects on the stored share.
        SignupTesting.signedUp("7901", "0");
        page = SignupTesting.openActivity(0);
        // The page's btnOk opens a popup, and that popup's btn_video entry is the one that starts
        // the share screen.
        page.findViewById(R.id.btnOk).performClick();
        CircleTesting.popup().findViewById(R.id.btn_video).performClick();
        return AppTest.next(page, AddSignupShareActivity.class);
    }

    /** The add tile, 相册, the gallery's pictures at the positions, the picker's 确定. */
    private static void pick(AddSignupShareActivity add, int... positions) {
        GridView tiles = (GridView) add.findViewById(R.id.gvResource);
        // The add tile is the grid's last item, so its position is count - 1; with no photos the
        // count is 1 and the tile sits at position 0.
        tiles.performItemClick(null, tiles.getAdapter().getCount() - 1, 0);
        CircleTesting.popup().findViewById(R.id.btn_photo).performClick();
        ImgGridViewCheckActivity picker = AppTest.next(add, ImgGridViewCheckActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int position : positions) {
            // The adapter's real item view is passed so the picker's click handler has a view to
            // mark; the item id is the position itself.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        // This calls the picker's confirm handler directly; the result then has to be handed back
        // to the share screen by hand.
        picker.sendfiles(null);
        CircleTesting.returnResult(add, picker);
    }

    /**
     * The count includes the add tile, so it is the number of photos plus one.
     */
    private static int tiles(AddSignupShareActivity add) {
        return ((GridView) add.findViewById(R.id.gvResource)).getAdapter().getCount();
    }

    @Test
    public void photosAreSharedAndShowOnTheActivity() throws Exception {
        // Three pictures make positions 0 and 2 valid and leave one picture unpicked.
        Gallery.pictures(3);
        AddSignupShareActivity add = open();
        pick(add, 0, 2);
        // The two picked photos plus the add tile give 3.
        assertEquals(3, tiles(add));
        ((EditText) add.findViewById(R.id.etcontent)).setText("小明跑了第一");
        add.findViewById(R.id.btnOk).performClick();

        // Sending is asynchronous, so the test waits until the screen finishes before reading the
        // toast and the store.
        AppTest.until("the share to be sent", () -> add.isFinishing());
        assertEquals("亲子活动晒图成功", ShadowToast.getTextOfLatestToast());
        // The share is found by its text, and its photo list must name exactly the two uploaded
        // images.
        JSONObject share = Backend.store().find("share", "scontent", "小明跑了第一");
        assertEquals("7901", share.getString("smainid"));
        assertEquals("1001", share.getString("saccid"));
        JSONArray photos = share.getJSONArray("sresourses");
        assertEquals(2, photos.size());
        for (int i = 0; i < photos.size(); i++) {
            assertEquals("img", photos.getJSONObject(i).getString("rtype"));
            assertTrue(photos.getJSONObject(i).getString("rcontent").startsWith("client/maa/cirleexchange/"));
        }

        // Returning the result to the page prompts it to reload, which is why the test then waits
        // for the row count to change.
        CircleTesting.returnResult(page, add);
        AppTest.until("the activity to show the share", () -> CircleTesting.rows(page, R.id.lsMain).size() == 3);
        View row = CircleTesting.rows(page, R.id.lsMain).get(1);
        // The page shows the text after two tabs and a '#', and the photo count as "+2".
        assertEquals("\t\t#小明跑了第一", BabySignupActivityTest.text(row, R.id.tvContent));
        assertEquals("+2", BabySignupActivityTest.text(row, R.id.tvImgcounts));
        assertTrue(row.findViewById(R.id.tvImgcounts).isShown());
    }

    @Test
    public void photoFromTheCameraIsAdded() throws Exception {
        // With no photos, the add tile is at position 0.
        AddSignupShareActivity add = open();
        ((GridView) add.findViewById(R.id.gvResource)).performItemClick(null, 0, 0);
        CircleTesting.popup().findViewById(R.id.btn_cameia).performClick();
        // Robolectric does not run the camera app; the test takes the capture intent the screen
        // started.
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A seed picture is written to the screen's EXTRA_OUTPUT path, so the file exists when the
        // result arrives.
        Files.write(Paths.get(output.getPath()), Files.readAllBytes(Paths.get("stubs/backend/files/seed/pic.png")));
        // The result carries no data, so the screen has to use the output path it chose itself.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // One camera photo plus the add tile; the photo is item 0 and is held as a plain path
        // string.
        assertEquals(2, tiles(add));
        assertEquals(new File(output.getPath()).getPath(),
                ((GridView) add.findViewById(R.id.gvResource)).getAdapter().getItem(0));
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void wordsAndAPhotoAreNeeded() {
        AddSignupShareActivity add = open();
        // With empty text the description check fires first, before any check on photos.
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写描述", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.etcontent)).setText("没有照片");
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // Neither failed check closes the screen, and the share table still holds only its one
        // seeded row.
        assertFalse(add.isFinishing());
        assertEquals(1, Backend.store().rows("share").size());
    }

    @Test
    public void wordsOverFiftyAreCut() {
        AddSignupShareActivity add = open();
        StringBuilder text = new StringBuilder();
        // Fifty-one characters are one over the limit; setText alone triggers the cut, with no
        // click needed.
        for (int i = 0; i < 51; i++) {
            text.append('字');
        }
        ((EditText) add.findViewById(R.id.etcontent)).setText(text);

        assertEquals("超出50字，已截取！", ShadowToast.getTextOfLatestToast());
        assertEquals(50, ((EditText) add.findViewById(R.id.etcontent)).getText().length());
    }

    @Test
    public void sessionGoneMeanwhileIsToldAndNothingStored() throws Exception {
        Gallery.pictures(1);
        AddSignupShareActivity add = open();
        pick(add, 0);
        ((EditText) add.findViewById(R.id.etcontent)).setText("小明跑了第一");
        // The session is cleared after the photos are picked, so only the submit request meets the
        // expired login.
        Backend.store().rows("session").clear();
        add.findViewById(R.id.btnOk).performClick();

        // The expired-login toast appears, the screen stays open and no share row is added.
        AppTest.until("the answer", () -> AppTest.toasted(add, "登录已失效，请重新登录"));
        assertFalse(add.isFinishing());
        assertEquals(1, Backend.store().rows("share").size());
    }
}
