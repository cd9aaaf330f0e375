package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * An avatar from the phone's gallery, for me (from my profile) or for a child (from the child's
 * page): the picture is uploaded to the upload server and the account or child keeps its path.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageHeadActivityTest {

    /** The phone's gallery: one picture, at the path the test made. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        AppTest.backend();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Taps the gallery's first picture, then OK. */
    static void pickAndConfirm(ImageHeadActivity head) {
        GridView grid = (GridView) head.findViewById(R.id.gridView1);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        AppTest.until("the OK button", () -> head.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
        head.findViewById(R.id.btnOk).performClick();
    }

    /** The answer of the file server for the path (200: the upload is stored there). */
    static int download(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstants.DOWNLOAD_IMG + path).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void aGalleryPictureBecomesMyAvatar() throws IOException {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        info.findViewById(R.id.ivHead).performClick();
        ImageHeadActivity head = AppTest.next(info, ImageHeadActivity.class);
        pickAndConfirm(head);
        AppTest.until("the upload", head::isFinishing);

        String img = Backend.store().find("account", "acc_id", "1001").getString("img");
        assertTrue(img, img.startsWith("client/maa/head/") && img.endsWith(".jpg"));
        assertEquals(200, download(img));
        assertEquals(img, BaseApplication.getInstance().getUserImg());
        assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
        assertTrue(shadowOf(head).getResultIntent().getStringExtra("img").endsWith(Gallery.path));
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
        assertEquals("seed/head.png", Backend.store().find("account", "acc_id", "1001").getString("img"));
    }

    @Test
    public void anEndedSessionKeepsTheOldAvatar() {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        info.findViewById(R.id.ivHead).performClick();
        ImageHeadActivity head = AppTest.next(info, ImageHeadActivity.class);
        Backend.store().rows("session").clear();
        pickAndConfirm(head);
        AppTest.until("the failure", () -> "头像设置失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!head.isFinishing());
        assertEquals("seed/head.png", Backend.store().find("account", "acc_id", "1001").getString("img"));
    }
}
