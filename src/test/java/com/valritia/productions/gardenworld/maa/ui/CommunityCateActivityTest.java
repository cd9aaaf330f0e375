/*
 * Checks the parents' community screen: the category names it lists and the posts it opens for a
 * category. Both tests reach it through CircleTesting.openCommunity after logging in with
 * 13800000001.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The parents' community (家长社区) from the garden tab: its categories, and a category's posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityCateActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void listsTheCategories() {
        // openCommunity returns only after the category list has at least one row.
        CommunityCateActivity categories = CircleTesting.openCommunity("13800000001");

        assertEquals("家长社区", ((TextView) categories.findViewById(R.id.tvTitle)).getText().toString());
        List<View> rows = CircleTesting.rows(categories, R.id.lsCate);
        // Two categories, in the order the screen lists them: 育儿交流 first, 亲子游玩 second.
        assertEquals(2, rows.size());
        assertEquals("育儿交流", ((TextView) rows.get(0).findViewById(R.id.tvCateName)).getText().toString());
        assertEquals("亲子游玩", ((TextView) rows.get(1).findViewById(R.id.tvCateName)).getText().toString());
    }

    @Test
    public void categoryOpensItsPosts() {
        // Position 1 is 亲子游玩, whose posts carry cateid 7602.
        CommunityActivity posts = CircleTesting.openCategory(CircleTesting.openCommunity("13800000001"), 1);

        // The category's id travels to the posts screen as the intent extra cateid.
        assertEquals("7602", posts.getIntent().getStringExtra("cateid"));
        List<View> rows = CircleTesting.rows(posts, R.id.listView);
        // 7602 holds one post.
        assertEquals(1, rows.size());
        assertEquals("推荐一个适合亲子游的公园", ((TextView) rows.get(0).findViewById(R.id.tvContent)).getText().toString());
        // Looking at the posts clears the community's red dot.
        assertNotNull(Backend.store().find("read_mark", "tag", "qbq"));
    }
}
