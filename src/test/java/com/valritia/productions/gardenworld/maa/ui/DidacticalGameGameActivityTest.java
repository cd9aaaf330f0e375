/*
 * Checks the teaching games flow. themes() logs in, opens the iv19 function through
 * ContentScreens.openFunction and waits for the theme grid. games() builds on it by clicking the
 * first theme and waiting for its game list. The last test opens a game and checks the WebView's
 * loaded URL and the visitor count of theme_item 8601 in Backend.store. It then hands the detail
 * screen's result back to the list by hand and waits for the list to show the new count.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.back;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.click;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.rows;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Teaching games (function 1020 of the school tab): the themes, the games of a theme, one game.
 */
@RunWith(RobolectricTestRunner.class)
public class DidacticalGameGameActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private DidacticalGameGameActivity themes() {
        MainActivity main = AppTest.login("13800000001", "123456");
        ContentScreens.openFunction(main, R.id.iv19);
        DidacticalGameGameActivity themes = AppTest.next(main, DidacticalGameGameActivity.class);
        GridView grid = (GridView) themes.findViewById(R.id.gridview);
        // An adapter must be set before rows are counted, so the wait also covers the time before
        // the grid has one.
        AppTest.until("the themes", () -> grid.getAdapter() != null && rows(grid) > 0);
        return themes;
    }

    private DidacticalGameGameOtherActivity games() {
        DidacticalGameGameActivity themes = themes();
        // Opens the first theme; games() relies on it holding at least one game.
        click((GridView) themes.findViewById(R.id.gridview), 0);
        DidacticalGameGameOtherActivity games = AppTest.next(themes, DidacticalGameGameOtherActivity.class);
        ListView list = (ListView) games.findViewById(R.id.listview);
        AppTest.until("the games", () -> rows(list) > 0);
        return games;
    }

    @Test
    public void themesOfTheNurseryAreShown() {
        DidacticalGameGameActivity themes = themes();
        GridView grid = (GridView) themes.findViewById(R.id.gridview);
        assertEquals("教学游戏展示", text(themes, R.id.tvTitle));
        // The seeded data holds one theme for this nursery.
        assertEquals(1, rows(grid));
        assertEquals("认识颜色", text(grid, 0, R.id.text));
    }

    @Test
    public void aThemeListsItsGames() {
        DidacticalGameGameOtherActivity games = games();
        ListView list = (ListView) games.findViewById(R.id.listview);
        assertEquals("游戏列表", text(games, R.id.tvTitle));
        assertEquals(1, rows(list));
        assertEquals("颜色配对", text(list, 0, R.id.name));
        // The visitor count is shown after the 浏览: prefix, 15 before any visit.
        assertEquals("浏览:15", text(list, 0, R.id.liulan));
    }

    @Test
    public void aGameOpensInThePageAndCountsTheVisit() {
        DidacticalGameGameOtherActivity games = games();
        click((ListView) games.findViewById(R.id.listview), 0);
        DidacticalGameGameDetailActivity game = AppTest.next(games, DidacticalGameGameDetailActivity.class);

        assertEquals("游戏详情", text(game, R.id.tvTitle));
        assertEquals("http://res.service.example:8097/GW_RES/static/seed/game.html",
                shadowOf((WebView) game.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opening the game raises the stored count from 15 to 16; the test waits because the count
        // is not yet updated when the screen opens.
        AppTest.until("the visit", () -> Backend.store().find("theme_item", "id", "8601").getIntValue("visitors") == 16);

        // back to the list, which shows the new count
        back(game);
        // Going back must finish the detail screen, whose result is then read.
        assertTrue(game.isFinishing());
        // Robolectric does not route results, so the detail screen's result is delivered to the
        // list by hand, which must then show 浏览:16.
        shadowOf(games).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        ListView list = (ListView) games.findViewById(R.id.listview);
        AppTest.until("the new count", () -> "浏览:16".equals(text(list, 0, R.id.liulan)));
    }
}
