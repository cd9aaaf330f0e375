package com.valritia.productions.gardenworld.maa.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.robolectric.shadows.ShadowToast;

/**
 * What the tests of the picture-book library, the videos and the school's pages share: the school
 * tab's function icons, reading and tapping lists, and the screen a screen starts.
 */
final class LibraryAndVideoScreens {

    private static final int[] ICONS = {R.id.iv01, R.id.iv02, R.id.iv03, R.id.iv04, R.id.iv05, R.id.iv06,
            R.id.iv07, R.id.iv08, R.id.iv09, R.id.iv10, R.id.iv11, R.id.iv12, R.id.iv13, R.id.iv14, R.id.iv15,
            R.id.iv16, R.id.iv17, R.id.iv18, R.id.iv19, R.id.iv20, R.id.iv21, R.id.iv22, R.id.iv23, R.id.iv24};

    private LibraryAndVideoScreens() {
    }

    /** Taps the function icon at a position of the school tab's grid (eight a page), as listed for the nursery. */
    static void openFunction(MainActivity main, int position) {
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        ViewPager pages = (ViewPager) school.findViewById(R.id.viewpager);
        AppTest.until("the functions", () -> pages.getAdapter() != null);
        pages.setCurrentItem(position / 8, false);
        shadowOf(Looper.getMainLooper()).idle();
        AppTest.until("the icon", () -> {
            View icon = school.findViewById(ICONS[position]);
            return icon != null && icon.hasOnClickListeners();
        });
        school.findViewById(ICONS[position]).performClick();
    }

    /** Switches to the garden tab and taps one of its entries. */
    static void openGardenEntry(MainActivity main, int entryId) {
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(1).performClick();
        AppTest.until("the garden tab", () -> {
            android.support.v4.app.Fragment garden = main.getSupportFragmentManager().findFragmentByTag("TAB_GARDEN");
            return garden != null && garden.getView() != null && garden.getView().findViewById(entryId) != null;
        });
        main.getSupportFragmentManager().findFragmentByTag("TAB_GARDEN").getView().findViewById(entryId).performClick();
    }

    /** The rows of a list or grid, without the header and footer of a pull-to-refresh list. */
    static int rows(AdapterView<?> list) {
        Object adapter = list.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
                : list.getAdapter().getCount();
    }

    /** The view of a position of a list (its headers included), as the list shows it. */
    static View row(AbsListView list, int position) {
        return ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    /** A text of the row at a position of the list (its headers included). */
    static String text(AbsListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a row of a list (its headers included), as its user does. */
    static void click(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Long-presses a row of a list. */
    static void longClick(AbsListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
    }

    /** Pulls a pull-to-refresh list down from its top and lets it go. */
    static void pullToRefresh(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    /** Taps "more" at the foot of a pull-to-refresh list. */
    static void loadMore(ListView list) {
        list.findViewById(R.id.xlistview_footer_content).performClick();
    }

    /** Waits until the toast with this text is shown. */
    static void toast(String text) {
        AppTest.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen the activity starts next, without creating it. */
    static Intent started(Activity from) {
        final Intent[] started = new Intent[1];
        AppTest.until("a screen to be started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Lets the requests still under way answer. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        AppTest.until("a while", () -> System.currentTimeMillis() > end);
    }
}
