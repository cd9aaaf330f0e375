/*
 * setUp empties the folder at Constants.OTHERIMG and writes two copies of a seed PNG under .jpg
 * names, so the screen lists exactly two rows; tearDown empties the folder again. The test builds
 * the screen with Robolectric, taps row 1 to check it, and confirms that row 0 stays unchecked. It
 * also checks that the row's model points into that folder with a file URL, then taps row 1 again
 * to uncheck it.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.testing.Views;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The check list of the pictures saved to the phone (Constants.OTHERIMG, where a post's picture is
 * saved): one row each, a tap checks or unchecks it. Nothing in the app starts it: it opens by intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgListViewCheckActivityTest {

    /**
     * The folder shared by setUp, the test and tearDown.
     */
    private File saved;

    @Before
    public void setUp() throws Exception {
        AppTest.backend();
        saved = new File(Constants.OTHERIMG);
        // mkdirs comes before listFiles, which returns null for a missing folder and would make
        // the loop throw.
        saved.mkdirs();
        // Files left over from other tests are removed, so the list holds exactly the two written
        // below.
        for (File file : saved.listFiles()) {
            file.delete();
        }
        // The path is relative to the working directory the tests run in.
        byte[] png = Files.readAllBytes(Paths.get("stubs/backend/files/seed/pic.png"));
        for (int i = 0; i < 2; i++) {
            // Writes saved0.jpg and saved1.jpg; the content is PNG whatever the extension says.
            Files.write(new File(saved, "saved" + i + ".jpg").toPath(), png);
        }
    }

    /** The saved pictures go: other tests count what is saved there. */
    @After
    public void tearDown() {
        for (File file : saved.listFiles()) {
            file.delete();
        }
    }

    @Test
    public void savedPicturesAreListedAndChecked() {
        ImgListViewCheckActivity check = Robolectric.buildActivity(ImgListViewCheckActivity.class).setup().get();
        ListView list = (ListView) check.findViewById(R.id.listView);
        List<View> rows = CircleTesting.rows(check, R.id.listView);
        assertEquals(2, rows.size());
        assertFalse(((CheckBox) rows.get(1).findViewById(R.id.checkBox)).isChecked());

        Views.clickRow(list, 1);
        // Rows are read from the list again after the tap, so the check state comes from the views
        // as they are after the click.
        assertTrue(((CheckBox) CircleTesting.rows(check, R.id.listView).get(1).findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) CircleTesting.rows(check, R.id.listView).get(0).findViewById(R.id.checkBox)).isChecked());
        ImgCheckModel picture = (ImgCheckModel) list.getAdapter().getItem(1);
        // Both sides are made absolute before comparing, because saved may hold a relative path.
        assertTrue(new File(picture.absolutePath).getParentFile().equals(saved.getAbsoluteFile()));
        assertEquals("file://" + picture.absolutePath, picture.url);

        Views.clickRow(list, 1);
        assertFalse(((CheckBox) CircleTesting.rows(check, R.id.listView).get(1).findViewById(R.id.checkBox)).isChecked());
    }
}
