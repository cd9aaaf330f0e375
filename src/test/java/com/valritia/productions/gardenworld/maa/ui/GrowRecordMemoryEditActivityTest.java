/*
 * Opens the moment editor for the first photo of page 春游 with the extras the moments screen
 * passes. The tests then change the note, replace the photo or clear the note, and check the
 * grow_memory row for control m1 and the result handed back. Photo replacement runs through a
 * confirm dialog, a popup, the gallery picker and the picker's result returned by a helper. setUp
 * places two gallery pictures so that position 0 or 1 can be picked.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 编辑活动: one activity moment's note, and its photo replaced by one from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordMemoryEditActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        // Two gallery pictures are placed before login so the single-picture picker has something
        // to list.
        Gallery.pictures(2);
        AppTest.login("13800000001", "123456");
    }

    /** Opened as the moments screen opens it for the first photo of page 春游. */
    private static GrowRecordMemoryEditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrowRecordMemoryEditActivity.class)
                .putExtra("mainid", "9551").putExtra("pageid", "1").putExtra("ctrlid", "m1")
                .putExtra("imgNote", "在公园里放风筝").putExtra("textctrlid", "t1").putExtra("imgUrl", "seed/pic.png");
        return Robolectric.buildActivity(GrowRecordMemoryEditActivity.class, intent).setup().get();
    }

    /**
     * Reads the moment row from the store on each call, so checks see the latest write.
     */
    private static JSONObject moment() {
        return Backend.store().find("grow_memory", "ctrlid", "m1");
    }

    /** Taps the add tile and confirms 确认替换掉原照片, then picks that picture of the gallery. */
    private static void replacePhoto(GrowRecordMemoryEditActivity edit, int position) {
        GridView grid = (GridView) edit.findViewById(R.id.gridView1);
        // Before any replacement the grid shows a single tile.
        AppTest.until("the grid", () -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认替换掉原照片？", ((TextView) confirm.findViewById(R.id.tvContent)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        // Confirming must dismiss the dialog before the photo option is chosen.
        assertFalse(confirm.isShowing());
        // The photo option is found in the latest popup window Robolectric recorded for the
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
        ImgSingleCheckActivity picker = AppTest.next(edit, ImgSingleCheckActivity.class);
        PickedPictures.pick(picker, position);
        // The picker's result is returned to the editor, after which the grid is checked for the
        // picked photo.
        GrowRecordPhotoAddActivityTest.returnTo(edit, picker);
    }

    @Test
    public void changesTheNote() {
        GrowRecordMemoryEditActivity edit = open();
        assertEquals("在公园里放风筝", ((EditText) edit.findViewById(R.id.tvcontent)).getText().toString());
        ((EditText) edit.findViewById(R.id.tvcontent)).setText("在公园里放大风筝");
        edit.findViewById(R.id.btnOk).performClick();
        AppTest.until("the save", edit::isFinishing);

        // A changed note is saved with the image path untouched, and the result intent carries the
        // new note under imgNote with RESULT_OK.
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("在公园里放大风筝", moment().getString("textvalue"));
        assertEquals("seed/pic.png", moment().getString("value"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("在公园里放大风筝", shadowOf(edit).getResultIntent().getStringExtra("imgNote"));
    }

    @Test
    public void unchangedNoteIsNotSent() {
        GrowRecordMemoryEditActivity edit = open();
        // With the note left as opened, the save is refused with a toast and the screen stays
        // open.
        edit.findViewById(R.id.btnOk).performClick();
        assertEquals("未更改描述，无需编辑", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void replacesThePhoto() {
        GrowRecordMemoryEditActivity edit = open();
        replacePhoto(edit, 1);
        // After a replacement the grid holds two entries instead of one.
        assertEquals(2, ((GridView) edit.findViewById(R.id.gridView1)).getCount());
        edit.findViewById(R.id.btnOk).performClick();
        // Waits for both the finish and a stored path that differs from the original.
        AppTest.until("the upload", () -> edit.isFinishing() && !"seed/pic.png".equals(moment().getString("value")));

        String img = moment().getString("value");
        // The new path must start with client/ and end in .jpg; passing img as the message shows
        // the actual path if the match fails.
        assertTrue(img, img.matches("client/.+\\.jpg"));
        // GrowRecordPhotoAddActivityTest.served must report 200 for the new path.
        assertEquals(200, GrowRecordPhotoAddActivityTest.served(img));
        // The note stays as opened when only the photo changes.
        assertEquals("在公园里放风筝", moment().getString("textvalue"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result carries the new path under imgUrl.
        assertEquals(img, shadowOf(edit).getResultIntent().getStringExtra("imgUrl"));
    }

    @Test
    public void newPhotoNeedsANote() {
        GrowRecordMemoryEditActivity edit = open();
        replacePhoto(edit, 0);
        ((EditText) edit.findViewById(R.id.tvcontent)).setText("");
        edit.findViewById(R.id.btnOk).performClick();
        // The refusal is a toast; the stored image path keeps its original value and the screen
        // stays open.
        assertEquals("请添加描述", ShadowToast.getTextOfLatestToast());
        assertEquals("seed/pic.png", moment().getString("value"));
        assertFalse(edit.isFinishing());
    }
}
