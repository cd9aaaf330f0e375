package com.valritia.productions.gardenworld.maa.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.BabyShowActivity;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests of the baby show, the short videos and the recordings share: opening the screens as
 * their callers do, reading and tapping their lists, answering their dialogs and results.
 */
public final class BabyShowTesting {

    private BabyShowTesting() {
    }

    /** Logs in and opens 萌宝秀 as the garden tab's tile does (with the screen width). */
    public static BabyShowActivity openBabyShow(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        return Robolectric.buildActivity(BabyShowActivity.class, new Intent(main, BabyShowActivity.class)
                .putExtra("width", main.getResources().getDisplayMetrics().widthPixels)).setup().get();
    }

    /** The tab fragment of that class, once its view is up. */
    public static <T extends Fragment> T tab(FragmentActivity activity, Class<T> cls) {
        final Object[] found = new Object[1];
        AppTest.until(cls.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return cls.cast(found[0]);
    }

    /** Taps the title of a tab of the indicator bar, and answers its text. */
    public static String clickTab(Activity activity, int index) {
        TextView title = (TextView) ((ViewGroup) activity.findViewById(R.id.layIndicator)).getChildAt(index);
        title.performClick();
        return title.getText().toString();
    }

    /** The rows of a list or grid, without the header and footer of a pull-to-refresh list. */
    public static int rows(AdapterView<?> list) {
        Object adapter = list.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
                : list.getAdapter().getCount();
    }

    /** The view of a position of a list (its header included), as the list shows it. */
    public static View row(AbsListView list, int position) {
        return ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of a list (its header included). */
    public static void click(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Taps "more" at the foot of a pull-to-refresh list. */
    public static void loadMore(AbsListView list) {
        list.findViewById(R.id.xlistview_footer_content).performClick();
    }

    /** The confirm dialog on screen: its message, then its confirm button is tapped. */
    public static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
        dialog.findViewById(R.id.btnConfirm).performClick();
        return message;
    }

    /** Hands the result of a screen back to the screen (or fragment) that started it. */
    public static void returnResult(Activity from, Activity started) {
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast with that text. */
    public static void untilToast(String text) {
        AppTest.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
    /** The bytes the file server serves at that address (an uploaded file). */
    public static byte[] served(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (connection.getResponseCode() != 200) {
            return new byte[0];
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The content of the popup shown last. */
    public static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** The phone's gallery: pictures made for the test, as MediaStore lists them. */
    public static List<String> pictures(int count) throws IOException {
        Phone.pictures = files("photo", ".png", "stubs/backend/files/seed/pic.png", count);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Phone());
        return Phone.pictures;
    }

    /**
     * The phone's mp4 videos, made for the test, as MediaStore lists them; the phone's media framework
     * reads a frame of each (its thumbnail).
     */
    public static List<String> videos(int count) throws IOException {
        Phone.videos = files("VID_2016061" , ".mp4", "stubs/backend/files/seed/video.mp4", count);
        for (String path : Phone.videos) {
            filmed(path);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Phone());
        return Phone.videos;
    }

    /** What the media framework reads of a video the phone made at that path: its size, length, a frame. */
    public static void filmed(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(path, 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    private static List<String> files(String prefix, String suffix, String like, int count) throws IOException {
        File dir = Files.createTempDirectory("phone").toFile();
        byte[] bytes = Files.readAllBytes(Paths.get(like));
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, prefix + i + suffix);
            Files.write(file.toPath(), bytes);
            paths.add(file.getPath());
        }
        return paths;
    }

    /** MediaStore of the phone: its pictures and its videos. */
    public static class Phone extends ContentProvider {
        static List<String> pictures = new ArrayList<String>();
        static List<String> videos = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean video = uri.getPath().contains("/video/");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : video ? videos : pictures) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.MediaColumns.DISPLAY_NAME.equals(projection[i]) ? new File(path).getName() : path;
                }
                cursor.addRow(row);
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
}
