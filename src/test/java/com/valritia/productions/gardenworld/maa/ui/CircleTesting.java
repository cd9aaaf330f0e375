package com.valritia.productions.gardenworld.maa.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * What the class circle, community and parent-child activity (亲子活动) tests share: the way from the
 * main screen to the circle and community screens, the rows a list shows, the popups, the result of a
 * started screen.
 */
final class CircleTesting {

    private CircleTesting() {
    }

    /** Logs in as 小明妈妈 and opens the class circle from its button on the school tab. */
    static FriendCircleActivity openFeed() {
        MainActivity main = AppTest.login("13800000001", "123456");
        AppTest.until("the school tab's buttons", () -> main.findViewById(R.id.iv06) != null
                && main.findViewById(R.id.iv06).getVisibility() == View.VISIBLE);
        // The class circle is given the count of new posts that the red dots read from the server.
        AppTest.until("the school tab's red dots", () -> badgeShown(main.getWindow().getDecorView()));
        main.findViewById(R.id.iv06).performClick();
        FriendCircleActivity feed = AppTest.next(main, FriendCircleActivity.class);
        AppTest.until("the feed", () -> !rows(feed, R.id.listView).isEmpty()
                || feed.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        return feed;
    }

    private static boolean badgeShown(View view) {
        if ((view.getId() >>> 24) == 0x7f && view.isShown() && view.getResources().getResourceEntryName(view.getId()).startsWith("tvFlag")) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (badgeShown(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs in and opens the parents' community (亲宝圈) from its button on the garden tab. */
    static CommunityCateActivity openCommunity(String phone) {
        MainActivity main = AppTest.login(phone, "123456");
        android.widget.TabHost tabs = (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(1).performClick();
        AppTest.until("the garden tab", () -> main.findViewById(R.id.layQbq) != null && main.findViewById(R.id.layQbq).isShown());
        main.findViewById(R.id.layQbq).performClick();
        CommunityCateActivity categories = AppTest.next(main, CommunityCateActivity.class);
        AppTest.until("the categories", () -> !rows(categories, R.id.lsCate).isEmpty());
        return categories;
    }

    /** The community's category at the position, and its posts. */
    static CommunityActivity openCategory(CommunityCateActivity categories, int position) {
        View row = rows(categories, R.id.lsCate).get(position);
        android.widget.ListView list = (android.widget.ListView) categories.findViewById(R.id.lsCate);
        list.performItemClick(row, position, position);
        CommunityActivity posts = AppTest.next(categories, CommunityActivity.class);
        AppTest.until("the posts", () -> !rows(posts, R.id.listView).isEmpty());
        return posts;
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

    /** The row whose text view shows the text. */
    static View row(Activity activity, int listId, int textId, String text) {
        for (View row : rows(activity, listId)) {
            TextView view = (TextView) row.findViewById(textId);
            if (view != null && view.isShown() && text.contentEquals(view.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the list's footer ("load more"), as the user does at the end of the list. */
    static void loadMore(Activity activity, int listId) {
        rows(activity, listId);
        activity.findViewById(listId).findViewById(R.id.xlistview_footer_content).performClick();
    }

    /** Pulls the top of the list down and lets go, as the user refreshes it. */
    static void pullToRefresh(Activity activity, int listId) {
        rows(activity, listId);
        View list = activity.findViewById(listId);
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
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

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
