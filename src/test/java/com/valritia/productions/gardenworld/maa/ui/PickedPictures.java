package com.valritia.productions.gardenworld.maa.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's gallery for the picture pickers of these tests: pictures made for the test, listed by a
 * media provider as the system's is (the path in MediaStore's DATA column, newest first).
 */
final class PickedPictures {

    private PickedPictures() {
    }

    /** Puts that many pictures in the gallery and answers their paths, newest first. */
    static List<String> inGallery(int count) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
        dir.mkdirs();
        final List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "IMG_" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            paths.add(file.getAbsolutePath());
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                for (String path : paths) {
                    cursor.addRow(new Object[] {path});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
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
        });
        return paths;
    }

    /** Taps the pictures at these positions in the open picker, then its 完成 button. */
    static void pick(ImgSingleCheckActivity picker, int... positions) {
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        AppTest.until("the gallery", () -> grid.getChildCount() > 0);
        for (int position : positions) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        button(picker.getWindow().getDecorView(), picker.getString(R.string.img_gridview_check_activity_text2)).performClick();
    }

    /** The button of the screen with that text. */
    static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
