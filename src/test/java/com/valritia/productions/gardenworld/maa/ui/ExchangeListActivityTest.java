/*
 * Drives the home-school topics list, which shows topics for the current child's nursery filtered
 * by a category spinner. open() starts it with the data the points screen sets and waits for rows;
 * list(), rows() and text() read the pull-to-refresh list around its header row. The tests cover
 * reaching the screen from the points task, querying by category, refreshing after an empty query,
 * a child whose nursery has no topics, and a query after loading more. The other Exchange tests
 * reuse these helpers.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.fragment.SchoolFragment_02;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The home-school topics by category, opened from the points tasks (the task the server names
 * with this screen).
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeListActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The topics screen as the points screen opens it, after a login. */
    static ExchangeListActivity open() {
        AppTest.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeListActivity.class);
        // This data value is what the points screen sets when it opens the topics screen.
        intent.setData(Uri.parse("INTERGRAL"));
        ExchangeListActivity list = Robolectric.buildActivity(ExchangeListActivity.class, intent).setup().get();
        AppTest.until("the topics", () -> rows(list) > 0);
        return list;
    }

    static ListView list(ExchangeListActivity activity) {
        return (ListView) activity.findViewById(R.id.pull_refresh_list);
    }

    static int rows(ExchangeListActivity activity) {
        // The list's adapter is a HeaderViewListAdapter, so the count is taken from the wrapped
        // adapter; the header row is not counted.
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
    }

    /** The text of a view of the row (0 the first topic). */
    static String text(ExchangeListActivity activity, int row, int id) {
        ListView list = list(activity);
        // Position 0 of the list is the header, so topic row n is at position n + 1.
        View view = list.getAdapter().getView(row + 1, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsTaskOpensTheTopics() {
        MainActivity main = AppTest.login("13800000001", "123456");
        SchoolFragment_02 school = (SchoolFragment_02) main.getSupportFragmentManager().findFragmentByTag("TAB_SCHOOL_02");
        school.getView().findViewById(R.id.ivUserleavel).performClick();
        IntergralManagerActivity points = AppTest.next(main, IntergralManagerActivity.class);
        ListView tasks = (ListView) points.findViewById(R.id.list_task);
        AppTest.until("the tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 4);
        // Position 3 is the fourth of the four tasks, the one the server links to this screen.
        tasks.performItemClick(null, 3, 0);

        ExchangeListActivity topics = AppTest.next(points, ExchangeListActivity.class);
        AppTest.until("the topics", () -> rows(topics) == 1);
        assertEquals("小明最近咳嗽", text(topics, 0, R.id.item_topic));
        assertEquals("请老师提醒小明多喝水。", text(topics, 0, R.id.item_content));
        assertEquals("接收人: 王老师", text(topics, 0, R.id.item_recerver));
    }

    /** Chooses the category at the position of the spinner. */
    private static void choose(ExchangeListActivity topics, int position, String name) {
        Spinner categories = (Spinner) topics.findViewById(R.id.topic_cate);
        // The four categories come from the server; selecting before they arrive would pick from
        // an empty spinner.
        AppTest.until("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
        categories.setSelection(position);
        // setSelection takes effect asynchronously, so the test waits until the chosen name is the
        // selected item.
        AppTest.until("the category chosen", () -> name.equals(categories.getSelectedItem().toString()));
    }

    @Test
    public void categoryQueryListsItsTopicsOnly() {
        ExchangeListActivity topics = open();
        choose(topics, 2, "安全");
        topics.findViewById(R.id.query).performClick();
        // The category chosen at index 2 has no topic, so the query toasts and the list is
        // emptied, not left as before.
        AppTest.until("no topic", () -> "满足条件的结果不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(topics));

        choose(topics, 1, "健康");
        topics.findViewById(R.id.query).performClick();
        AppTest.until("its topic", () -> rows(topics) == 1);
        assertEquals("小明最近咳嗽", text(topics, 0, R.id.item_topic));
    }

    @Test
    public void refreshAfterAnEmptyQueryListsTheTopicsAgain() {
        ExchangeListActivity topics = open();
        choose(topics, 2, "安全");
        topics.findViewById(R.id.query).performClick();
        AppTest.until("no topic", () -> AppTest.toasted(topics, "满足条件的结果不存在"));

        choose(topics, 1, "健康");
        // Refresh uses the category chosen now (index 1) rather than the one from the empty query,
        // so the list fills again.
        CircleTesting.pullToRefresh(topics, R.id.pull_refresh_list);
        // Either outcome ends the wait, so a missing topic fails the assertion below rather than
        // timing out.
        AppTest.until("the answer", () -> rows(topics) > 0 || AppTest.toasted(topics, "已经是最新数据"));
        assertEquals(1, rows(topics));
    }

    @Test
    public void topicsAreThoseOfTheChosenChildsNursery() {
        BaseApplication app = (BaseApplication) AppTest.login("13800000001", "123456").getApplication();
        // 小亮 chosen, as the child chooser sets it: nursery 2002 has no topic
        BaseApplication.setCurrentChild(app.getChildList().get(1));
        // Built with no intent data, as when it is opened other than from the points screen.
        ExchangeListActivity topics = Robolectric.buildActivity(ExchangeListActivity.class).setup().get();
        AppTest.until("the answer", () -> rows(topics) > 0 || AppTest.toasted(topics, "满足条件的结果不存在"));
        assertEquals(0, rows(topics));
    }

    @Test
    public void queryAfterLoadingMoreListsTheFirstPageAgain() {
        ExchangeListActivity topics = open();
        Spinner categories = (Spinner) topics.findViewById(R.id.topic_cate);
        AppTest.until("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
        // The fixture has a single topic, so loading more reaches the end and toasts.
        list(topics).findViewById(R.id.xlistview_footer_content).performClick();
        AppTest.until("the end of the list", () -> AppTest.toasted(topics, "已经到达最底部"));

        // The query starts again from the first page, so the list holds the one topic once, not
        // doubled and not empty.
        topics.findViewById(R.id.query).performClick();
        AppTest.until("the answer", () -> rows(topics) > 0 || AppTest.toasted(topics, "满足条件的结果不存在"));
        assertEquals(1, rows(topics));
        assertEquals("小明最近咳嗽", text(topics, 0, R.id.item_topic));
    }
}
