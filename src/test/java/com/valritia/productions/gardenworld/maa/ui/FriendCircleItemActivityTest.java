/*
 * Drives the single-post screen through Robolectric against the backend store. The screen is
 * reached in one of two ways: through the circle feed's about-me list, or by building it directly
 * with an exchange_id extra. Each test opens the screen through one of two helpers that wait until
 * the post's text has loaded. It then acts on the views and checks both what is shown and what the
 * store now holds. Store writes are checked through AppTest.until with the comment lookup helper,
 * which rescans the comment table on every call.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * One class-circle post in full: opened from "about me" (a comment to 小明妈妈 on her own post) or,
 * for 王老师's post with pictures, a voice note and a video, with the exchange id the about-me list
 * gives.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleItemActivityTest {

    @Before
    public void setUp() {
        // Called before every test, so each test works on the backend that AppTest.backend
        // prepares.
        AppTest.backend();
    }

    @Test
    public void opensFromAboutMeWithTheCommentToMe() {
        FriendCircleItemActivity item = openFromAboutMe();

        assertEquals("小明学会了自己系鞋带。", text(item, R.id.tvContent));
        assertEquals("(小明的家长)", text(item, R.id.tvChildname));
        ListView comments = (ListView) item.findViewById(R.id.lsComments);
        // getView on the adapter builds row 0 directly, without waiting for the ListView to lay
        // out its children; passing null asks for a fresh view rather than a recycled one.
        View comment = comments.getAdapter().getView(0, null, comments);
        // The row's text joins the commenter's name and the content with a colon; this comment has
        // no child-name suffix, unlike the one posted in commentOnThePost.
        assertEquals("小红爸爸:真棒！", ((TextView) comment.findViewById(R.id.btnComment)).getText().toString());
        // The row's background must be the gainsboro colour; the cast requires the background to
        // be a ColorDrawable, otherwise the test fails with a ClassCastException rather than an
        // assertion message.
        assertEquals(item.getResources().getColor(R.color.gainsboro), ((ColorDrawable) comment.getBackground()).getColor());
    }

    @Test
    public void likeThePost() {
        FriendCircleItemActivity item = openTeacherPost();
        // The liker's name must show at once after the tap, before the store write is checked.
        item.findViewById(R.id.layAgree).performClick();

        assertEquals("小明妈妈", text(item, R.id.tvAgreeShow));
        // A like is stored as a comment row whose content is 点赞, so the lookup helper finds it by
        // that text; the wait covers the row appearing after the tap returns.
        AppTest.until("the like to be stored", () -> comment("6001", "点赞") != null);
        // The stored receiver must be 4001, the same value the posted comment gets in
        // commentOnThePost.
        assertEquals("4001", comment("6001", "点赞").getString("exchange_comment_receiver"));
    }

    @Test
    public void commentOnThePost() {
        FriendCircleItemActivity item = openTeacherPost();
        // The comment button must reveal the input bar before text can be typed and sent.
        item.findViewById(R.id.layComment).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.layInput).getVisibility());
        ((EditText) item.findViewById(R.id.etComment)).setText("风筝真漂亮");
        item.findViewById(R.id.btnSendComment).performClick();

        ListView comments = (ListView) item.findViewById(R.id.lsComments);
        assertEquals(View.VISIBLE, comments.getVisibility());
        // The new comment shows as row 0, its sender's name followed by the child name in
        // brackets, a colon and the text.
        assertEquals("小明妈妈(小明的家长):风筝真漂亮", ((TextView) comments.getAdapter().getView(0, null, comments)
                .findViewById(R.id.btnComment)).getText().toString());
        AppTest.until("the comment to be stored", () -> comment("6001", "风筝真漂亮") != null);
        assertEquals("4001", comment("6001", "风筝真漂亮").getString("exchange_comment_receiver"));
    }

    @Test
    public void deleteOwnPost() {
        FriendCircleItemActivity item = openFromAboutMe();
        // The delete icon must be visible here, since performClick on a hidden view would still
        // fire its listener.
        assertEquals(View.VISIBLE, item.findViewById(R.id.imgDelete).getVisibility());
        item.findViewById(R.id.imgDelete).performClick();
        // Deletion asks for confirmation; the confirm button of the latest dialog carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        // The screen finishes once deletion is done, so the wait is on isFinishing.
        AppTest.until("the post to be deleted", () -> item.isFinishing());
        assertTrue(ShadowToast.showedToast("删除成功"));
        // Neither the post row nor a comment row with exchange id 6003 may remain; find returning
        // null means no row matched.
        assertNull(Backend.store().find("circle_exchange", "exchange_id", "6003"));
        assertNull(Backend.store().find("circle_comment", "exchange_id", "6003"));
    }

    @Test
    public void playTheVoiceNote() {
        // Collects the shadow of each MediaPlayer as it is created, so index 0 is the first player
        // the screen makes.
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every data source is reported as a 3000 ms clip that prepares with no delay, so the
        // player can reach STARTED without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FriendCircleItemActivity item = openTeacherPost();
        assertEquals(View.VISIBLE, item.findViewById(R.id.layAudio).getVisibility());
        item.findViewById(R.id.layAudio).performClick();

        // The size check comes first, so get(0) is only reached once a player exists.
        AppTest.until("the voice note to play", () -> !players.isEmpty()
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The player's source must be the voice note's path resolved against
        // UrlConstants.DOWNLOAD_IMG, compared as a DataSource built from the same Uri.
        assertEquals(DataSource.toDataSource(item, Uri.parse(UrlConstants.DOWNLOAD_IMG + "seed/voice.mp3")),
                players.get(0).getDataSource());
        // A second tap on the same area must leave the icon on the audio_voice drawable, read back
        // through the shadow's resource id.
        item.findViewById(R.id.layAudio).performClick();
        assertEquals(R.drawable.audio_voice, shadowOf(((android.widget.ImageView) item.findViewById(R.id.imgAudio))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playTheVideo() {
        FriendCircleItemActivity item = openTeacherPost();
        assertEquals(View.VISIBLE, item.findViewById(R.id.fraVideo).getVisibility());
        // Tapping the video frame starts PlayerActivity, whose intent data is the video path
        // joined to UrlConstants.DOWNLOAD_VIDEO.
        item.findViewById(R.id.fraVideo).performClick();

        Intent play = shadowOf(item).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(UrlConstants.DOWNLOAD_VIDEO + "seed/video.mp4", play.getDataString());
    }

    @Test
    public void openThePictures() {
        FriendCircleItemActivity item = openTeacherPost();
        GridView pictures = (GridView) item.findViewById(R.id.gvMuchimg);
        assertEquals(2, pictures.getAdapter().getCount());
        // The tap goes to the image view inside cell 1, the second of the two pictures.
        pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.imageView1).performClick();

        ShowImageViewOne show = AppTest.next(item, ShowImageViewOne.class);
        // The viewer's counter is one-based: position 1 of two pictures shows 2/2.
        assertEquals("2/2", text(show, R.id.tvCounts));
    }

    // ---------------------------------------------------------------- rules and failures

    @Test
    public void emptyCommentIsRefused() {
        FriendCircleItemActivity item = openTeacherPost();
        item.findViewById(R.id.layComment).performClick();
        // Send is tapped with the input left empty.
        item.findViewById(R.id.btnSendComment).performClick();

        // The empty comment is refused with a toast, the input bar stays open and the comment
        // table keeps its 2 rows.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, item.findViewById(R.id.layInput).getVisibility());
        assertEquals(2, Backend.store().rows("circle_comment").size());
    }

    @Test
    public void deletedPostCannotBeLoaded() {
        AppTest.login("13800000001", "123456");
        // Removing exchange 6001 from the store before the screen is built makes its load find
        // nothing.
        Backend.store().rows("circle_exchange").remove(Backend.store().find("circle_exchange", "exchange_id", "6001"));
        FriendCircleItemActivity item = Robolectric.buildActivity(FriendCircleItemActivity.class,
                new Intent().putExtra("exchange_id", "6001")).setup().get();

        // The failure shows only as a toast; the content view stays empty.
        AppTest.until("the answer", () -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(item, R.id.tvContent));
    }

    /** Class circle -> about me -> the comment's "detail". */
    private static FriendCircleItemActivity openFromAboutMe() {
        FriendCircleActivity feed = CircleTesting.openFeed();
        // The first feed row's about-me link opens the list of comments addressed to the logged-in
        // user.
        CircleTesting.rows(feed, R.id.listView).get(0).findViewById(R.id.tvAboutme).performClick();
        FriendCircleAboutmeActivity aboutMe = AppTest.next(feed, FriendCircleAboutmeActivity.class);
        // The list fills after loading; exactly one row is expected before its detail link is
        // tapped.
        AppTest.until("the comments to me", () -> CircleTesting.rows(aboutMe, R.id.listView).size() == 1);
        CircleTesting.rows(aboutMe, R.id.listView).get(0).findViewById(R.id.tvDetail).performClick();
        FriendCircleItemActivity item = AppTest.next(aboutMe, FriendCircleItemActivity.class);
        // Returns only once the post text is non-empty, so callers can read the views at once.
        AppTest.until("the post", () -> text(item, R.id.tvContent).length() > 0);
        return item;
    }

    /** 王老师's post, opened with the exchange id as the about-me list gives it. */
    private static FriendCircleItemActivity openTeacherPost() {
        AppTest.login("13800000001", "123456");
        // setup() takes the activity through create, start and resume with exchange_id 6001 as its
        // only extra, the way the about-me list starts it.
        FriendCircleItemActivity item = Robolectric.buildActivity(FriendCircleItemActivity.class,
                new Intent().putExtra("exchange_id", "6001")).setup().get();
        AppTest.until("the post", () -> text(item, R.id.tvContent).length() > 0);
        // Confirms by the start of its text that the loaded post is the one the tests expect.
        assertTrue(text(item, R.id.tvContent).startsWith("今天的手工课"));
        return item;
    }

    private static String text(android.app.Activity activity, int id) {
        // Casts the found view to TextView; an id missing from the layout gives a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scans every comment row and returns the first whose exchange id, content and sender 1001 all
     * match, or null when none does; callers treat null as not stored yet. For example,
     * comment("6001", "点赞") finds the like written in likeThePost.
     */
    private static JSONObject comment(String exchangeId, String content) {
        for (JSONObject row : Backend.store().rows("circle_comment")) {
            if (exchangeId.equals(row.getString("exchange_id")) && content.equals(row.getString("exchange_comment_content"))
                    && "1001".equals(row.getString("exchange_comment_sender"))) {
                return row;
            }
        }
        return null;
    }
}
