/*
 * Tests of the weather screen opened from the school tab. With no location device, the screen
 * takes the nursery's city code from the backend, saves city and citycode in SharedPreferences,
 * and shows the backend's weather for that code. Each test logs in once through open() and reuses
 * that main screen for later opens. The day or night temperature depends on the current hour,
 * which isDay() works out to pick the expected value. The saved code is kept across opens until
 * the refresh tap locates again, and a code the backend has no weather for fails the location.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.testing.AppTest;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * The weather screen, opened from the school tab's weather line: there is no location device, so the
 * city is the nursery's, which the app saves; the weather from the app's server, and the indexes
 * from the outside weather service (its stand-in route).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    /**
     * Kept between open() calls in one test, so a second open reuses the logged-in main screen
     * instead of logging in again.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppTest.backend();
    }

    /** The weather line of the school tab, logged in as 小明's parent the first time. */
    private WeatherActivity open() {
        if (main == null) {
            main = AppTest.login("13800000001", "123456");
            AppTest.until("the school tab", () -> main.findViewById(R.id.layWeather) != null);
            // This drains the screens the main screen started after login, so AppTest.next below
            // finds the weather screen rather than one of them.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // earlier screens
            }
        }
        main.findViewById(R.id.layWeather).performClick();
        return AppTest.next(main, WeatherActivity.class);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String saved(String key) {
        return new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getValue(key, "");
    }

    /** Nursery 2001, 小明's, is in the city of that code from now on. */
    private static void nurseryCity(String code) {
        Backend.store().find("nursery", "nursery_id", "2001").put("city", code);
    }

    private static boolean isDay() {
        // Characters 8 to 10 of yyyyMMddHHmm are the hour. For example, 14 is found in the list
        // and counts as day, while 19 or 05 count as night.
        String hour = new SimpleDateFormat("yyyyMMddHHmm").format(new Date()).substring(8, 10);
        return "06 07 08 09 10 11 12 13 14 15 16 17 18".contains(hour);
    }

    @Test
    public void showsTheWeatherAndIndexesOfTheNurseryCity() {
        // Nothing is saved before the first open, so the city must come from the nursery.
        assertEquals("", saved("citycode"));
        WeatherActivity weather = open();
        AppTest.until("today's weather", () -> text(weather.WeatherView, R.id.wheather_tpera_value).length() > 0);
        // The title shows the city name for code 101010100, which is also what gets saved.
        assertEquals("北京", text(weather.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("北京", saved("city"));
        assertEquals("101010100", saved("citycode"));
        // the screen's own location dialog: the main screen's requests may show theirs meanwhile
        assertFalse(ReflectionHelpers.<Dialog>getField(weather, "progressDialog").isShowing());
        // The backend answers with day or night values, so the expected temperature and sky follow
        // the current hour.
        assertEquals(isDay() ? "26" : "15", text(weather.WeatherView, R.id.wheather_tpera_value));
        assertEquals(isDay() ? "晴" : "多云", text(weather.WeatherView, R.id.weather_title));
        // The indexes arrive from a separate request, after today's weather.
        AppTest.until("the indexes", () -> text(weather.weatherIndexView, R.id.sport_index).length() > 0);
        assertEquals("适宜", text(weather.weatherIndexView, R.id.sport_index));
        assertEquals("少发", text(weather.weatherIndexView, R.id.gm_index));
        assertEquals("舒适", text(weather.WeatherView, R.id.wheather_tpreture_text));
        assertEquals("42", text(weather.WeatherView, R.id.wheather_aqi_value));
        assertEquals("优", text(weather.WeatherView, R.id.wheather_aqi_text));

        // Tapping tomorrow or the day after switches the shown values synchronously, with no
        // further request.
        weather.WeatherView.findViewById(R.id.tomorrowLinerLayout).performClick();
        assertEquals("24", text(weather.WeatherView, R.id.wheather_tpera_value));
        assertEquals("多云", text(weather.WeatherView, R.id.weather_title));
        weather.WeatherView.findViewById(R.id.afterLinerLayout).performClick();
        assertEquals("20", text(weather.WeatherView, R.id.wheather_tpera_value));
        assertEquals("小雨", text(weather.WeatherView, R.id.weather_title));
    }

    @Test
    public void theSavedCityStaysUntilRefreshed() {
        WeatherActivity first = open();
        // The test waits until the code is saved, then finishes the screen and moves the nursery
        // to another city code.
        AppTest.until("the city", () -> "101010100".equals(saved("citycode")));
        first.finish();
        nurseryCity("101020100");
        WeatherActivity weather = open();
        AppTest.until("today's weather", () -> text(weather.WeatherView, R.id.wheather_tpera_value).length() > 0);
        // Reopening keeps the saved city instead of asking the nursery again.
        assertEquals("北京", text(weather.getWindow().getDecorView(), R.id.tvTitle));

        // Refresh locates again, picks up the new city code, saves it and loads that city's
        // weather.
        weather.findViewById(R.id.tvFresh).performClick();
        AppTest.until("the new city", () -> "上海".equals(text(weather.getWindow().getDecorView(), R.id.tvTitle)));
        assertEquals("101020100", saved("citycode"));
        AppTest.until("its weather", () -> (isDay() ? "28" : "21").equals(text(weather.WeatherView, R.id.wheather_tpera_value)));
    }

    @Test
    public void aNurseryCityWithoutWeatherFailsTheLocation() {
        // The backend has no weather for this code, so locating fails: nothing is saved, the
        // dialog is closed and the temperature stays empty.
        nurseryCity("101140101");
        WeatherActivity weather = open();
        AppTest.until("the failure", () -> "定位失败，请重新定位!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ReflectionHelpers.<Dialog>getField(weather, "progressDialog").isShowing());
        assertEquals("", saved("citycode"));
        assertEquals("", text(weather.WeatherView, R.id.wheather_tpera_value));
        // the location may be asked again
        ShadowToast.reset();
        // The toast is reset first so that the second failure, after another refresh, is seen as
        // new.
        weather.findViewById(R.id.tvFresh).performClick();
        AppTest.until("the second answer", () -> "定位失败，请重新定位!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
