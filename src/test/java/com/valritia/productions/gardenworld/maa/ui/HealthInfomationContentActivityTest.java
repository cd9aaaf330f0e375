/*
 * Checks the article screen in both ways it is opened. Opened by category with a zero-based start
 * index, its next button walks through the category's articles. Opened by article id with a flag,
 * the title comes from the intent. Each open raises the article's read count in the backend, which
 * the tests wait for. setUp logs in first. Sharing is checked through the entry the share call
 * logs under the OnekeyShare tag and through the toast shown when there is no network.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.text;
import static com.valritia.productions.gardenworld.maa.ui.ContentScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/**
 * One article: as the articles of a category open it (the next one, then the last), and as the
 * garden tab and the search open it by its id; reading counts, sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthInfomationContentActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    /**
     * Opens the category at startpage "0", its first article, with an empty title and labels, and
     * waits until that article's title is shown.
     */
    private HealthInfomationContentActivity firstOfCategory() {
        HealthInfomationContentActivity article = Robolectric.buildActivity(HealthInfomationContentActivity.class,
                new Intent().putExtra("startpage", "0").putExtra("tag", "yezs").putExtra("cate_id", "7401")
                        .putExtra("type", "0").putExtra("title", "").putExtra("labelIds", "")).setup().get();
        AppTest.until("the article", () -> "孩子挑食怎么办".equals(text(article, R.id.inform_title)));
        return article;
    }

    @Test
    public void theArticleIsShownAndItsReadingCounted() {
        HealthInfomationContentActivity article = firstOfCategory();
        assertEquals("资讯详情", text(article, R.id.tvTitle));
        assertEquals("挑食是学龄前儿童常见的现象，家长不必过分焦虑。", text(article, R.id.inform_content));
        assertEquals(Backend.store().find("info", "id", "7501").getString("updateTime"), text(article, R.id.inform_updateTime));
        // The count is updated asynchronously; the list showed 56 reads for this article, so
        // opening it brings the count to 57.
        AppTest.until("the count", () -> Backend.store().find("info", "id", "7501").getIntValue("readnum") == 57);
    }

    @Test
    public void theNextArticleThenTheLast() {
        HealthInfomationContentActivity article = firstOfCategory();
        // The next button loads the category's following article in place.
        article.findViewById(R.id.layNewmail).performClick();
        AppTest.until("the next article", () -> "夏季饮食注意事项".equals(text(article, R.id.inform_title)));
        assertEquals("夏季饮食注意事项", text(article, R.id.inform_title));
        assertEquals("夏季要注意饮食卫生，少吃生冷食物。", text(article, R.id.inform_content));
        // The second article has no picture, so the image view must not keep the first article's
        // drawable.
        assertNull("no picture of the article before", ((ImageView) article.findViewById(R.id.content_imgs)).getDrawable());

        // On the last article the button only shows a toast.
        article.findViewById(R.id.layNewmail).performClick();
        assertEquals("已经是最后一条", toast());
    }

    @Test
    public void sharingTheArticle() {
        HealthInfomationContentActivity article = firstOfCategory();
        // Clears the log so that the share entry is the first one under its tag.
        ShadowLog.clear();
        article.findViewById(R.id.layShare).performClick();
        // The logged share link must end with the content page for article 7501 and the ouid value
        // 2001.
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg
                .endsWith("static/html/md/informationCate/content.html?titleid=7501&ouid=2001"));
    }

    @Test
    public void sharingWithoutANetworkSaysSo() {
        HealthInfomationContentActivity article = firstOfCategory();
        ConnectivityManager connectivity = (ConnectivityManager) article.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sharing stops at a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        article.findViewById(R.id.layShare).performClick();
        assertEquals("请检查网络连接", toast());
    }

    @Test
    public void anArticleOpenedByItsId() {
        // Opened by id, passed in "title", with the title name and date given in the intent.
        HealthInfomationContentActivity article = Robolectric.buildActivity(HealthInfomationContentActivity.class,
                new Intent().putExtra("flag", "huayuan").putExtra("title_name", "大熊猫").putExtra("date", "2016-05-01")
                        .putExtra("title", "7504")).setup().get();
        // The title is checked without waiting, so it comes from the intent's title_name before
        // the content loads.
        assertEquals("大熊猫", text(article, R.id.inform_title));
        // The mail_new view is invisible when the article is opened this way.
        assertEquals(View.INVISIBLE, article.findViewById(R.id.mail_new).getVisibility());
        AppTest.until("the text", () -> "大熊猫是中国特有的动物，最爱吃竹子。".equals(text(article, R.id.inform_content)));
        // Opening by id also raises this article's read count, which should reach 13.
        AppTest.until("the count", () -> Backend.store().find("info", "id", "7504").getIntValue("readnum") == 13);
    }
}
