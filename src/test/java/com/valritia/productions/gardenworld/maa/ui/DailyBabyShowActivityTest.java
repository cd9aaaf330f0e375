/*
 * Checks the screen of one baby-show diary, reached as the user reaches it from the show's tabs.
 * fromCuteBabies and fromMyBaby log in, pick a tab and tap a diary. Both end in opened, which
 * fills the show, diary and comments fields that the tests and header then read. In the comment
 * list, position 1 holds the diary itself with its photos and counts, and comments start at
 * position 2. Checks look both at the rows shown and at the diary and diary_comment rows in
 * Backend.store(), waiting where the server's answer arrives later.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.clickTab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.loadMore;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.row;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.rows;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.tab;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.text;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.toast;
import static com.valritia.productions.gardenworld.maa.ui.BabyShowTesting.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.BabyShowActivity;
import com.valritia.productions.gardenworld.maa.fragment.FragmentOne;
import com.valritia.productions.gardenworld.maa.fragment.FragmentThree;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * One baby-show diary, as the cute babies and my baby open it: its photos and comments, a comment,
 * a like, deleting a photo of one's own diary, the parent's other diaries.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyBabyShowActivityTest {

    /**
     * Set by fromCuteBabies or fromMyBaby; each test calls one of them before reading these
     * fields.
     */
    private BabyShowActivity show;
    private DailyBabyShowActivity diary;
    private ListView comments;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Opens the diary at that place of the cute babies' grid (two a row). */
    private void fromCuteBabies(int index) {
        show = BabyShowTesting.openBabyShow("13800000001");
        clickTab(show, 0);
        ListView grid = (ListView) tab(show, FragmentOne.class).getView().findViewById(R.id.listView);
        // The grid shows two diaries a row, so the index needs at least index / 2 + 1 rows: index
        // 3 waits for two rows.
        AppTest.until("the diaries", () -> rows(grid) > index / 2);
        // Position 0 of the list is not a diary row, hence the 1 +; an even index takes the left
        // photo and an odd one the right, so index 3 taps the right photo at position 2.
        row(grid, 1 + index / 2).findViewById(index % 2 == 0 ? R.id.ivBabyPhoto : R.id.ivBabyPhoto2).performClick();
        opened();
    }

    /** Opens my diary at that row of my baby. */
    private void fromMyBaby(int index) {
        show = BabyShowTesting.openBabyShow("13800000001");
        clickTab(show, 2);
        ListView mine = (ListView) tab(show, FragmentThree.class).getView().findViewById(R.id.lvGrowup);
        // My diaries begin at position 2, so index 0 taps position 2 and the wait asks for at
        // least index + 2 rows.
        AppTest.until("my diaries", () -> rows(mine) > index + 1);
        BabyShowTesting.click(mine, index + 2);
        opened();
    }

    private void opened() {
        // Takes the diary screen started by the tap.
        diary = AppTest.next(show, DailyBabyShowActivity.class);
        comments = (ListView) diary.findViewById(R.id.lsvComment);
        // a page of comments has come when the list says when it was loaded
        AppTest.until("the comments", () -> "刚刚".equals(text(comments, R.id.xlistview_header_time)));
    }

    private View header() {
        // Position 1 is the diary's own row, with its author, text, photos and counts.
        return row(comments, 1);
    }

    @Test
    public void showsTheDiaryWithItsPhotosAndComments() {
        fromCuteBabies(0);
        View header = header();
        assertEquals("小红爸爸", text(header, R.id.tvUserName));
        assertEquals("小红的第一幅画", text(header, R.id.tvContent));
        assertEquals("评论(1)", text(header, R.id.tvCommentTimes));
        assertEquals("点赞(5)", text(header, R.id.tvAgree));
        GridView photos = (GridView) header.findViewById(R.id.gvMuchimg);
        assertEquals(1, photos.getAdapter().getCount());
        // Two rows: the diary's own and one comment.
        assertEquals(2, rows(comments));
        assertEquals("小明妈妈: ", text(row(comments, 2), R.id.tvName));
        assertEquals("画得真好！", text(row(comments, 2), R.id.tvComment));
        assertEquals("昨天 20:00", text(row(comments, 2), R.id.tvDate));

        // Tapping the only photo starts the viewer at index 0 with the photo's full URL.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.imageView1).performClick();
        Intent image = shadowOf(diary).getNextStartedActivity();
        assertEquals(ShowImageViewOne.class.getName(), image.getComponent().getClassName());
        assertEquals(0, image.getIntExtra("index", -1));
        assertTrue(image.getStringArrayListExtra("lsUrl").get(0).endsWith("/GW_RES/static/seed/pic.png"));
    }

    @Test
    public void aCommentIsSentAndShownFirst() {
        fromCuteBabies(0);
        // Tapping the comment count opens the input bar.
        header().findViewById(R.id.tvCommentTimes).performClick();
        assertEquals(View.VISIBLE, diary.findViewById(R.id.ll_input).getVisibility());
        ((EditText) diary.findViewById(R.id.etComment)).setText("小红真棒");
        // Called with null as the send button's click would.
        diary.sendComment(null);

        assertEquals(View.GONE, diary.findViewById(R.id.ll_input).getVisibility());
        // The new comment is shown first, at position 2, ahead of the older one.
        assertEquals(3, rows(comments));
        assertEquals("小红真棒", text(row(comments, 2), R.id.tvComment));
        assertEquals("小明妈妈: ", text(row(comments, 2), R.id.tvName));
        AppTest.until("the comment to be stored", () -> Backend.store().find("diary_comment", "content", "小红真棒") != null);
        JSONObject stored = Backend.store().find("diary_comment", "content", "小红真棒");
        // The comment is stored against diary 6501 and sent by account 1001, the logged-in parent.
        assertEquals("6501", stored.getString("info_id"));
        assertEquals("1001", stored.getString("sender"));
        assertEquals(2, Backend.store().find("diary", "id", "6501").getIntValue("commentTimes"));
    }

    @Test
    public void aLikeCountsOnce() {
        fromCuteBabies(0);
        // The first like raises the shown count from 5 to 6.
        header().findViewById(R.id.tvAgree).performClick();
        assertEquals("点赞(6)", text(header(), R.id.tvAgree));
        AppTest.until("the like to be stored", () -> Backend.store().find("diary", "id", "6501").getIntValue("praiseTimes") == 6);
        // A second tap, once the first like is stored, adds nothing.
        header().findViewById(R.id.tvAgree).performClick();
        // Going back sets the result, which tells the caller through isPraise that a like
        // happened.
        diary.onBackBtn(null);

        assertEquals("点赞(6)", text(header(), R.id.tvAgree));
        assertEquals(6, Backend.store().find("diary", "id", "6501").getIntValue("praiseTimes"));
        assertTrue(shadowOf(diary).getResultIntent().getBooleanExtra("isPraise", false));
    }

    @Test
    public void deletingAPhotoOfMyDiary() {
        fromMyBaby(0);
        GridView photos = (GridView) header().findViewById(R.id.gvMuchimg);
        assertEquals(2, photos.getAdapter().getCount());
        // My own diary offers a delete button on each photo; this removes the second of two.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.delete_img).performClick();

        untilToast("删除图片成功");
        assertEquals(1, ((GridView) header().findViewById(R.id.gvMuchimg)).getAdapter().getCount());
    }

    @Test
    public void moreOpensTheOtherDiariesOfTheParent() {
        fromCuteBabies(0);
        // Called with null as the More button's click would.
        diary.onMore(null);
        StartBabyMoreActivity more = AppTest.next(diary, StartBabyMoreActivity.class);
        // The screen it opens lists the diaries of account 1002, the diary's author.
        assertEquals("1002", more.getIntent().getStringExtra("accId"));
    }

    @Test
    public void moreCommentsComePageByPage() {
        // Sixteen extra comments on diary 6501, ids 770 to 7715, each newer than the one before.
        for (int i = 0; i < 16; i++) {
            JSONObject comment = new JSONObject(true);
            comment.put("id", "77" + i);
            comment.put("info_id", "6501");
            comment.put("sender", "1002");
            comment.put("senderName", "小红爸爸");
            comment.put("content", "评论" + i);
            comment.put("praise", "0");
            comment.put("sendtime", "2016-06-" + (10 + i) + " 10:00:00");
            Backend.store().insert("diary_comment", comment);
        }
        fromCuteBabies(0);
        // The first page is expected to hold 16 rows: the diary's own and 15 comments, newest
        // first, which leaves 评论1 and 评论0 for the next page.
        assertEquals(16, rows(comments));
        loadMore(comments);

        // The next page adds those two at the end, making 18.
        AppTest.until("the second page", () -> rows(comments) == 18);
        assertEquals("画得真好！", text(row(comments, 2), R.id.tvComment));
        assertEquals("评论1", text(row(comments, 17), R.id.tvComment));
        assertEquals("评论0", text(row(comments, 18), R.id.tvComment));
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void aDiaryWithoutPicturesOpens() {
        // A fresh diary without pictures, its crtime set to now so it comes first in the cute
        // babies' grid and index 0 opens it.
        JSONObject words = new JSONObject(true);
        words.put("id", "6509");
        words.put("accId", "1002");
        words.put("parentName", "小红爸爸");
        words.put("parentImg", "seed/head.png");
        words.put("content", "今天没有拍照");
        words.put("isOpen", "1");
        words.put("day", "2016-06-01");
        words.put("crtime", String.valueOf(System.currentTimeMillis()));
        words.put("praiseTimes", 0);
        words.put("commentTimes", 0);
        Backend.store().insert("diary", words);
        fromCuteBabies(0);

        assertEquals("今天没有拍照", text(header(), R.id.tvContent));
        // No pictures gives an empty photo grid rather than an error.
        assertEquals(0, ((GridView) header().findViewById(R.id.gvMuchimg)).getAdapter().getCount());
    }

    @Test
    public void aPrivateDiaryTakesNoComment() {
        // My second diary is not public.
        fromMyBaby(1);
        assertEquals(View.VISIBLE, diary.findViewById(R.id.ivLock).getVisibility());
        header().findViewById(R.id.tvCommentTimes).performClick();
        // The lock shows, and tapping the comment count only shows this toast without opening the
        // input bar.
        assertEquals("未公开不能点赞", toast());
        assertEquals(View.GONE, diary.findViewById(R.id.ll_input).getVisibility());
        ((EditText) diary.findViewById(R.id.etComment)).setText("自己看看");
        diary.sendComment(null);

        assertEquals("未公开不能评论", toast());
        // Sending anyway is refused, so only the diary's own row remains.
        assertEquals(1, rows(comments));
    }

    @Test
    public void anEmptyCommentIsRefused() {
        fromCuteBabies(0);
        header().findViewById(R.id.tvCommentTimes).performClick();
        diary.sendComment(null);

        // An empty comment is refused, and neither the list nor the stored comments change.
        assertEquals("评论不可以为空！", toast());
        assertEquals(2, rows(comments));
        assertEquals(1, Backend.store().rows("diary_comment").size());
    }

    @Test
    public void aDiaryDeletedMeanwhile() {
        fromCuteBabies(0);
        // Removes diary 6501 from the store after the screen has loaded it, as if it had been
        // deleted elsewhere.
        List<JSONObject> diaries = Backend.store().rows("diary");
        diaries.remove(Backend.store().find("diary", "id", "6501"));
        header().findViewById(R.id.tvCommentTimes).performClick();
        ((EditText) diary.findViewById(R.id.etComment)).setText("还在吗");
        diary.sendComment(null);

        // Commenting on the vanished diary fails with this toast and stores nothing.
        untilToast("操作失败！");
        assertEquals(null, Backend.store().find("diary_comment", "content", "还在吗"));
        loadMore(comments);
        // Asking for more comments fails as well.
        untilToast("获取数据失败！");
    }
}
