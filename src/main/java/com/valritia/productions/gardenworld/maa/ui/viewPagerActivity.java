/*
 * Shows a swipeable gallery of drawing images with a "current/total" page counter, and on opening
 * sends a "like" update for the drawing id passed in the intent. The image data comes from the
 * static DidacticalOtherPictureActivity.datas2 list, which must be filled before this screen
 * starts. One ImageView per entry is built up front, and Glide loads each image into it; the pager
 * adapter only attaches and detaches those prebuilt views. Both back paths return RESULT_OK with
 * an empty intent.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.DidcticalPictureThreeInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class viewPagerActivity extends BaseActivity {
    private ViewPager viewpager;
    /**
     * One ImageView per entry of datas, in the same order; the adapter hands out these exact
     * objects as pages.
     */
    private List<ImageView> list;
    private List<DidcticalPictureThreeInfo> datas;
    private PagerAdapter adapter;
    private TextView text;
    private TextView tvTitle;
    private String drawableid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        // Shares the list object stored in the static field; findViewById iterates it, so it must
        // not be null here.
        datas = DidacticalOtherPictureActivity.datas2;
        drawableid = getIntent().getStringExtra("drawableid");
        // Sent with like "0" before the views exist; the request is asynchronous and only toasts
        // on completion.
        getTheLike(drawableid, "0");
        findViewById();
        initView();


    }


    public void onBackBtn(View view) {
        setResult(Activity.RESULT_OK, new Intent());
        finish();

    }

    @Override
    protected void findViewById() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        text = (TextView) findViewById(R.id.text);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("范画详情");
        list = new ArrayList<>();
        // Covers indices 0 to size-1; an empty list yields no pages, and the counter below still
        // reads "1/0".
        for (int i = 0; i <= datas.size() - 1; i++) {
            ImageView img = new ImageView(this);
            Glide.with(this).load(datas.get(i).getImg()).placeholder(R.color.white).crossFade().centerCrop().into(img);
            list.add(img);
        }
        text.setText(1 + "/" + list.size());
    }

    @Override
    protected void initView() {
        // Pages are the prebuilt views themselves: instantiateItem adds list.get(position) and
        // returns it as the key, isViewFromObject compares by identity, and destroyItem removes
        // that same view. Each ImageView therefore keeps its loaded image across swipes.
        adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(list.get(position));

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(list.get(position));
                return list.get(position);
            }
        };
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // position is zero-based, so selecting index 2 of 5 shows "3/5".
                text.setText((position + 1) + "/" + list.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Posts the nursery id, session id, drawing id and like flag; success shows a fixed toast and
     * failure shows the message passed back by the handler.
     */
    public void getTheLike(String drawid, String like) {
        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        params.add("drawid", drawid);
        params.add("like", like);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                CommonTools.showShortToast(viewPagerActivity.this, "浏览成功");

            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(viewPagerActivity.this, message);

            }
        }, true);
        HttpClientUtil.asyncPost("http://server.example:8091/rest/themeeducationdraw/update/like", params, responseHandler);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing so the calling activity receives RESULT_OK, the same
        // as with the back button.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }
}
