/*
 * Shows the images of one drawing in a list, one image per row. The rows come from the static
 * DidacticalPictureActivity.datas2, which the drawing list sets when a drawing is tapped, so this
 * screen must be opened after that assignment; no request is made here.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.entity.DidcticalPictureThreeInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

//范画详情
public class DidacticalPictureDetailActivity extends BaseActivity{
    private TextView tvTitle;
    private ListView listview;
    /**
     * Points at the same list object as DidacticalPictureActivity.datas2 once findViewById runs.
     */
    private List<DidcticalPictureThreeInfo> datas;
    private CommonAdapter<DidcticalPictureThreeInfo> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didacticalpicturedetail);
        findViewById();
        initView();
    }
    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void findViewById() {
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("范画详情");
        listview=(ListView)findViewById(R.id.listview);
        datas=new ArrayList<DidcticalPictureThreeInfo>();
        // Read once when the screen is built; later changes to datas2 are not picked up by this
        // adapter.
        datas=DidacticalPictureActivity.datas2;
        adapter=new CommonAdapter<DidcticalPictureThreeInfo>(this,datas,R.layout.item_didacticalpicturedetail) {
            @Override
            public void convert(ViewHolder holder, final DidcticalPictureThreeInfo t) {
                ImageView imageview=holder.getView(R.id.img);
                // Each row loads its image with a white placeholder and crops it to fill the view.
                Glide.with(context).load(t.getImg()).placeholder(R.color.white).crossFade().centerCrop().into(imageview);
            }
        };
        listview.setAdapter(adapter);
    }

    @Override
    protected void initView() {

    }
    public void getHeightAndWidght() {
    }
}
