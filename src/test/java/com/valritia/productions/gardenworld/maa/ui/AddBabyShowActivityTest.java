/*
 * Tests the baby-show posting screen, which is built directly after login before each test. pick()
 * opens the gallery picker from the grid's last tile, ticks pictures and returns the picker's
 * result to the screen; fill() sets the text, weight and height. The tests check that a post
 * reports a background upload, finishes the screen and later stores an entry whose photo paths the
 * file server serves, and how the open flag is stored. They also check the refusals for a missing
 * photo, a weight or height out of range or with decimals, and an expired session; the refusal
 * tests expect the diary table to still hold three rows.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.popup;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.returnResult;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.toast;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Posting a baby-show entry (成长记录): photos picked from the phone's gallery, a few words, weight and
 * height, public or not; the photos go to the upload server, then the entry is stored. Nothing in the
 * app starts this screen: it is opened by its intent, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBabyShowActivityTest {

    /**
     * The screen under test, rebuilt for every test in setUp.
     */
    private AddBabyShowActivity add;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        // Login comes first; the stored entry is later expected under accId 1001 with that
        // parent's name.
        add = Robolectric.buildActivity(AddBabyShowActivity.class).setup().get();
    }

    /** The add tile, "相册", the gallery's pictures at the positions, "确定". */
    private void pick(int... positions) {
        GridView tiles = (GridView) add.findViewById(R.id.gridView1);
        // The add tile is the grid's last item, so its position is the count minus one; with no
        // photos yet, that is position 0.
        tiles.performItemClick(null, tiles.getAdapter().getCount() - 1, 0);
        popup().findViewById(R.id.btn_photo).performClick();
        ImgGridViewCheckActivity picker = AppTest.next(add, ImgGridViewCheckActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        for (int position : positions) {
            // Each picture is clicked with its own adapter view, and both its position and its id
            // are the picture index.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        // Calling sendfiles directly, then handing the picker's result back to the add screen,
        // puts the picked paths into the grid.
        picker.sendfiles(null);
        returnResult(add, picker);
    }

    private void fill(String content, String weight, String height) {
        ((EditText) add.findViewById(R.id.tvcontent)).setText(content);
        ((EditText) add.findViewById(R.id.etWeight)).setText(weight);
        ((EditText) add.findViewById(R.id.etHeight)).setText(height);
    }

    @Test
    public void anEntryWithPhotosIsPostedAndStored() throws Exception {
        BabyShowTesting.pictures(3);
        pick(0, 2);
        // Two picked photos plus the add tile make three grid items.
        assertEquals(3, ((GridView) add.findViewById(R.id.gridView1)).getAdapter().getCount());
        fill("第一次自己穿鞋", "18", "105");
        add.findViewById(R.id.btnOk).performClick();

        // The toast and the finishing screen follow straight from the click; the upload runs
        // afterwards, which is why 发布成功 has to be awaited.
        assertEquals("正在后台进行上传处理...", toast());
        assertTrue(add.isFinishing());
        untilToast("发布成功");
        JSONObject entry = Backend.store().find("diary", "content", "第一次自己穿鞋");
        assertEquals("1001", entry.getString("accId"));
        assertEquals("小明妈妈", entry.getString("parentName"));
        assertEquals("18", entry.getString("weight"));
        assertEquals("105", entry.getString("height"));
        // With the box untouched the entry is stored as open (1); the next test ticks the box and
        // gets 0.
        assertEquals("1", entry.getString("isOpen"));
        JSONArray photos = entry.getJSONArray("diaryResources");
        assertEquals(2, photos.size());
        for (int i = 0; i < photos.size(); i++) {
            String path = photos.getJSONObject(i).getString("url");
            assertTrue(path, path.startsWith("client/maa/babyshow/"));
            // Each stored path must be fetchable from the download address with a non-empty body,
            // which shows the file was uploaded and not just named.
            assertTrue(path, BabyShowTesting.served(UrlConstants.DOWNLOAD_IMG + path).length > 0);
        }
        // The first photo's path also becomes the entry's default image.
        assertEquals(photos.getJSONObject(0).getString("url"), entry.getString("defaultImg"));
    }

    @Test
    public void aTickedBoxKeepsTheEntryToOneself() throws Exception {
        BabyShowTesting.pictures(1);
        pick(0);
        fill("只给自己看", "", "");
        CheckBox open = (CheckBox) add.findViewById(R.id.ckOpen);
        open.performClick();
        assertTrue(open.isChecked());
        add.findViewById(R.id.btnOk).performClick();

        untilToast("发布成功");
        assertEquals("0", Backend.store().find("diary", "content", "只给自己看").getString("isOpen"));
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void anEntryNeedsAPhoto() {
        fill("没有照片", "18", "105");
        add.findViewById(R.id.btnOk).performClick();

        // Checked before any upload: the toast shows at once and the screen stays open.
        assertEquals("请添加宝宝可爱的照片", toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void weightAndHeightMustBeFromOneToAThousand() throws Exception {
        BabyShowTesting.pictures(1);
        pick(0);
        // Weight 0 is below the accepted range; the second attempt's height of 1001 is above it.
        fill("体重不对", "0", "105");
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("体重填写有误，请重新填写", toast());

        // Weight is back to a valid 18, so the height check is the one that fails here.
        fill("身高不对", "18", "1001");
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("身高填写有误，请重新填写", toast());
        assertFalse(add.isFinishing());
        assertEquals(3, Backend.store().rows("diary").size());
    }

    @Test
    public void aWeightWithDecimalsIsRefused() throws Exception {
        BabyShowTesting.pictures(1);
        pick(0);
        // the weight field takes a decimal point
        fill("体重带小数", "18.5", "105");
        // 18.5 gets the same message as an out-of-range weight, so only a whole number passes.
        add.findViewById(R.id.btnOk).performClick();

        assertEquals("体重填写有误，请重新填写", toast());
        assertFalse(add.isFinishing());
        assertEquals(3, Backend.store().rows("diary").size());
    }

    @Test
    public void anExpiredSessionFailsThePost() throws Exception {
        BabyShowTesting.pictures(1);
        pick(0);
        fill("登录过期了", "", "");
        // the session ended meanwhile (logged in on another phone)
        Backend.store().rows("session").clear();
        // The session rows are cleared after picking, so the failure comes from the later request
        // and its toast has to be awaited.
        add.findViewById(R.id.btnOk).performClick();

        untilToast("失败，未能发布成功！");
        assertEquals(3, Backend.store().rows("diary").size());
    }
}
