/*
 * Checks the story-category screen reached two ways, each logged in as 13800000001. The way
 * through the discovery screen opens classic stories (tag jdgs); the garden tab's entry opens
 * children's songs. The helper classicStories opens the discovery screen, taps its classic-stories
 * entry and waits until the grid is filled. Tests then check the categories and the read mark,
 * open a category's story list, or open the label search with the screen's tag.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The categories of classic stories and children's songs (from the discovery screen and the garden
 * tab); a category opens its list, the search icon the search by labels.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryCateActivityTest {

    /**
     * Logged in once in setUp, so every test starts from the main screen of account 1001.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppTest.backend();
        main = AppTest.login("13800000001", "123456");
    }

    private StoryCateActivity classicStories() {
        DiscoveryActivity discovery = ContentScreens.discovery(main);
        discovery.findViewById(R.id.relJdgs).performClick();
        StoryCateActivity cates = AppTest.next(discovery, StoryCateActivity.class);
        GridView grid = (GridView) cates.findViewById(R.id.gvStorycate);
        // Waiting for any row first lets the tests then assert exact counts against loaded data.
        AppTest.until("the categories", () -> rows(grid) > 0);
        return cates;
    }

    @Test
    public void categoriesOfClassicStoriesAreShown() {
        StoryCateActivity cates = classicStories();
        GridView grid = (GridView) cates.findViewById(R.id.gvStorycate);
        assertEquals("经典故事", text(cates, R.id.tvTitle));
        // The classic-stories tag has two categories, with 童话故事 first.
        assertEquals(2, rows(grid));
        assertEquals("童话故事", text(grid, 0, R.id.tvStorycate));
        // the red dot of the part is cleared for the user
        AppTest.until("the dot", () -> Backend.store().find("read_mark", "tag", "jdgs") != null);
        // The cleared mark belongs to the logged-in account 1001.
        assertEquals("1001", Backend.store().find("read_mark", "tag", "jdgs").getString("acc_id"));
    }

    @Test
    public void childrensSongsFromTheGardenTab() {
        // The garden tab's layEg entry opens the same category screen, filled with songs instead.
        ContentScreens.openGardenEntry(main, R.id.layEg);
        StoryCateActivity cates = AppTest.next(main, StoryCateActivity.class);
        GridView grid = (GridView) cates.findViewById(R.id.gvStorycate);
        AppTest.until("the categories", () -> rows(grid) > 0);
        assertEquals("经典儿歌", text(cates, R.id.tvTitle));
        // Songs have a single category, named like the screen title.
        assertEquals(1, rows(grid));
        assertEquals("经典儿歌", text(grid, 0, R.id.tvStorycate));
    }

    @Test
    public void aCategoryOpensItsStories() {
        StoryCateActivity cates = classicStories();
        // Category 0 is 童话故事; the story list shows that name as its search condition.
        click((GridView) cates.findViewById(R.id.gvStorycate), 0);
        StoryListActivity stories = AppTest.next(cates, StoryListActivity.class);
        ListView list = (ListView) stories.findViewById(R.id.lvStory);
        AppTest.until("the stories", () -> rows(list) > 0);
        assertEquals("童话故事", text(stories, R.id.tvSearchCond));
        assertEquals(2, rows(list));
        // Stories are read from row 1, the first story; two are listed.
        assertEquals("小红帽", text(list, 1, R.id.tvStoryname));
    }

    @Test
    public void theSearchIconOpensTheSearchByLabels() {
        StoryCateActivity cates = classicStories();
        // On this screen the layNewmail button serves as the search icon.
        cates.findViewById(R.id.layNewmail).performClick();
        StoryLabelActivity labels = AppTest.next(cates, StoryLabelActivity.class);
        // The label search receives the screen's tag jdgs, so its labels belong to classic
        // stories.
        assertEquals("jdgs", labels.getIntent().getStringExtra("tag"));
        assertNotNull(labels.findViewById(R.id.gvSearchLabel));
    }
}
