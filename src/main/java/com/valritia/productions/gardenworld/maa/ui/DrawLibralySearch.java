/*
 * A book-search screen for the library. It loads the nursery's label list from the server into a
 * grid of toggle buttons, and keeps the ids of checked labels in the static labelIds list. When
 * the search icon is tapped, it checks whether the text box and the label list are empty, then
 * either shows a toast or opens DrawLibralySearchDetail with extras that differ by case and
 * finishes itself. labelIds is static, so it outlives this activity's finish, and initView
 * replaces it with an empty list each time the screen is created.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.LabelInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书馆搜索书籍
 *
 */
public class DrawLibralySearch extends BaseActivity implements View.OnClickListener {
    private GridView gridview;
    private ImageView imgbSearch;
    private List<Button> btn;//标签
    /**
     * Static and public, so the list is shared by every instance and is still reachable after this
     * screen finishes; the label toggles add and remove ids here.
     */
    public static   List<String>labelIds;//标签的id
    private AutoCompleteTextView atvSearch;//手动输入书籍名称
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawlibraly_search);
        findViewById();
        initView();

    }
    /**
     * 后退按钮
     *
     * @param view
     */
    public void onBackBtn(View view) {
        finish();
    }
    @Override
    protected void findViewById() {
        gridview=(GridView)findViewById(R.id.gridview);//标签的布局
        imgbSearch = (ImageView) findViewById(R.id.imgbSearch);//搜索图片
        atvSearch=(AutoCompleteTextView)findViewById(R.id.atvSearch);//手动输入书籍名称
    }
    @Override
    protected void initView() {
        // A fresh list on each creation drops any labels checked on an earlier visit.
        labelIds=new ArrayList<>();
        imgbSearch.setOnClickListener(this);
        label();


    }
    /**
     * 加载标签
     */

    public void label() {

        LoadDatahandler handle = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {

                // dataContent is parsed as a JSON array of LabelInfo and copied into an ArrayList
                // for the adapter.
                List<LabelInfo> list = new ArrayList<>(JSONArray.parseArray(data.getDataContent(), LabelInfo.class));
                System.out.println(data.getDataContent());
                gridview.setAdapter(new CommonAdapter<LabelInfo>(DrawLibralySearch.this, list, R.layout.item_btn) {
                    @Override
                    public void convert(ViewHolder holder, final LabelInfo t) {
                        ToggleButton btn = holder.getView(R.id.btn_label);
                        // The same name is set for the on, off and current text, so a label reads
                        // the same whether or not it is checked.
                        btn.setTextOff(t.getName());//切换前
                        btn.setTextOn(t.getName());//切换后
                        btn.setText(t.getName());
                        btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Any existing copy of this id is removed before adding it, so
                                // each checked label appears once even if the check event repeats.
                                // Walking backwards keeps the indices still to visit valid after
                                // remove shifts the list.
                                if (isChecked) {
                                    //点中之后自动加入labelIds中
                                    for (int i = labelIds.size() - 1; i > -1; i--) {
                                        if (labelIds.get(i).equals(t.getId())) {
                                            labelIds.remove(i);
                                        }
                                    }
                                    labelIds.add(t.getId());
                                } else {

                                    // Unchecking removes every copy of this label's id.
                                    for (int i = labelIds.size() - 1; i > -1; i--) {
                                        if (labelIds.get(i).equals(t.getId())) {
                                            labelIds.remove(i);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
            @Override
            public void onFailure(String code, String msg) {
                Toast.makeText(DrawLibralySearch.this, msg, Toast.LENGTH_SHORT).show();

            }
        };
        RequestParams p = new RequestParams();
        // The only request parameter is the current child's nursery id.
        p.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        GenericResponseHandler rs = new GenericResponseHandler(DrawLibralySearch.this, handle, true
        );
        HttpClientUtil.asyncPost("http://api.example:8091/rest/book/query/labellist", p, rs);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbSearch:
                //防止搜索框和标签都没有搜索内容
                if (atvSearch.getText().toString().length() == 0 && labelIds.size() == 0) {
                    Toast.makeText(this, "请输入搜索内容或者选择标签", Toast.LENGTH_SHORT).show();
                } else if (atvSearch.getText().toString().length() > 0 && labelIds.size() == 0) {//只有输入框
                    Intent searchintent = new Intent(DrawLibralySearch.this, DrawLibralySearchDetail.class);//跳转到搜索详情界面
                    searchintent.putExtra("bookname", atvSearch.getText().toString());//书籍名称传到下一界面进行搜索
                    // With text only, the extras are the book name and label = 1.
                    searchintent.putExtra("label", 1);//label=1表示只有编辑框中的书籍名称。
                    startActivity(searchintent);
                    DrawLibralySearch.this.finish();
                } else if (atvSearch.getText().toString().length() == 0 && labelIds.size() > 0) {
                    Intent searchintent = new Intent(DrawLibralySearch.this, DrawLibralySearchDetail.class);//跳转到搜索详情界面
                    // With labels only, the literal "label" is sent as the book name and no
                    // "label" extra is added; the chosen ids remain in the static labelIds.
                    searchintent.putExtra("bookname", "label");
                    startActivity(searchintent);
                    DrawLibralySearch.this.finish();
                } else if (atvSearch.getText().toString().length() > 0 && labelIds.size() > 0) {
                    Intent searchintent = new Intent(DrawLibralySearch.this, DrawLibralySearchDetail.class);//跳转到搜索详情界面
                    searchintent.putExtra("bookname", atvSearch.getText().toString());//书籍名称传到下一界面进行搜索
                    // With both text and labels, the extras are the typed name and label = 2, and
                    // the ids again remain in labelIds.
                    searchintent.putExtra("label", 2);//label=2表示编辑框中的书籍名称和标签都存在。
                    startActivity(searchintent);
                    // Finishing after startActivity takes this screen off the back stack, so back
                    // from the results does not return here.
                    DrawLibralySearch.this.finish();
                }
        }
    }
}
