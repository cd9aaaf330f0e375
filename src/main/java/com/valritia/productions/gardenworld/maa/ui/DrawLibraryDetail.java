/*
 * Shows the details of one picture book, whose id arrives as the "booktitleid" intent extra, and
 * lets the user borrow it for a child. onCreate reads the id and binds the views, then initView
 * wires the borrow button, builds the child-picker popup and posts the detail request. That
 * request's callback fills in the title, publisher, cover, remaining count and a list of extra
 * images. Pressing borrow checks the remaining count stored by that callback, then picks a child
 * either directly or through the popup. It then runs the membership check, which either opens the
 * member screen or sends the borrow request, whose result is shown in a toast.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.valritia.productions.gardenworld.maa.entity.DrawLibralyTypeInfo;
import com.valritia.productions.gardenworld.maa.entity.DrawLibraryDetialInfo;
import com.valritia.productions.gardenworld.maa.entity.DrawLibraryDetialPiInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书馆绘本详情
 */
public class DrawLibraryDetail extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private TextView inform_title;
    private TextView inform_updateTime;
    private ImageView content_imgs;
    private TextView inform_content;
    private Button btnOk;
    private TextView book_number;
    private UnSlideListView UnSlideListView;
    private DrawLibralyTypeInfo info;
    /**
     * Replaced by the typed resource list once the detail response arrives; both list adapters are
     * built over this field.
     */
    private List<DrawLibraryDetialPiInfo> detialPiInfos = new ArrayList();
    private String booktitleid;
    /**
     * Books still available, set only by the detail callback; it stays 0 until that response is
     * parsed, so pressing borrow earlier shows the shortage toast.
     */
    private int booknumber;
    private LinearLayout text_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawlibrary_detail);
        // Sent as "titleid" in the detail request and again as "titleids" in the borrow request.
        booktitleid = getIntent().getStringExtra("booktitleid");
        findViewById();
        initView();
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        inform_title = (TextView) findViewById(R.id.inform_title);
        inform_updateTime = (TextView) findViewById(R.id.inform_updateTime);
        content_imgs = (ImageView) findViewById(R.id.content_imgs);
        inform_content = (TextView) findViewById(R.id.inform_content);
        btnOk = (Button) findViewById(R.id.btnOk);
        book_number = (TextView) findViewById(R.id.book_number);
        UnSlideListView = (UnSlideListView) findViewById(R.id.UnSlideListView);
        text_note = (LinearLayout) findViewById(R.id.text_note);

    }

    @Override
    protected void initView() {
        btnOk.setOnClickListener(this);
        tvTitle.setText("绘本详情");
        btnOk.setText("借阅");
        // The popup is built before the detail request starts, so the child list it shows is read
        // from the application at this point.
        initPopWindows();
        DrawLibralyDetail(booktitleid);
    }

    /**
     * Posts the nursery id and book id, then fills the screen from the response on success or
     * toasts the server message on failure.
     */
    public void DrawLibralyDetail(String id) {
        LoadDatahandler handle = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                DrawLibraryDetialInfo info = JSON.parseObject(data.getDataContent(), DrawLibraryDetialInfo.class);
                if (info != null && info.getResource() != null) {
                    // Round-trips the resource list through JSON text so that each element,
                    // whatever type the parser gave it, becomes a DrawLibraryDetialPiInfo.
                    detialPiInfos = JSON.parseArray(JSON.toJSONString(info.getResource()), DrawLibraryDetialPiInfo.class);
                }

                // A response with no parsable content leaves the screen and booknumber untouched.
                if (info == null) {
                    return;
                }
                inform_title.setText(info.getName());
                inform_updateTime.setText(info.getPublishers());

                // Remaining count is total minus borrowed, e.g. number "10" with 3 borrowed shows
                // 7 and stores 7 in booknumber below.
                book_number.setText("剩余书本数量：" + (Integer.parseInt(info.getNumber()) - info.getBorrownum()) + "本");
                booknumber = Integer.parseInt(info.getNumber()) - info.getBorrownum();

                // The cover URL is the download prefix plus the image path; white is shown while
                // it loads.
                Glide.with(DrawLibraryDetail.this).load(UrlConstants.DOWNLOAD_IMG + info.getImg()).crossFade().placeholder(R.color.white).into(content_imgs);
                // A non-empty note shows the note block and the image list, an empty note shows
                // only the list. A null note also takes this first branch. With no resources
                // neither branch runs, so both views keep their layout visibility.
                if (!"".equals(info.getNote()) && info.getResource() != null && info.getResource().size() > 0) {
                    inform_content.setText(info.getNote());
                    UnSlideListView.setVisibility(View.VISIBLE);
                    text_note.setVisibility(View.VISIBLE);
                    UnSlideListView.setAdapter(new CommonAdapter<DrawLibraryDetialPiInfo>(DrawLibraryDetail.this, detialPiInfos, R.layout.item_drawlibraryparticulars) {
                        @Override
                        public void convert(ViewHolder holder, DrawLibraryDetialPiInfo drawLibraryDetialPiInfo) {
                            // Each row loads the resource's file into its image view through the
                            // holder's Glide helper.
                            holder.setImageGlide(R.id.img, drawLibraryDetialPiInfo.getFile());
                        }
                    });
                } else if ("".equals(info.getNote()) && info.getResource() != null && info.getResource().size() > 0) {
                    UnSlideListView.setVisibility(View.VISIBLE);
                    text_note.setVisibility(View.GONE);
                    UnSlideListView.setAdapter(new CommonAdapter<DrawLibraryDetialPiInfo>(DrawLibraryDetail.this, detialPiInfos, R.layout.item_drawlibraryparticulars) {
                        @Override
                        public void convert(ViewHolder holder, DrawLibraryDetialPiInfo drawLibraryDetialPiInfo) {
                            holder.setImageGlide(R.id.img, drawLibraryDetialPiInfo.getFile());
                        }
                    });
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(DrawLibraryDetail.this, message);
            }
        };
        RequestParams params = new RequestParams();
        // The nursery id always comes from the current child, in this and both later requests.
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("titleid", id);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, handle, true);
        HttpClientUtil.asyncPost("http://www.library-host.example:8091/rest/book/query/bookdetail", params, responseHandler);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // Also catches presses made before the detail response has set the count.
                if (booknumber <= 0) {
                    CommonTools.showShortToast(this, "书本不足");
                } else {
                    // With exactly one child the popup is skipped and the current child's id is
                    // checked directly.
                    if (baseApplication.getChildList().size() == 1) {
                        isMember(BaseApplication.getCurrentChild().getId());
                    } else {
                        // The same button toggles the popup: a second press closes it.
                        if (pop.isShowing()) {
                            pop.dismiss();
                        } else {
                            pop.showAtLocation(findViewById(R.id.btnOk), Gravity.CENTER, 20, 20);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private View view;
    private PopupWindow pop;
    private ListView listview;
    private List<Child> datas;
    private Button ok;
    private Button no;
    /**
     * Child chosen in the popup; null until a row is tapped, and it keeps its value across later
     * openings of the popup.
     */
    private Child child;

    public void initPopWindows() {
        view = getLayoutInflater().inflate(R.layout.activity_schoolbusposition_dialog, null);
        listview = (ListView) view.findViewById(R.id.listview);
        datas = baseApplication.getChildList();
        // Each row shows a child's name and a round image.
        listview.setAdapter(new CommonAdapter<Child>(this, datas, R.layout.item_schoolbusposition) {
            @Override
            public void convert(ViewHolder holder, Child child) {
                holder.setText(R.id.car_name_, child.getName());
                holder.setImageGlideCrice(R.id.car_image_, child.getChildImg());
            }
        });
        ok = (Button) view.findViewById(R.id.ok);
        no = (Button) view.findViewById(R.id.no);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(false);
        // Focusable lets the popup's list and buttons receive input while it is shown.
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
                // Confirming needs a tapped row first; otherwise a toast asks for a child and the
                // popup stays open.
                if (child == null) {
                    Toast.makeText(DrawLibraryDetail.this, "请您选择孩子", Toast.LENGTH_SHORT).show();
                } else {
                    // The request runs asynchronously, so the popup closes before its answer
                    // arrives.
                    isMember(child.getId());
                    pop.dismiss();
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only records the choice; nothing here marks the row as selected.
                child = datas.get(position);
            }
        });
    }

    /**
     * Asks the server whether the child is a member; the answer decides whether borrowing goes
     * through the member screen or straight to the borrow request.
     */
    public void isMember(final String childid) {
        LoadDatahandler handle = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Content "1" opens the member screen with the child id, "0" sends the borrow
                // request, and any other value does nothing.
                if (data.getDataContent().equals("1")) {
                    Intent intent = new Intent(DrawLibraryDetail.this, DrawLibraryMember.class);
                    intent.putExtra("childid", childid);
                    startActivity(intent);
                } else if (data.getDataContent().equals("0")) {
                    borrowdtlBook(childid);
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(DrawLibraryDetail.this, message);
            }
        };
        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("childid", childid);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, handle, true);
        HttpClientUtil.asyncPost("http://www.library-host.example:8091/rest/book/is/member", params, responseHandler);
    }

    /**
     * 借阅书籍请求
     */
    public void borrowdtlBook(String childid) {
        LoadDatahandler handle = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // "true" means success, "false" means the three-book limit was hit, and the
                // balance text means too little balance. Any other content shows nothing.
                if (data.getDataContent().equals("true")) {
                    CommonTools.showShortToast(DrawLibraryDetail.this, "申请绘本成功");
                } else if (data.getDataContent().equals("false")) {
                    CommonTools.showShortToast(DrawLibraryDetail.this, "只能申请三本");
                } else if (data.getDataContent().equals("余额不足")) {
                    CommonTools.showShortToast(DrawLibraryDetail.this, "余额不足申请失败");
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(DrawLibraryDetail.this, message);
            }
        };
        RequestParams params = new RequestParams();
        // Session id comes from the application instance, while the other ids follow the current
        // child.
        params.add("sid", baseApplication.getSessionId());
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("titleids", booktitleid);
        // childid is the chosen child, but ouid and gcid always come from the current child.
        params.add("childid", childid);
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, handle, true);
        HttpClientUtil.asyncPost("http://www.library-host.example:8091/rest/book/save/borrowdtl1", params, responseHandler);
    }
}
