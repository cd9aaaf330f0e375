/*
 * Provides a content provider under MediaStore's authority so the app's picture pickers find test
 * images. pictures writes count small JPEG files into the app's cache directory, keeps their paths
 * in a static list, then registers the provider. query answers every request with a single DATA
 * column of those paths, whatever uri, projection, selection or order it is given. The other
 * operations change nothing and return null or zero.
 */
package com.valritia.productions.gardenworld.maa.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's gallery for the picture pickers of the tests: pictures made for the test, listed by a
 * media provider as the system's is (the path in MediaStore's DATA column, newest first).
 */
public class Gallery extends ContentProvider {

    /**
     * Static because Robolectric creates the provider instance itself. Each pictures call replaces
     * the list rather than adding to it.
     */
    private static List<String> paths = new ArrayList<String>();

    /** Puts that many pictures (JPEG files) in the gallery and answers their paths, newest first. */
    public static List<String> pictures(int count) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
        dir.mkdirs();
        List<String> written = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Files are named by index, so a later call with the same count writes over the
            // earlier files.
            File file = new File(dir, "IMG_" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // The red part steps by 40 per index (0, 40, 80, …), so each picture differs from the
            // next.
            bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // A failed write stops the test instead of leaving a path to a file that was not
                // written.
                throw new IllegalStateException(e);
            }
            written.add(file.getAbsolutePath());
        }
        paths = written;
        // Registered after paths is set, so the first query already sees the new pictures.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return written;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Each row holds only a file path; the projection, selection and order arguments are
        // ignored.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        for (String path : paths) {
            cursor.addRow(new Object[] {path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
