/*
 * Checks the background-picture screen reached from the profile, where five pictures are offered.
 * Confirming before any pick leaves the account's stored appbg at 1. Choosing row 2 saves 3 in the
 * backend account and in the application, and returns the matching drawable in the result intent.
 * With every session cleared before saving, the test expects a failure toast, a screen still open
 * and appbg unchanged.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** My background picture, opened from my profile. */
@RunWith(RobolectricTestRunner.class)
public class MyselfCardActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /**
     * Reaches the card as a user does, through the profile's menu entry, so its intent is the one
     * the profile builds.
     */
    private static MyselfCardActivity card() {
        PersonInfoActivity info = PersonInfoActivityTest.profile();
        Views.clickText(info, R.string.activity_personinfo_onEditMyselfCar);
        return AppTest.next(info, MyselfCardActivity.class);
    }

    @Test
    public void aPictureBecomesMyBackground() {
        MyselfCardActivity card = card();
        ListView pictures = (ListView) card.findViewById(R.id.listView);
        assertEquals(5, pictures.getAdapter().getCount());
        // Confirming with nothing picked must not save; the next line shows appbg still at 1.
        card.findViewById(R.id.btnOk).performClick();
        assertEquals("1", Backend.store().find("account", "acc_id", "1001").getString("appbg"));

        // Rows count from 0, so row 2 is the third picture. The saved value is its 1-based number,
        // 3, which pairs with drawable gx_003.
        Views.clickRow(pictures, 2);
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnOk).getVisibility());
        assertEquals(View.VISIBLE, pictures.getAdapter().getView(2, null, pictures).findViewById(R.id.ivCheck).getVisibility());
        card.findViewById(R.id.btnOk).performClick();
        // The save is asynchronous and the screen finishes only after it succeeds, so isFinishing
        // marks the end of the request.
        AppTest.until("the save", card::isFinishing);

        assertEquals("3", Backend.store().find("account", "acc_id", "1001").getString("appbg"));
        assertEquals("3", BaseApplication.getInstance().getAppBg());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals(R.drawable.gx_003, shadowOf(card).getResultIntent().getIntExtra("img", 0));
    }

    @Test
    public void anEndedSessionKeepsTheBackground() {
        MyselfCardActivity card = card();
        // Clearing the session table while the screen is open makes only the save request fail.
        Backend.store().rows("session").clear();
        Views.clickRow((ListView) card.findViewById(R.id.listView), 4);
        card.findViewById(R.id.btnOk).performClick();
        AppTest.until("the failure", () -> "设置个性背景墙失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!card.isFinishing());
        assertEquals("1", Backend.store().find("account", "acc_id", "1001").getString("appbg"));
    }
}
