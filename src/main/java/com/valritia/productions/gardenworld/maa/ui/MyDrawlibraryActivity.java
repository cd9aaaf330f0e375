/*
 * Shows the current child's borrowed picture books from the library service and lets the user open
 * a book, delete a borrow record, or go on to a refund request. onCreate takes the child from
 * BaseApplication, binds the views, builds the delete-confirm popup, then initView wires the
 * listeners and adapter and calls initDrawlibrary to post the query. A successful query sets
 * IsMember and MemberId and replaces bookInfos. A long press stores the row in position and shows
 * the popup; its ok button reads that same position to call deleteDrawLibrary. The refund button
 * only opens ReimburseActivity once a query has set IsMember.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.entity.MyDrawLibraryBookInfo;
import com.valritia.productions.gardenworld.maa.entity.MyDrawLibraryInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:图书馆
 */
public class MyDrawlibraryActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ListView list_consultview;
    private TextView cate_name, cate_desc, request;
    private ImageView img_cate;
    private CommonAdapter adapters;
    private List<MyDrawLibraryBookInfo> bookInfos = new ArrayList<MyDrawLibraryBookInfo>();
    private MyDrawLibraryInfo datas;
    private PopupWindow pop;
    private View view;
    private Button ok, no, btnOk;
    private Child child;
    private int position;
    private String MemberId;
    private boolean IsMember = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydrawlibrary);
        // child must be set before initView, which reads its name, nursery name and image, and
        // before initDrawlibrary, which checks it.
        child = BaseApplication.getCurrentChild();
        findViewById();
        // The popup is built before initView so pop exists by the time the long-press listener can
        // show it.
        initpopWindows();
        initView();

    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void findViewById() {
        list_consultview = (ListView) findViewById(R.id.list_consultview);
        cate_name = (TextView) findViewById(R.id.cate_name);
        cate_desc = (TextView) findViewById(R.id.cate_desc);
        img_cate = (ImageView) findViewById(R.id.img_cate);
        request = (TextView) findViewById(R.id.request);
        // view is reassigned in initpopWindows, so afterwards it holds the popup layout, not this
        // one.
        view = getLayoutInflater().inflate(R.layout.activity_emptylistview, null);
    }

    @Override
    protected void initView() {
        request.setOnClickListener(this);
        cate_name.setText(child.getName());
        cate_desc.setText(child.getNurseryName());
        Glide.with(this).load(UrlConstants.DOWNLOAD_IMG + child.getChildImg()).crossFade()
                .placeholder(R.drawable.defult_head).into(img_cate);
        list_consultview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(MyDrawlibraryActivity.this, DrawLibraryDetail.class);
                // arg2 indexes bookInfos, the list the adapter shows. Concatenating with "" makes
                // the extra a String whatever type getTitleid returns.
                intent.putExtra("booktitleid", "" + bookInfos.get(arg2).getTitleid());
                startActivity(intent);

            }
        });
        list_consultview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // position stays set until the next long press. The popup's ok handler and the
                // delete success callback both use it to pick the row.
                position = arg2;
                pop.showAtLocation(MyDrawlibraryActivity.this.findViewById(R.id.tvTitle), Gravity.CENTER, 20, 20);
                // Returning true consumes the long press, so the item-click listener does not also
                // open the detail screen.
                return true;
            }
        });
        // Each row shows the title name, borrow time, state text and cover image, and makes
        // tvDate_duan visible.
        adapters = new CommonAdapter<MyDrawLibraryBookInfo>(MyDrawlibraryActivity.this, bookInfos,
                R.layout.item_drawlibrarytype) {

            @Override
            public void convert(ViewHolder holder, MyDrawLibraryBookInfo item) {
                holder.setText(R.id.tvDate_name, item.getTitlename());
                holder.setText(R.id.topic_name, item.getBorrowtime());
                holder.setVisiable(R.id.tvDate_duan, true);
                holder.setText(R.id.topic_number, item.getState());
                holder.setImageGlide(R.id.img_consult_, item.getTitleimg());
            }
        };
        list_consultview.setAdapter(adapters);
        initDrawlibrary();

    }

    private void initDrawlibrary() {
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // A content of exactly "false" means the child has no membership, and IsMember
                // stays false. Any other content is parsed as MyDrawLibraryInfo JSON.
                if (data.getDataContent().equals("false")) {
                    CommonTools.showShortToast(MyDrawlibraryActivity.this, "您的孩子没有开通会员");
                } else {
                    // IsMember becomes true here, before parsing, and it is never set back to
                    // false.
                    IsMember = true;
                    datas = JSON.parseObject(data.getDataContent(), MyDrawLibraryInfo.class);
                    MemberId = datas.getMemberid();
                    // The list is replaced only when the borrow detail is non-empty. Otherwise
                    // bookInfos keeps its previous contents, which start as an empty list.
                    if (datas != null && datas.getBorrowdtl().size() != 0) {
                        // borrowdtl is serialized back to JSON and parsed as a typed list.
                        // bookInfos then points at that new list, and later deletes remove rows
                        // from it.
                        bookInfos = JSON.parseArray(JSON.toJSONString(datas.getBorrowdtl()), MyDrawLibraryBookInfo.class);
                        adapters.setDatas(bookInfos);
                    }
                }

            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(MyDrawlibraryActivity.this, message);

            }

        };
        // With no child or no nursery id, no request is sent, so the list stays empty and IsMember
        // stays false.
        if (child != null && !(StringUtils.isEmpty(child.getNurseryId()))) {
            RequestParams params = new RequestParams();
            params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
            params.add("childid", child.getId());
            GenericResponseHandler responseHandler = new GenericResponseHandler(MyDrawlibraryActivity.this,
                    loadHandler, true);
            HttpClientUtil.asyncPost("http://www.nursery-app.example:8091/rest/book/query/mydetail", params, responseHandler);
        }

    }

    @SuppressWarnings("deprecation")
    public void initpopWindows() {
        // The confirm layout holds the ok and no buttons. Being focusable and not
        // outside-touchable, the popup takes input focus, and only the buttons or the delete
        // callbacks close it.
        view = getLayoutInflater().inflate(R.layout.activity_drawlibrarymember_, null);
        ok = (Button) view.findViewById(R.id.ok);
        no = (Button) view.findViewById(R.id.no);

        pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A row whose state is "借阅中" (on loan) is refused with a toast, and no request is
                // sent.
                if (bookInfos.get(position).getState().equals("借阅中")) {
                    CommonTools.showShortToast(MyDrawlibraryActivity.this, "借阅中不能删除");
                    pop.dismiss();
                } else {
                    // The popup stays open while the delete request runs; the response callbacks
                    // close it.
                    deleteDrawLibrary(bookInfos.get(position).getBorrowid());
                }

            }
        });

    }

    /**
     * Posts a delete for one borrow id. A content of "1" removes the row at position from the
     * local list and refreshes it. Any other content only shows a failure toast and leaves the
     * popup open. A network failure shows the message and closes the popup.
     */
    public void deleteDrawLibrary(String borrowdtl) {
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                if(data.getDataContent().equals("1")){
                    CommonTools.showShortToast(MyDrawlibraryActivity.this, "删除成功");
                    bookInfos.remove(position);
                    adapters.notifyDataSetChanged();
                    pop.dismiss();
                }else{
                    CommonTools.showShortToast(MyDrawlibraryActivity.this, "删除失败");
                }


            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(MyDrawlibraryActivity.this, message);
                pop.dismiss();
            }
        };

        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("borrowid", borrowdtl);
        params.add("childid", child.getId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(MyDrawlibraryActivity.this,
                loadHandler, true);
        HttpClientUtil.asyncPost("http://www.nursery-app.example:8091/rest/book/delete/title", params, responseHandler);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.request:
                // IsMember is true only after a query response that was not "false", so tapping
                // before any response always shows the not-a-member toast.
                if (IsMember) {
                    Intent intent = new Intent(MyDrawlibraryActivity.this, ReimburseActivity.class);
                    intent.putExtra("MemberId", MemberId);
                    startActivity(intent);
                } else {
                    CommonTools.showShortToast(MyDrawlibraryActivity.this, "您的孩子没有开通会员不能申请退款");
                }
                break;
            default:
                break;
        }

    }

}
