/*
 * Checks the label search opened directly with tag jdgs, as the categories screen would pass it,
 * logged in as 13800000001. setUp waits until the label grid is filled. A tapped label or a typed
 * keyword, followed by the layNewmail button, opens the story list with the matching stories. With
 * neither, or with a label tapped twice, a toast refuses and nothing opens.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
 * Searching classic stories by labels and a keyword (opened by the search icon of the categories).
 */
@RunWith(RobolectricTestRunner.class)
public class StoryLabelActivityTest {

    private StoryLabelActivity search;
    private GridView labels;

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
        // The intent carries only the tag that the categories screen passes.
        search = Robolectric.buildActivity(StoryLabelActivity.class,
                new Intent().putExtra("tag", "jdgs")).setup().get();
        labels = (GridView) search.findViewById(R.id.gvSearchLabel);
        // Labels load asynchronously; each test starts only after some are shown.
        AppTest.until("the labels", () -> rows(labels) > 0);
    }

    @Test
    public void theLabelsOfStoriesAreShown() {
        assertEquals(2, rows(labels));
        assertEquals("睡前", text(labels, 0, R.id.tvLabel));
        assertEquals("动物", text(labels, 1, R.id.tvLabel));
    }

    @Test
    public void searchingByALabelListsItsStories() {
        // Label 1 is 动物; a single tap selects it before the search button is pressed.
        click(labels, 1);
        search.findViewById(R.id.layNewmail).performClick();
        StoryListActivity stories = AppTest.next(search, StoryListActivity.class);
        ListView list = (ListView) stories.findViewById(R.id.lvStory);
        AppTest.until("the stories", () -> rows(list) > 0);
        // The search condition line shows the chosen label after the prefix "标签：".
        assertEquals("标签：动物", text(stories, R.id.tvSearchCond));
        assertEquals(1, rows(list));
        assertEquals("三只小猪", text(list, 1, R.id.tvStoryname));
    }

    @Test
    public void searchingByAKeyword() {
        ((EditText) search.findViewById(R.id.atvSearch)).setText("小红");
        // Only the typed keyword "小红" is set, and it matches one story.
        search.findViewById(R.id.layNewmail).performClick();
        StoryListActivity stories = AppTest.next(search, StoryListActivity.class);
        ListView list = (ListView) stories.findViewById(R.id.lvStory);
        AppTest.until("the stories", () -> rows(list) > 0);
        assertEquals(1, rows(list));
        assertEquals("小红帽", text(list, 1, R.id.tvStoryname));
    }

    @Test
    public void withoutALabelOrAKeywordNothingIsSearched() {
        // Neither a label nor a keyword is set, so only the refusal path runs.
        search.findViewById(R.id.layNewmail).performClick();
        assertEquals("没有条件进行查询，请选择一个标签或者输入关键字", toast());
        // The refusal starts no activity.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aSecondTapUnselectsALabel() {
        click(labels, 1);
        // A second tap on the same label deselects it, so the search again has no condition.
        click(labels, 1);
        search.findViewById(R.id.layNewmail).performClick();
        assertEquals("没有条件进行查询，请选择一个标签或者输入关键字", toast());
    }
}
