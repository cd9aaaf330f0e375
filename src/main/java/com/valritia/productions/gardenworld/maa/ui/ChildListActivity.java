/*
 * Lists the children bound to the current session. initView posts the session id, and the reply
 * rows are both shown in the list and registered with the application as Child objects after the
 * old ones are cleared. childList is the same list object the adapter reads, so the list view is
 * refreshed by clearing, refilling and calling notifyDataSetChanged. Tapping a row opens
 * ChildInfoActivity for that child, and an OK result reruns initView to fetch the list again.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ChildList界面功能
 */
public class ChildListActivity extends BaseActivity {
    private TextView tvTitle;
    private ListView catergory_listview;
    /**
     * Shared by reference with ChildListAdapter, so it must only be changed in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
    private ChildListAdapter childListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_childlist);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        catergory_listview = (ListView) this.findViewById(R.id.child_listview);
        // The adapter is attached while childList is still empty; rows appear once the request in
        // initView succeeds.
        childListAdapter = new ChildListAdapter(this, childList);
        catergory_listview.setAdapter(childListAdapter);
        catergory_listview.setOnItemClickListener(onItemClickListener);

        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
    }

    // 儿童列表的点击事件
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // position indexes childList directly. The casts require each of these values to be a
        // String or absent, which gives a null extra.
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent i = new Intent(ChildListActivity.this, ChildInfoActivity.class);
            i.putExtra("child_id", (String) childList.get(position).get(
                    "child_id"));
            i.putExtra("child_img", (String) childList.get(position).get(
                    "child_img"));
            i.putExtra("child_name", (String) childList.get(position).get(
                    "child_name"));
            i.putExtra("_nurseryid", (String) childList.get(position).get(
                    "_nurseryid"));
            // Request code 1 is the one onActivityResult checks before refetching.
            startActivityForResult(i, 1);
        }
    };

    @Override
    protected void initView() {

        tvTitle.setText("我的可爱宝宝");

        // 回调结果处理
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // childList is cleared before the check, so a null or empty reply shows an empty
                // list. The application's children are cleared only when rows arrive, so an empty
                // reply keeps the old entries there.
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.getConcreteDataObject();
                childList.clear();
                if (list != null && list.size() > 0) {
                    baseApplication.clearChildData();
                    for (Map<String, Object> child : list) {
                        Child childen = new Child();
                        // A missing key becomes "" rather than null on the Child.
                        childen.setId(child.containsKey("child_id") ? child.get("child_id").toString() : "");
                        childen.setName(child.containsKey("child_name") ? child.get("child_name").toString() : "");
                        childen.setNurseryId(child.containsKey("_nurseryid") ? child.get("_nurseryid").toString() : "");
                        childen.setNurseryName(child.containsKey("_nurseryname") ? child.get("_nurseryname").toString() : "");
                        childen.setSex(child.containsKey("child_sex") ? child.get("child_sex").toString() : "");
                        baseApplication.setChild(childen);
                    }
                    // The raw row maps, not the Child objects, feed the adapter, so getView reads
                    // the same key names.
                    childList.addAll(list);

                }
                // Runs on every success, including an empty reply, so the cleared list is also
                // redrawn.
                childListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(ChildListActivity.this, "获取绑定儿童失败：" + message);
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://api.kindergarten.example:8091/rest/document/childlist", params,
                responseHandler);
    }

    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ChildInfoActivity's back button sets RESULT_CANCELED, so returning that way does not
        // trigger a reload.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            initView();
        }

    }

    // 关联小孩
    class ChildListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mAppList;

        /**
         * mAppList is the activity's childList itself, not a copy, so changes made in either place
         * are visible to both.
         */
        public ChildListAdapter(Context c,
                                List<Map<String, Object>> appList) {
            mAppList = appList;
            mContext = c;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mAppList.size();
        }

        public Object getItem(int position) {
            return mAppList.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the item id, so ids change when rows are removed.
            return position;
        }

        /**
         * Because mAppList is childList, the removal also shrinks the activity's list. The
         * application entry is dropped by "child_id" only when the row has that key.
         */
        public void removeItem(int position) {
            Map<String, Object> map = mAppList.get(position);
            mAppList.remove(position);
            notifyDataSetChanged();
            if (map.containsKey("child_id")) {
                baseApplication.removeChild(map.get("child_id").toString());
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row view is inflated only when none is recycled. Its child views are cached in
            // a ViewHolder tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.activity_childlist_list_item,
                        null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.list_title);
                holder.content = (TextView) convertView
                        .findViewById(R.id.list_content);
                holder.sexImg = (ImageView) convertView
                        .findViewById(R.id.list_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = mAppList.get(position);



            // The default head is shown while the image loads and on failure or cancel; a finished
            // load shows a circle-cropped bitmap.
            imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+map.get("child_img"), holder.sexImg,
                    headOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.sexImg.setImageResource(R.drawable.defult_head);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            holder.sexImg.setImageResource(R.drawable.defult_head);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            holder.sexImg.setImageBitmap(ImageTool
                                    .transformCircle(loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.sexImg.setImageResource(R.drawable.defult_head);
                        }
                    });
            // "child_name" and "child_id" must be present and non-null, because toString is called
            // on them. The id is kept in a hidden view rather than shown.
            holder.title.setText(map.get("child_name").toString());
            holder.content.setText(map.get("child_id").toString());
            holder.content.setVisibility(View.GONE);

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView content;
            ImageView sexImg;
        }
    }
}
