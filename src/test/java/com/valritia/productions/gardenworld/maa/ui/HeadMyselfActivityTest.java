/*
 * Checks choosing an avatar from the school's stock pictures. After a login, the screen loads
 * three pictures into a horizontal list. The tapped picture is sent with the start button, and
 * both the stored account image and the application's user image must change. The start button
 * refuses with a toast when no picture is chosen or the chosen one is already the avatar. The more
 * button opens the image screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;
import com.valritia.productions.gardenworld.maa.widgets.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * My avatar from the school's stock pictures. Nothing in the app starts this screen: it is opened
 * by its intent, after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadMyselfActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * Logs in before building the screen, because its pictures are loaded for the session; it
     * returns only once all three are in the adapter.
     */
    private static HeadMyselfActivity stock() {
        AppTest.login("13800000001", "123456");
        HeadMyselfActivity head = Robolectric.buildActivity(HeadMyselfActivity.class).setup().get();
        HorizontalListView pictures = (HorizontalListView) head.findViewById(R.id.lvShowPhoto);
        AppTest.until("the stock pictures", () -> pictures.getAdapter().getCount() == 3);
        return head;
    }

    @Test
    public void aStockPictureBecomesMyAvatar() {
        HeadMyselfActivity head = stock();
        // Row 1 is picked because row 0 is the current avatar, as the next test shows.
        Views.clickRow((HorizontalListView) head.findViewById(R.id.lvShowPhoto), 1);
        Views.clickText(head, R.string.activity_headmyself_onStart);
        AppTest.until("the change", () -> "替换头像成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend's account row and the in-memory user image must both hold the new path.
        assertEquals("seed/child.png", Backend.store().find("account", "acc_id", "1001").getString("img"));
        assertEquals("seed/child.png", BaseApplication.getInstance().getUserImg());
    }

    @Test
    public void thePictureMustBeChosenAndNew() {
        HeadMyselfActivity head = stock();
        // Tapping start before any picture is chosen.
        Views.clickText(head, R.string.activity_headmyself_onStart);
        assertEquals("亲，请先选择一个头像", ShadowToast.getTextOfLatestToast());
        // Row 0 is the current avatar, so choosing it is refused too.
        Views.clickRow((HorizontalListView) head.findViewById(R.id.lvShowPhoto), 0);
        Views.clickText(head, R.string.activity_headmyself_onStart);
        assertEquals("亲，你目前就是这个头像", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensTheGallery() {
        HeadMyselfActivity head = stock();
        Views.clickText(head, R.string.activity_headmyself_onMore);
        // Only the started intent's target class is checked; the gallery screen is not built.
        assertEquals(ImageHeadActivity.class.getName(), shadowOf(head).getNextStartedActivity().getComponent().getClassName());
    }
}
