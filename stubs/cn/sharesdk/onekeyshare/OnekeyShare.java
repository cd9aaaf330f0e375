// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no registry serves: a plain
// stand-in with only the members the app calls; show() completes the share without leaving the app.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private int notificationIcon;
    private String notificationTitle;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;

    public void setNotification(int icon, String title) {
        this.notificationIcon = icon;
        this.notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** No share platform here: the share completes at once, only logged. */
    public void show(Context context) {
        Log.i("OnekeyShare", "share stand-in: " + title + " " + url);
    }
}
