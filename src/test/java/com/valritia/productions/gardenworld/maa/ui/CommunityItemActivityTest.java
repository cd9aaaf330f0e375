/*
 * Exercises a single community post and its comment list through the views, checking both the
 * screen and the rows stored in the community and community_comment tables. The private open
 * helper logs in, opens a category, taps a post by its title and waits until the comments have
 * loaded. Comments, replies and likes are all stored as community_comment rows told apart by type.
 * After a send, the tests look the row up with the comment helper, because the upload ends
 * asynchronously. The phone number chosen decides whose post or comment it is.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * One community post with its comments (CommunityItemActivity, UnlsCommunityCommentAdapter), opened
 * from its category's list: commenting, replying, liking and deleting one's own post.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityItemActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    @Test
    public void showsThePostAndItsComments() {
        // Category 0 holds post 7701, written by 小红爸爸, with one comment by 小明妈妈.
        CommunityItemActivity item = open("13800000001", 0, "孩子晚上不肯睡觉怎么办？");

        // Row 0 of the list is the post itself and the rows after it are comments, so one comment
        // makes two rows.
        List<View> rows = CircleTesting.rows(item, R.id.unlsComments);
        assertEquals(2, rows.size());
        assertEquals("孩子晚上不肯睡觉怎么办？", text(rows.get(0), R.id.tvContent));
        assertEquals("小红爸爸", text(rows.get(0), R.id.tvName));
        assertEquals("睡前讲故事很有用。", text(rows.get(1), R.id.tvBodyComment));
        assertEquals("小明妈妈", text(rows.get(1), R.id.tvBodyName));
    }

    @Test
    public void commentOnThePost() {
        CommunityItemActivity item = open("13800000001", 0, "孩子晚上不肯睡觉怎么办？");
        // Tapping the comment button on the post's own row opens the input bar.
        CircleTesting.rows(item, R.id.unlsComments).get(0).findViewById(R.id.layComment).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.layInput).getVisibility());
        ((EditText) item.findViewById(R.id.etComment)).setText("可以试试固定作息");
        item.findViewById(R.id.btnSendComment).performClick();

        List<View> rows = CircleTesting.rows(item, R.id.unlsComments);
        // The new comment is appended as row 2 at once, and the post's comment count on row 0 goes
        // from 1 to 2.
        assertEquals(3, rows.size());
        assertEquals("可以试试固定作息", text(rows.get(2), R.id.tvBodyComment));
        assertEquals("2", text(rows.get(0), R.id.tvCommentnumber));
        AppTest.until("the comment to be stored", () -> comment("7701", "可以试试固定作息") != null);
        // A plain comment on the post is stored with type 0.
        assertEquals("0", comment("7701", "可以试试固定作息").getString("type"));
        assertEquals(2, Backend.store().find("community", "titleid", "7701").getIntValue("commentnum"));
    }

    @Test
    public void ownNewCommentOpensNoReply() {
        CommunityItemActivity item = open("13800000001", 0, "孩子晚上不肯睡觉怎么办？");
        CircleTesting.rows(item, R.id.unlsComments).get(0).findViewById(R.id.layComment).performClick();
        ((EditText) item.findViewById(R.id.etComment)).setText("可以试试固定作息");
        item.findViewById(R.id.btnSendComment).performClick();
        AppTest.until("the comment to be stored", () -> comment("7701", "可以试试固定作息") != null);

        // Tapping one's own fresh comment at row 2 opens no reply, so the input bar stays hidden.
        CircleTesting.rows(item, R.id.unlsComments).get(2).findViewById(R.id.layccomment).performClick();
        assertEquals(View.GONE, item.findViewById(R.id.layInput).getVisibility());
    }

    @Test
    public void replyToAComment() {
        // Logs in with 13800000002, so the comment at row 1 belongs to someone else and can be
        // replied to.
        CommunityItemActivity item = open("13800000002", 0, "孩子晚上不肯睡觉怎么办？");
        CircleTesting.rows(item, R.id.unlsComments).get(1).findViewById(R.id.layccomment).performClick();
        // Tapping another parent's comment prepares a reply to them, named in the hint as @ plus
        // their name.
        assertEquals("@小明妈妈", ((EditText) item.findViewById(R.id.etComment)).getHint().toString());
        ((EditText) item.findViewById(R.id.etComment)).setText("谢谢，今晚试试");
        item.findViewById(R.id.btnSendComment).performClick();

        // On screen the reply reads as sender 回复 receiver.
        assertEquals("小红爸爸回复小明妈妈", text(CircleTesting.rows(item, R.id.unlsComments).get(2), R.id.tvBodyName));
        AppTest.until("the reply to be stored", () -> comment("7701", "谢谢，今晚试试") != null);
        JSONObject reply = comment("7701", "谢谢，今晚试试");
        // A reply is stored with type 1 and the receiver's account, 1001.
        assertEquals("1", reply.getString("type"));
        assertEquals("1001", reply.getString("receiver"));
    }

    @Test
    public void likeThePost() {
        // Post 7702 in category 1 has no likes yet.
        CommunityItemActivity item = open("13800000001", 1, "推荐一个适合亲子游的公园");
        // The post's row is read again after the click because the list rebuilds its rows.
        View head = CircleTesting.rows(item, R.id.unlsComments).get(0);
        head.findViewById(R.id.layAgree).performClick();

        head = CircleTesting.rows(item, R.id.unlsComments).get(0);
        assertEquals("1", text(head, R.id.tvLikesnumber));
        // After the like, the heart shows the fc_praise drawable.
        assertEquals(R.drawable.fc_praise, shadowOf(((ImageView) head.findViewById(R.id.ivAgree)).getDrawable()).getCreatedFromResId());
        AppTest.until("the like to be stored", () -> comment("7702", "点赞") != null);
        // A like is stored as a community_comment row with type 2 and the content 点赞.
        assertEquals("2", comment("7702", "点赞").getString("type"));
        assertEquals(1, Backend.store().find("community", "titleid", "7702").getIntValue("likenum"));
    }

    @Test
    public void deleteOwnPost() {
        CommunityActivity posts = CircleTesting.openCategory(CircleTesting.openCommunity("13800000001"), 1);
        CircleTesting.row(posts, R.id.listView, R.id.tvContent, "推荐一个适合亲子游的公园").performClick();
        CommunityItemActivity item = AppTest.next(posts, CommunityItemActivity.class);
        // The post has no comments, so loading them ends with the toast 加载到最多 rather than with
        // more rows.
        AppTest.until("the comments (none)", () -> "加载到最多".equals(ShadowToast.getTextOfLatestToast()));
        View head = CircleTesting.rows(item, R.id.unlsComments).get(0);
        // The delete icon appears on the post's row because the logged-in parent wrote it.
        assertEquals(View.VISIBLE, head.findViewById(R.id.imgDelete).getVisibility());
        head.findViewById(R.id.imgDelete).performClick();
        // Deleting asks for a confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        AppTest.until("the post to be deleted", () -> item.isFinishing());
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertNull(Backend.store().find("community", "titleid", "7702"));
        // The toast count is noted first because the list's reload shows the same 加载到最多 text seen
        // earlier; only a newer toast proves the reload answered.
        int toasts = ShadowToast.shownToastCount();
        CircleTesting.returnResult(posts, item);
        // the list is emptied at once and asked for again: its answer finds no post left (加载到最多)
        AppTest.until("the list without it", () -> ShadowToast.shownToastCount() > toasts
                && "加载到最多".equals(ShadowToast.getTextOfLatestToast()) && CircleTesting.rows(posts, R.id.listView).isEmpty());
    }

    @Test
    public void parentWithoutAChildOpensThePostsPictures() {
        // Adds one picture to post 7702 in the store before the screen loads it.
        Backend.store().find("community", "titleid", "7702").getJSONArray("resource")
                .add(JSONObject.parseObject("{\"content\": \"seed/pic.png\", \"type\": \"img\"}"));
        // no child chosen, as at the app's start
        BaseApplication.setCurrentChild(new Child());
        // 13800000003 is a parent with no current child.
        CommunityItemActivity item = open("13800000003", 1, "推荐一个适合亲子游的公园");
        GridView pictures = (GridView) CircleTesting.rows(item, R.id.unlsComments).get(0).findViewById(R.id.gvMuchimg);
        // Taps the picture at grid position 1.
        pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.imageView1).performClick();

        Intent shown = shadowOf(item).getNextStartedActivity();
        assertEquals(ShowImageViewOne.class.getName(), shown.getComponent().getClassName());
        // The viewer receives the URLs of all the post's pictures, two here.
        assertEquals(2, shown.getStringArrayListExtra("lsUrl").size());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void emptyCommentIsRefused() {
        CommunityItemActivity item = open("13800000001", 0, "孩子晚上不肯睡觉怎么办？");
        CircleTesting.rows(item, R.id.unlsComments).get(0).findViewById(R.id.layComment).performClick();
        // Sends with an empty input.
        item.findViewById(R.id.btnSendComment).performClick();

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The two stored comment rows are unchanged, so nothing was sent.
        assertEquals(2, Backend.store().rows("community_comment").size());
    }

    @Test
    public void postLikedBeforeCannotBeLikedAgain() {
        CommunityItemActivity item = open("13800000001", 0, "孩子晚上不肯睡觉怎么办？");
        View head = CircleTesting.rows(item, R.id.unlsComments).get(0);
        // The logged-in parent has already liked 7701, so the heart shows fc_praise from the
        // start.
        assertEquals(R.drawable.fc_praise, shadowOf(((ImageView) head.findViewById(R.id.ivAgree)).getDrawable()).getCreatedFromResId());
        head.findViewById(R.id.layAgree).performClick();

        // A second like changes nothing: the count stays at 1 and no row is added.
        assertEquals("1", text(CircleTesting.rows(item, R.id.unlsComments).get(0), R.id.tvLikesnumber));
        assertEquals(2, Backend.store().rows("community_comment").size());
    }

    /** The community's category at the position, then the post with the title, its comments loaded. */
    private static CommunityItemActivity open(String phone, int category, String title) {
        // Opens the category at the given position, then taps the post whose content text equals
        // the title.
        CommunityActivity posts = CircleTesting.openCategory(CircleTesting.openCommunity(phone), category);
        CircleTesting.row(posts, R.id.listView, R.id.tvContent, title).performClick();
        CommunityItemActivity item = AppTest.next(posts, CommunityItemActivity.class);
        // Loading has ended when the list has more than the post's own row, or when the toast says
        // nothing more came, as for a post without comments.
        AppTest.until("the comments", () -> CircleTesting.rows(item, R.id.unlsComments).size() > 1
                || "加载到最多".equals(ShadowToast.getTextOfLatestToast()));
        return item;
    }

    private static String text(View row, int id) {
        // Fails with a ClassCastException or NullPointerException if the row lacks a TextView with
        // that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JSONObject comment(String titleid, String content) {
        // Scans every stored comment and returns the first whose post id and content both match,
        // or null if none does.
        for (JSONObject row : Backend.store().rows("community_comment")) {
            if (titleid.equals(row.getString("titleid")) && content.equals(row.getString("content"))) {
                return row;
            }
        }
        return null;
    }
}
