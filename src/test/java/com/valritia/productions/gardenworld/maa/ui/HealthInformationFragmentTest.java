/*
 * Drives the category grid screen under Robolectric, reached either from the discovery screen's
 * entry or from a garden tab entry, after setUp has started the backend and logged in a seeded
 * account. The helper parenting() opens the discovery screen, taps its entry and waits until the
 * grid has rows, so the tests that use it start from a loaded grid. The tests then check the title
 * and category names for each entry, that a tapped category opens its article list, that the
 * search icon opens the search screen, and that the bar next to the grid only shows a toast.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.HealthInformationFragment;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The categories of the parenting articles (育儿知识, from the discovery screen) and of "baby knows
 * things" (宝宝识物, from the garden tab): a category opens its articles, the search icon the search.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthInformationFragmentTest {

    /**
     * The main activity returned by login; every navigation in these tests starts from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The backend has to run before login, because login sends a request that it answers.
        AppTest.backend();
        main = AppTest.login("13800000001", "123456");
    }

    /**
     * Returns only once the grid's adapter has rows, so callers can index rows 0 and 1 without
     * waiting again.
     */
    private HealthInformationFragment parenting() {
        DiscoveryActivity discovery = ContentScreens.discovery(main);
        discovery.findViewById(R.id.relYezs).performClick();
        HealthInformationFragment cates = AppTest.next(discovery, HealthInformationFragment.class);
        GridView grid = (GridView) cates.findViewById(R.id.informa_cate);
        // The categories arrive after a server reply, so the row count is polled rather than read
        // at once.
        AppTest.until("the categories", () -> rows(grid) > 0);
        return cates;
    }

    @Test
    public void categoriesOfParentingArticlesAreShown() {
        HealthInformationFragment cates = parenting();
        GridView grid = (GridView) cates.findViewById(R.id.informa_cate);
        assertEquals("育儿知识", text(cates, R.id.tvTitle));
        assertEquals(2, rows(grid));
        assertEquals("饮食营养", text(grid, 0, R.id.cate_name));
        assertEquals("心理成长", text(grid, 1, R.id.cate_name));
        // The read mark for tag "yezs" is written some time after the screen opens, so the store
        // is polled rather than checked once.
        AppTest.until("the dot", () -> Backend.store().find("read_mark", "tag", "yezs") != null);
    }

    @Test
    public void babyKnowsThingsFromTheGardenTab() {
        ContentScreens.openGardenEntry(main, R.id.laySw);
        // From the garden tab the fragment is opened by the main activity itself, so AppTest.next
        // is given main rather than a discovery screen.
        HealthInformationFragment cates = AppTest.next(main, HealthInformationFragment.class);
        GridView grid = (GridView) cates.findViewById(R.id.informa_cate);
        AppTest.until("the categories", () -> rows(grid) > 0);
        assertEquals("宝宝识物", text(cates, R.id.tvTitle));
        // This entry has one category where the parenting entry has two, so the categories depend
        // on which entry opened the screen.
        assertEquals(1, rows(grid));
        assertEquals("认识动物", text(grid, 0, R.id.cate_name));
    }

    @Test
    public void aCategoryOpensItsArticles() {
        HealthInformationFragment cates = parenting();
        // Taps the first category; the article screen then shows the parenting title with that
        // category's name, and its own list loads later.
        click((GridView) cates.findViewById(R.id.informa_cate), 0);
        HealthInfomationActivity articles = AppTest.next(cates, HealthInfomationActivity.class);
        ListView list = (ListView) articles.findViewById(R.id.list_consult);
        AppTest.until("the articles", () -> rows(list) > 0);
        assertEquals("育儿知识", text(articles, R.id.tvTitle));
        assertEquals("饮食营养", text(articles, R.id.cate_name));
        assertEquals(2, rows(list));
    }

    @Test
    public void theSearchIconOpensTheSearch() {
        HealthInformationFragment cates = parenting();
        cates.findViewById(R.id.layNewmail).performClick();
        KnowledgesearchActivity search = AppTest.next(cates, KnowledgesearchActivity.class);
        assertEquals("育儿知识搜索", text(search, R.id.tvTitle));
    }

    @Test
    public void theSearchBarIsNotOpenYet() {
        HealthInformationFragment cates = parenting();
        // The bar is reached as child 1 of the parent of informaLinearLayout, so reordering that
        // parent's children changes which view gets tapped.
        View bar = ((ViewGroup) cates.findViewById(R.id.informaLinearLayout).getParent()).getChildAt(1);
        bar.performClick();
        // The toast is read straight after the tap, with no wait, so the refusal needs no server
        // reply.
        assertEquals("功能尚未发布", toast());
    }
}
