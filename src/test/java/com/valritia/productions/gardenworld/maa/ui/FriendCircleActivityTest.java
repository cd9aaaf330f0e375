/*
 * Tests the class circle feed against the test backend's circle_exchange and circle_comment
 * tables, using CircleTesting helpers that open the feed, find rows by text, load more and
 * refresh. A like, comment or delete changes the screen at once, while the server's copy is stored
 * later. So tests check the view directly and wait with AppTest.until for the store. The logged-in
 * parent is account 1001, post 6002 belongs to account 1002, and 6003 is her own. The seeded data
 * holds three posts and two comments, which the row and comment counts below rely on.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The class circle (班级圈) as 小明妈妈 opens it from the school tab: the class's posts page by page,
 * liking, commenting, replying, sharing, a poster's own posts, "about me" and deleting her own post.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void feedShowsTheClassPostsPageByPage() {
        // One day in milliseconds, held as a long so that (10 + i) * day below is computed in
        // long.
        long day = 24 * 3600 * 1000L;
        for (int i = 0; i < 10; i++) {
            JSONObject post = new JSONObject();
            // Ids "690" to "699", distinct from the seeded posts' ids.
            post.put("exchange_id", "69" + i);
            post.put("gc_id", "3001");
            post.put("exchange_sender", "4001");
            post.put("isshare", "0");
            post.put("exchange_nickname", "王老师");
            post.put("exchange_content", "旧说说" + i);
            // Each post is sent 10 to 19 days ago, so they sort after the seeded posts, and post 9
            // is the oldest of all.
            post.put("exchange_sendtime", System.currentTimeMillis() - (10 + i) * day);
            post.put("exchange_sendtype", "0");
            post.put("circle_resource", new JSONArray());
            Backend.store().insert("circle_exchange", post);
        }
        FriendCircleActivity feed = CircleTesting.openFeed();
        // The first row is the header with "about me"; then the newest ten posts.
        assertEquals(11, CircleTesting.rows(feed, R.id.listView).size());
        CircleTesting.row(feed, R.id.listView, R.id.tvContent, "今天的手工课，孩子们做了漂亮的风筝！");

        CircleTesting.loadMore(feed, R.id.listView);
        // The first page held ten posts, so the second adds the remaining three. With the header
        // that makes 14 rows.
        AppTest.until("the second page", () -> CircleTesting.rows(feed, R.id.listView).size() == 14);
        CircleTesting.row(feed, R.id.listView, R.id.tvContent, "旧说说9");

        CircleTesting.loadMore(feed, R.id.listView);
        // A third request finds nothing more: the toast says so and the count stays at 14.
        AppTest.until("the end of the list", () -> "已经加载最多".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, CircleTesting.rows(feed, R.id.listView).size());
    }

    @Test
    public void likeAPost() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        View row = CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。");
        row.findViewById(R.id.layAgree).performClick();

        TextView likes = (TextView) row.findViewById(R.id.tvAgreeShow);
        // The pattern allows an optional space after 、. The new like is appended after the liker
        // already there.
        assertTrue(likes.getText().toString(), likes.getText().toString().matches("王老师、 ?小明妈妈"));
        // comment() only matches rows sent by account 1001, so this waits for her like, stored as
        // a comment whose content is 点赞.
        AppTest.until("the like to be stored", () -> comment("6002", "点赞") != null);
        // The like's receiver is the post's owner, account 1002.
        assertEquals("1002", comment("6002", "点赞").getString("exchange_comment_receiver"));
    }

    @Test
    public void commentOnAPost() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        View row = CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。");
        row.findViewById(R.id.layComment).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.layInput).getVisibility());
        // A comment on a post is addressed to the poster, whose name shows in the hint.
        assertEquals("@小红爸爸", ((EditText) feed.findViewById(R.id.etComment)).getHint().toString());
        ((EditText) feed.findViewById(R.id.etComment)).setText("动物园真好玩");
        feed.findViewById(R.id.btnSendComment).performClick();

        // Sending hides the input bar and shows the comment in the row before the server has
        // stored it.
        assertEquals(View.GONE, feed.findViewById(R.id.layInput).getVisibility());
        row = CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。");
        // A comment on a post shows the sender's name, the child's name in brackets, then the
        // text.
        assertEquals("小明妈妈(小明的家长):动物园真好玩", commentTexts(row).get(0));
        AppTest.until("the comment to be stored", () -> comment("6002", "动物园真好玩") != null);
        assertEquals("1002", comment("6002", "动物园真好玩").getString("exchange_comment_receiver"));
    }

    @Test
    public void replyToAComment() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        View row = CircleTesting.row(feed, R.id.listView, R.id.tvContent, "小明学会了自己系鞋带。");
        ListView comments = (ListView) row.findViewById(R.id.lsComments);
        assertEquals("小红爸爸:真棒！", commentTexts(row).get(0));
        // Clicking an existing comment's text starts a reply to its sender instead of a comment on
        // the post.
        comments.getChildAt(0).findViewById(R.id.btnComment).performClick();
        assertEquals("回复小红爸爸", ((EditText) feed.findViewById(R.id.etComment)).getHint().toString());
        ((EditText) feed.findViewById(R.id.etComment)).setText("谢谢夸奖");
        feed.findViewById(R.id.btnSendComment).performClick();

        AppTest.until("the reply to be stored", () -> comment("6003", "谢谢夸奖") != null);
        JSONObject reply = comment("6003", "谢谢夸奖");
        // The reply keeps the id of the comment it answers as its parent, and its receiver is that
        // comment's sender.
        assertEquals("6102", reply.getString("exchange_comment_parentid"));
        assertEquals("1002", reply.getString("exchange_comment_receiver"));

        // After a refresh the reply still reads as a reply.
        CircleTesting.pullToRefresh(feed, R.id.listView);
        // After the pull-to-refresh the rows come from the server again. The wait ends only once
        // the second comment reads as sender, 回复, receiver, then the text.
        AppTest.until("the feed again", () -> {
            List<String> texts = commentTexts(CircleTesting.row(feed, R.id.listView, R.id.tvContent, "小明学会了自己系鞋带。"));
            return texts.size() == 2 && texts.get(1).equals("小明妈妈回复小红爸爸:谢谢夸奖");
        });
    }

    @Test
    public void shareATeacherPost() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        View row = CircleTesting.row(feed, R.id.listView, R.id.tvContent, "今天的手工课，孩子们做了漂亮的风筝！");
        // The teacher's post offers sharing, and the parent's post 6002 hides the share button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layShare).getVisibility());
        assertEquals(View.GONE, CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。")
                .findViewById(R.id.layShare).getVisibility());
        row.findViewById(R.id.layShare).performClick();

        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("OnekeyShare");
        assertEquals(1, shared.size());
        // The share link ends with the id of the shared post, 6001.
        assertTrue(shared.get(0).msg, shared.get(0).msg.endsWith("rest/circle/query/exchangelistbyidimpl?id=6001"));
    }

    @Test
    public void posterOpensTheirOwnPosts() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        // Clicking the poster's avatar opens that person's own posts, titled with their name.
        CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。").findViewById(R.id.imgHead).performClick();

        IReleaseFriendCircleActivity posts = AppTest.next(feed, IReleaseFriendCircleActivity.class);
        assertEquals("小红爸爸", ((TextView) posts.findViewById(R.id.tvTitle)).getText().toString());
        AppTest.until("the poster's posts", () -> CircleTesting.rows(posts, R.id.listView).size() == 2);
        // The post is not one to share, here as in the feed.
        assertEquals(View.GONE, CircleTesting.row(posts, R.id.listView, R.id.tvContent, "周末带小红去了动物园。")
                .findViewById(R.id.layShare).getVisibility());
    }

    @Test
    public void aboutMeListsTheCommentsAndRepliesToMe() {
        // 小明妈妈 commented on 小红爸爸's post, and he replied.
        Backend.store().insert("circle_comment", comment("6901", "1001", "小明妈妈(小明的家长)", "1002", "小红爸爸(小红的家长)", "好可爱", ""));
        // The reply's parent id points at comment 6901. The about-me row shows that comment above
        // the reply.
        Backend.store().insert("circle_comment", comment("6902", "1002", "小红爸爸(小红的家长)", "1001", "小明妈妈(小明的家长)", "谢谢", "6901"));
        FriendCircleActivity feed = CircleTesting.openFeed();
        View header = CircleTesting.rows(feed, R.id.listView).get(0);
        // The school tab counted posts of others not seen yet: the header marks them new.
        assertEquals(View.VISIBLE, header.findViewById(R.id.ivNew).getVisibility());
        header.findViewById(R.id.tvAboutme).performClick();
        // Opening about me clears the header's new mark at once.
        assertEquals(View.GONE, header.findViewById(R.id.ivNew).getVisibility());

        FriendCircleAboutmeActivity aboutMe = AppTest.next(feed, FriendCircleAboutmeActivity.class);
        // Two rows: the seeded comment on her post and the reply inserted above. Her own comment
        // 6901 is not listed.
        AppTest.until("the comments to me", () -> CircleTesting.rows(aboutMe, R.id.listView).size() == 2);
        View row = CircleTesting.row(aboutMe, R.id.listView, R.id.tvComment, "真棒！");
        assertEquals("小红爸爸", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // A plain comment has no comment above it, so that line is hidden. A reply shows the
        // comment it answers, sender 回复 receiver.
        assertEquals(View.GONE, row.findViewById(R.id.tvMaincomment).getVisibility());
        row = CircleTesting.row(aboutMe, R.id.listView, R.id.tvComment, "谢谢");
        assertEquals("小明妈妈(小明的家长)回复小红爸爸(小红的家长):好可爱",
                ((TextView) row.findViewById(R.id.tvMaincomment)).getText().toString());
    }

    @Test
    public void deleteOwnPost() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        // The delete button is hidden on another parent's post.
        assertEquals(View.GONE, CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。")
                .findViewById(R.id.imgDelete).getVisibility());
        CircleTesting.row(feed, R.id.listView, R.id.tvContent, "小明学会了自己系鞋带。").findViewById(R.id.imgDelete).performClick();
        // The delete runs only after the button in the confirm dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        // The row leaves the list at once, leaving the header and two posts, before the server
        // confirms.
        assertEquals(3, CircleTesting.rows(feed, R.id.listView).size());
        AppTest.until("the post to be deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast shows, the post is gone from the store too.
        assertEquals(null, Backend.store().find("circle_exchange", "exchange_id", "6003"));
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void emptyCommentIsRefused() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。").findViewById(R.id.layComment).performClick();
        ((EditText) feed.findViewById(R.id.etComment)).setText("  ");
        feed.findViewById(R.id.btnSendComment).performClick();

        // The refusal keeps the input bar open, and the store still holds only its two seeded
        // comments.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.layInput).getVisibility());
        assertEquals(2, Backend.store().rows("circle_comment").size());
    }

    @Test
    public void secondLikeIsRefused() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        View row = CircleTesting.row(feed, R.id.listView, R.id.tvContent, "周末带小红去了动物园。");
        row.findViewById(R.id.layAgree).performClick();
        // The second click on the same row is refused with a toast.
        row.findViewById(R.id.layAgree).performClick();

        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        AppTest.until("the like to be stored", () -> comment("6002", "点赞") != null);
        // Only one like is stored, making three comments with the two seeded ones.
        assertEquals(3, Backend.store().rows("circle_comment").size());
    }

    @Test
    public void classWithoutPostsShowsNothingFound() {
        // With the post table emptied before opening, the feed hides its list and shows the nofind
        // picture.
        Backend.store().rows("circle_exchange").clear();
        FriendCircleActivity feed = CircleTesting.openFeed();

        assertEquals(View.GONE, feed.findViewById(R.id.listView).getVisibility());
        View error = feed.findViewById(R.id.ivError);
        assertEquals(R.drawable.nofind, shadowOf(error.getBackground()).getCreatedFromResId());
    }

    /** The comment of the post with the content, as the server stored it. */
    private static JSONObject comment(String exchangeId, String content) {
        // Matches post, content and sender 1001 together, so a comment with the same text by
        // someone else is never returned. The result is null until the server has stored the row.
        for (JSONObject row : Backend.store().rows("circle_comment")) {
            if (exchangeId.equals(row.getString("exchange_id")) && content.equals(row.getString("exchange_comment_content"))
                    && "1001".equals(row.getString("exchange_comment_sender"))) {
                return row;
            }
        }
        return null;
    }

    /** A comment on 小红爸爸's post 6002, as the server keeps it. */
    private static JSONObject comment(String id, String sender, String sendername, String receiver, String receivername,
            String content, String parentId) {
        JSONObject comment = new JSONObject();
        comment.put("exchange_comment_id", id);
        comment.put("exchange_id", "6002");
        comment.put("exchange_comment_sender", sender);
        comment.put("exchange_comment_sendername", sendername);
        comment.put("exchange_comment_receiver", receiver);
        comment.put("exchange_comment_receivername", receivername);
        comment.put("exchange_comment_content", content);
        comment.put("exchange_comment_sendtime", System.currentTimeMillis());
        comment.put("exchange_comment_parentid", parentId);
        // The type is 1 when the parent id is empty and 2 when one is given, so passing an empty
        // parent id makes a plain comment.
        comment.put("exchange_comment_type", parentId.isEmpty() ? "1" : "2");
        return comment;
    }

    /** The comments a post's row shows. */
    private static List<String> commentTexts(View row) {
        // Each laid-out comment row keeps its whole line, sender, receiver and text, in the
        // btnComment view.
        ListView comments = (ListView) row.findViewById(R.id.lsComments);
        List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < comments.getChildCount(); i++) {
            texts.add(((TextView) comments.getChildAt(i).findViewById(R.id.btnComment)).getText().toString());
        }
        return texts;
    }
}
