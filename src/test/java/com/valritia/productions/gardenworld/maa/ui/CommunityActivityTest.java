/*
 * Drives the community category screen and the post-writing screen through their views, with the
 * backend data checked through Backend.store(). Each test logs in and opens a category with
 * CircleTesting. It then taps, types or pulls, and checks both the rows the list shows and the
 * stored rows. Screens started by a click are picked up with AppTest.next. A finished screen's
 * result reaches the screen that started it only through CircleTesting.returnResult, so the list
 * refreshes and the new post is sent only after that call. Screen work that answers asynchronously
 * is awaited with AppTest.until, never asserted at once.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Gallery;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The posts of a community category (CommunityActivity) page by page, opening one and coming back, and
 * writing a post (AddCommunityActivity) that CommunityActivity uploads and posts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same store contents;
        // emptyPostIsRefused, for one, counts on the community table holding exactly two rows.
        AppTest.backend();
    }

    @Test
    public void postsOfACategoryPageByPage() {
        // Ten extra posts go straight into the store before the screen asks for them, all in
        // category 7601 with ids 7750 to 7759 ('77' plus 50..59).
        for (int i = 0; i < 10; i++) {
            JSONObject post = new JSONObject();
            post.put("titleid", "77" + (50 + i));
            post.put("cateid", "7601");
            post.put("accid", "1002");
            post.put("accname", "小红爸爸");
            post.put("titlename", "老帖子" + i);
            // Publish times run from 10 to 19 days back, so these posts come after the category's
            // own post; for i = 9 that is 19 * 24 * 3600 * 1000 = 1,641,600,000 ms earlier.
            post.put("publishtime", System.currentTimeMillis() - (10 + i) * 24 * 3600 * 1000L);
            post.put("resource", new JSONArray());
            post.put("browsenum", 0);
            post.put("likenum", 0);
            post.put("commentnum", 0);
            Backend.store().insert("community", post);
        }
        CommunityActivity posts = CircleTesting.openCategory(CircleTesting.openCommunity("13800000001"), 0);
        // The first page is expected to hold ten of the category's eleven posts, newest first,
        // leaving the oldest one ('老帖子9', 19 days back) for the next page.
        assertEquals(10, CircleTesting.rows(posts, R.id.listView).size());
        CircleTesting.row(posts, R.id.listView, R.id.tvContent, "孩子晚上不肯睡觉怎么办？");

        // The footer click goes through CircleTesting.loadMore, which lays the list out first so
        // the footer view exists.
        CircleTesting.loadMore(posts, R.id.listView);
        // The next page comes back asynchronously, hence the wait: 10 rows plus the one left over
        // make 11.
        AppTest.until("the second page", () -> CircleTesting.rows(posts, R.id.listView).size() == 11);
        CircleTesting.row(posts, R.id.listView, R.id.tvContent, "老帖子9");

        CircleTesting.loadMore(posts, R.id.listView);
        // A third request finds nothing more; the screen says so with the toast 加载到最多 and keeps
        // all eleven rows.
        AppTest.until("the end of the list", () -> "加载到最多".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, CircleTesting.rows(posts, R.id.listView).size());
    }

    @Test
    public void openAPostAndComeBack() {
        CommunityActivity posts = CircleTesting.openCategory(CircleTesting.openCommunity("13800000001"), 0);
        View row = CircleTesting.row(posts, R.id.listView, R.id.tvContent, "孩子晚上不肯睡觉怎么办？");
        // Before the post is opened its browse count reads 20.
        assertEquals("20", ((TextView) row.findViewById(R.id.tvBrowsenumber)).getText().toString());
        row.performClick();

        CommunityItemActivity item = AppTest.next(posts, CommunityItemActivity.class);
        AppTest.until("the comments", () -> CircleTesting.rows(item, R.id.unlsComments).size() == 2);
        // Going back finishes the post screen, and returnResult hands its result to the list so
        // the list reloads and shows the new count.
        item.onBackBtn(null);
        CircleTesting.returnResult(posts, item);

        // One visit raises the browse count from 20 to 21; the wait covers the reload after the
        // result arrives.
        AppTest.until("the list again", () -> "21".equals(((TextView) CircleTesting.row(posts, R.id.listView, R.id.tvContent,
                "孩子晚上不肯睡觉怎么办？").findViewById(R.id.tvBrowsenumber)).getText().toString()));
        // The visit is also counted in the stored post 7701, not only on screen.
        assertEquals(21, Backend.store().find("community", "titleid", "7701").getIntValue("browsenum"));
    }

    @Test
    public void writeAPostWithAPicture() throws Exception {
        // Gives the picture picker two pictures to list.
        Gallery.pictures(2);
        CommunityActivity posts = CircleTesting.openCategory(CircleTesting.openCommunity("13800000001"), 0);
        posts.findViewById(R.id.btnOk).performClick();
        AddCommunityActivity add = AppTest.next(posts, AddCommunityActivity.class);
        ((EditText) add.findViewById(R.id.tvcontent)).setText("大家的孩子几点睡？");
        GridView tiles = (GridView) add.findViewById(R.id.gvResource);
        // Tapping the first tile of the picture grid opens a popup with the ways to add a file; no
        // row view is needed for that tap.
        tiles.performItemClick(null, 0, 0);
        // A community post takes no sound, so the popup hides that choice.
        assertEquals(View.GONE, CircleTesting.popup().findViewById(R.id.btn_sound).getVisibility());
        CircleTesting.popup().findViewById(R.id.btn_photo).performClick();
        ImgGridViewCheckActivity picker = AppTest.next(add, ImgGridViewCheckActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // sendfiles finishes the picker with the chosen picture as its result, which returnResult
        // then delivers to the writing screen.
        picker.sendfiles(null);
        CircleTesting.returnResult(add, picker);
        assertEquals(2, tiles.getAdapter().getCount());
        add.findViewById(R.id.btnOk).performClick();
        // Pressing OK only finishes the writing screen; the post is sent once returnResult hands
        // its result to CommunityActivity.
        assertTrue(add.isFinishing());
        CircleTesting.returnResult(posts, add);

        // The new post tops the list at once, before the server has answered; the success toast is
        // awaited after this.
        assertEquals("大家的孩子几点睡？", ((TextView) CircleTesting.rows(posts, R.id.listView).get(0)
                .findViewById(R.id.tvContent)).getText().toString());
        AppTest.until("the post to be sent", () -> "发帖成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject post = Backend.store().find("community", "titlename", "大家的孩子几点睡？");
        assertEquals("7601", post.getString("cateid"));
        // 1001 is the account of the user who logged in with 13800000001.
        assertEquals("1001", post.getString("accid"));
        JSONArray pictures = post.getJSONArray("resource");
        assertEquals(1, pictures.size());
        String path = pictures.getJSONObject(0).getString("content");
        // The picture was uploaded, and the post refers to it by a path under client/community/.
        assertTrue(path, path.startsWith("client/community/"));
        HttpURLConnection picture = (HttpURLConnection) new URL(UrlConstants.DOWNLOAD_IMG + path).openConnection();
        // The stored path must resolve to a real file: fetching DOWNLOAD_IMG plus the path has to
        // answer HTTP 200.
        assertEquals(200, picture.getResponseCode());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void emptyPostIsRefused() {
        CommunityActivity posts = CircleTesting.openCategory(CircleTesting.openCommunity("13800000001"), 0);
        posts.findViewById(R.id.btnOk).performClick();
        AddCommunityActivity add = AppTest.next(posts, AddCommunityActivity.class);
        add.findViewById(R.id.btnOk).performClick();

        // With no text the post is refused by a toast, and the writing screen stays open.
        assertEquals("不可以发布空内容", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Still the two posts the store started with, so nothing reached the backend.
        assertEquals(2, Backend.store().rows("community").size());
    }
}
