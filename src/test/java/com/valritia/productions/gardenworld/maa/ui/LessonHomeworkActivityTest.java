/*
 * Tests the 亲子功课 screen, which pages the class's homework through a pull-to-refresh list that has
 * a header and a load-more footer. rows() and row() turn list positions into homework indexes by
 * skipping the header, and the chooser tests use rows() too. open() walks in from the chooser and
 * waits for the two homework items served. The tests cover the row contents and the picture tap, a
 * load-more past the last page, a failed first request followed by a retry, and the title bar's
 * leave shortcut.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 亲子功课: the teachers' parent-child homework for the child's class, page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonHomeworkActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The homework rows of the list, without its pull-to-refresh header and load-more footer. */
    static int rows(LessonHomeworkActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // getCount includes the header and footer views. With two items, one header and one footer
        // it reports 4, and this returns 2.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 课程 → 亲子功课, with the first page shown. */
    private static LessonHomeworkActivity open() {
        LessonChooseActivity choice = LessonChooseActivityTest.open();
        ((View) choice.findViewById(R.id.imgleft02).getParent()).performClick();
        LessonHomeworkActivity screen = AppTest.next(choice, LessonHomeworkActivity.class);
        AppTest.until("the homework", () -> rows(screen) == 2);
        return screen;
    }

    /** The row of a homework as laid out in the list (after the header). */
    private static View row(LessonHomeworkActivity screen, int index) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // getChildAt indexes only the laid-out children, so the adapter position is shifted by the
        // first visible position. With one header and no scrolling, index 1 maps to child 2.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeworkOfTheClassNewestFirst() {
        LessonHomeworkActivity screen = open();
        View first = row(screen, 0);
        assertEquals("亲子阅读", text(first, R.id.tvSubject));
        // The sender line joins the teacher and the class with two tab characters.
        assertEquals("王老师\t\t大一班", text(first, R.id.tvSender));
        // The expected date is yesterday's in yyyy-MM-dd with a fixed 16:00:00 appended, so it
        // follows the date of the run.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(-1).getTime()) + " 16:00:00", text(first, R.id.tvDate));
        assertEquals("和孩子一起读一本绘本，并请孩子复述故事。", text(first, R.id.tvContent));
        // The first item carries audio and one picture and the second carries neither, so both
        // visibility states of ivAudio and imgSingle are covered.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivAudio).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgSingle).getVisibility());
        View second = row(screen, 1);
        assertEquals("认识树叶", text(second, R.id.tvSubject));
        assertEquals(View.GONE, second.findViewById(R.id.ivAudio).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.imgSingle).getVisibility());

        // Tapping the single picture starts ShowImageViewOne and passes a one-element URL list in
        // the lsUrl extra.
        first.findViewById(R.id.imgSingle).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowImageViewOne.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("http://res.service.example:8097/GW_RES/static/seed/book.png"),
                started.getStringArrayListExtra("lsUrl"));
    }

    @Test
    public void loadingMoreAfterTheLastPageAddsNothing() {
        LessonHomeworkActivity screen = open();
        View loading = screen.findViewById(R.id.xlistview_footer_progressbar);
        // The progress bar shows at once, and waiting for it to hide marks the end of the request.
        // The count stays 2 and the error layout stays hidden, so an empty next page is not
        // treated as a failure.
        screen.findViewById(R.id.xlistview_footer_content).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        AppTest.until("the next page", () -> loading.getVisibility() != View.VISIBLE);
        assertEquals(2, rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.layError).getVisibility());
    }

    @Test
    public void failedRequestOffersARetry() {
        LessonChooseActivity choice = LessonChooseActivityTest.open();
        // dropSessions takes the backend's sessions away and returns them, so the first homework
        // request ends in the error layout. restoreSessions puts them back before the retry.
        List<JSONObject> sessions = MainAttendanceActivityTest.dropSessions();
        ((View) choice.findViewById(R.id.imgleft02).getParent()).performClick();
        LessonHomeworkActivity screen = AppTest.next(choice, LessonHomeworkActivity.class);
        ImageView error = (ImageView) screen.findViewById(R.id.ivError);
        AppTest.until("the failure", () -> screen.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        // The error image is identified by the drawable resource it was created from, read through
        // the shadow.
        assertEquals(R.drawable.refresh, shadowOf(error.getBackground()).getCreatedFromResId());

        MainAttendanceActivityTest.restoreSessions(sessions);
        // Tapping the error image retries, and the full first page of two items must then arrive.
        error.performClick();
        AppTest.until("the homework", () -> rows(screen) == 2);
    }

    @Test
    public void askForOffOpensTheLeaveForm() {
        LessonHomeworkActivity screen = open();
        ((ViewGroup) screen.findViewById(R.id.tvTitle).getParent()).getChildAt(2).performClick();
        assertEquals(LeaveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
