/*
 * Shows the nursery's introduction in a WebView and lets the user share a link to it. initView
 * sets up the WebView and the share button, then calls getSchool. getSchool posts the current
 * child's nursery id and, on success, parses the reply into SchoolOtherIntroductionInfo. When that
 * reply has a non-empty overallview address, the address is loaded into the WebView and also kept
 * in url for sharing. On failure, the server's message is shown as a toast.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.SchoolOtherIntroductionInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

public class SchoolOtherIntroductionActivity extends BaseActivity {
    private TextView tvTitle;
    private SchoolOtherIntroductionInfo datas;
    private WebView webview;
    /**
     * Holds the loaded overallview address; it stays null until getSchool succeeds with a
     * non-empty one, and it is passed to the share dialog as it stands.
     */
    private String url;
    /**
     * Share button; its click handler is set in initView.
     */
    private ImageView mail_new;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolotherintroduction);
        findViewById();
        initView();
    }

    public void onBackBtn(View view) {
        finish();
        webview.loadUrl("");

    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        webview = (WebView) findViewById(R.id.webview);
        mail_new = (ImageView) findViewById(R.id.mail_new);
    }

    @Override
    protected void initView() {
        tvTitle.setText("校园介绍");
        datas = new SchoolOtherIntroductionInfo();
        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        // JavaScript is on for the loaded pages, while file access is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
        // Loading the link in this same view and returning true keeps navigation inside the
        // WebView instead of handing links to another app.
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mail_new.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in order: network first, then a nursery id, and sharing starts
                // only when both pass.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(SchoolOtherIntroductionActivity.this, "请检查网络连接");
                } else {
                    if (StringUtils.isEmpty(BaseApplication.getCurrentChild().getNurseryId())) {
                        CommonTools.showShortToast(SchoolOtherIntroductionActivity.this, "没有幼儿园信息");
                    } else {
                        // 一键分享
                        ShareSDK.initSDK(SchoolOtherIntroductionActivity.this);
                        // The share SDK is initialised just before each share, not once when the
                        // screen opens.
                        OnekeyShare oks = new OnekeyShare();
                        // 分享时Notification的图标和文字
                        oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
                        oks.setTitle("园区介绍");
                        // The title link is built from the share base URL resource plus a fixed
                        // page path, with the nursery id as the ouid query parameter, so it does
                        // not depend on overallview having loaded.
                        oks.setTitleUrl((BaseApplication.getInstance().getString(R.string.share_baseurl) + "static/html/md/schoolnote/index.html?ouid=" + BaseApplication.getCurrentChild().getNurseryId())); // 标题的超链接
                        oks.setUrl(url);
                        // The share text is the nursery name followed by the word for "share", and
                        // the image is a fixed default from resources.
                        oks.setText(BaseApplication.getCurrentChild().getNurseryName() + "分享");
                        oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                        oks.show(SchoolOtherIntroductionActivity.this);
                    }
                }
            }
        });
        getSchool();
    }

    public void onBackPressed() {
        webview.loadUrl("");
        finish();
    }

    // 获取园区介绍信息，有全景地址时在网页中加载
    public void getSchool() {
        RequestParams param = new RequestParams();
        param.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        GenericResponseHandler generalHandler = new GenericResponseHandler(
                SchoolOtherIntroductionActivity.this, new LoadDatahandler() {
            public void onSuccess(PssGenericResponse data) {
                // The reply's data content is a JSON object string mapped onto the info entity,
                // replacing the empty one created in initView.
                datas = JSON.parseObject(data.getDataContent(), SchoolOtherIntroductionInfo.class);
                // A null or empty overallview leaves the WebView blank and url unchanged.
                if (datas.getOverallview() != null
                        && !"".equals(datas.getOverallview())) {
                    url = datas.getOverallview();
                    webview.loadUrl(url);
                }

            }

            public void onFailure(String error, String msg) {
                // The msg argument, not error, is what the user sees.
                CommonTools.showShortToast(SchoolOtherIntroductionActivity.this, msg);
            }

        }, true);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/school/nkagentinfo", param, generalHandler);
    }

}
