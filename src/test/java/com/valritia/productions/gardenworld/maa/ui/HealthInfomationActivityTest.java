/*
 * Checks the article list of one category, opened with the extras the categories screen passes.
 * setUp logs in, opens the screen and waits for the first rows, so each test starts from a loaded
 * list. The ContentScreens helpers count rows and read them by position, with the first article at
 * position 1. Loading more at the end and pulling down with nothing new each answer with a toast,
 * and an article inserted into the backend appears on top after a pull.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The articles of a category (as the categories screen opens it): newest first, more on pulling
 * up, new ones on pulling down; an article opens with its place in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthInfomationActivityTest {

    /**
     * Built and loaded in setUp and shared by each test, together with its list.
     */
    private HealthInfomationActivity articles;
    private ListView list;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        // The extras mimic how the categories screen starts this one.
        articles = Robolectric.buildActivity(HealthInfomationActivity.class, new Intent().putExtra("cateID", "7401")
                .putExtra("cateName", "饮食营养").putExtra("cateNote", "").putExtra("img", "info_yezs1")
                .putExtra("tag", "yezs")).setup().get();
        list = (ListView) articles.findViewById(R.id.list_consult);
        // Waits for any row, since the list loads asynchronously.
        AppTest.until("the articles", () -> rows(list) > 0);
    }

    @Test
    public void theArticlesAreListedNewestFirst() {
        assertEquals(2, rows(list));
        assertEquals("孩子挑食怎么办", text(list, 1, R.id.topic_name));
        // The list shows the first ten characters of the stored updateTime, which is its
        // yyyy-MM-dd part.
        assertEquals(Backend.store().find("info", "id", "7501").getString("updateTime").substring(0, 10), text(list, 1, R.id.tvDate));
        // The read count is shown followed by 阅读.
        assertEquals("56阅读", text(list, 1, R.id.tvreadnum));
        assertEquals("夏季饮食注意事项", text(list, 2, R.id.topic_name));
    }

    @Test
    public void anArticleOpensAtItsPlace() {
        // The article at list position 2 should open with startpage "1", a zero-based index one
        // less than its position.
        click(list, 2);
        HealthInfomationContentActivity article = AppTest.next(articles, HealthInfomationContentActivity.class);
        assertEquals("1", article.getIntent().getStringExtra("startpage"));
        AppTest.until("the article", () -> "夏季饮食注意事项".equals(text(article, R.id.inform_title)));
    }

    @Test
    public void loadingMoreAtTheEndSaysSo() {
        // Asks for more at the end; no rows are added and the bottom toast appears.
        ContentScreens.loadMore(list);
        AppTest.until("the answer", () -> "已经到达最底部".equals(toast()));
        assertEquals(2, rows(list));
    }

    @Test
    public void pullingDownAddsNewArticlesOnTop() {
        ContentScreens.pullToRefresh(list);
        // A first pull with nothing new only shows the 已经是最新数据 toast.
        AppTest.until("the answer", () -> "已经是最新数据".equals(toast()));

        // A new article in the same category and tag, stamped with the current time so that it
        // sorts first.
        JSONObject article = new JSONObject();
        article.put("id", "7505");
        article.put("cate_id", "7401");
        article.put("tag", "yezs");
        article.put("title", "早餐吃什么");
        article.put("img", "seed/food.png");
        article.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        article.put("readnum", 0);
        Backend.store().insert("info", article);
        ContentScreens.pullToRefresh(list);
        // The second pull adds it as a third row, on top.
        AppTest.until("the new article", () -> rows(list) == 3);
        assertEquals("早餐吃什么", text(list, 1, R.id.topic_name));
    }
}
