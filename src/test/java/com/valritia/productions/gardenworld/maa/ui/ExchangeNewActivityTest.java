/*
 * Drives the new-topic screen opened from the topics list: the receiver and category fields open
 * item dialogs, the title and content are typed in, and confirm stores the topic. choose() taps a
 * field until its dialog has items and then picks one. The first test follows the stored row back
 * into the list by passing the screen's result to the list; the second checks that a missing title
 * sends nothing.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A new home-school topic, written from the topics list: the teacher and the category chosen in lists. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeNewActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Taps the field, waits until its list has the items (the teachers come from the server), picks one. */
    private static void choose(ExchangeNewActivity activity, int field, int item) {
        // The teacher items load from the server, so an early tap may show an empty dialog; that
        // dialog is dismissed and the tap repeated so that the next one becomes the latest.
        AppTest.until("the choices", () -> {
            activity.findViewById(field).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (shadowOf(dialog).getItems() != null && shadowOf(dialog).getItems().length > 0) {
                return true;
            }
            dialog.dismiss();
            return false;
        });
        // The latest dialog is the one the wait left open with items.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void newTopicIsStoredAndListedFirst() {
        ExchangeListActivity topics = ExchangeListActivityTest.open();
        topics.findViewById(R.id.layNewmail).performClick();
        ExchangeNewActivity activity = AppTest.next(topics, ExchangeNewActivity.class);
        // Item 1 is the second teacher, stored below as receiver 4002.
        choose(activity, R.id.receiver, 1);
        assertEquals("李老师", ((EditText) activity.findViewById(R.id.receiver)).getText().toString());
        // In this fixture category item 2 is stored as communicate_type 3.
        choose(activity, R.id.txtcate, 2);
        assertEquals("教育", ((EditText) activity.findViewById(R.id.txtcate)).getText().toString());
        ((EditText) activity.findViewById(R.id.topic)).setText("想了解识字课");
        ((EditText) activity.findViewById(R.id.mailcontent)).setText("孩子回家说学了新字。");
        activity.findViewById(R.id.btnOk).performClick();

        AppTest.until("the topic sent", activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject stored = Backend.store().find("communicate", "communicate_title", "想了解识字课");
        // 1001 is the account of the parent logged in by open().
        assertEquals("1001", stored.getString("acc_id"));
        assertEquals("4002", stored.getString("communicate_receiver"));
        assertEquals("3", stored.getString("communicate_type"));
        assertEquals("孩子回家说学了新字。", stored.getString("topiccontent"));

        // Robolectric does not deliver the result on its own; passing the finished screen's result
        // code and intent to the list is what makes it reload and show the new topic.
        Intent started = shadowOf(topics).getNextStartedActivityForResult().intent;
        shadowOf(topics).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The new topic is listed first, above the fixture's one.
        assertEquals(2, ExchangeListActivityTest.rows(topics));
        assertEquals("想了解识字课", ExchangeListActivityTest.text(topics, 0, R.id.item_topic));
        assertEquals("接收人: 李老师", ExchangeListActivityTest.text(topics, 0, R.id.item_recerver));
    }

    @Test
    public void topicWithoutTitleIsNotSent() {
        ExchangeListActivity topics = ExchangeListActivityTest.open();
        topics.findViewById(R.id.layNewmail).performClick();
        ExchangeNewActivity activity = AppTest.next(topics, ExchangeNewActivity.class);
        choose(activity, R.id.receiver, 0);
        choose(activity, R.id.txtcate, 0);
        activity.findViewById(R.id.btnOk).performClick();
        // Receiver and category are set but the title is empty, so the confirm only toasts and the
        // table keeps its single fixture row.
        assertEquals("请将所有项选填上", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.store().rows("communicate").size());
    }
}
