/*
 * setUp logs in, builds the search screen directly with the tag extra "yezs", and waits for the
 * labels to load, so each test starts with them shown. The fields hold the screen and its two
 * lists for the tests to use. The tests search by a typed title, by a tapped label, with neither,
 * and with a word that matches nothing. One test also opens a result to check that the article
 * loads its text.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching the parenting articles by labels and title (as the search icon of the categories
 * opens it); a result opens the article.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgesearchActivityTest {

    /**
     * A new search screen is built for each test.
     */
    private KnowledgesearchActivity search;
    private GridView labels;
    private ListView results;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        // The tag extra selects which set of articles and labels the screen asks for.
        search = Robolectric.buildActivity(KnowledgesearchActivity.class, new Intent().putExtra("tag", "yezs")).setup().get();
        labels = (GridView) search.findViewById(R.id.gvLabel);
        results = (ListView) search.findViewById(R.id.lvResult);
        AppTest.until("the labels", () -> rows(labels) > 0);
    }

    @Test
    public void theLabelsAreShown() {
        assertEquals(2, rows(labels));
        assertEquals("营养", text(labels, 0, R.id.tvLabel));
        assertEquals("睡眠", text(labels, 1, R.id.tvLabel));
    }

    @Test
    public void searchingByATitleAndOpeningTheResult() {
        ((EditText) search.findViewById(R.id.etSearch)).setText("睡觉");
        search.findViewById(R.id.btnSearch).performClick();
        // The results come from a server reply; exactly one row is expected for this title.
        AppTest.until("the results", () -> rows(results) == 1);
        // Result rows use the platform's text1 view, so they are built on a stock row layout.
        assertEquals("如何让孩子按时睡觉", text(results, 0, android.R.id.text1));

        click(results, 0);
        // The title is checked at once, while the content is polled because it arrives later.
        HealthInfomationContentActivity article = AppTest.next(search, HealthInfomationContentActivity.class);
        assertEquals("如何让孩子按时睡觉", text(article, R.id.inform_title));
        AppTest.until("the text", () -> "固定的作息和睡前仪式有助于孩子按时入睡。".equals(text(article, R.id.inform_content)));
    }

    @Test
    public void searchingByALabel() {
        // Tapping a label selects it, and the search then runs with an empty text field.
        click(labels, 0);
        search.findViewById(R.id.btnSearch).performClick();
        // Two articles carry the first label, so two rows come back in this order.
        AppTest.until("the results", () -> rows(results) == 2);
        assertEquals("孩子挑食怎么办", text(results, 0, android.R.id.text1));
        assertEquals("夏季饮食注意事项", text(results, 1, android.R.id.text1));
    }

    @Test
    public void nothingToSearchBy() {
        search.findViewById(R.id.btnSearch).performClick();
        // The toast is read with no wait, so an empty search is refused before any request is
        // sent.
        assertEquals("请输入搜索关键字或选择标签", toast());
    }

    @Test
    public void nothingFound() {
        ((EditText) search.findViewById(R.id.etSearch)).setText("恐龙");
        search.findViewById(R.id.btnSearch).performClick();
        AppTest.until("the answer", () -> "没有找到相关知识".equals(toast()));
        // The list stays empty when nothing matches.
        assertEquals(0, rows(results));
    }
}
