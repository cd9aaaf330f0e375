/*
 * Exercises the add-photo screen: picking one gallery picture through a popup and a single picker,
 * writing a note and sending it. The test then checks the stored grow_photo row, the file server
 * and the refreshed album. setUp creates two gallery pictures and logs in before any screen opens.
 * The static helpers returnTo, served and pickPicture are shared with other tests; pickPicture
 * uses returnTo to hand the picker's result back through the shadow's receiveResult. The grid
 * holds a tile for each picked picture and a trailing add tile, so its count is one more than the
 * number of pictures.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Gallery;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 成长相册 - 添加: one picture from the gallery with a note, uploaded and saved to the child's album.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordPhotoAddActivityTest {

    /**
     * Paths of the gallery pictures; the preview test expects the first one as the editor's file
     * URL.
     */
    private List<String> gallery;

    @Before
    public void setUp() {
        AppTest.backend();
        gallery = Gallery.pictures(2);
        AppTest.login("13800000001", "123456");
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void returnTo(Activity caller, Activity finished) {
        // The finished screen must have called finish. Its result code and data go to the caller's
        // onActivityResult, and its own starting intent identifies the original request.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The answer of the file server for a path it was given. */
    static int served(String path) {
        try {
            // Opens a real connection to the download base plus the path and returns the HTTP
            // status, for example 200 when the file exists. An I/O error fails the test as
            // IllegalStateException.
            return ((HttpURLConnection) new URL(UrlConstants.DOWNLOAD_IMG + path).openConnection()).getResponseCode();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static GridView grid(Activity add) {
        GridView grid = (GridView) add.findViewById(R.id.gridView1);
        // Waits until every adapter item has a laid-out child, so that getChildAt works for any
        // position.
        AppTest.until("the grid", () -> grid.getChildCount() == grid.getCount());
        return grid;
    }

    /** Taps the add tile, 从相册 in its popup, and picks that picture of the gallery. */
    static void pickPicture(Activity add, int position) {
        GridView grid = grid(add);
        // The add tile is the last item, at count - 1; tapping it shows the popup, whose photo
        // button starts the picker.
        grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        ImgSingleCheckActivity picker = AppTest.next(add, ImgSingleCheckActivity.class);
        PickedPictures.pick(picker, position);
        returnTo(add, picker);
    }

    private static GrowRecordPhotoAddActivity open() {
        return Robolectric.buildActivity(GrowRecordPhotoAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GrowRecordPhotoAddActivity.class)).setup().get();
    }

    @Test
    public void addsAPictureWithItsNoteToTheAlbum() {
        // The add screen is reached from the album, so that its result can be returned there and
        // the album's reload checked.
        GrowRecordPhotoActivity photos = GrowRecordPhotoActivityTest.open();
        AppTest.until("the album", () -> GrowRecordPhotoActivityTest.rows(photos).size() == 1);
        photos.findViewById(R.id.layNewmail).performClick();
        GrowRecordPhotoAddActivity add = AppTest.next(photos, GrowRecordPhotoAddActivity.class);

        pickPicture(add, 1);
        // One picked picture plus the add tile gives a count of 2.
        assertEquals(2, grid(add).getCount());
        ((EditText) add.findViewById(R.id.tvcontent)).setText("第一次自己穿衣服");
        add.findViewById(R.id.btnOk).performClick();
        // The upload is asynchronous; success needs both the screen finishing and the 添加成功 toast.
        AppTest.until("the upload", () -> add.isFinishing() && "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        List<JSONObject> rows = Backend.store().rows("grow_photo");
        // The newest row is the last one in the table.
        JSONObject saved = rows.get(rows.size() - 1);
        assertEquals("第一次自己穿衣服", saved.getString("note"));
        assertEquals("5001", saved.getString("childid"));
        // The message argument shows the actual path on failure; the picture must be stored under
        // client/ with a .jpg name.
        assertTrue(saved.getString("img"), saved.getString("img").matches("client/.+\\.jpg"));
        assertEquals(GrowRecordPhotoActivityTest.daysAgo(0), saved.getString("crdate"));
        // The stored path must also be served by the file server.
        assertEquals(200, served(saved.getString("img")));

        // Returning the result makes the album reload. The test waits for today's date on the
        // first row, then expects exactly one row with one photo, since the album shows one date
        // per page.
        returnTo(photos, add);
        AppTest.until("the album again", () -> GrowRecordPhotoActivityTest.rows(photos).size() == 1
                && GrowRecordPhotoActivityTest.rows(photos).get(0).startsWith(GrowRecordPhotoActivityTest.daysAgo(0)));
        assertEquals(Arrays.asList(GrowRecordPhotoActivityTest.daysAgo(0) + " x1"), GrowRecordPhotoActivityTest.rows(photos));
    }

    @Test
    public void pictureIsNeeded() {
        GrowRecordPhotoAddActivity add = open();
        ((EditText) add.findViewById(R.id.tvcontent)).setText("第一次自己穿衣服");
        add.findViewById(R.id.btnOk).performClick();
        // With no picture picked, the send is refused with a toast and the screen stays open.
        assertEquals("请先选择儿童照片", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void noteIsNeeded() {
        GrowRecordPhotoAddActivity add = open();
        pickPicture(add, 0);
        ((EditText) add.findViewById(R.id.tvcontent)).setText("  ");
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("请添加描述", ShadowToast.getTextOfLatestToast());
        // The backend holds three grow_photo rows, so a count of three means the refused send
        // stored nothing.
        assertEquals(3, Backend.store().rows("grow_photo").size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aSendRefusedWithoutNetworkKeepsThePicture() {
        GrowRecordPhotoAddActivity add = open();
        pickPicture(add, 0);
        ((EditText) add.findViewById(R.id.tvcontent)).setText("第一次自己穿衣服");
        ConnectivityManager connectivity = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screen's connectivity check fail before anything
        // is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());

        // A second tap is refused the same way, and the table still has three rows.
        add.findViewById(R.id.btnOk).performClick();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Backend.store().rows("grow_photo").size());
    }

    @Test
    public void onlyOnePicture() {
        GrowRecordPhotoAddActivity add = open();
        pickPicture(add, 0);
        GridView grid = grid(add);
        // After one pick, position 1 is the add tile; tapping it refuses a second picture and the
        // grid keeps its count of 2.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals("最多选择一张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getCount());
    }

    @Test
    public void pictureCanBeViewedAndDropped() {
        GrowRecordPhotoAddActivity add = open();
        pickPicture(add, 0);
        GridView grid = grid(add);
        // Tapping the picture tile opens the single-image editor with that gallery picture's file
        // URL.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ImageSingleEditActivity preview = AppTest.next(add, ImageSingleEditActivity.class);
        assertEquals("file:/" + gallery.get(0), preview.getIntent().getStringExtra("imgMainUrl"));
        ((CheckBox) preview.findViewById(R.id.cBox)).setChecked(false);
        PickedPictures.button(preview.getWindow().getDecorView(), "确定").performClick();
        returnTo(add, preview);
        assertEquals(1, grid(add).getCount());
    }
}
