/*
 * Checks the story list opened with the extras the categories screen passes: category 7101 (童话故事)
 * under tag jdgs, logged in as 13800000001. setUp waits until the list is filled. Tests check the
 * two listed stories with their fields, opening one, and the keyword search with its refusals.
 * They also check loading more, both after a search and at the end of the list. The helper day
 * reads a story's createtime from the store, so the expected dates do not depend on when the data
 * was seeded.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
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
 * The stories of a category (as the categories screen opens it): the list, a keyword search, one story.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryListActivityTest {

    private StoryListActivity stories;
    private ListView list;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        // The extras are name, cate_id, activity and tag; the screen loads the stories of cate_id
        // 7101.
        stories = Robolectric.buildActivity(StoryListActivity.class, new Intent().putExtra("name", "童话故事")
                .putExtra("cate_id", "7101").putExtra("activity", "StoryCateActivity").putExtra("tag", "jdgs")).setup().get();
        list = (ListView) stories.findViewById(R.id.lvStory);
        AppTest.until("the stories", () -> rows(list) > 0);
    }

    private static String day(String storyId) {
        // Formats the stored createtime millis as yyyy-MM-dd in the default time zone; for
        // example, 7201's time yields the day shown after "更新于:".
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Backend.store().find("StoryInfo", "id", storyId).getLongValue("createtime")));
    }

    @Test
    public void theStoriesOfTheCategoryAreListedNewestFirst() {
        assertEquals(2, rows(list));
        // Rows are read from 1 on; row 1 is 小红帽 and row 2 is 三只小猪.
        assertEquals("小红帽", text(list, 1, R.id.tvStoryname));
        assertEquals("更新于:" + day("7201"), text(list, 1, R.id.tvUpdatetime));
        assertEquals("全2集", text(list, 1, R.id.tvSets));
        assertEquals("作者:格林兄弟", text(list, 1, R.id.tvAuthor));
        assertEquals("适合3-6岁宝宝观看", text(list, 1, R.id.tvWatchAge));
        // The play count is shown with the suffix "次播放" and the age range as "适合3-6岁宝宝观看".
        assertEquals("35次播放", text(list, 1, R.id.tvWatchtimes));
        assertEquals("三只小猪", text(list, 2, R.id.tvStoryname));
    }

    @Test
    public void aStoryOpensWithItsDetails() {
        click(list, 1);
        StoryinfoActivity story = AppTest.next(stories, StoryinfoActivity.class);
        // The story's id 7201 is passed as info_id, and the detail screen shows its name, day and
        // set count.
        assertEquals("7201", story.getIntent().getStringExtra("info_id"));
        assertEquals("小红帽", text(story, R.id.tvName));
        assertEquals("上线时间：" + day("7201"), text(story, R.id.tvCreatetime));
        assertEquals("共2集", text(story, R.id.tvSets));
    }

    @Test
    public void searchingByAKeyword() {
        ((EditText) stories.findViewById(R.id.atvSearch)).setText("三只");
        // On this screen the layNewmail button runs the keyword search.
        stories.findViewById(R.id.layNewmail).performClick();
        AppTest.until("the result", () -> rows(list) == 1);
        assertEquals("三只小猪", text(list, 1, R.id.tvStoryname));
    }

    @Test
    public void loadingMoreAfterASearchAddsNoOtherStories() {
        // Inserts ten more stories into category 7101, story i being i days old (i × 86400000 ms),
        // so a load-more that ignored the keyword would have rows to add.
        for (int i = 1; i <= 10; i++) {
            JSONObject story = new JSONObject();
            story.put("id", String.valueOf(7210 + i));
            story.put("cate_id", "7101");
            story.put("tag", "jdgs");
            story.put("name", "睡前故事" + i);
            story.put("img", "seed/book.png");
            story.put("author", "");
            story.put("ages", "3-6");
            story.put("number", "1");
            story.put("playtimes", "0");
            story.put("createtime", System.currentTimeMillis() - i * 86400000L);
            story.put("type", "mp3");
            Backend.store().insert("StoryInfo", story);
        }
        ((EditText) stories.findViewById(R.id.atvSearch)).setText("三只");
        stories.findViewById(R.id.layNewmail).performClick();
        AppTest.until("the result", () -> rows(list) == 1);

        // Loading more after the search must keep the keyword; either the end toast or any extra
        // row ends the wait, and the assertions then decide.
        ContentScreens.loadMore(list);
        AppTest.until("the answer", () -> "已经加载完成".equals(toast()) || rows(list) > 1);
        assertEquals(1, rows(list));
        assertEquals("三只小猪", text(list, 1, R.id.tvStoryname));
    }

    @Test
    public void anEmptyKeywordIsRefused() {
        stories.findViewById(R.id.layNewmail).performClick();
        // An empty keyword is refused at once, and the list keeps its two rows.
        assertEquals("请输入搜索关键字", toast());
        assertEquals(2, rows(list));
    }

    @Test
    public void aKeywordWithoutMatchSaysSo() {
        ((EditText) stories.findViewById(R.id.atvSearch)).setText("灰姑娘");
        stories.findViewById(R.id.layNewmail).performClick();
        AppTest.until("the answer", () -> "没有查到您想要的故事".equals(toast()));
        // A keyword without a match empties the list and shows the no-result toast.
        assertEquals(0, rows(list));
    }

    @Test
    public void loadingMoreAtTheEndSaysSo() {
        // The category holds just its two stories, so loading more adds none and announces the
        // end.
        ContentScreens.loadMore(list);
        AppTest.until("the answer", () -> "已经加载完成".equals(toast()));
        assertEquals(2, rows(list));
    }
}
