/*
 * Tests the detail screen of one live video: its counts and player, the comment and introduction
 * tabs held in framelayout, liking, commenting, full-screen playback and the result it returns on
 * leaving. video() opens the first video of the first category and waits for the comments tab's
 * list to have rows. tab() reads whichever fragment framelayout currently holds. comments()
 * returns that fragment's list only while it is a ContentFragment with a view, and null otherwise.
 * Likes and comments are checked both on screen and in the backend store, so each change is shown
 * to reach the backend.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.LibraryAndVideoScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.ContentFragment;
import com.valritia.productions.gardenworld.maa.fragment.IntroductionFragment;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import backend.Backend;

/**
 * One live video (fragment.ContentFragment lists its comments, fragment.IntroductionFragment shows
 * its introduction): play it, like it, comment on it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoListDetailActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The first video of the first category, opened from its list, with its comments shown. */
    private static LiveVideoListDetailActivity video() {
        LiveVideoListActivity videos = LiveVideoListActivityTest.videos();
        LibraryAndVideoScreens.click((ListView) videos.findViewById(R.id.listview), 1);
        LiveVideoListDetailActivity video = AppTest.next(videos, LiveVideoListDetailActivity.class);
        AppTest.until("the comments", () -> rows(comments(video)) > 0);
        return video;
    }

    private static Fragment tab(Activity video) {
        // The lookup uses the platform FragmentManager of android.app, not the support library
        // one.
        return video.getFragmentManager().findFragmentById(R.id.framelayout);
    }

    private static ListView comments(Activity video) {
        Fragment tab = tab(video);
        // During a tab switch the holder may contain another fragment, or one without a view yet,
        // which is why null is returned then.
        return tab instanceof ContentFragment && tab.getView() != null
                ? (ListView) tab.getView().findViewById(R.id.listview) : null;
    }

    private static ShadowVideoView player(Activity video) {
        // The shadow exposes the URI, the play state and the error listener, none of which the
        // VideoView reports itself.
        return shadowOf((VideoView) video.findViewById(R.id.videoview));
    }

    @Test
    public void showsTheVideoAndPlaysIt() {
        LiveVideoListDetailActivity video = video();
        assertEquals("亲子手工", text(video, R.id.tvTitle));
        assertEquals("浏览:120", text(video, R.id.liulan));
        assertEquals("赞:10", text(video, R.id.zan));
        assertEquals("评论:1", text(video, R.id.pin));
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/video.mp4", player(video).getVideoURIString());

        // Start hides the start button and shows the progress indicator at once. The progress is
        // only removed once playback begins, so that step is awaited.
        video.findViewById(R.id.start).performClick();
        assertEquals(ShadowVideoView.START, player(video).getCurrentVideoState());
        assertEquals(View.GONE, video.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.progress).getVisibility());
        // once it plays, the progress is taken away
        AppTest.until("the video to play", () -> video.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void theCommentsTabAndTheIntroductionTab() {
        LiveVideoListDetailActivity video = video();
        ListView list = comments(video);
        // There is one comment, read at list position 1 because position 0 is the pull-to-refresh
        // header.
        assertEquals(1, rows(list));
        assertEquals("小红爸爸", text(list, 1, R.id.name));
        assertEquals("很实用！", text(list, 1, R.id.content));

        // The wait covers both the swap to IntroductionFragment and the creation of its view.
        video.findViewById(R.id.radiobutton).performClick();
        AppTest.until("the introduction", () -> tab(video) instanceof IntroductionFragment && tab(video).getView() != null);
        assertEquals("用纸盒做小汽车。", text(tab(video).getView(), R.id.tvContent));

        video.findViewById(R.id.radiobutton1).performClick();
        // Switching back loads the comments tab again, and it must list the same single comment.
        AppTest.until("the comments again", () -> rows(comments(video)) == 1);
    }

    @Test
    public void aLikeIsCountedAndTheListToldOnReturn() {
        LiveVideoListDetailActivity video = video();
        video.findViewById(R.id.ls).performClick();
        LibraryAndVideoScreens.toast("点赞成功");
        // The like shows on screen and in the store: 10 becomes 11 in both the zan label and the
        // praise field of the video's record.
        assertEquals("赞:11", text(video, R.id.zan));
        assertEquals(11, Backend.store().find("livevideo", "id", "8951").getIntValue("praise"));
        video.onBackPressed();
        // RESULT_OK after a like is what the list screen relies on to refresh its counts.
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    @Test
    public void aCommentIsSentAndListed() {
        LiveVideoListDetailActivity video = video();
        ((EditText) video.findViewById(R.id.edittext)).setText("学会了");
        video.findViewById(R.id.button).performClick();
        LibraryAndVideoScreens.toast("发表评论成功");
        // A successful send clears the input and raises the comment count from 1 to 2 on screen
        // before the list refreshes.
        assertEquals("", text(video, R.id.edittext));
        assertEquals("评论:2", text(video, R.id.pin));
        AppTest.until("the new comment", () -> rows(comments(video)) == 2);
        assertEquals("学会了", text(comments(video), 1, R.id.content));
        assertEquals("小明妈妈", text(comments(video), 1, R.id.name));
        // The stored comment carries sender 1001, and the video record's comments field goes from
        // 1 to 2.
        JSONObject sent = Backend.store().find("livevideo_comment", "content", "学会了");
        assertEquals("1001", sent.getString("sender"));
        assertEquals(2, Backend.store().find("livevideo", "id", "8951").getIntValue("comments"));
    }

    @Test
    public void theFullScreenButtonHandsTheVideoToAPlayer() {
        LiveVideoListDetailActivity video = video();
        video.findViewById(R.id.img_big).performClick();
        Intent player = shadowOf(video).getNextStartedActivity();
        // Full screen is handed to another app through an ACTION_VIEW intent with the video's URL
        // as data and video/mp4 as its type.
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/video.mp4", player.getDataString());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        LiveVideoListDetailActivity video = video();
        video.findViewById(R.id.button).performClick();
        // With empty text the refusal toast comes at once, without waiting.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // settle() waits half a second, so a request, had one been sent, would have reached the
        // store, and the store still holds only the one comment.
        LibraryAndVideoScreens.settle();
        assertEquals(1, Backend.store().rows("livevideo_comment").size());
    }

    @Test
    public void aVideoThatCannotPlaySaysSo() {
        LiveVideoListDetailActivity video = video();
        // The error listener is invoked directly, with what 1 and extra 0, as the player would on
        // a failure, and the screen must answer with a toast.
        player(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("视频暂时没法播放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithoutLikeOrCommentChangesNothing() {
        LiveVideoListDetailActivity video = video();
        video.onBackPressed();
        assertTrue(video.isFinishing());
        // Without a like or a comment, leaving ends with RESULT_CANCELED, so the list has nothing
        // to refresh.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
    }
}
