/*
 * Exercises the notice screen both from the inbox and from a push intent, against the stub
 * backend. Inbox tests go through MsgActivity, tap a row and pick up the started
 * NotificationShowActivity. Row 3 has one picture and no voice, while row 1 has a voice. Playback
 * is faked with ShadowMediaPlayer. The ad test watches the HTTP client's thread pool to know when
 * requests have settled. Push tests build the activity directly with flag 2: a notice missing from
 * the store closes the screen with a toast, and a missing login sends the user to the launcher.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * One notice: its pictures and its voice, opened from the inbox (flag 1); opened from a push (flag
 * 2) it is fetched by its id (see GetuiPushReceiverTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationShowActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Opens the notice of the inbox row (0 the newest). */
    private static NotificationShowActivity openRow(int row) {
        MsgActivity msg = MsgActivityTest.open();
        // The clicked position is the inbox row plus one, so row 0 is clicked at position 1.
        MsgActivityTest.list(msg).performItemClick(null, row + 1, 0);
        return AppTest.next(msg, NotificationShowActivity.class);
    }

    @Test
    public void picturesOpenTheViewer() {
        NotificationShowActivity show = openRow(3);
        GridView pictures = (GridView) show.findViewById(R.id.gvMuchimg);
        assertEquals(1, pictures.getAdapter().getCount());
        assertEquals(View.GONE, show.findViewById(R.id.layAudio).getVisibility());
        // The click goes to ivMain inside a cell built from the adapter. The viewer then receives
        // a one-element list holding the picture's full download URL.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.ivMain).performClick();
        Intent viewer = shadowOf(show).getNextStartedActivity();
        assertEquals(ShowImageViewOne.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new ArrayList<String>(Arrays.asList(UrlConstants.DOWNLOAD_IMG + "seed/pic.png")),
                viewer.getStringArrayListExtra("lsUrl"));
    }

    @Test
    public void voicePlaysOnTap() {
        NotificationShowActivity show = openRow(1);
        String voice = UrlConstants.DOWNLOAD_IMG + "seed/voice.mp3";
        // Media info must be registered for the exact data source before the screen plays it, with
        // a 3000 ms duration and no preparation delay, or the shadow player cannot prepare the
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(voice)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The one-element array lets the listener lambda store the shadow of the player the screen
        // creates, because a lambda can only capture effectively final locals.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        assertEquals(View.VISIBLE, show.findViewById(R.id.layAudio).getVisibility());
        show.findViewById(R.id.layAudio).performClick();
        AppTest.until("the voice playing", () -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(voice), player[0].getDataSource());
        // A second tap while the voice is playing only shows the playing toast; it does not start
        // another playback.
        show.findViewById(R.id.layAudio).performClick();
        assertEquals("录音播放中...", ShadowToast.getTextOfLatestToast());
        show.onBackBtn(null);
        assertTrue(show.isFinishing());
    }

    @Test
    public void adOfARemovedActivityDoesNothingOnTap() {
        // the notice ad and its activity, as GetAdService stores them; the activity is then removed
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // These keys name the notice ad's picture and its linked activity 7901. The next line
        // deletes that activity from the store, so the ad's link leads to nothing.
        prefs.setValue("ad_notice_01", "seed/pic.png");
        prefs.setValue("ad_link_notice_01", "7901");
        Backend.store().rows("activity").remove(Backend.store().find("activity", "id", "7901"));
        NotificationShowActivity show = openRow(3);
        // The client's private threadPool field is read by reflection so the test can tell when
        // HTTP work has finished.
        ThreadPoolExecutor requests = ReflectionHelpers.getField(HttpClientUtil.getClient(), "threadPool");
        // The screen's own loading requests drain first, so the completed count taken next
        // excludes them and any later increase belongs to the ad.
        AppTest.until("the screen's requests", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        long answered = requests.getCompletedTaskCount();
        show.findViewById(R.id.ivAd).performClick();
        AppTest.until("the ad's answer", () -> requests.getCompletedTaskCount() > answered);
        // Idling the main looper runs any callback the ad's answer posted, before the test checks
        // that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(show).getNextStartedActivity());
        assertFalse(show.isFinishing());
    }

    @Test
    public void pushedNoticeThatIsGoneClosesTheScreen() {
        // Logged in and flag 2 with notice id 9999, which is absent from the store, so the fetch
        // fails, the toast shows and the screen finishes.
        AppTest.login("13800000001", "123456");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationShowActivity.class);
        push.putExtra("flag", 2);
        push.putExtra("notification_id", "9999");
        push.putExtra("refmessage", "1001");
        NotificationShowActivity show = Robolectric.buildActivity(NotificationShowActivity.class, push).setup().get();
        AppTest.until("the screen closed", show::isFinishing);
        assertEquals("请求数据失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedNoticeWithoutSessionOpensTheLauncher() {
        // No login this time, so instead of fetching notice 8001 the screen starts SplashActivity
        // and finishes.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationShowActivity.class);
        push.putExtra("flag", 2);
        push.putExtra("notification_id", "8001");
        push.putExtra("refmessage", "1001");
        NotificationShowActivity show = Robolectric.buildActivity(NotificationShowActivity.class, push).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        assertTrue(show.isFinishing());
    }
}
