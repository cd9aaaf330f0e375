/*
 * Runs one Robolectric case per activity element in the manifest. activities() reads the manifest
 * with a plain XML parser and yields each class name with PACKAGE removed. The constructor stores
 * one of those names. Before each case, loggedIn sets a current child, session and login flags,
 * fills EXTRAS on first use, and seeds the static page lists and media info some screens read on
 * start-up. screenIsCreated loads the class, attaches any extras found under its simple name, and
 * drives the activity through setup and the main looper.
 */
package com.valritia.productions.gardenworld.maa;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.entity.DiaryResource;
import com.valritia.productions.gardenworld.maa.entity.DidcticalPictureThreeInfo;
import com.valritia.productions.gardenworld.maa.entity.DrawLibraryInfo;
import com.valritia.productions.gardenworld.maa.entity.LiveVideoListInfo;
import com.valritia.productions.gardenworld.maa.entity.SmallTaskShowNewEntity;
import com.valritia.productions.gardenworld.maa.ui.DidacticalOtherPictureActivity;
import com.valritia.productions.gardenworld.maa.ui.DidacticalPictureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.NodeList;

/**
 * Each screen of the manifest is created by Robolectric, with the extras its callers give, without a crash.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensCreateTest {

    /**
     * Removed from manifest names and added back when loading the class, so a screen in a
     * subpackage keeps a name such as ui.Name.
     */
    private static final String PACKAGE = "com.valritia.productions.gardenworld.maa.";

    /**
     * SONG has to equal, character for character, the data source given to ShadowMediaPlayer in
     * loggedIn, or the player would not recognise it.
     */
    private static final String IMG = "http://imgres.service.example:8097/GW_RES/static/";
    private static final String SONG = IMG + "song1.mp3";

    /** Extras that callers give, for the screens that read them on creation. */
    private static final Map<String, Bundle> EXTRAS = new HashMap<String, Bundle>();

    /** Built inside the sandbox, where Bundle is Robolectric's. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fillExtras() {
        // DiscoveryFragment, GardenFragment
        EXTRAS.put("HealthInformationFragment", strings("tag", "yezs"));
        // Keys are activity simple names, matched in screenIsCreated through getSimpleName; values
        // hold the extras those callers put in.
        EXTRAS.put("StoryCateActivity", strings("tag", "jdgs"));
        // StoryCateActivity
        EXTRAS.put("StoryLabelActivity", strings("tag", "jdgs"));
        // strings takes alternating keys and values, and every value here is a String.
        EXTRAS.put("StoryListActivity", strings("name", "Fairy tales", "cate_id", "1", "activity", "StoryCateActivity", "tag", "jdgs"));
        // HealthInformationFragment
        EXTRAS.put("HealthInfomationActivity", strings("cateID", "1", "cateName", "Sleep", "cateNote", "", "img", "sleep", "tag", "yezs"));
        // MyRecordVideoActivity
        EXTRAS.put("AddVideotapeActivity", strings("videoUrl", "/sdcard/gw/record/1.mp4"));
        // BabySignupActivity
        EXTRAS.put("BabysingupContentActivity", strings("activity_id", "a1", "activity_title", "Spring outing",
                "activity_url", "outing.png", "activity_signup", "3", "activity_type", "1", "activity_daynum", "5",
                "summary", "A day in the park", "visitors", "10", "signupnum", "3", "payednum", "0", "rightshare", "0",
                "activity_price", "0.0", "activity_date", "2016.05.01-2016.05.03"));
        // BabysingupContentActivity
        EXTRAS.put("BabynewsignupActivity", strings("activity_type", "1", "activity_id", "a1", "activity_price", "0.0"));
        // AttendanceActivity
        EXTRAS.put("CardRecordActivity", strings("date", "2016-05-03"));
        // CommunityAdapter
        EXTRAS.put("CommunityItemActivity", strings("community", "{\"titleid\":\"t1\",\"titlename\":\"Hello\",\"accid\":\"p2\","
                + "\"accname\":\"Lily\",\"accimg\":\"lily.png\",\"publishtime\":1462248000000,\"islike\":\"0\","
                + "\"browsenum\":\"3\",\"likenum\":\"1\",\"commentnum\":\"0\",\"resource\":[]}", "position", "0", "flag", "1"));
        // FragmentThree
        Bundle diary = strings("name", "Lily", "day", "2016-05-03 10:00:00", "img", "lily.png", "content", "Our day", "id", "d1");
        // The parcelable is filled from JSON text through setValue.
        DiaryResource resource = new DiaryResource();
        resource.setValue("[{\"infoId\":\"d1\",\"url\":\"d1.png\"}]");
        diary.putParcelable("resource", resource);
        // Integers are put separately because strings writes only String values, and the receiving
        // screen reads these as ints.
        diary.putInt("commentTimes", 0);
        diary.putInt("praiseTimes", 1);
        diary.putInt("isOpen", 1);
        EXTRAS.put("DailyBabyShowActivity", diary);
        // DidacticalSongOtherActivity
        EXTRAS.put("DidacticalSongOtherDetailActivity", strings("songid", "s1", "url", SONG, "image", IMG + "song1.png", "title", "song"));
        // DrawLibralySearch
        Bundle search = strings("bookname", "Moon");
        // label is read as an int, so it is added after the string pairs.
        search.putInt("label", 1);
        EXTRAS.put("DrawLibralySearchDetail", search);
        // DrawLibraryActivity
        DrawLibraryInfo drawLibrary = new DrawLibraryInfo();
        drawLibrary.setId("1");
        drawLibrary.setName("Animals");
        drawLibrary.setImg("animals.png");
        // The entity travels as a Serializable under a key equal to its class name.
        Bundle type = new Bundle();
        type.putSerializable("DrawLibraryInfo", drawLibrary);
        EXTRAS.put("DrawLibralyTypeActivity", type);
        // EvaluationTeacherListActivity
        Bundle teachers = new Bundle();
        // putStringArrayList needs an ArrayList, so the fixed-size list from asList is copied.
        teachers.putStringArrayList("teacherIdChooseList", new ArrayList<String>(Arrays.asList("e1")));
        EXTRAS.put("EvaluationTeacherEditActivity", teachers);
        // LiveVideoListActivity
        LiveVideoListInfo live = new LiveVideoListInfo();
        live.setId("v1");
        live.setName("Morning class");
        live.setImage("v1.png");
        live.setUrl("http://res.service.example:8097/GW_RES/static/v1.mp4");
        live.setContent("Singing");
        live.setReads(5);
        live.setPraise(1);
        live.setComments(0);
        // The entity is put as a Serializable under its class name.
        Bundle liveExtras = new Bundle();
        liveExtras.putSerializable("LiveVideoListInfo", live);
        EXTRAS.put("LiveVideoListDetailActivity", liveExtras);
        // PersonInfoActivity
        EXTRAS.put("PersonalInfoActivity", strings("no", "13800000000", "nickname", "Tom's mum", "sex", "女", "mail", "a@b.example", "phone", "13800000000"));
        // FoodAdapterB, CommunityAdapter
        Bundle images = new Bundle();
        // One Bundle is shared by both image viewers, since both read index and lsUrl.
        images.putInt("index", 0);
        images.putStringArrayList("lsUrl", new ArrayList<String>(Arrays.asList(IMG + "p1.png", IMG + "p2.png")));
        EXTRAS.put("ShowImageViewOne", images);
        EXTRAS.put("ShowImageViewTwo", images);
        // VideoActivity
        HashMap<String, Object> channel = new HashMap<String, Object>();
        channel.put("name", "Class 1");
        channel.put("url", "http://res.service.example:8097/live/c1.m3u8");
        channel.put("state", "1");
        channel.put("online", "1");
        Bundle hls = new Bundle();
        hls.putStringArray("uri_list", new String[] {"http://res.service.example:8097/live/c1.m3u8"});
        hls.putStringArray("extension_list", new String[] {"m3u8"});
        // putParcelableArrayList expects a list of Parcelable, and the raw cast lets a list
        // holding a map pass the compile-time check; the suppressed warnings cover this.
        hls.putParcelableArrayList("uri_data_extra", (ArrayList) new ArrayList<Object>(Arrays.asList(channel)));
        hls.putInt("uri_select_index", 0);
        EXTRAS.put("PlayerHlsActivity", hls);
        // SmallTaskShowNewFragment
        SmallTaskShowNewEntity small = new SmallTaskShowNewEntity();
        small.setId("w1");
        small.setAccountname("Lily");
        small.setContent("Dance");
        small.setVideo("http://res.service.example:8097/GW_RES/static/w1.mp4");
        small.setLikes(2);
        small.setComments(1);
        Bundle smallExtras = new Bundle();
        // The file extension is passed next to the entity.
        smallExtras.putString("extension", "mp4");
        smallExtras.putSerializable("SmallTaskShowNewEntity", small);
        EXTRAS.put("SmallPlayerActivity", smallExtras);
        // DidacticalOtherPictureActivity
        EXTRAS.put("viewPagerActivity", strings("drawableid", "p1"));
    }

    /**
     * Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Bundle strings(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /**
     * name = "{0}" labels each case with its activity name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() throws Exception {
        // The relative path is resolved against the working directory, so the tests must run from
        // the module directory.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        List<Object[]> names = new ArrayList<Object[]>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Each activity element needs a full android:name starting with PACKAGE, because
            // substring just drops that many characters.
            String name = nodes.item(i).getAttributes().getNamedItem("android:name").getNodeValue();
            names.add(new Object[] {name.substring(PACKAGE.length())});
        }
        return names;
    }

    private final String name;

    /**
     * The runner passes the single element of each array from activities().
     */
    public ScreensCreateTest(String name) {
        this.name = name;
    }

    @Before
    public void loggedIn() {
        Child child = new Child();
        child.setId("c1");
        child.setName("Tom");
        child.setNurseryId("n1");
        child.setNurseryName("Sunny");
        child.setGcId("g1");
        child.setNkId("k1");
        // Both the static current child and the stored child are set, along with session and login
        // flags, so screens that read any of them find a logged-in user.
        BaseApplication.setCurrentChild(child);
        BaseApplication.getInstance().setChild(child);
        BaseApplication.getInstance().setSessionId("s1");
        GlobalVariables.setLogin(true);
        GlobalVariables.setS_id("s1");
        // The Bundles are built only by the first case that finds the map empty.
        if (EXTRAS.isEmpty()) {
            fillExtras();
        }
        // the picture detail screens show the pages that their caller left in a static list
        DidcticalPictureThreeInfo page = new DidcticalPictureThreeInfo();
        page.setImg(IMG + "draw1.png");
        // Both picture screens read the same one-page list.
        DidacticalPictureActivity.datas2 = new ArrayList<DidcticalPictureThreeInfo>(Arrays.asList(page));
        DidacticalOtherPictureActivity.datas2 = DidacticalPictureActivity.datas2;
        // Robolectric's player plays only the sources it is told of: the song is two minutes long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void screenIsCreated() throws Exception {
        // The stripped name is joined back to PACKAGE to load the class.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(PACKAGE + name);
        Intent intent = new Intent();
        // Screens with no entry get an intent without extras.
        Bundle extras = EXTRAS.get(cls.getSimpleName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup drives the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the tasks posted during start-up, so a failure in them fails this case.
        ShadowLooper.idleMainLooper();
        // A created decor view shows that the activity got through start-up to its window.
        assertNotNull(activity.getWindow().getDecorView());
    }
}
