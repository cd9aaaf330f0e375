/*
 * Shows a seven-cell menu grid for a child's growth record and opens the matching screen when a
 * cell is tapped. initView builds dataList from the icon and iconName arrays and binds it through
 * a SimpleAdapter to the image and text views of each cell. The click listener passes termId,
 * schemeId and, for the album preview, url from the launching intent to the chosen activity. The
 * order of the arrays must match the position checks in the click listener.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成长档案
 */
public class GrowRecordGridActivity extends BaseActivity {

    private TextView tvTitle;
    private GridView gridview;
    /**
     * Drawable ids and captions are parallel arrays: index i of each makes up cell i, so both must
     * keep the same order.
     */
    private int icon[];
    private String iconName[];
    private String termId,schemeId,url;
    private SimpleAdapter simAdapter;
    private List<Map<String,Object>> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_record_grid);
        imageLoader = getImageLoader();
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        termId = intent.getStringExtra("termId");
        schemeId = intent.getStringExtra("schemeId");
        url = intent.getStringExtra("url");
        tvTitle.setText("成长档案");
        icon = new int[]{R.drawable.ic_baby_detail,R.drawable.ic_baby_teacher,R.drawable.ic_baby_photo,R.drawable.ic_baby_evaluate,
                R.drawable.ic_baby_memory,R.drawable.ic_baby_photo_print,R.drawable.ic_baby_photo_album};
        iconName = new String[]{"基本信息","我的老师","成长相册","老师评价","活动瞬间","预览相册","打印相册"};
        dataList = new ArrayList<>();
        // The loop runs over icon.length, so iconName needs at least as many entries as icon.
        for(int i =0;i< icon.length;i++){
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            dataList.add(map);
        }
        // from keys map to view ids by index: "image" to R.id.image and "text" to R.id.text.
        String from[] = {"image","text"};
        int to[] = {R.id.image,R.id.text};
        simAdapter = new SimpleAdapter(this, dataList, R.layout.gridview_item_grow_record, from, to);
        gridview.setAdapter(simAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("termId",termId);
                intent.putExtra("schemeId",schemeId);
                // Positions follow the iconName order; for example, tapping the fourth cell
                // (position 3, 老师评价) opens GrowRecordEvaluationActivity with termId and schemeId.
                if (position == 0) {
                    intent.setClass(GrowRecordGridActivity.this, GrowRecordDetailActivity.class);
                }else if (position == 1){
                    intent.setClass(GrowRecordGridActivity.this, GrowRecordTeacherActivity.class);
                }else if(position == 2){
                    intent.setClass(GrowRecordGridActivity.this, GrowRecordPhotoActivity.class);
                }else if(position == 3){
                    intent.setClass(GrowRecordGridActivity.this, GrowRecordEvaluationActivity.class);
                }else if(position == 4){
                    intent.setClass(GrowRecordGridActivity.this, GrowRecordMemoryActivity.class);
                }else if(position == 5){
                    // The album preview is the only screen that receives url.
                    intent.putExtra("url",url);
                    intent.setClass(GrowRecordGridActivity.this, GrowRecordPhotoAlbumActivity.class);
                }else if (position == 6) {
                    // This builds a new Intent, so PayprintActivity gets none of the extras put
                    // above.
                    intent = new Intent(GrowRecordGridActivity.this, PayprintActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackBtn(View v) {
        finish();
    }
}
