/*
 * Tests the day-evaluation screen opened from the evaluation records screen. The helpers read text
 * views, flatten the expandable list's laid-out rows into category names and "question answer"
 * strings, and report which error picture shows. One test checks today's evaluation grouped by
 * category. Another moves to an earlier day and gets the no-result picture, then picks today again
 * and gets the summary back. A third drops sessions to get the refresh picture, restores them and
 * retries by tapping it.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 宝宝一天: the teacher's evaluation of the child's day, by category and question, with the summary;
 * any day can be chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDayActivityTest {

    /**
     * Today's seeded summary; once it appears, the tests know the first load is done.
     */
    private static final String SUMMARY = "小明今天表现很棒，积极参加游戏。";

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** 日常评价 → 宝宝一天. */
    private static OneDayActivity open() {
        DailyEvaluationRecordHaveActivity records = DailyEvaluationRecordHaveActivityTest.open("13800000001");
        ViewGroup bar = (ViewGroup) records.findViewById(R.id.tvTitle).getParent();
        // The last child of the title's parent bar is clicked as the button to the day screen, so
        // adding a view at the end of that bar would change what gets clicked.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        return AppTest.next(records, OneDayActivity.class);
    }

    private static String text(OneDayActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The rows as shown: the categories, each followed by its questions and answers. */
    private static List<String> rows(ExpandableListView list) {
        // Only rows currently laid out as children are read, so rows off screen are missed. A row
        // with a category view is a group, and any other row is rendered as question, space,
        // option, e.g. "午餐 吃完了一碗饭".
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView cate = (TextView) row.findViewById(R.id.comment_catename);
            texts.add(cate != null ? cate.getText().toString()
                    : ((TextView) row.findViewById(R.id.comment_questionname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.comment_questionoption)).getText());
        }
        return texts;
    }

    private static boolean errorShown(OneDayActivity screen) {
        return screen.findViewById(R.id.layError).getVisibility() == View.VISIBLE;
    }

    private static int errorPicture(OneDayActivity screen) {
        // Drawables cannot be compared by value, so the check uses the resource id the error
        // image's background was created from.
        return shadowOf(((ImageView) screen.findViewById(R.id.ivError)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void todaysEvaluationByCategory() {
        OneDayActivity screen = open();
        AppTest.until("today's evaluation", () -> SUMMARY.equals(text(screen, R.id.content)));
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.onedaydtl);
        // The summary can arrive before the list is filled, so the categories get their own wait.
        AppTest.until("the categories", () -> rows(list).contains("饮食"));
        List<String> rows = rows(list);
        // Row 0 is a group and rows 1 and 2 are its answers, which shows that children follow
        // their category. The other category is checked only for presence.
        assertEquals("饮食", rows.get(0));
        assertEquals("午餐 吃完了一碗饭", rows.get(1));
        assertEquals("喝水 主动喝水", rows.get(2));
        assertTrue(rows.toString(), rows.contains("午睡"));
        assertTrue(rows.toString(), rows.contains("午睡情况 按时入睡"));
    }

    @Test
    public void otherDaysAndADayWithoutEvaluation() {
        OneDayActivity screen = open();
        AppTest.until("today's evaluation", () -> SUMMARY.equals(text(screen, R.id.content)));
        // The previous day has no evaluation, so the screen shows the error layer with the nofind
        // picture.
        screen.findViewById(R.id.imgTurnleft).performClick();
        AppTest.until("the answer", () -> errorShown(screen));
        assertEquals(R.drawable.nofind, errorPicture(screen));

        screen.findViewById(R.id.tvtd).performClick();
        // Picking day(0) must bring back the same summary as the first load.
        MainAttendanceActivityTest.pickDate(day(0));
        // Both conditions are required: the error layer is hidden and the main layout is shown
        // again.
        AppTest.until("the chosen day's evaluation", () -> !errorShown(screen)
                && screen.findViewById(R.id.layMain).getVisibility() == View.VISIBLE);
        assertEquals(SUMMARY, text(screen, R.id.content));
    }

    @Test
    public void failedRequestOffersARetry() {
        OneDayActivity screen = open();
        AppTest.until("today's evaluation", () -> SUMMARY.equals(text(screen, R.id.content)));
        // The dropped sessions are kept so they can be put back before the retry.
        List<JSONObject> sessions = MainAttendanceActivityTest.dropSessions();
        screen.findViewById(R.id.tvyd).performClick();
        AppTest.until("the failure", () -> errorShown(screen));
        // A failed request shows the refresh picture, while a day with no evaluation shows nofind;
        // the picture is how the two cases are told apart.
        assertEquals(R.drawable.refresh, errorPicture(screen));

        MainAttendanceActivityTest.restoreSessions(sessions);
        // Tapping the error image retries the same day, and with sessions back the answer is the
        // no-result picture, not the refresh one.
        screen.findViewById(R.id.ivError).performClick();
        AppTest.until("the answer", () -> errorShown(screen) && errorPicture(screen) == R.drawable.nofind);
    }
}
