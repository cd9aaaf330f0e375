package com.valritia.productions.gardenworld.maa.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import backend.Backend;

/**
 * What the tests of the parent-child activities (亲子活动) share: the way from the main screen to an
 * activity, the rows a list shows, the popup shown last, a sign-up made before the test, the phone's
 * gallery.
 */
final class SignupTesting {

    private SignupTesting() {
    }

    /** Logs in and taps the school tab's 亲子活动 icon (function 1015, the 14th of nursery 2001). */
    static BabySignupActivity openList(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        AppTest.until("the school tab's functions", () -> {
            View icon = school.findViewById(R.id.iv14);
            return icon != null && icon.hasOnClickListeners();
        });
        school.findViewById(R.id.iv14).performClick();
        BabySignupActivity list = AppTest.next(main, BabySignupActivity.class);
        AppTest.until("the activities", () -> rows(list, R.id.list_consult).size() == 3);
        return list;
    }

    /** The activity of the list's row (0 the newest: 亲子运动会, 1 农场采摘一日游, 2 绘本礼盒团购), and its shares. */
    static BabysingupContentActivity openActivity(BabySignupActivity list, int row) {
        ListView listView = (ListView) list.findViewById(R.id.list_consult);
        listView.performItemClick(rows(list, R.id.list_consult).get(row), row + 1, 0);
        BabysingupContentActivity activity = AppTest.next(list, BabysingupContentActivity.class);
        AppTest.until("the shares", () -> !rows(activity, R.id.lsMain).isEmpty());
        return activity;
    }

    /** Logs in as 小明妈妈 and opens the activity of the row. */
    static BabysingupContentActivity openActivity(int row) {
        return openActivity(openList("13800000001"), row);
    }

    /** 小明妈妈 signed up for the activity before the test (free, or paid). */
    static void signedUp(String mainid, String paystatenote) {
        JSONObject row = new JSONObject(true);
        row.put("id", "88" + mainid);
        row.put("acc_id", "1001");
        row.put("mainid", mainid);
        row.put("parentnum", "2");
        row.put("parentname", "小明妈妈");
        row.put("phone", "13800000001");
        row.put("tradeno", "0601090000123");
        row.put("payamt", "160.0");
        row.put("paystatenote", paystatenote);
        row.put("createtime", "2016-06-01 09:00:0" + mainid.charAt(3));
        Backend.store().insert("signup", row);
    }

    /** The rows the list shows now (header and footer left out), laid out on a tall screen. */
    static List<View> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Pulls the top of the list down and lets go, as the user refreshes it. */
    static void pullToRefresh(Activity activity, int listId) {
        rows(activity, listId);
        View list = activity.findViewById(listId);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** The content of the popup shown last. */
    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Hands the result the started screen finished with back to the screen that started it. */
    static void returnResult(Activity from, Activity started) {
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    /** The phone's gallery: pictures made for the test, as MediaStore lists them. */
    static List<String> gallery(int count) throws IOException {
        File dir = Files.createTempDirectory("gallery").toFile();
        byte[] png = Files.readAllBytes(Paths.get("stubs/backend/files/seed/pic.png"));
        final List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".png");
            Files.write(file.toPath(), png);
            paths.add(file.getPath());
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
        });
        return paths;
    }
}
