/*
 * Starts the nutrition screen directly by intent after a login and checks the ingredient list it
 * fetches. The dish comes either from the cbName extra or from a name typed into the field and
 * searched. Each row shows an ingredient's name above a three-line text of weight, heat and
 * protein with their units.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 食品营养: the ingredients of a dish, with their weight, heat and protein. Nothing in the app opens
 * this screen; it is started by intent, with or without the dish's name ("cbName").
 */
@RunWith(RobolectricTestRunner.class)
public class FoodNutritionActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        // The login gives the screen a session for its requests, since no menu path leads here.
        AppTest.login("13800000001", "123456");
    }

    private static FoodNutritionActivity open(String cbName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodNutritionActivity.class);
        // Without a name the extra is left out entirely, so the screen opens with no dish to look
        // up.
        if (cbName != null) {
            intent.putExtra("cbName", cbName);
        }
        return Robolectric.buildActivity(FoodNutritionActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The 查询 button beside the name field. */
    private static void search(FoodNutritionActivity screen) {
        ((ViewGroup) screen.findViewById(R.id.inputname).getParent()).getChildAt(1).performClick();
    }

    @Test
    public void ingredientsOfTheDishItWasOpenedWith() {
        FoodNutritionActivity screen = open("番茄炒蛋");
        ListView list = (ListView) screen.findViewById(R.id.fnlist);
        // The dish passed in has two ingredients, so two laid-out rows mean the answer has been
        // drawn.
        AppTest.until("the ingredients", () -> list.getChildCount() == 2);
        assertEquals("番茄", text(list.getChildAt(0), R.id.list_title));
        // The content puts weight, heat and protein on separate lines, each with its unit.
        assertEquals("重量：50g\n包含的热量：10kcal\n包含的蛋白质：0.5g", text(list.getChildAt(0), R.id.list_content));
        assertEquals("鸡蛋", text(list.getChildAt(1), R.id.list_title));
    }

    @Test
    public void searchesTheTypedName() {
        FoodNutritionActivity screen = open(null);
        search(screen);
        // Searching with the field still empty is refused with a toast.
        assertEquals("请输入食品名称", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.inputname)).setText("清蒸鱼");
        search(screen);
        ListView list = (ListView) screen.findViewById(R.id.fnlist);
        // The typed dish has one ingredient, so a single laid-out row means the search answered.
        AppTest.until("the ingredients", () -> list.getChildCount() == 1);
        assertEquals("鲈鱼", text(list.getChildAt(0), R.id.list_title));
    }
}
