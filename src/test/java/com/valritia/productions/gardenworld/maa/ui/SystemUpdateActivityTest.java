/*
 * Tests of the update prompt. A newer app_version row is published in the backend store, a parent
 * logs in, and the tests look at what the main screen starts. A version of "2" against this app's
 * 1 opens SystemUpdateActivity. Confirming there downloads the package while the progress bar and
 * label show how far it got. The no-warn choice is saved as is_warn_update "0" and suppresses only
 * an optional prompt: a row marked forced "1" opens it anyway. The tests that expect no prompt
 * wait out the check's time instead of passing at once.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The app update: the school tab asks the server for the version after login (UpdateManager) and,
 * when it is newer, opens the update prompt, which downloads the package.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUpdateActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** Publishes version 2 of the app (this one is 1). */
    private static void publish(String forced) {
        // The true argument makes fastjson keep the keys in insertion order.
        JSONObject version = new JSONObject(true);
        version.put("appid", "gzqzy");
        version.put("versioncode", "2");
        version.put("versionname", "1.1");
        version.put("versionurl", "http://res.service.example:8097/GW_RES/static/gzqzy.apk");
        version.put("versioninfo", "修复了已知问题");
        version.put("createdate", "2016-09-01");
        // "0" publishes an optional update that no-warn can silence; "1" publishes a forced update
        // that is prompted regardless.
        version.put("forced", forced);
        Backend.store().insert("app_version", version);
    }

    /** Logs in and waits the update check's time; the screens the main screen started. */
    private static MainActivity loginAndWait() {
        MainActivity main = AppTest.login("13800000001", "123456");
        // This gives a 4000 ms cap. The wait ends either when the main screen starts something or
        // when the cap passes, so a missing prompt is only asserted after the check has had time
        // to run.
        long end = System.currentTimeMillis() + 4000;
        AppTest.until("the update check", () -> System.currentTimeMillis() > end
                || shadowOf(main).peekNextStartedActivity() != null);
        return main;
    }

    @Test
    public void newerVersionOpensThePromptWhichDownloadsIt() {
        publish("0");
        MainActivity main = AppTest.login("13800000001", "123456");
        // Login alone triggers the version check, so the prompt is the next activity the main
        // screen starts.
        SystemUpdateActivity update = AppTest.next(main, SystemUpdateActivity.class);
        assertEquals("1.1", ((TextView) update.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("2016-09-01", ((TextView) update.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("修复了已知问题", ((TextView) update.findViewById(R.id.tvContent)).getText().toString());

        update.findViewById(R.id.btnConfirm).performClick();
        TextView progress = (TextView) update.findViewById(R.id.tvProgress);
        // The label reads 更新失败 only after the download finishes, so the wait covers the whole
        // transfer.
        AppTest.until("the download", () -> "更新失败".equals(progress.getText().toString()));
        // the whole file came; the stand-in's placeholder is no package of this app, so it is not installed
        ProgressBar bar = (ProgressBar) update.findViewById(R.id.pbUpdate);
        // A max above zero with progress equal to it shows that the file's full length was known
        // and fully counted.
        assertTrue(bar.getMax() > 0);
        assertEquals(bar.getMax(), bar.getProgress());
        // No install activity is started for a package the system cannot use.
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void noWarnStopsTheOptionalPromptAndCancelCloses() {
        publish("0");
        MainActivity main = AppTest.login("13800000001", "123456");
        SystemUpdateActivity update = AppTest.next(main, SystemUpdateActivity.class);
        // No-warn has to be ticked before cancel, because cancel finishes the screen and saves the
        // choice.
        update.findViewById(R.id.cbNowarn).performClick();
        update.findViewById(R.id.btnCancel).performClick();
        assertTrue(update.isFinishing());
        assertEquals("0", new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getValue("is_warn_update", ""));

        // A second login within the same test finds the saved "0" and the optional version, and
        // opens nothing.
        assertNull(shadowOf(loginAndWait()).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateIsPromptedEvenAfterNoWarn() {
        // The no-warn flag is saved before login, so the forced row is the only reason the prompt
        // appears; AppTest.next is this test's check.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setValue("is_warn_update", "0");
        publish("1");
        MainActivity main = AppTest.login("13800000001", "123456");
        AppTest.next(main, SystemUpdateActivity.class);
    }

    @Test
    public void sameVersionOpensNoPrompt() {
        // Nothing is published, so the server's version is not newer and the wait ends at its 4
        // second cap.
        assertNull(shadowOf(loginAndWait()).getNextStartedActivity());
    }
}
