package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * The weather screen, opened from the school tab's weather line: the weather of the saved city from
 * the app's server, and its indexes from the outside weather service (its stand-in route).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
    }

    private WeatherActivity open(String city, String cityCode) {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        prefs.setValue("city", city);
        prefs.setValue("citycode", cityCode);
        MainActivity main = AppTest.login("13800000001", "123456");
        AppTest.until("the school tab", () -> main.findViewById(R.id.layWeather) != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens
        }
        main.findViewById(R.id.layWeather).performClick();
        return AppTest.next(main, WeatherActivity.class);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean isDay() {
        String hour = new SimpleDateFormat("yyyyMMddHHmm").format(new Date()).substring(8, 10);
        return "06 07 08 09 10 11 12 13 14 15 16 17 18".contains(hour);
    }

    @Test
    public void showsTheWeatherOfTheSavedCityAndTheNextDays() {
        WeatherActivity weather = open("上海", "101020100");
        assertEquals("上海", text(weather.getWindow().getDecorView(), R.id.tvTitle));
        AppTest.until("today's weather", () -> text(weather.WeatherView, R.id.wheather_tpera_value).length() > 0);
        assertEquals(isDay() ? "28" : "21", text(weather.WeatherView, R.id.wheather_tpera_value));
        assertEquals(isDay() ? "阴" : "阵雨", text(weather.WeatherView, R.id.weather_title));

        weather.WeatherView.findViewById(R.id.tomorrowLinerLayout).performClick();
        assertEquals("27", text(weather.WeatherView, R.id.wheather_tpera_value));
        assertEquals("阵雨", text(weather.WeatherView, R.id.weather_title));
        weather.WeatherView.findViewById(R.id.afterLinerLayout).performClick();
        assertEquals("29", text(weather.WeatherView, R.id.wheather_tpera_value));
        assertEquals("多云", text(weather.WeatherView, R.id.weather_title));
    }

    @Test
    public void showsTheIndexesOfTheCity() {
        WeatherActivity weather = open("北京", "101010100");
        AppTest.until("the indexes", () -> text(weather.weatherIndexView, R.id.sport_index).length() > 0);
        assertEquals("适宜", text(weather.weatherIndexView, R.id.sport_index));
        assertEquals("少发", text(weather.weatherIndexView, R.id.gm_index));
        assertEquals("舒适", text(weather.WeatherView, R.id.wheather_tpreture_text));
        assertEquals("42", text(weather.WeatherView, R.id.wheather_aqi_value));
        assertEquals("优", text(weather.WeatherView, R.id.wheather_aqi_text));
    }

    @Test
    public void withoutASavedCityItWaitsForTheLocation() {
        WeatherActivity weather = open("", "");
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        long end = System.currentTimeMillis() + 1000;
        AppTest.until("a while", () -> System.currentTimeMillis() > end);
        assertEquals("", text(weather.WeatherView, R.id.wheather_tpera_value));
        assertEquals("", text(weather.weatherIndexView, R.id.sport_index));
    }

    @Test
    public void aCityTheServicesDoNotKnowShowsNoWeather() {
        WeatherActivity weather = open("拉萨", "101140101");
        long end = System.currentTimeMillis() + 1500;
        AppTest.until("a while", () -> System.currentTimeMillis() > end);
        assertEquals("", text(weather.WeatherView, R.id.wheather_tpera_value));
        assertEquals("", text(weather.weatherIndexView, R.id.sport_index));
        // the day tabs wait for a weather answer
        weather.WeatherView.findViewById(R.id.tomorrowLinerLayout).performClick();
        assertEquals("", text(weather.WeatherView, R.id.wheather_tpera_value));
    }
}
