/*
 * Shows a two-level list of themes and their drawings: the first list holds themes fetched from
 * the server, and tapping one fills the second list with that theme's drawings. Each drawing row
 * sends an update either for a like or, when the row body is tapped, for a view; both go through
 * getTheLike and then reload the whole theme list. Opening a drawing first stores its image list
 * in the static datas2, and the detail screen is started only after that view update succeeds.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.DidacticalPictureInfo;
import com.valritia.productions.gardenworld.maa.entity.DidcticalPictureThreeInfo;
import com.valritia.productions.gardenworld.maa.entity.DidcticalPictureTwoInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

//教学范画
public class DidacticalPictureActivity extends BaseActivity {
    /**
     * Themes list; its rows show only the theme name.
     */
    private ListView listview1;
    /**
     * Drawings of the selected theme; its contents are swapped whenever a theme is tapped or the
     * data is reloaded.
     */
    private ListView listview2;
    private TextView tvTitle;
    private CommonAdapter<DidacticalPictureInfo> adapter;
    private CommonAdapter<DidcticalPictureTwoInfo> adapter1;
    private List<DidacticalPictureInfo> datas;
    private List<DidcticalPictureTwoInfo> datas1;
    /**
     * Static so that DidacticalPictureDetailActivity can read it; it is assigned in the row click
     * handler before the detail screen is started, and holds the image list of the last drawing
     * opened.
     */
    public static List<DidcticalPictureThreeInfo> datas2;
    /**
     * Remembered across reloads so the second list stays on the same theme after getThePicture
     * refreshes the data.
     */
    private int selectedTheme = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didacticalpicture);
        findViewById();
        initView();
    }

    public void onBackBtn(View view) {
        finish();
    }

    // 初始化的时候
    @Override
    protected void findViewById() {
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText("教学范画");
        this.listview1 = (ListView) findViewById(R.id.listview1);
        this.listview2 = (ListView) findViewById(R.id.listview2);
        datas = new ArrayList<DidacticalPictureInfo>();
        // Starts with an empty list; getThePicture replaces it through setDatas once the response
        // arrives.
        adapter = new CommonAdapter<DidacticalPictureInfo>(this, datas,
                R.layout.item_didacticalgamegame) {
            @Override
            public void convert(ViewHolder holder, final DidacticalPictureInfo t) {

                holder.setText(R.id.text, t.getThemename());

            }
        };
        listview1.setAdapter(adapter);
        datas1 = new ArrayList<DidcticalPictureTwoInfo>();
        adapter1 = new CommonAdapter<DidcticalPictureTwoInfo>(this, datas1,
                R.layout.item_didcticalpicturetwo) {
            @Override
            public void convert(ViewHolder holder, final DidcticalPictureTwoInfo t) {
                holder.setText(R.id.liulan, "浏览" + t.getVisitors());
                holder.setText(R.id.zan, "赞:" + t.getLikes());
                ImageView imageview = holder.getView(R.id.img);
                // When a drawing has images, the first one is its thumbnail; otherwise any pending
                // Glide load is cleared so a recycled row does not show an image from another
                // drawing.
                if (t.getSource() != null && !t.getSource().isEmpty()) {
                    Glide.with(context).load(t.getSource().get(0).getImg()).placeholder(R.color.white).crossFade().centerCrop().into(imageview);
                } else {
                    Glide.clear(imageview);
                    imageview.setImageResource(R.color.white);
                }
                holder.setText(R.id.title, t.getTitle());
                LinearLayout zan = holder.getView(R.id.l_zan);
                final TextView text = holder.getView(R.id.zan);
                final TextView  liulan = holder.getView(R.id.liulan);
                // The count passed here is the one captured when the row was bound, so the text
                // set on success is that value plus one, e.g. 4 likes becomes "赞:5".
                zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTheLike(t.getId(), "1", true, text,t.getLikes());
                    }
                });
                RelativeLayout rr = holder.getView(R.id.rr);
                // Tapping the row body counts a view and opens the detail screen; datas2 is set
                // right away, so it is ready before the request's success handler starts the
                // detail activity.
                rr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTheLike(t.getId(), "0", false, liulan,t.getVisitors());
                        datas2 = t.getSource();
                    }
                });
              }
        };
        listview2.setAdapter(adapter1);
        // Swaps the second list to the tapped theme's drawings and records the position for later
        // reloads.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTheme = position;
                datas1 = datas.get(position).getDraw();
                adapter1.setDatas(datas1);
            }
        });
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void initView() {
        getThePicture();
    }

    //获取范画和画的数据
    public void getThePicture() {
        // Both the nursery id and the class id come from the current child, so the list returned
        // depends on which child is selected.
        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Replaces the theme list field with a new parsed list; the item click handler
                // reads this field, so taps after a reload use the new data.
                DidacticalPictureActivity.this.datas = JSONArray
                        .parseArray(data.getDataContent(), DidacticalPictureInfo.class);
                DidacticalPictureActivity.this.adapter.setDatas(datas);
                 // Falls back to the first theme when the remembered position no longer exists,
                 // e.g. selectedTheme 3 with only 2 themes returned gives pos 0.
                 int pos = selectedTheme < datas.size() ? selectedTheme : 0;
                 // The empty check keeps get(pos) from failing on an empty response; when the
                 // chosen theme has no drawings the second list keeps what it showed before.
                 if(!datas.isEmpty() && datas.get(pos).getDraw().size()>0){
                     datas1 = datas.get(pos).getDraw();
                     adapter1.setDatas(datas1);
                 }

            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(DidacticalPictureActivity.this, message);
            }
        }, true);
        HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/themeeducationdraw/query/drawlist", params,
                responseHandler);
    }

    //点赞
    public void getTheLike(String drawid, String like, final boolean flag,final TextView textview,final int count) {
        // Sends the same request for likes and views; only the like value differs, "1" from the
        // like button and "0" from the row body.
        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        params.add("drawid", drawid);
        params.add("like", like);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // The like text is updated at once for quick feedback, then getThePicture reloads
                // everything so the counts match the server.
                if(flag){
                    textview.setText("赞:"+(count+1)+"");
                    //更新点赞数
                    getThePicture();
                }else{
                    //更新浏览量
                    getThePicture();
                    // The view path reloads the list and opens the detail screen, which shows the
                    // images stored in datas2.
                    Intent intent=new Intent(DidacticalPictureActivity.this,DidacticalPictureDetailActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(DidacticalPictureActivity.this, message);
            }
        }, true);
        HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/themeeducationdraw/update/like", params,
                responseHandler);
    }
}
