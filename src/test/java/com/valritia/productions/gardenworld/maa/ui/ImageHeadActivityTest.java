/*
 * Each test opens the avatar picker from a screen that another test class provides, picks the
 * single gallery picture through pickAndConfirm, and waits for the picker to finish. It then reads
 * the stored path from the backend's table, requests that path from the download URL to show the
 * file was kept, and compares it with the path the application holds. The child test also checks
 * that my own avatar keeps its seeded value. A cleared session table makes the picker show a
 * failure toast, stay open and leave the avatar unchanged.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Gallery;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * An avatar from the phone's gallery, for me (from my profile) or for a child (from the child's
 * page): the picture is uploaded to the upload server and the account or child keeps its path.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageHeadActivityTest {

    /** The picture of the phone's gallery. */
    private String picture;

    @Before
    public void setUp() {
        AppTest.backend();
        // Only one gallery picture exists, so pickAndConfirm can expect a count of 1 and tap
        // position 0; its path is kept to check the result intent.
        picture = Gallery.pictures(1).get(0);
    }

    /** Taps the gallery's first picture, then OK. */
    static void pickAndConfirm(ImageHeadActivity head) {
        GridView grid = (GridView) head.findViewById(R.id.gridView1);
        // Fails early if the gallery holds pictures other than the one from setUp.
        assertEquals(1, grid.getAdapter().getCount());
        // The click goes to a row view built by the adapter, so the row's own click listener does
        // the picking, not the grid's item listener.
        grid.getAdapter().getView(0, null, grid).performClick();
        // The OK button is shown only after a pick, so its visibility is polled before it is
        // tapped.
        AppTest.until("the OK button", () -> head.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
        head.findViewById(R.id.btnOk).performClick();
    }

    /** The answer of the file server for the path (200: the upload is stored there). */
    static int download(String path) throws IOException {
        // Appends the stored relative path to the download base, for example a path starting with
        // client/maa/head/; only the status code is read, never the body.
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstants.DOWNLOAD_IMG + path).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            // Disconnecting in finally releases the connection even when getResponseCode throws.
            connection.disconnect();
        }
    }

    @Test
    public void aGalleryPictureBecomesMyAvatar() throws IOException {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        info.findViewById(R.id.ivHead).performClick();
        ImageHeadActivity head = AppTest.next(info, ImageHeadActivity.class);
        pickAndConfirm(head);
        // The upload runs in the background and the picker finishes after it, so isFinishing marks
        // that it has completed.
        AppTest.until("the upload", head::isFinishing);

        String img = Backend.store().find("account", "acc_id", "1001").getString("img");
        // The path is passed as the message, so a failure shows the stored value.
        assertTrue(img, img.startsWith("client/maa/head/") && img.endsWith(".jpg"));
        assertEquals(200, download(img));
        assertEquals(img, BaseApplication.getInstance().getUserImg());
        assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
        // The result carries the local gallery path, which ends with the picked picture's path,
        // not the server path.
        assertTrue(shadowOf(head).getResultIntent().getStringExtra("img").endsWith(picture));
    }

    @Test
    public void aGalleryPictureBecomesTheChildsPhoto() throws IOException {
        ChildInfoActivity child = ChildInfoActivityTest.child();
        child.findViewById(R.id.ivHead).performClick();
        ImageHeadActivity head = AppTest.next(child, ImageHeadActivity.class);
        pickAndConfirm(head);
        AppTest.until("the upload", head::isFinishing);

        String img = Backend.store().find("child", "child_id", "5001").getString("child_img");
        assertTrue(img, img.startsWith("client/maa/head/"));
        assertEquals(200, download(img));
        assertEquals(img, BaseApplication.getInstance().getChild("5001").getChildImg());
        // The child upload must leave the account's own seeded avatar untouched.
        assertEquals("seed/head.png", Backend.store().find("account", "acc_id", "1001").getString("img"));
    }

    @Test
    public void anEndedSessionKeepsTheOldAvatar() {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        info.findViewById(R.id.ivHead).performClick();
        ImageHeadActivity head = AppTest.next(info, ImageHeadActivity.class);
        // The sessions are cleared after the picker has opened, so only the upload request meets
        // the ended session.
        Backend.store().rows("session").clear();
        pickAndConfirm(head);
        AppTest.until("the failure", () -> "头像设置失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the failure, so the user can try again.
        assertTrue(!head.isFinishing());
        assertEquals("seed/head.png", Backend.store().find("account", "acc_id", "1001").getString("img"));
    }
}
