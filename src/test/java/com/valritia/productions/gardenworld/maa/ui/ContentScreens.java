package com.valritia.productions.gardenworld.maa.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * What the tests of the teaching content, the stories and the parenting articles share: reaching
 * them from the main screen as its user does, and reading and tapping their lists.
 */
final class ContentScreens {

    private ContentScreens() {
    }

    /** Taps a function icon of the school tab on its third page (the 17th to 24th function of the nursery). */
    static void openFunction(MainActivity main, int iconId) {
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        ViewPager pages = (ViewPager) school.findViewById(R.id.viewpager);
        AppTest.until("the functions", () -> pages.getAdapter() != null);
        pages.setCurrentItem(2, false);
        AppTest.until("the icon", () -> {
            View icon = school.findViewById(iconId);
            return icon != null && icon.hasOnClickListeners();
        });
        school.findViewById(iconId).performClick();
    }

    /** The discovery screen, opened by its icon on the school tab. */
    static DiscoveryActivity discovery(MainActivity main) {
        View school = main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02").getView();
        school.findViewById(R.id.ivDis).performClick();
        return AppTest.next(main, DiscoveryActivity.class);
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

    /** Taps a row of a list (its headers included). */
    static void click(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Taps the back button of a screen's title bar (the first view of the bar that holds the title). */
    static void back(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.tvTitle).getParent()).getChildAt(0).performClick();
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

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
