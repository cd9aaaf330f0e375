/*
 * Tests the lessons list opened from the garden tab's entry, after logging in and waiting for the
 * first rows. It checks the single seeded lesson's texts and the read mark tagged jzxt written
 * after loading. It also checks that the lesson opens StoryinfoActivity with its id, that loading
 * more at the end only toasts, and that a lesson inserted in the backend shows after a pull to
 * refresh.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The parents' class (家长学堂) of the garden tab: its lessons; one opens as a story.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentClassActivityTest {

    private MainActivity main;
    private ParentClassActivity lessons;
    private ListView list;

    @Before
    public void setUp() {
        AppTest.backend();
        main = AppTest.login("13800000001", "123456");
        ContentScreens.openGardenEntry(main, R.id.layXt);
        lessons = AppTest.next(main, ParentClassActivity.class);
        list = (ListView) lessons.findViewById(R.id.lvStory);
        // Waiting here means every test starts from a loaded list.
        AppTest.until("the lessons", () -> rows(list) > 0);
    }

    @Test
    public void theLessonsAreListed() {
        assertEquals("家长学堂", text(lessons, R.id.tvTitle));
        assertEquals(1, rows(list));
        // Lessons are read at position 1 while rows reports 1, so positions run one ahead of the
        // lesson index.
        assertEquals("如何培养孩子的阅读习惯", text(list, 1, R.id.tvStoryname));
        assertEquals("作者:陈老师", text(list, 1, R.id.tvAuthor));
        // The read mark is stored after the list loads, so it is awaited rather than asserted at
        // once.
        AppTest.until("the dot", () -> Backend.store().find("read_mark", "tag", "jzxt") != null);
    }

    @Test
    public void aLessonOpensAsAStory() {
        click(list, 1);
        StoryinfoActivity story = AppTest.next(lessons, StoryinfoActivity.class);
        assertEquals("如何培养孩子的阅读习惯", text(story, R.id.tvName));
        assertEquals("7204", story.getIntent().getStringExtra("info_id"));
    }

    @Test
    public void loadingMoreAtTheEndSaysSo() {
        ContentScreens.loadMore(list);
        AppTest.until("the answer", () -> "已加载到最多".equals(toast()));
        // The count stays at 1 because nothing beyond the end is appended.
        assertEquals(1, rows(list));
    }

    @Test
    public void pullingDownShowsANewLesson() {
        // The new lesson carries tag jzxt and a current createtime, which the test expects to put
        // it into this list at position 1, ahead of the seeded lesson.
        JSONObject lesson = new JSONObject();
        lesson.put("id", "7206");
        lesson.put("cate_id", "7104");
        lesson.put("tag", "jzxt");
        lesson.put("name", "第二讲：好好吃饭");
        lesson.put("img", "seed/pic.png");
        lesson.put("author", "陈老师");
        lesson.put("ages", "家长");
        lesson.put("number", "1");
        lesson.put("playtimes", "0");
        lesson.put("createtime", System.currentTimeMillis());
        lesson.put("type", "sp");
        Backend.store().insert("StoryInfo", lesson);
        // Only the pull, with no new screen, brings the lesson in, raising the count to 2.
        ContentScreens.pullToRefresh(list);
        AppTest.until("the new lesson", () -> rows(list) == 2);
        assertEquals("第二讲：好好吃饭", text(list, 1, R.id.tvStoryname));
    }
}
