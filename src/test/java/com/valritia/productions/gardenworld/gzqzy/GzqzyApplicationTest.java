/*
 * Checks, on the application Robolectric builds from the manifest, how it starts up and how
 * BaseApplication keeps user values and children in memory and in SharedPreferences. Each test
 * takes the app through app() and reads stored preferences directly with SharedPreferencesUtil,
 * using an empty-string default so missing keys show up as empty.
 */
package com.valritia.productions.gardenworld.gzqzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GzqzyApplicationTest {

    private BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void applicationStartsWithItsManifestVersion() {
        BaseApplication app = app();
        // The manifest's application class is the subclass, and it registers itself as the
        // singleton that getInstance returns.
        assertTrue(app instanceof GzqzyApplication);
        assertSame(app, BaseApplication.getInstance());
        assertEquals(1, BaseApplication.localVersion);
        assertEquals("1.0.0", app.getVersionName());
        assertNotNull(app.getImgOptions());
        // Start-up also initialises the global image loader.
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void stringValuesAreKeptInMemoryAndInPreferences() {
        BaseApplication app = app();
        app.setUsername("Lily");
        assertEquals("Lily", app.getUsername());
        // The username is written through to preferences under the key user_name.
        assertEquals("Lily", new SharedPreferencesUtil(app).getValue("user_name", ""));

        app.setValue("count", 3);
        assertEquals("3", app.getStringValue("count"));
        // setValue keeps the value in memory only: no preference entry is written, and it reads
        // back as text.
        assertEquals("", new SharedPreferencesUtil(app).getValue("count", ""));
        // An unknown key reads back as an empty string, not null.
        assertEquals("", app.getStringValue("never_set"));

        app.setSessionId("s-1");
        assertEquals("s-1", new SharedPreferencesUtil(app).getValue("user_session", ""));
    }

    @Test
    public void childListIsKeptAsJsonAndReadBack() {
        BaseApplication app = app();
        app.setChild(child("c1", "Tom"));
        app.setChild(child("c2", "Amy"));
        // A second child with id c1 does not add a third entry; ids are joined with commas in
        // first-added order.
        app.setChild(child("c1", "Tom again"));
        assertEquals("c1,c2", app.getChildIds());
        assertTrue(new SharedPreferencesUtil(app).getValue("childList", "").contains("\"nurseryId\":\"n1\""));

        // Copied before clearing, so what is written back does not depend on whether getChildList
        // returns the same list that clearChildData empties.
        List<Child> saved = new ArrayList<Child>(app.getChildList());
        app.clearChildData();
        assertEquals("", app.getChildIds());
        app.setChildListPreferences(saved);
        List<Child> reloaded = app.getChildList();
        assertEquals(2, reloaded.size());
        // Order and nurseryId both survive the JSON round trip through preferences.
        assertEquals("Amy", reloaded.get(1).getName());
        assertEquals("n1", reloaded.get(1).getNurseryId());

        // Map.of requires Java 9 or later.
        app.setChildMapPreferences(new java.util.HashMap<String, Object>(java.util.Map.of("c1", "Tom", "c2", "Amy")));
        app.removeChild("c1");
        assertEquals("c2", app.getChildIds());
        assertEquals("Amy", app.getChild("c2").getName());
    }

    /**
     * Every child built here shares the nursery id n1, which the JSON check above relies on.
     */
    private static Child child(String id, String name) {
        Child child = new Child();
        child.setId(id);
        child.setName(name);
        child.setNurseryId("n1");
        return child;
    }
}
