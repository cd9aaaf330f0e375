/*
 * Shows a grid of categories for the section named by the "tag" intent extra, and opens a detail
 * screen for the tapped one. onCreate must bind the views and build the adapter before initView
 * runs, because initView writes the title and its success callback notifies the adapter. The three
 * parallel lists of image names, category names and ids are created once and shared by reference
 * with the adapter, so a response refills them in place and a notify redraws the grid. For the two
 * known tags it also posts a request naming that tag and shows any failure message as a toast.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.HealthInfomationActivity;
import com.valritia.productions.gardenworld.maa.ui.KnowledgesearchActivity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInformationFragment extends BaseActivity {
    private LinearLayout informaLinearLayout;
    // 取得图片、分类名、分类ID
    private List<String> imgs;
    /**
     * Kept the same length as imgs; index i of all three lists describes one category.
     */
    private List<String> cateNames;
    private List<String> cateIds;
    private LinearLayout layNewmail;
    private ImageView mail_new;
    private GridView gridviewCate;
    private ListHealthAdapter listAdapter;
    // 标题
    private TextView tvTitle;
    // 标识
    private String tag;
    /**
     * Path segment placed between the download base and the image name when getView builds an
     * image URL.
     */
    private final String URL = "client/maa/information/";

    /**
     * The lists are built here, before onCreate, and never reassigned, because the adapter keeps
     * these same references.
     */
    public HealthInformationFragment() {
        super();
        imgs = new ArrayList<String>();
        cateNames = new ArrayList<String>();
        cateIds = new ArrayList<String>();
    }

    public static class ViewHolder {
        ImageView img;
        TextView cateName;
    }

    /**
     * Holds the lists passed in by reference, so its count follows imgs and each position indexes
     * all three lists alike.
     */
    public class ListHealthAdapter extends BaseAdapter {
        private List<String> imgs;
        private List<String> cateIds;
        private List<String> cateNames;
        private int resource = R.layout.list_item_infomationcate;
        private LayoutInflater layoutInflater;
        private Context context;

        public ListHealthAdapter(Context context, List<String> imgs,
                                 List<String> cateIds, List<String> cateNames) {
            super();
            this.imgs = imgs;

            this.cateIds = cateIds;

            this.cateNames = cateNames;
            this.context = context;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            // Builds a fresh map on each call with the keys cateID, cateName and img. The item
            // click listener reads values back by these keys, so renaming a key here must be
            // matched there.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cateID", cateIds.get(position));
            map.put("cateName", cateNames.get(position));
            map.put("img", imgs.get(position));
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This new holder is only used when a view is inflated; a recycled view supplies the
            // holder stored in its tag instead.
            ViewHolder holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img_cate);
                ViewGroup.LayoutParams para = holder.img.getLayoutParams();
                // Size is set only on inflation, so recycled views keep it. With integer math and
                // width 700, the image is 700*287/700 = 287 wide and 287*140/130 = 309 high
                // (40180/130 rounded down).
                para.width = width * 287 / 700;
                para.height = para.width * 140/130;

                holder.cateName = (TextView) convertView.findViewById(R.id.cate_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The URL is the download base, then URL, then the image name with ".png" appended.
            imageLoader.displayImage((UrlConstants.DOWNLOAD_IMG + URL + imgs
                            .get(position) + ".png"), holder.img,
                    options);
            holder.cateName.setText(cateNames.get(position));

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthinfomation_cate);
        findViewById();
        initView();
    }

    @Override
    protected void initView() {
        tag = getIntent().getStringExtra("tag");
        // Any tag other than these two leaves the title as laid out and sends no notification, but
        // the category request below still goes out with that tag.
        if (tag.equals("yezs")) {
            tvTitle.setText("育儿知识");
            deleteDot();
        } else if (tag.equals("bbsw")) {
            tvTitle.setText("宝宝识物");
            deleteDott();
        }
        LoadDatahandler datahandler = new LoadDatahandler() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(PssGenericResponse data) {
                if (data != null && null != data.getConcreteDataObject()) {
                    // 网络数据JSONArray转为List<Map>
                    List<Map<String, String>> contents = (List<Map<String, String>>) ((Map) data
                            .getConcreteDataObject()).get("informContent");
                    // The lists are cleared and refilled in place rather than replaced, so the
                    // adapter, which holds the same list objects, sees the new rows.
                    imgs.clear();
                    cateNames.clear();
                    cateIds.clear();
                    // Each entry adds one value to every list, which keeps the three lists
                    // aligned.
                    for (int i = 0; i < contents.size(); i++) {
                        // --------提取信息-----------
                        Map<String, String> tempMap = contents.get(i);
                        imgs.add(CommonTools.getStringByMap(tempMap, "img"));
                        cateNames.add(CommonTools.getStringByMap(tempMap, "name"));
                        cateIds.add(CommonTools.getStringByMap(tempMap, "id"));
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }

            // On failure the grid keeps what it showed before, which is nothing on the first load.
            @Override
            public void onFailure(String error, String message) {
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("tag", tag);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this, datahandler);
        HttpClientUtil
                .asyncPost(
                        "http://api.kindergarten.example:8091/rest/infomation/query/catelist2",
                        params, responseHandler);
    }

    /**
     * 搜索
     */
    public void onSearch(View v) {
        // Only shows a not-yet-available toast; the search screen is opened by the layNewmail
        // click handler set in findViewById.
        CommonTools.showShortToast(this, "功能尚未发布");
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        mail_new = (ImageView) findViewById(R.id.mail_new);
        // The mail icon slot is reused as the search button.
        mail_new.setImageResource(R.drawable.search);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        layNewmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(HealthInformationFragment.this,
                        KnowledgesearchActivity.class);
                // tag is read when the click happens, so it carries the value initView set.
                intent.putExtra("tag", tag);
                startActivity(intent);
            }
        });

        informaLinearLayout = (LinearLayout) findViewById(R.id.informaLinearLayout);
        // Padding and spacing scale with width. With width 1080, integer division gives a left
        // padding of 25, a right padding of 10 and a vertical spacing of 24.
        informaLinearLayout.setPadding(width / 43, 0, width / 100, 0);
        gridviewCate = (GridView) findViewById(R.id.informa_cate);
        gridviewCate.setVerticalSpacing(width / 45);//设置GridView在垂直方向上每个Item元素之间的间距
        // 列表加载
        listAdapter = new ListHealthAdapter(this, imgs,
                cateIds, cateNames);
        gridviewCate.setAdapter(listAdapter);
        gridviewCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItemAtPosition returns the map built by the adapter's getItem. That map has
                // no cateNote key, so the cateNote extra gets whatever getStringByMap returns for
                // a missing key.
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) gridviewCate
                        .getItemAtPosition(position);
                Intent intent = new Intent(HealthInformationFragment.this,
                        HealthInfomationActivity.class);
                intent.putExtra("cateID",
                        CommonTools.getStringByMap(map, "cateID"));
                intent.putExtra("cateName",
                        CommonTools.getStringByMap(map, "cateName"));
                intent.putExtra("cateNote",
                        CommonTools.getStringByMap(map, "cateNote"));
                intent.putExtra("img", CommonTools.getStringByMap(map, "img"));
                intent.putExtra("tag", tag);
                startActivity(intent);
            }
        });
    }

    /**
     * 返回按钮事件
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    // 通知服务器删除未读消息数量，育儿
    public void deleteDot() {
        // Success is ignored; only a failure is shown, as a toast with the server message. The
        // request matches deleteDott except for the tag value.
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
            }

            @Override
            public void onFailure(String statusCodeStr, String messageStr) {
                CommonTools.showShortToast(HealthInformationFragment.this,
                        messageStr);
            }
        };
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("tag", "yezs");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadHandler, false);
        HttpClientUtil.asyncPost(
                "http://api.kindergarten.example:8091/rest/story/query/comment",
                params, responseHandler);
    }

    // 通知服务器删除未读消息数量，宝宝识物
    public void deleteDott() {
        // Same request as deleteDot, sent with the bbsw tag.
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
            }

            @Override
            public void onFailure(String statusCodeStr, String messageStr) {
                CommonTools.showShortToast(HealthInformationFragment.this,
                        messageStr);
            }
        };
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("tag", "bbsw");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadHandler, false);
        HttpClientUtil.asyncPost(
                "http://api.kindergarten.example:8091/rest/story/query/comment",
                params, responseHandler);
    }

}
